/*
 * Asks the server, through HttpMethods, to send a verification code to a phone number. A
 * ProgressSubscriber wraps the listener and shows a progress dialog when showDialog is true. Its
 * onNext and onError pass straight on to the caller's AuthCodeCallback.
 */
package com.garvavia.shian.utils;

import android.content.Context;

import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;

/**
 * 获取短信验证码
 */
public class AuthCodeUtil {

    public interface AuthCodeCallback {
        /**
         * @param success 服务器是否已发送验证码
         */
        void onResult(CodeBean body, boolean success);

        void onError(Throwable e);
    }

    public static void getAuthCode(String phone, Context context, boolean showDialog, final AuthCodeCallback callback) {
        HttpMethods.getInstance(null).newAllGetAuthCode(new ProgressSubscriber<CodeBean>(new SubscriberOnNextListener<CodeBean>() {
            @Override
            public void onNext(CodeBean codeBean) {
                // Only a response code of exactly "0" counts as sent. A null code gives false
                // instead of throwing.
                callback.onResult(codeBean, "0".equals(codeBean.getCode()));
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        }, context, showDialog), phone);
    }
}
