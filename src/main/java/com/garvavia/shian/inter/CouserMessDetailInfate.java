/*
 * Retrofit endpoint that takes its whole request URL from the caller through @Url and parses the
 * reply into CourseDetialBean inside HttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/**
 * 获取某一节的最后一条观看记录，参数为完整地址
 */
public interface CouserMessDetailInfate {
    @GET
    Observable<HttpResult<CourseDetialBean>> getSCourseInfo(@Url String url);
}
