/*
 * Callback pair that receives each request result or the request's error, used by
 * ProgressSubscriber.
 */
package com.garvavia.shian.subscribers;

/**
 * 请求结果的回调
 */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);

    void onError(Throwable e);
}
