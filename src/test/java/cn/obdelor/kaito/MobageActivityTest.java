/*
 * Exercises MobageActivity end to end under Robolectric: the first page and the SDK cookies, the
 * login check against a local server, the navigation bar, the back key, the SSO return into the
 * login dialog, and how the install referrer is kept. Each test starts from StartApp.launch, which
 * waits for initialisation and delivers the activity's first self-intent.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MobageActivityTest {

    @Test
    public void launchOpensGameTopWithSdkCookies() throws Exception {
        MobageActivity activity = StartApp.launch(null).get();

        assertEquals("http://mobage.cn/_game_view?_from=game_top", shadowOf(activity.getWebView()).getLastLoadedUrl());
        // Once the first page is loaded, the splash view is expected to be hidden.
        assertEquals(View.INVISIBLE, activity.getSplashView().getVisibility());
        String cookies = CookieManager.getInstance().getCookie("http://mobage.cn/");
        assertTrue(cookies.contains("SP_SDK_GAME_ID=YOUR_GAME_ID"));
        String deviceId = GlobalVAR.mobage.getSDK().getDeviceId();
        // The device id must appear in the cookie only as its SHA-1 hex from Utils.getHashString;
        // the next line checks that the raw id never leaks.
        assertTrue(cookies.contains("SP_SDK_DEVICE_ID=" + Utils.getHashString(deviceId)));
        assertFalse(cookies.contains(deviceId));
    }

    @Test
    public void myPageBeforeLoginAsksServerOrAlerts() throws Exception {
        PlatformServer server = new PlatformServer();
        // These standard JVM proxy properties send plain HTTP connections to the local
        // PlatformServer, so the login check never reaches the real host.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            MobageActivity activity = StartApp.launch(null).get();
            final SDK sdk = GlobalVAR.mobage.getSDK();
            // With no user id set, clicking my page asks the server. The test expects this cookie
            // to come back as user id 42 and as the user page URL.
            CookieManager.getInstance().setCookie("http://mobage.cn/", "sp_login=42");
            activity.findViewById(R.id.mypage_button).performClick();
            // The answer arrives from a background thread, so the main looper is pumped until the
            // user id is set.
            StartApp.idleUntil(() -> sdk.getUserId() != null);
            assertEquals("42", sdk.getUserId());
            assertEquals("http://mobage.cn/_u?u=42", shadowOf(activity.getWebView()).getLastLoadedUrl());

            // With the server stopped, the second check cannot connect. An alert dialog is
            // expected, and the user id stays null.
            server.stop();
            sdk.setUserId(null);
            activity.findViewById(R.id.mypage_button).performClick();
            StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(sdk.getUserId());
        } finally {
            // Stopping again and clearing the properties runs even if an assertion failed, so
            // later tests are not proxied.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void navigationBarButtons() throws Exception {
        MobageActivity activity = StartApp.launch(null).get();
        ShadowWebView webView = shadowOf(activity.getWebView());

        activity.findViewById(R.id.home_button).performClick();
        assertEquals("http://mobage.cn/?_from=globalheader_sdk", webView.getLastLoadedUrl());
        activity.findViewById(R.id.game_button).performClick();
        assertEquals("http://mobage.cn/_game_top?_from=globalfooter_sdk", webView.getLastLoadedUrl());
        // My page loads the user page straight away when a user id is already known.
        GlobalVAR.mobage.getSDK().setUserId("5");
        activity.findViewById(R.id.mypage_button).performClick();
        assertEquals("http://mobage.cn/_u?u=5", webView.getLastLoadedUrl());

        // Back only calls goBack when the WebView reports history, so the shadow is told it has
        // some.
        webView.setCanGoBack(true);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(1, webView.getGoBackInvocations());
        activity.findViewById(R.id.reload_button).performClick();
        assertEquals(1, webView.getReloadInvocations());

        // Close is expected to leave for an app market with fixed tab extras, rather than simply
        // finishing the activity.
        activity.findViewById(R.id.close_button).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.appmarket.intent.action.CHOOSE_TAB", market.getAction());
        assertEquals("area_tab", market.getStringExtra("DEFAULT_TAB_TAG"));
        assertEquals(" Soft_all ", market.getStringExtra("TAB_CONTENT_TAG"));
    }

    @Test
    public void backKeyWithoutHistoryStartsGameOrFinishes() throws Exception {
        MobageActivity activity = StartApp.launch(null).get();
        // If there is no WebView history and a user id is set, back starts GameActivity and keeps
        // the dashboard alive.
        GlobalVAR.mobage.getSDK().setUserId("3");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // A fresh launch where no user id is set: back starts nothing and finishes the activity.
        activity = StartApp.launch(null).get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ssoReturnLoadsTokenInLoginDialog() throws Exception {
        ActivityController<MobageActivity> controller = StartApp.launch(null);
        MobageActivity activity = controller.get();
        // This command opens the login dialog, which must exist before the SSO return is
        // delivered.
        activity.getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), "ngcore:///session_callback?please_login=1");

        // The SSO return arrives as a new intent with a "uri" extra. Its token is expected to be
        // carried into the dialog's _welcome_game URL, followed by the affcode and version
        // parameters that reconstructUrl appends.
        StartApp.deliver(controller, new Intent(activity, MobageActivity.class).putExtra("uri", "mobage-cn://x?token=abc"));
        assertEquals("https://mobage.cn/_welcome_game?sso=end&token=abc&affcode=1000&version=1.0",
                shadowOf(GlobalVAR.mobage.getMobageDialog().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void installReferrerIsKeptAndSentOnNextLaunch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The referrer arrives percent-encoded, and the broadcast is addressed to this package so
        // the app's receiver gets it.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dshop%26utm_medium%3Dad"));
        // The broadcast is processed on the main looper, so idle runs it before the stored value
        // is read back decoded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=shop&utm_medium=ad", InstallReferrerReceiver.getInstallRefferrer(context));

        // On the next launch the kept referrer is expected in a cookie, encoded again.
        StartApp.launch(null);
        assertTrue(CookieManager.getInstance().getCookie("http://mobage.cn/")
                .contains("SP_SDK_ANDROID_INSTALL_REFERRER=utm_source%3Dshop%26utm_medium%3Dad"));
    }
}
