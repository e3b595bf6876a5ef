/*
 * Retrofit endpoint that form-posts a JSON string as the field "json" to request a
 * password-recovery code; the reply is RegisterGetcodeBean inside HttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.RegisterGetcodeBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 找回密码获取验证码
 */
public interface FindPassCodeInterface {
    @FormUrlEncoded
    @POST("shian_app_findPassCode.jspx")
    Observable<HttpResult<RegisterGetcodeBean>> getFindPassCode(@Field("json") String json);
}
