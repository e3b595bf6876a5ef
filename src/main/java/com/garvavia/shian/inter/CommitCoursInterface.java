/*
 * Retrofit endpoint that form-posts a single string as the field "data" to the record-saving path
 * and emits the server's SubHttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.entitys.SubHttpResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 上报播放记录，参数为加密后的记录
 */
public interface CommitCoursInterface {
    @FormUrlEncoded
    @POST("shian_app_saveRecord.jspx")
    Observable<SubHttpResult> getCommitCourseInfo(@Field("data") String data);
}
