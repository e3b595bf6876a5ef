/*
 * An RxJava Subscriber that can show a cancelable "loading" ProgressDialog while a request runs.
 * It forwards each emitted item and any error to a SubscriberOnNextListener. The dialog is closed
 * on completion or on error.
 */
package com.garvavia.shian.subscribers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import rx.Subscriber;

/**
 * 请求期间按需显示进度框，结果交给SubscriberOnNextListener
 */
public class ProgressSubscriber<T> extends Subscriber<T> {

    private SubscriberOnNextListener<T> mListener;
    private Context context;
    private boolean showProgressDialog;
    private ProgressDialog progressDialog;

    public ProgressSubscriber(SubscriberOnNextListener<T> mListener, Context context, boolean showProgressDialog) {
        this.mListener = mListener;
        this.context = context;
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    public void onStart() {
        // The dialog needs an activity window, so it is shown only for an Activity that is not
        // finishing; with any other context the request runs without a dialog.
        if (showProgressDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            // Back closes the dialog, but the subscription keeps running and still delivers its
            // result.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is closed before the listener sees the error, so the listener can show its
        // own message.
        dismissProgressDialog();
        mListener.onError(e);
    }

    @Override
    public void onNext(T t) {
        // The dialog stays up after each item and closes only on onCompleted or onError.
        mListener.onNext(t);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset to null so that a second dismiss call does nothing.
        progressDialog = null;
    }
}
