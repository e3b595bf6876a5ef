/*
 * Retrofit endpoint that posts a CodeRegitsterPostBean as the serialized request body to
 * api/user/register and emits CodeRegisterBeanNewApi.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.newapi.CodeRegisterBeanNewApi;
import com.garvavia.shian.bean.newapi.CodeRegitsterPostBean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 注册
 */
public interface RegisterInterface {
    @POST("api/user/register")
    Observable<CodeRegisterBeanNewApi> getRegister(@Body CodeRegitsterPostBean body);
}
