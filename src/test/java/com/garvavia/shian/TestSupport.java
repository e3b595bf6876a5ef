package com.garvavia.shian;

import android.content.Context;
import android.os.Looper;

import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.bean.newapi.CodeRegisterBeanNewApi;
import com.garvavia.shian.http.HttpMethods;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import portal.Portal;
import rx.Subscriber;
import rx.functions.Action1;

import static org.robolectric.Shadows.shadowOf;

/**
 * The portal stand-in all tests talk to, a wait for answers that arrive from worker threads, and a
 * signed-in user for the screens that need one.
 */
public final class TestSupport {

    public static final Portal PORTAL = Portal.start();

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Forgets the HttpMethods instance, as a new process starts without one. */
    public static void newProcess() throws Exception {
        Field instance = HttpMethods.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A step of a test that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step with the portal out of reach: pooled connections are dropped and the http proxy
     * points at a closed port until the step ends.
     */
    public static void offline(Step step) throws Exception {
        Field builder = HttpMethods.class.getDeclaredField("builder");
        builder.setAccessible(true);
        ((OkHttpClient.Builder) builder.get(HttpMethods.getInstance(null))).build().connectionPool().evictAll();
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Calls HttpMethods and waits for its answer (or rethrows its error). */
    public static <T> T await(Action1<Subscriber<T>> call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.call(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError(result.get());
        }
        @SuppressWarnings("unchecked")
        T t = (T) result.get();
        return t;
    }

    /**
     * Registers the phone at the portal (with the SMS code the portal sent) and signs in through
     * HttpMethods, storing the LOGIN preferences as LoginActivity does. Returns the session token.
     */
    public static String signIn(String phone, String password) throws Exception {
        HttpMethods http = HttpMethods.getInstance(null);
        await((Subscriber<com.garvavia.shian.bean.CodeBean> s) -> http.newAllGetAuthCode(s, phone));
        String code = PORTAL.smsCode(phone);
        await((Subscriber<CodeRegisterBeanNewApi> s) -> http.newUserRegister(s, phone, password, code));
        CodeLoginBean login = await((Subscriber<CodeLoginBean> s) -> http.getLogin(s, phone, password, code));
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
                .putString("before_code", login.getCodeMsg())
                .putString("login_username", phone)
                .putString("login_password", password)
                .commit();
        return login.getCodeMsg();
    }
}
