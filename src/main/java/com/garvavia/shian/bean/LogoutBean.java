/*
 * Carries the single CodeMsg string from a logout reply; this class keeps it exactly as received.
 */
package com.garvavia.shian.bean;

/**
 * 退出登录的结果，CodeMsg为加密串
 */
public class LogoutBean {

    private String CodeMsg;

    public String getCodeMsg() {
        return CodeMsg;
    }

    @Override
    public String toString() {
        return "LogoutBean{CodeMsg='" + CodeMsg + "'}";
    }
}
