/*
 * Builds query fragments that sign a URL path with an MD5 of secret, path and a hex Unix-seconds
 * time. Each method strips the scheme, or the scheme and host, falls back to a built-in secret
 * when none is given, and hashes through MD5.getMD5ofStr.
 */
package com.garvavia.shian.code;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class PlayCDNUrl {

	public static String getAuthString(String oURL, String secretKey ){
		String code="",hexTime = "";
		// Any exception is swallowed, so a failed step leaves an empty field in the returned
		// string.
		try {
			//解析root路径
			if ( oURL != null && oURL.toLowerCase().startsWith("http:"))
				oURL=oURL.replaceFirst("(?i)^http:", "");
			//时间戳
			Calendar cd = Calendar.getInstance();
			//加密Key,即授权码
			if ( secretKey==null )
				secretKey ="YOUR_CDN_SECRET";
			//获取加密串中的时间戳，为16进制
			hexTime = Integer.toHexString(Integer.parseInt(String.valueOf(cd.getTimeInMillis()/1000)));
			// Only "http:" is removed, so the host stays, as in "//host/path"; a seconds count of
			// 1700000000 becomes "6553f100".
			String oStr = secretKey + oURL + hexTime; //需要加密的字符串；规则是：授权码+请求的根目录名+时间戳
			code = MD5.getMD5ofStr(oStr); //生成鉴权串，MD5值

		} catch (Exception e) {
		}
		return "KEY1="+code+"&KEY2="+hexTime;

	}


	/**
	 * @param oURL
	 * @param secretKey
	 * @return
     */
	public static String getAuthString_TC(String oURL, String secretKey) {
		String code="",hexTime = "",sign="";
		try {
			//解析请求路径，去掉协议和主机部分
			if ( oURL != null && oURL.toLowerCase().startsWith("http://"))
				oURL=oURL.replaceFirst("(?i)^http://[^/]*", "");
			//时间戳
			Calendar cd = Calendar.getInstance();
			//加密Key,即授权码
			if ( secretKey==null )
				secretKey ="YOUR_TC_SECRET";
			//过期时间戳（当前时间加2小时），为16进制
			String expire_time=String.valueOf(cd.getTimeInMillis()/1000+3600*2);
			// The time that is hashed and returned is now plus 7200 seconds, not now.
			hexTime = Integer.toHexString(Integer.parseInt(expire_time));//expire_time
			////根据“请求路径”字符串生成MD5加密串
			sign = secretKey + oURL + hexTime; //需要加密的字符串；规则是：授权码+请求路径+时间戳
			code = MD5.getMD5ofStr(sign); //生成鉴权串，MD5值
		} catch (Exception e) {
            e.printStackTrace();
		}
		return "sign="+code+"&t="+hexTime;
	}
	/**
	 * Strips the scheme and host like getAuthString_TC but uses the current time and the KEY1/KEY2
	 * names like getAuthString; with no outer try, a failing parse reaches the caller.
	 */
	public static String getDowmloadString(String oURL, String secretKey ){
		String code="",hexTime = "";
		//解析请求路径，去掉协议和主机部分
		if ( oURL != null && oURL.toLowerCase().startsWith("http://"))
			oURL=oURL.replaceFirst("(?i)^http://[^/]*", "");
		//时间戳
		Calendar cd = Calendar.getInstance();
		//加密Key,即授权码
		if ( secretKey==null )
			secretKey ="YOUR_CDN_SECRET";
		//获取加密串中的时间戳，为16进制
		hexTime = Integer.toHexString(Integer.parseInt(String.valueOf(cd.getTimeInMillis()/1000)));
		String oStr = secretKey + oURL + hexTime; //需要加密的字符串；规则是：授权码+请求路径+时间戳
        try {
            code = MD5.getMD5ofStr(oStr); //生成鉴权串，MD5值
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "KEY1="+code+"&KEY2="+hexTime;
	}

}
