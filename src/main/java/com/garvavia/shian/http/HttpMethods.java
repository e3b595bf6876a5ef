/*
 * Sends the app's requests to the portal's web host and API host through Retrofit with RxJava,
 * behind a lazily created singleton. Each public request method first rebuilds the shared retrofit
 * field from the static OkHttpClient.Builder with a chosen base URL. It then creates the endpoint
 * interface and maps the response through a private Func1 that unwraps, converts or passes it
 * through. Finally it hands the Observable to toSubscribe, which runs the call on an IO thread and
 * delivers the result on the Android main thread. A cookie given to getInstance is installed as an
 * interceptor on the shared builder, so it reaches every request built afterwards.
 */
package com.garvavia.shian.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.CodeConfigBean;
import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.bean.IsLoginBean;
import com.garvavia.shian.bean.LogoutBean;
import com.garvavia.shian.bean.RegisterGetcodeBean;
import com.garvavia.shian.bean.SetPassBean;
import com.garvavia.shian.bean.newapi.AuthCodeBeanNewApi;
import com.garvavia.shian.bean.newapi.AuthCodePostBody;
import com.garvavia.shian.bean.newapi.BaseBeanNewApi;
import com.garvavia.shian.bean.newapi.CodeLoginBeanNewApi;
import com.garvavia.shian.bean.newapi.CodeLoginPostBean;
import com.garvavia.shian.bean.newapi.CodeRegisterBeanNewApi;
import com.garvavia.shian.bean.newapi.CodeRegitsterPostBean;
import com.garvavia.shian.bean.newapi.UpdatePasswdPostBody;
import com.garvavia.shian.code.MD5;
import com.garvavia.shian.entitys.HttpResult;
import com.garvavia.shian.entitys.SubHttpResult;
import com.garvavia.shian.inter.CommitCoursInterface;
import com.garvavia.shian.inter.ConfigInterface;
import com.garvavia.shian.inter.CourseDetialInterface;
import com.garvavia.shian.inter.CourseProgressInterface;
import com.garvavia.shian.inter.CouserMessDetailInfate;
import com.garvavia.shian.inter.FindPassCodeInterface;
import com.garvavia.shian.inter.GetCodeInterface;
import com.garvavia.shian.inter.IsOnLineInterface;
import com.garvavia.shian.inter.LoginInterface;
import com.garvavia.shian.inter.LogoutInterface;
import com.garvavia.shian.inter.RegisterInterface;
import com.garvavia.shian.inter.ResetPassInterface;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HttpMethods {

    /**
     * Base host for the no-argument Retrofit helpers, used by the config and course-detail
     * requests.
     */
    public static final String BASE_URL = "http://www.portal.example/";
    /**
     * API host with an explicit port, passed to RefrofitGsonParse(String) by the login,
     * registration, logout, progress and password requests.
     */
    public static final String API_BASE_URL = "http://api.portal.example:8083/";

    public static final String HOST = ".sso-portal.example";
    /**
     * Prefix put before the raw cookie value by getInstance's interceptor, so a value "abc" is
     * sent as "Cookie: EZMSSO=abc".
     */
    public static final String COOKIE = "EZMSSO=";
    /**
     * Replaced by every request method before it calls create, so it always holds the base URL of
     * the most recent helper call.
     */
    private Retrofit retrofit;
    /**
     * Built with the Looper of the thread that first constructs the singleton. The map functions
     * run on an IO thread, so ToastMsgHttpResultFunc signals here instead of showing a Toast
     * itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only what == 0 is handled; it shows whatever the message field holds at the moment
            // the handler runs.
            switch (msg.what) {
                case 0:
                    Toast.makeText(SAApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Written on the IO thread just before what 0 is sent and read later on the handler's thread,
     * so a second response arriving in between replaces the text shown.
     */
    private String message;
    /**
     * In seconds; the constructor applies it to the connect, read and write timeouts alike.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HttpMethods INSTANCE;

    /**
     * Static and shared by every request. Each Retrofit helper calls build() on it, so a change to
     * its interceptors takes effect from the next request method call onward.
     */
    private static OkHttpClient.Builder builder;

    /**
     * Sets only the timeouts; getInstance is what attaches the cookie, and it does so on every
     * call, not just the first.
     */
    private HttpMethods(String cookie) {
        builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.build();
    }

    /**
     * Checks INSTANCE twice, outside and inside the class lock, so only one instance is created
     * under concurrent first calls. A null cookie leaves any earlier interceptor in place. For
     * example, getInstance("abc") followed by getInstance(null) still sends EZMSSO=abc.
     */
    public static HttpMethods getInstance(final String cookie) {
        if (INSTANCE == null) {
            synchronized (HttpMethods.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpMethods(cookie);
                }
            }
        }
        // 为后续请求附加Cookie，替换之前附加的
        if (cookie != null) {
            // Clearing first keeps at most one interceptor, so repeated calls replace the cookie
            // rather than stacking headers. header() also overwrites any Cookie header already on
            // the request.
            builder.interceptors().clear();
            builder.addInterceptor(new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    return chain.proceed(originalRequest.newBuilder().header("Cookie", COOKIE + cookie).build());
                }
            }).build();
        }
        return INSTANCE;
    }

    /**
     * Goes to BASE_URL and unwraps the response's content for the subscriber.
     */
    public void getConfig(Subscriber<CodeConfigBean> subscriber) {
        RefrofitGsonParse();
        ConfigInterface configInterface = retrofit.create(ConfigInterface.class);
        Observable observable = configInterface.getConfigInfo().map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Unlike the other content requests, this one toasts the server's msg text as well as
     * returning the content.
     */
    public void FindPassGetcode(Subscriber<RegisterGetcodeBean> subscriber, String json) {
        RefrofitGsonParse(API_BASE_URL);
        FindPassCodeInterface findPassCodeInterface = retrofit.create(FindPassCodeInterface.class);
        Observable observable = findPassCodeInterface.getFindPassCode(
                json).map(new ToastMsgHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    public void isLoginOnline(Subscriber<IsLoginBean> subscriber,String token) {
        RefrofitGsonParse(API_BASE_URL);
        IsOnLineInterface isOnLineInterface = retrofit.create(IsOnLineInterface.class);
        Observable observable = isOnLineInterface.getIsLogin().map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Uses the same interface as getCourse1Detial; only the endpoint method and result type
     * differ.
     */
    public void getCourseDetial(Subscriber<CourseDetialBean> subscriber, String courseUrl) {
        RefrofitGsonParse();
        CourseDetialInterface courseInfo = retrofit.create(CourseDetialInterface.class);
        Observable observable = courseInfo.getCourseDetial(courseUrl).map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    public void getCourse1Detial(Subscriber<CourseDetial1Bean> subscriber, String courseUrl) {
        RefrofitGsonParse();
        CourseDetialInterface courseInfo = retrofit.create(CourseDetialInterface.class);
        Observable observable = courseInfo.getCourse1Detial(courseUrl).map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    public void logout(Subscriber<LogoutBean> subscriber,String json) {
        RefrofitGsonParse(API_BASE_URL);
        LogoutInterface logoutInfo = retrofit.create(LogoutInterface.class);
        Observable observable = logoutInfo.getLogout(json).map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Uses PassThroughResultFunc, so the subscriber receives the whole SubHttpResult rather than
     * an unwrapped content field.
     */
    public void postCoursePlayData(Subscriber<SubHttpResult> subscriber, String data) {
        RefrofitGsonParse(API_BASE_URL);
        CommitCoursInterface commitCoursInterface = retrofit.create(CommitCoursInterface.class);
        Observable observable = commitCoursInterface.getCommitCourseInfo(data).map(new PassThroughResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Yields the same bean type as getCourseDetial but is sent to the API host through a different
     * interface.
     */
    public void postCourseData(Subscriber<CourseDetialBean> subscriber, String url) {
        RefrofitGsonParse(API_BASE_URL);
        CouserMessDetailInfate couserMessDetailInfate = retrofit.create(CouserMessDetailInfate.class);
        Observable observable = couserMessDetailInfate.getSCourseInfo(url).map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    public void getCourseProgress(Subscriber<CourseProgressBean> subscriber, String contentId) {
        RefrofitGsonParse(API_BASE_URL);
        CourseProgressInterface courseProgressInterface = retrofit.create(CourseProgressInterface.class);
        Observable observable = courseProgressInterface.getCoursesProgress(contentId).map(new HttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * 将HttpResult的Data部分剥离出来返回给subscriber
     */
    private class HttpResultFunc<T> implements Func1<HttpResult<T>, T> {


        /**
         * Logs the whole result at error level and returns only its content. An ApiException
         * thrown inside map reaches the subscriber's onError instead of onNext.
         */
        @Override
        public T call(HttpResult<T> httpResult) {
            Log.e("httpResult=", httpResult.toString());
            httpResult.getContent().toString();
            if (httpResult == null || "".equals(httpResult)) {
                throw new ApiException(100);
            }
            return httpResult.getContent();
        }
    }

    /**
     * Behaves like HttpResultFunc but also queues the server's msg as a toast through mHandler
     * before returning the content.
     */
    private class ToastMsgHttpResultFunc<T> implements Func1<HttpResult<T>, T> {


        @Override
        public T call(HttpResult<T> httpResult) {
            Log.e("httpResult=", httpResult.toString());
            if (httpResult == null || "".equals(httpResult)) {
                throw new ApiException(100);
            }
            // The field must be set before the message is sent, because the handler reads it only
            // when dispatching.
            message = httpResult.getMsg();
            mHandler.sendEmptyMessage(0);
            return httpResult.getContent();
        }
    }

    /**
     * Identity mapping that only logs the value and rejects an empty one with ApiException(100).
     */
    private class PassThroughResultFunc<T> implements Func1<T,T> {
        @Override
        public  T call(T  httpResult) {
            Log.e("=courseReturn=", httpResult.toString());
            if (httpResult == null || "".equals(httpResult)) {
                throw new ApiException(100);
            }
            return httpResult;
        }
    }


    /**
     * 用来统一处理Http请求
     */
    private <T> void toSubscribe(Observable<T> observable, Subscriber<T> s) {
        // subscribeOn runs the network call and the map function on the IO pool, observeOn moves
        // the subscriber callbacks to the UI thread, and unsubscribeOn keeps cancelling the OkHttp
        // call off the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);

    }

    /**
     * 请求分发 不需要gson解析字符串
     */
    private void RefrofitNoGsonParse() {
        // Has no converter, so only Retrofit's built-in body types such as ResponseBody or Void
        // can be returned by interfaces built from it.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
    }

    /**
     * 请求分发 需要gson解析字符串
     */
    private void RefrofitGsonParse() {
        // Each call builds a fresh OkHttpClient from the shared builder, so it picks up whatever
        // cookie interceptor is current.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();
    }

    /**
     * 请求分发 需要gson解析字符串
     */
    private void RefrofitGsonParse(String url) {
        // Same as the no-argument version except for the caller-chosen base URL, which Retrofit
        // requires to end in "/".
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(url)
                .build();
    }

    /**
     * 分解地址
     */
    public String[] getDomainName(String urlLink) {
        String domain, url;
        if (urlLink == null || "".equals(urlLink)) {
            new Throwable("地址不能为空！").toString();
        }
        if (urlLink.startsWith("http://")) {
            domain = urlLink.replace("http://", "").split("/")[0];
            domain = "http://" + domain + "/";
        } else {
            domain = urlLink.replace("https://", "").split("/")[0];
            domain = "https://" + domain + "/";
        }

        // Because domain ends with "/", removing it leaves the path without a leading slash, ready
        // to be resolved against the domain as a Retrofit base URL.
        url = urlLink.replace(domain, "");

        if ("".equals(domain) || "".equals(url)) {
            new Throwable("地址格式不正确！").toString();
        }
        String[] urlSplit = new String[2];
        urlSplit[0] = domain;
        urlSplit[1] = url;
        return urlSplit;
    }

    /**
     * Sends the MD5 hash of the password, not the plain text. If the digest algorithm is
     * unavailable, md5 stays null and the password field goes out null. The new-API reply is
     * converted to the older CodeLoginBean for the subscriber.
     */
    public void getLogin(Subscriber<CodeLoginBean> subscriber, String mobile, String password, String code) {
        RefrofitGsonParse(API_BASE_URL);
        LoginInterface loginInterface = retrofit.create(LoginInterface.class);
        String md5 = null;
        try {
            md5 = MD5.getMD5ofStr(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        CodeLoginPostBean postBody= new CodeLoginPostBean();
        postBody.mobile=mobile;
        postBody.password=md5;
        postBody.code= code;
        Observable observable = loginInterface.getLogin(
                postBody).map(new NewLoginHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Sets only mobile, so code keeps the field's default value in the posted body.
     */
    public void newAllGetAuthCode(Subscriber<CodeBean> subscriber, String mobile) {
        RefrofitGsonParse(API_BASE_URL);
        GetCodeInterface getCodeInterface = retrofit.create(GetCodeInterface.class);
        AuthCodePostBody authCodePostBody= new AuthCodePostBody();
        authCodePostBody.mobile=mobile;
        Observable observable = getCodeInterface.getAuthCode(
                authCodePostBody).map(new NewAuthCodeHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Posts to the same interface's check endpoint with both mobile and code, and shares the
     * result mapping with newAllGetAuthCode.
     */
    public void newAllCheckAuthCode(Subscriber<CodeBean> subscriber, String mobile,String code) {
        RefrofitGsonParse(API_BASE_URL);
        GetCodeInterface getCodeInterface = retrofit.create(GetCodeInterface.class);
        AuthCodePostBody authCodePostBody= new AuthCodePostBody();
        authCodePostBody.mobile=mobile;
        authCodePostBody.code= code;
        Observable observable = getCodeInterface.checkAuthCode(
                authCodePostBody).map(new NewAuthCodeHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Hashes the password the same way as getLogin and always sends the fixed type value "3" with
     * it.
     */
    public void newUserRegister(Subscriber<CodeRegisterBeanNewApi> subscriber, String mobile, String password, String code) {
        RefrofitGsonParse(API_BASE_URL);
        RegisterInterface registerInterface = retrofit.create(RegisterInterface.class);
        String md5 = null;
        try {
            md5 = MD5.getMD5ofStr(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        CodeRegitsterPostBean codeRegitsterPostBean= new CodeRegitsterPostBean();
        codeRegitsterPostBean.mobile=mobile;
        codeRegitsterPostBean.password=md5;
        codeRegitsterPostBean.code= code;
        codeRegitsterPostBean.type="3";
        Observable observable = registerInterface.getRegister(
                codeRegitsterPostBean).map(new NewRegisterHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * 重设密码
     */
    public void reSetPass(Subscriber<SetPassBean> subscriber, String account,String oldPass, String newPass) {
        RefrofitGsonParse(API_BASE_URL);
        ResetPassInterface restPass = retrofit.create(ResetPassInterface.class);
        try {
            oldPass=MD5.getMD5ofStr(oldPass);
            newPass=MD5.getMD5ofStr(newPass);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        UpdatePasswdPostBody updatePasswdPostBody= new UpdatePasswdPostBody();
        updatePasswdPostBody.mobile=account;
        updatePasswdPostBody.password=oldPass;
        updatePasswdPostBody.newPassword=newPass;
        Observable observable = restPass.getResetPass(
                updatePasswdPostBody).map(new NewUpdatePasswdHttpResultFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * Converts the new-API login reply into the CodeLoginBean the callers expect, using the bean's
     * own mapper.
     */
    private class NewLoginHttpResultFunc implements Func1<CodeLoginBeanNewApi, CodeLoginBean> {
        @Override
        public CodeLoginBean call(CodeLoginBeanNewApi codeLoginBeanNewApi) {
            Log.e("NewHttpResultFunc=", codeLoginBeanNewApi.toString());
            if (codeLoginBeanNewApi == null || "".equals(codeLoginBeanNewApi)) {
                throw new ApiException(100);
            }
            return codeLoginBeanNewApi.mapper();
        }
    }

    /**
     * Shared by the send and check auth-code requests, both of which convert through
     * AuthCodeBeanNewApi.mapper().
     */
    private class NewAuthCodeHttpResultFunc implements Func1<AuthCodeBeanNewApi, CodeBean> {
        @Override
        public CodeBean call(AuthCodeBeanNewApi authCodeBeanNewApi) {
            Log.e("NewHttpResultFunc=", authCodeBeanNewApi.toString());
            if (authCodeBeanNewApi == null || "".equals(authCodeBeanNewApi)) {
                throw new ApiException(100);
            }
            return authCodeBeanNewApi.mapper();
        }
    }
    /**
     * Returns the registration reply unchanged, apart from logging it and rejecting an empty one.
     */
    private class NewRegisterHttpResultFunc implements Func1<CodeRegisterBeanNewApi, CodeRegisterBeanNewApi> {
        @Override
        public CodeRegisterBeanNewApi  call(CodeRegisterBeanNewApi codeRegisterBeanNewApi) {
            Log.e("NewHttpResultFunc=", codeRegisterBeanNewApi.toString());
            if (codeRegisterBeanNewApi == null || "".equals(codeRegisterBeanNewApi)) {
                throw new ApiException(100);
            }
            return codeRegisterBeanNewApi;
        }
    }

    /**
     * Builds a SetPassBean from the generic reply, turning the numeric code into the status
     * string. For example, code 200 becomes "200", and msg is copied as is.
     */
    private class NewUpdatePasswdHttpResultFunc implements Func1<BaseBeanNewApi, SetPassBean> {
        @Override
        public SetPassBean call(BaseBeanNewApi baseBeanNewApi) {
            Log.e("NewHttpResultFunc=", baseBeanNewApi.toString());
            if (baseBeanNewApi == null || "".equals(baseBeanNewApi)) {
                throw new ApiException(100);
            }
            SetPassBean setPassBean = new SetPassBean();
            setPassBean.setStatus(String.valueOf(baseBeanNewApi.code));
            setPassBean.setMsg(baseBeanNewApi.msg);
            return setPassBean;
        }
    }

}
