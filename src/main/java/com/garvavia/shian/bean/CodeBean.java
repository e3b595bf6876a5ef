/*
 * Holds three strings from a verification-code reply, Code, Mobile and Msg, with plain accessors.
 */
package com.garvavia.shian.bean;

/**
 * 获取验证码实体类
 */
public class CodeBean {
    private String Code;
    private String Mobile;
    private String Msg;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    /**
     * Prints only Code and Mobile; Msg is left out of the output.
     */
    @Override
    public String toString() {
        return "CodeBean{" +
                "Code='" + Code + '\'' +
                ", Mobile='" + Mobile + '\'' +
                '}';
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
