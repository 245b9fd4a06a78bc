/*
 * Percent-encodes a string as UTF-8, then encodes that result again, so "a b" becomes "a+b" and
 * then "a%2Bb".
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 两次 UrlEncode编码
 */
public class DoubleUrlEncoder {
    /**
     * url两次编码
     * @throws UnsupportedEncodingException
     */
    public static String encodeTwice(String original) throws UnsupportedEncodingException{
        return URLEncoder.encode(URLEncoder.encode(original, "utf-8"), "utf-8");
    }
}
