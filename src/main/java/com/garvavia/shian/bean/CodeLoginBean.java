/*
 * Wraps a code-login reply: a CodeMsg string plus the nested LoginBean content.
 */
package com.garvavia.shian.bean;

/**
 * 验证码登录实体类
 */
public class CodeLoginBean {

    private String CodeMsg;
    private LoginBean content;

    public String getCodeMsg() {
        return CodeMsg;
    }

    public void setCodeMsg(String codeMsg) {
        CodeMsg = codeMsg;
    }

    public LoginBean getContent() {
        return content;
    }

    public void setContent(LoginBean content) {
        this.content = content;
    }

    /**
     * Prints only CodeMsg; the nested LoginBean content is not included.
     */
    @Override
    public String toString() {
        return "CodeLoginBean{" +
                "CodeMsg='" + CodeMsg + '\'' +
                '}';
    }
}
