/*
 * Retrofit endpoint that requests the progress of one course's sections, sending the course id as
 * the contentId query parameter.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 课程各节的学习进度
 */
public interface CourseProgressInterface {
    @GET("shian_app_courseProgress.jspx")
    Observable<HttpResult<CourseProgressBean>> getCoursesProgress(@Query("contentId") String contentId);
}
