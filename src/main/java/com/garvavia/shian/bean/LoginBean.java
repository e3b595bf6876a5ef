/*
 * Login result holding the server message, avatar and user id, all set in the constructor and
 * exposed without setters; CodeLoginBeanNewApi.mapper passes nulls when the reply has no data.
 */
package com.garvavia.shian.bean;

/**
 * 登录结果：服务器的提示信息（成功时为"登录成功"）、头像和用户id
 */
public class LoginBean {

    private String msg;
    private String avatar;
    private String userId;

    public LoginBean(String msg, String avatar, String userId) {
        this.msg = msg;
        this.avatar = avatar;
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserId() {
        return userId;
    }
}
