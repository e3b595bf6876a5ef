/*
 * Carries the single CodeMsg string from a password-recovery code reply; this class stores it as
 * received and decodes nothing.
 */
package com.garvavia.shian.bean;

/**
 * 找回密码的验证码结果，CodeMsg为CodeBean加密后的串
 */
public class RegisterGetcodeBean {

    private String CodeMsg;

    public String getCodeMsg() {
        return CodeMsg;
    }

    @Override
    public String toString() {
        return "RegisterGetcodeBean{CodeMsg='" + CodeMsg + "'}";
    }
}
