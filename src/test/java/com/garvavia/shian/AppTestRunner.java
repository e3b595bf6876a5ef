package com.garvavia.shian;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import portal.Portal;

/**
 * Robolectric, with the portal stand-in loaded outside the sandboxes so that one server (and its
 * state) serves every test class. The login and course screens cancel their Timers only when
 * destroyed, which many tests never do; here they end with each test, so that they do not post
 * into the main looper of the tests that follow.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Portal.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("portal").build();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.stop();
            }
        }
    }
}
