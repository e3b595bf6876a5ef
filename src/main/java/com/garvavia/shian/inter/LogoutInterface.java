/*
 * Retrofit endpoint that form-posts a JSON string as the field "json" to the logout path and emits
 * LogoutBean inside HttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.LogoutBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 退出登录
 */
public interface LogoutInterface {
    @FormUrlEncoded
    @POST("shian_app_logout.jspx")
    Observable<HttpResult<LogoutBean>> getLogout(@Field("json") String json);
}
