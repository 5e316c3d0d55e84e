package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MobageActivityTest {

    @Test
    public void launchOpensGameTopWithSdkCookies() throws Exception {
        MobageActivity activity = StartApp.launch(null).get();

        assertEquals("http://mobage.cn/_game_view?_from=game_top", shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.getSplashView().getVisibility());
        String cookies = CookieManager.getInstance().getCookie("http://mobage.cn/");
        assertTrue(cookies.contains("SP_SDK_GAME_ID=YOUR_GAME_ID"));
        String deviceId = GlobalVAR.mobage.getSDK().getDeviceId();
        assertTrue(cookies.contains("SP_SDK_DEVICE_ID=" + Utils.getHashString(deviceId)));
        assertFalse(cookies.contains(deviceId));
    }

    @Test
    public void myPageBeforeLoginAsksServerOrAlerts() throws Exception {
        PlatformServer server = new PlatformServer();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            MobageActivity activity = StartApp.launch(null).get();
            final SDK sdk = GlobalVAR.mobage.getSDK();
            CookieManager.getInstance().setCookie("http://mobage.cn/", "sp_login=42");
            activity.findViewById(R.id.mypage_button).performClick();
            StartApp.idleUntil(() -> sdk.getUserId() != null);
            assertEquals("42", sdk.getUserId());

            server.stop();
            sdk.setUserId(null);
            activity.findViewById(R.id.mypage_button).performClick();
            StartApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(sdk.getUserId());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
