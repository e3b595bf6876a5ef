/*
 * Retrofit GET with no parameters that asks whether the current session is logged in; the reply is
 * IsLoginBean inside HttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.IsLoginBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 用户是否在线，会话由Cookie带上
 */
public interface IsOnLineInterface {
    @GET("shian_app_isLogin.jspx")
    Observable<HttpResult<IsLoginBean>> getIsLogin();
}
