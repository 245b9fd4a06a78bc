/*
 * Static helpers that pad and format number strings, evaluate a cubic Bezier, check string formats
 * with regular expressions, and round or take remainders of floating-point values.
 * formatDecimalPlaces builds on padString; the other methods stand alone.
 */
package app.util;

import com.obsavel.videoeditor.tool.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数学相关工具类
 */
public class MathUtil {

    /**
     * 字符串填充 eg:padString("1", 3, 1, "0") 返回结果001
     * @param fillLength
     *            填充位数
     * @param polar
     *            填充极性 1 头部填充 2 尾部填充
     * @param padString
     *            填充的字符串
     */
    public static String padString(String s, int fillLength,int polar,String padString) {
        int len = s.length();
        // Each pass adds the whole padString once, so a multi-character pad can go past
        // fillLength: padString("1", 4, 1, "00") goes "1" → "001" → "00001".
        while(len < fillLength) {
            StringBuffer sbTemp = new StringBuffer();
            if (1 == polar) {
                sbTemp.append(padString);
                sbTemp.append(s);
            } else if (2 == polar) {
                sbTemp.append(s);
                sbTemp.append(padString);
            }
            s = sbTemp.toString();
            len = s.length();
        }
        return s;
    }

    /**
     * 小数位数格式化
     */
    public static String formatDecimalPlaces(String originNumber,int intBit,int floatBit){
        // The input must contain a '.', because number[1] is always read. Padding happens only
        // when the width is above 1, for example formatDecimalPlaces("5.2", 2, 3) gives "05.200".
        String[] number = originNumber.split("\\.");
        String completeNumber = number[0];
        if(intBit > 1){
            completeNumber = padString(number[0],intBit,1,"0");
        }
        completeNumber += ".";
        if(floatBit > 1){
            completeNumber +=  padString(number[1],floatBit,2,"0");
        } else {
            completeNumber +=  number[1];
        }
        return completeNumber;
    }

    /**
     *
     * 贝塞尔曲线
     * 公式B(t)=P0(1-t)3+3P1(1-t)2t+3P2(1-t)t2+P3t3，t∈[0,1]
     * 该公式可以简单记为“阶乘升幂-阶乘递降”
     * 即：最高项指数的阶乘÷（（最高项指数-后一项指数）的阶乘×（后一项指数-前一项指数）的阶乘）×前一项数值的（最高项指数-前一项指数）次方×下一项数值的（后一项指数-前一项指数）次方
     * @param speed 比率
     * @param morpho1 节点1数值
     * @param morpho2 控制点1
     * @param morpho3 控制点2
     * @param morpho4 节点2数值
     */
    public static double getBezierValue(double speed,double morpho1,double morpho2,double morpho3,double morpho4){
        // This is the cubic Bernstein form. Speed 0 returns morpho1 and speed 1 returns morpho4.
        // With values 0, 0, 1, 1 at speed 0.5 it gives 0.375 + 0.125 = 0.5.
        double bezier = morpho1*Math.pow(1-speed,3) +  3*morpho2*speed*Math.pow(1-speed,2) + 3*morpho3*Math.pow(speed,2)*(1-speed) + morpho4*Math.pow(speed,3);
        Logger.info("MathUtil","MathUtil.getBezierValue bezier:" + bezier);
        return bezier;
    }

    /**
     * 保留1位小数
     */
    public static String formatOneDecimal(float number){
        // DecimalFormat rounds with HALF_EVEN by default, so 0.25f formats as "0.2", not "0.3".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        return decimalFormat.format(number);
    }

    /**
     * <p>判断字符串是否整数</p>
     *
     * @param str 源字符串
     *
     * @return true为整数，否则不是
     */
    public static boolean isInteger(String str){
        if(str == null || "".equals(str)){
            return false;
        }
        // Accepts an optional leading minus followed by digits only, so "+5", "1.0" and " 1"
        // return false.
        return str.matches("^-?\\d+$");
    }
    /**
     * <p>判断字符串是否为浮点数</p>
     *
     * @param str 源字符串
     *
     * @return true为浮点数，否则不是
     */
    public static boolean isNumeric(String str){
        if (str == null) {
            return false;
        }
        // String.matches needs the whole string to fit one branch. "12", "12.", "-0.5", "0" and
        // "0.000" pass, while "", ".5", "01" and "1e3" fail.
        return str.matches("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$");
    }

    /**
     * 判断字符串是否由字母、数字或下划线组成
     */
    public static boolean isAlphanumeric(String src){
        // Accepts only ASCII letters, digits and underscore, with at least one character, so an
        // empty string returns false.
        Pattern p = Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$");
        Matcher m = p.matcher(src);
        return m.matches();
    }

    /**
     * 取两个浮点数的余数 重写 %(原生的求余操作浮点运算易产生误差)
     * @param dividend (被除数)
     * @param divisor (除数)
     */
    public static float floatRemainder(float dividend,float divisor){
        // A negative dividend or a non-positive divisor returns 0. Otherwise the quotient is
        // truncated and its product subtracted, so floatRemainder(7.5f, 2f) gives n = 3 and 7.5 -
        // 6 = 1.5. Math.max keeps a slightly negative rounding result at 0.
        if(divisor <= 0 || dividend < 0){
            return 0f;
        }
        int n = (int) (dividend/divisor);
        return Math.max(0,dividend-n*divisor);
    }

    /**
     * double 值按指定模式舍入
     * @param scale 保留小数位
     * @param roundingMode 舍入模式，如 BigDecimal.ROUND_HALF_UP
     */
    public static double roundDouble(double value, int scale,
                              int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value. For that reason roundDouble(2.675,
        // 2, ROUND_HALF_UP) gives 2.67, since 2.675 is stored slightly below itself.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        double d = bd.doubleValue();
        return d;
    }

    /**
     * float 值按指定模式舍入
     * @param scale 保留小数位
     * @param roundingMode 舍入模式，如 BigDecimal.ROUND_HALF_UP
     */
    public static float roundFloat(float value, int scale,
                                     int roundingMode) {
        // The float goes through the same exact binary conversion as in roundDouble before
        // rounding.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, roundingMode);
        float d = bd.floatValue();
        return d;
    }
}
