/*
 * Retrofit endpoint that posts an UpdatePasswdPostBody as the serialized request body to
 * api/user/updatePassword and emits BaseBeanNewApi.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.newapi.BaseBeanNewApi;
import com.garvavia.shian.bean.newapi.UpdatePasswdPostBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 修改密码
 */
public interface ResetPassInterface {
    @POST("api/user/updatePassword")
    Observable<BaseBeanNewApi> getResetPass(@Body UpdatePasswdPostBody body);
}
