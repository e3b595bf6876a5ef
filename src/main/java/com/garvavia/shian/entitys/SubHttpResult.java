/*
 * Holds status and msg strings from a play-record upload; with no getters, they surface only
 * through toString.
 */
package com.garvavia.shian.entitys;

/**
 * 上报播放记录的返回结果
 */
public class SubHttpResult {

    private String status;
    private String msg;

    @Override
    public String toString() {
        return "SubHttpResult{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
