package com.garvavia.shian.activity;

/**
 * 资讯详情页，与WebViewDetailActivity相同
 */
public class WebViewDetailActivity_1 extends WebViewDetailActivity {
}
