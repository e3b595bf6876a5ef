/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.garvavia.shian.code;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	    public MD5(){
        }

//	 获得MD5
	    public  static String getMD5ofStr(String content) throws NoSuchAlgorithmException {
            try {

                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(content.getBytes("UTF-8"));
                byte[] messagedigest=digest.digest();
                // Create Hex String
                StringBuilder sb = new StringBuilder(messagedigest.length*2);
                for (byte b: messagedigest){
                    int i = b & 0xFF;
                    // Integer.toHexString drops leading zeros, so values below 0x10 get a '0'
                    // first: 0x05 gives "05", not "5".
                    if (i <0x10) sb.append('0');
                    sb.append(Integer.toHexString(i));
                }
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
	    }
    /**
     * Joins each signed byte as a decimal number with no separator, so {1, -2} gives "1-2".
     */
    private static String getString(byte[] data) {
        StringBuffer code=new StringBuffer();
        for(int i=0;i<data.length;i++)
        {
            code.append(data[i]);
        }
        return code.toString();
    }

}
