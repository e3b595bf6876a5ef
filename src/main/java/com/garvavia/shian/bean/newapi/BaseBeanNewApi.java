/*
 * Holds the int code and msg shared by the new-API replies; toString starts with the runtime
 * subclass name, not this class's.
 */
package com.garvavia.shian.bean.newapi;

/**
 * 新接口的统一返回格式，code为0时成功
 */
public class BaseBeanNewApi {

    public int code;
    public String msg;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg='" + msg + "'}";
    }
}
