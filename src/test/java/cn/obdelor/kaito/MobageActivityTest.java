package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
