/*
 * Retrofit endpoint that posts a CodeLoginPostBean as the serialized request body to
 * api/user/login and emits CodeLoginBeanNewApi.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.newapi.CodeLoginBeanNewApi;
import com.garvavia.shian.bean.newapi.CodeLoginPostBean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 登录
 */
public interface LoginInterface {
    @POST("api/user/login")
    Observable<CodeLoginBeanNewApi> getLogin(@Body CodeLoginPostBean body);
}
