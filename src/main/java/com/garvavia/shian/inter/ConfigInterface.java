/*
 * Retrofit endpoint that fetches the app configuration with a parameterless GET, wrapped in
 * HttpResult.
 */
package com.garvavia.shian.inter;

import com.garvavia.shian.bean.CodeConfigBean;
import com.garvavia.shian.entitys.HttpResult;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 获取配置信息
 */
public interface ConfigInterface {
    @GET("shian_app_config.jspx")
    Observable<HttpResult<CodeConfigBean>> getConfigInfo();
}
