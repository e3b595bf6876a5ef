/*
 * Launches SplashActivity under Robolectric and follows the chain of started activities for at
 * most five screens. For each screen it prints the class name, the visible texts and any WebView's
 * last loaded URL. It stops as soon as a screen starts nothing.
 */
package com.garvavia.shian;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvavia.shian.activity.GuideActivity;
import com.garvavia.shian.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.garvavia.shian.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher, SplashActivity, against the portal stand-in and
 * prints each screen reached. Not a test: surefire's default includes leave it out.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            final Activity current = screen;
            if (current instanceof SplashActivity) {
                // The splash starts the next screen asynchronously, so the loop waits until an
                // intent is pending before reading it.
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            }
            print(current);
            if (current instanceof GuideActivity) {
                // The guide starts nothing until its start button is clicked.
                current.findViewById(R.id.btn_guide_start).performClick();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return;
            }
            // Each started intent must name an Activity class explicitly; otherwise this line
            // throws.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("   page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
