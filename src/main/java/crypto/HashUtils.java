package crypto;

import java.security.MessageDigest;

/**
 * MD5 signatures of request texts, as 32 lower-case hex digits.
 */
public class HashUtils {

    /** MD5 of text encoded in charset; null when the charset or MD5 is not available. */
    public static String digest(String text, String charset) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
