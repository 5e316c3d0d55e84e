package cn.obdelor.kaito;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/*
 * The start: launches MobageActivity under Robolectric (the Android host), plays the host's part
 * (waits for the init thread, delivers the intent the activity sent itself) and prints what the app loaded.
 * Run by the README's start command; surefire leaves it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static ActivityController<MobageActivity> launch(final Intent intent) throws InterruptedException {
        ActivityController<MobageActivity> controller = Robolectric.buildActivity(MobageActivity.class, intent).setup();
        final MobageActivity activity = controller.get();
        idleUntil(() -> activity.getWebView() != null);
        return deliver(controller, shadowOf(activity).getNextStartedActivity());
    }

    // Runs the main looper until the condition holds (work posted from other threads), 10 s at most.
    static void idleUntil(final BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The host pauses an activity before it hands it a new intent, and resumes it after.
    static ActivityController<MobageActivity> deliver(final ActivityController<MobageActivity> controller, final Intent intent) {
        return controller.pause().newIntent(intent).resume();
    }

    @Test
    public void start() throws InterruptedException {
        MobageActivity activity = launch(null).get();
        System.out.println("WebView loaded: " + shadowOf(activity.getWebView()).getLastLoadedUrl());
        for (String cookie : CookieManager.getInstance().getCookie("http://mobage.cn/").split("; ")) {
            System.out.println("cookie: " + cookie);
        }
    }
}
