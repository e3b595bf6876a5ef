/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, using one key per instance that
 * setKey builds from a string padded or cut to 32 characters. The String methods turn text into
 * UTF-8 bytes, call the byte[] methods and return uppercase hex, which decrypt(String) reverses
 * through hex2byte. Failures are printed and give null, not an exception.
 */
package com.garvavia.shian.code;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
	/**
	 * 加密算法
	 */
	private static final String ALGORITHM = "AES";
	/**
	 * 加密算法模式
	 */
	private static final String CipherMode = "AES/ECB/PKCS5Padding";
	/**
	 * 默认密钥
	 */
    private String key = "YOUR_AES_KEY";
	/*
	 * 字符串编码类型
	 */
	private String encoding = "UTF8";
	/**
	 * 默认构造函数，采用系统中默认key
	 */
	public AESHelper(){
		setKey(key);
	}
	/**
	 * 构造函数
	 * @param key 密钥，为空时采用默认key
	 */
	public AESHelper(String key){
		// Both null and the empty string fall back to the default held in the key field.
		if(key == null || "".equals(key)){
			setKey(this.key);
			return ;
		}
		setKey(key);
	}
	
	//定义key
	SecretKeySpec secretKey = null;
	
	public SecretKey getSecretKey() {
		return secretKey;
	}
	
	/**
	 * 设置密码，不足32位字符时补0，若超过32位字符，则截取前32位
	 * @param key 密钥
	 */
	private void setKey(String key){
		if (key == null) key = "";
		//设置密钥长度为32位（256位）
		StringBuffer sBuffer = new StringBuffer(32);
		//拼装密钥
		sBuffer.append(key);
		// Short keys are padded with '0' and long ones are cut, so "abc" becomes "abc" plus 29
		// zeros; 32 single-byte characters give a 32-byte, 256-bit AES key.
		while (sBuffer.length() < 32){
			sBuffer.append("0");
		}
		if(sBuffer.length() > 32){
			sBuffer.setLength(32);
		}
		byte[] secretByte = null;
		try{
			secretByte = sBuffer.toString().getBytes(encoding);
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		secretKey = new SecretKeySpec(secretByte, ALGORITHM);
	}

	/**
	 * 加密
	 * @param byteSrc
	 * @param key
	 * @return
	 */
	public byte[] encrypt(byte[] byteSrc,String key) {
		Cipher cipher;
		try {
			// A new Cipher is made and initialised with the instance key on every call, so calls
			// share no cipher state.
			cipher = Cipher.getInstance(CipherMode);	//创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(byteSrc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密
	 * @param code
	 * @return
	 */
	public String encrypt(String code) {
		byte[] srctext = null;
		try {
			srctext = code.getBytes(encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//加密完成后，进行16进制转换，便于显示
		return byte2hex(encrypt(srctext,key));
	}

	/**
	 * 解密算法
	 * @param byteSrc
	 * @param key
	 * @return
	 */
	public byte[] decrypt(byte[] byteSrc,String key) {
		Cipher cipher;
		try {
			cipher = Cipher.getInstance(CipherMode);		//创建密码器
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(byteSrc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密算法
	 * @param code
	 * @return
	 */
	public String decrypt(String code) {
		byte[] cipherBytes = null;
		String ret = null;
		try {
			cipherBytes = hex2byte(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] plainBytes = decrypt(cipherBytes,key);
		if(plainBytes == null) return null;
		try {
			ret = new String(plainBytes,encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 将字节转化为16进制编码，小于16的字节使用前置0进行补齐
	 * @param b 待转化的字节
	 * @return 对应的16进制编码
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length*2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF maps a signed byte to 0–255, so -1 becomes 255, which is "ff", and
			// 10 becomes "a", padded to "0a"; uppercasing then gives "FF" and "0A".
			int intTmp = b[i];
			intTmp = intTmp & 0xFF;//取正
			String str = Integer.toHexString(intTmp);
			//不足长度进行补0操作
			if(str.length() == 1) sb.append("0");
			sb.append(str);		
		}
		return sb.toString().toUpperCase();
	}


	/**
	 * 将16进制编码转化为对应的字节
	 * @param ch 待转化的16进制编码
	 * @return 对应的字节
	 */
	private static byte[] hex2byte(String ch) {
		if(ch == null || ch.length() < 2) return new byte[]{};
		ch = ch.toLowerCase();
		// Only whole pairs are read, so an odd-length string loses its last character; fewer than
		// two characters give an empty array.
		int l = ch.length() / 2;
		byte[] r = new byte[l];
		for(int i = 0; i < l; ++i){
			String s = ch.substring(i * 2, i * 2 + 2);
			r[i] = (byte)(Integer.parseInt(s,16) & 0xFF);
		}		
		return r;
	}

}
