package app.util;

import java.security.MessageDigest;

public class Md5Util {

	
	/**
	 * Returns null for null input and "" if digesting throws. Each char keeps only its low 8 bits,
	 * so the digest matches UTF-8 bytes only for ASCII input.
	 */
	public static String md5(String md5) {
		   try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        if (md5 != null){
		            char [] chars = md5.toCharArray();
		            byte [] bytes = new byte[chars.length];
		            for (int i=0;i<chars.length;i++){
		                bytes[i] = (byte)chars[i];
		            }
		            byte[] array = md.digest(bytes);
		            StringBuffer sb = new StringBuffer();
		            for (int i = 0; i < array.length; ++i) {
		              int b= array[i] & 0xFF;
		              // Pads to two hex digits, so the result is always 32 characters.
		              if (b < 0x10) {
		            	  sb.append("0");
		              } 
		              sb.append(Integer.toHexString(b));
		             
		            }
		            return sb.toString();
		        }else{
		            return null;
		        }
		    }
			catch(Exception e) {
				e.printStackTrace();
			}
		   return "";
		    
	  }
	
}
