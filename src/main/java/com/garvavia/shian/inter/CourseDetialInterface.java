/*
 * Retrofit endpoints that GET a course detail from a full URL supplied by the caller, which @Url
 * uses instead of a relative path; the two differ only in their response bean.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/**
 * 课程详情，参数为课程的完整地址
 */
public interface CourseDetialInterface {
    @GET
    Observable<HttpResult<CourseDetialBean>> getCourseDetial(@Url String url);

    @GET
    Observable<HttpResult<CourseDetial1Bean>> getCourse1Detial(@Url String url);
}
