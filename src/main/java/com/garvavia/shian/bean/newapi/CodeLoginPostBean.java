/*
 * Login request body: phone number, hashed password and verification code.
 */
package com.garvavia.shian.bean.newapi;

public class CodeLoginPostBean {
    public String mobile;
    /**
     * MD5后的密码
     */
    public String password;
    public String code;
}
