/*
 * Wraps the single userName string of an online-status reply, with a getter and a toString for
 * logging.
 */
package com.garvavia.shian.bean;

/**
 * 在线状态，用户名为"0"时表示会话已失效
 */
public class IsLoginBean {

    private String userName;

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "IsLoginBean{userName='" + userName + "'}";
    }
}
