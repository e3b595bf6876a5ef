/*
 * Retrofit endpoints for sending an SMS code and then checking it; both post an AuthCodePostBody
 * as the serialized request body and receive AuthCodeBeanNewApi.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.newapi.AuthCodeBeanNewApi;
import com.garvavia.shian.bean.newapi.AuthCodePostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 发送和校验短信验证码
 */
public interface GetCodeInterface {
    @POST("api/sms/send")
    Observable<AuthCodeBeanNewApi> getAuthCode(@Body AuthCodePostBody body);

    @POST("api/sms/check")
    Observable<AuthCodeBeanNewApi> checkAuthCode(@Body AuthCodePostBody body);
}
