/*
 * String helpers that check for emptiness, build an identifier from the nanosecond clock plus
 * random characters, and read a whole InputStream into a String.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 字符串操作工具类
 */
public class StringUtil {

    /** True for null and for "" (whitespace counts as text). */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 随机产生字符串
     */
    private static String randomString(int stringLength){
        StringBuffer buffer = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuffer sb = new StringBuffer();
        Random r = new Random();
        int range = buffer.length();
        for (int i = 0; i < stringLength; i ++) {
            // Each of the stringLength characters is picked on its own from the 62 listed letters
            // and digits.
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * 生成唯一标识符
     */
    public static String generateUniqueId() {
        // Gives the decimal System.nanoTime value followed by six random characters. nanoTime
        // counts from an arbitrary origin, so the prefix is not a wall-clock time.
        return currentNanoTime() + randomString(6);
    }

    /**
     * 读取InputStream中的文本内容
     * @throws IOException
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1; this method does not close the stream.
        while ((length = inputStream.read(bytes)) != -1) {
            byteArrayOutputStream.write(bytes, 0, length);
        }
        bytes = byteArrayOutputStream.toByteArray();
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(bytes);
    }

    private static String currentNanoTime() {
        return String.valueOf(System.nanoTime());
    }
}
