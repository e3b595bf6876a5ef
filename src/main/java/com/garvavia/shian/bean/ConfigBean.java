/*
 * Holds configuration values as received: a system time string, two digest strings and a list of
 * welcome-page image paths. Nothing here parses or checks them.
 */
package com.garvavia.shian.bean;

import java.util.List;

/**
 * 获取更新信息的实体类
 * */
public class ConfigBean {
	/**SYS_TIME : 2016-04-05 09:38:28
	 * WS_MD5 : 207d30a047b71344
	 * TC_MD5 : 32fc8562d100c1d0
	 * WELCOME_PAGE : ["%2FIMAGE%2F200%2F70%2Fe05177b496d9485fa37d2b37f634cd9d_01.JPG"]*/
	private String SYS_TIME;
	/**
	 * Both digest fields are kept as plain strings; no comparison or validation happens in this
	 * class.
	 */
	private String WS_MD5;
	private String TC_MD5;
	private List<String> WELCOME_PAGE;
	public String getSYS_TIME() {
		return SYS_TIME;
	}
	public void setSYS_TIME(String SYS_TIME) {
		this.SYS_TIME = SYS_TIME;
	}
	public String getWS_MD5() {
		return WS_MD5;
	}
	public void setWS_MD5(String WS_MD5) {
		this.WS_MD5 = WS_MD5;
	}
	@Override
	public String toString() {
		return "ConfigBean{" +
				"SYS_TIME='" + SYS_TIME + '\'' +
				", WS_MD5='" + WS_MD5 + '\'' +
				", TC_MD5='" + TC_MD5 + '\'' +
				", WELCOME_PAGE=" + WELCOME_PAGE +
				'}';
	}
	public String getTC_MD5() {
		return TC_MD5;
	}
	public void setTC_MD5(String TC_MD5) {
		this.TC_MD5 = TC_MD5;
	}
	public List<String> getWELCOME_PAGE() {
		return WELCOME_PAGE;
	}
	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getWELCOME_PAGE; null stays null.
	 */
	public void setWELCOME_PAGE(List<String> welcomePage) {
		WELCOME_PAGE = welcomePage;
	}

}
