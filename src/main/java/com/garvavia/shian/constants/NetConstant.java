/*
 * Integer codes 0 to 3 for the kind of network connection, with 0 meaning none.
 */
package com.garvavia.shian.constants;

public class NetConstant {
	public static final int NET_NO = 0x00;            //没有网络
    public static final int NET_WIFI = 0x01;        //WiFi网络
    public static final int NET_ETHERNET = 0x02;    //以太网网络
    public static final int NET_MOBILE = 0x03;      //手机网络（泛指3G或2G）
}
