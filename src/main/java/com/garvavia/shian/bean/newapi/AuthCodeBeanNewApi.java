/*
 * Reply to sending or checking a verification code. mapper turns it into the older CodeBean,
 * writing the int code as a decimal string (0 becomes "0") and leaving mobile null when data is
 * absent.
 */
package com.garvavia.shian.bean.newapi;

import com.garvavia.shian.bean.CodeBean;

/**
 * 发送、校验验证码的返回
 */
public class AuthCodeBeanNewApi extends BaseBeanNewApi {

    public Data data;

    public CodeBean mapper() {
        CodeBean codeBean = new CodeBean();
        codeBean.setCode(String.valueOf(code));
        codeBean.setMobile(data == null ? null : data.mobile);
        codeBean.setMsg(msg);
        return codeBean;
    }

    public static class Data {
        public String mobile;
    }
}
