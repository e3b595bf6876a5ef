/*
 * Generic reply wrapper in which T is the type of content, so one class serves any reply made of
 * msg plus a typed data part; it has getters only.
 */
package com.garvavia.shian.entitys;

/**
 * 服务器返回的统一格式：提示信息和数据部分
 */
public class HttpResult<T> {

    private String msg;
    private T content;

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "msg='" + msg + '\'' +
                ", content=" + content +
                '}';
    }
}
