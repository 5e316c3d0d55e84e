/*
 * Checks under Robolectric that the session, user and game ids given as launch extras reach the
 * login URL, together with the affcode and version values. That URL is the one loaded by the
 * Mobage dialog's WebView. It also checks that the affcode is stored as the SP_AF cookie, and that
 * reconstructUrl appends its parameters with an ampersand when the URL already has a query.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoTest {

    @Test
    public void launchExtrasAndMarketInfoGoIntoLoginUrlAndCookie() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobageActivity.class)
                .putExtra("session_id", "s 1").putExtra("user_id", "u1").putExtra("game_id", "g1");
        MobageActivity activity = StartApp.launch(intent).get();
        // The please_login callback URL is handed straight to the activity's WebViewClient, which
        // drives the login step whose loaded URL is checked below.
        activity.getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), "ngcore:///session_callback?please_login=1");

        // The extra "s 1" appears form-encoded as "s+1".
        assertEquals("https://mobage.cn/_lg?affcode=1000&version=1.0&game_id=g1&user_id=u1&session_id=s+1",
                shadowOf(GlobalVAR.mobage.getMobageDialog().getWebView()).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://mobage.cn/").contains("SP_AF=1000"));
    }

    @Test
    public void reconstructUrlJoinsWithAmpersandAfterQuery() {
        RegisterInfo info = new RegisterInfo(RuntimeEnvironment.getApplication());
        assertEquals("http://mobage.cn/_welcome_game?require_sdk_login_from=1&affcode=1000&version=1.0",
                info.reconstructUrl("http://mobage.cn/_welcome_game?require_sdk_login_from=1"));
    }
}
