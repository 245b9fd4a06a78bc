/*
 * Produces lower-case hex MD5 digests: md5 hashes a string, and getFileMd5 hashes a file's
 * contents read in chunks. Each digest byte becomes exactly two hex digits.
 */
package app.util;

import java.security.MessageDigest;

public class Md5Util {

	
	public static String md5(String md5) {
		   try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        if (md5 != null){
		            char [] chars = md5.toCharArray();
		            byte [] bytes = new byte[chars.length];
		            for (int i=0;i<chars.length;i++){
		                // Each char is narrowed to its low byte, so any character above U+00FF
		                // loses its high byte before hashing.
		                bytes[i] = (byte)chars[i];
		            }
		            byte[] array = md.digest(bytes);
		            StringBuffer sb = new StringBuffer();
		            for (int i = 0; i < array.length; ++i) {
		              int b= array[i] & 0xFF;
		              // Pads bytes below 0x10 with a zero, so 0x0a gives "0a", not "a", keeping
		              // every result 32 characters.
		              if (b < 0x10) {
		            	  sb.append("0");
		              } 
		              sb.append(Integer.toHexString(b));
		             
		            }
		            return sb.toString();
		        }else{
		            // A null input gives null, while an exception from getInstance gives "" at the
		            // end.
		            return null;
		        }
		    }
			catch(Exception e) {
				e.printStackTrace();
			}
		   return "";
		    
	  }
	
	/**
	 * Lower-case hex digest of a file's bytes, with {@code digest} when given (it is reset first),
	 * else a new MD5 digest; "" when the file cannot be read.
	 */
	public static String getFileMd5(String path, MessageDigest digest) {
		if (path == null || !new java.io.File(path).isFile()) {
			return "";
		}
		java.io.InputStream in = null;
		try {
			MessageDigest md = digest != null ? digest : MessageDigest.getInstance("MD5");
			// Reset clears any data already fed into a passed-in digest, so only this file's bytes
			// count.
			md.reset();
			in = new java.io.FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			// Reads 8 KB at a time; the loop ends when a read returns 0 or -1.
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (java.io.IOException ignored) {
					// nothing more to release
				}
			}
		}
	}
}
