package com.garvavia.shian.bean.newapi;

/**
 * 注册的返回
 */
public class CodeRegisterBeanNewApi extends BaseBeanNewApi {
}
