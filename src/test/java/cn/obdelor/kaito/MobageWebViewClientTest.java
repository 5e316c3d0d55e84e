/*
 * Checks the dashboard WebView client: which links it leaves to the WebView and which it sends out
 * through _sdk_out, how it answers HTTP auth from stored credentials, and when the loading view is
 * shown.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobageWebViewClientTest {
    private MobageActivity activity;
    private MobageWebViewClient client;

    @Before
    public void launch() throws Exception {
        activity = StartApp.launch(null).get();
        client = activity.getWebViewClient();
    }

    @Test
    public void baseDomainLinksLoadInPlaceOthersGoThroughSdkOut() {
        // Returning false lets the WebView load the URL in place. Each of these base-domain hosts,
        // with or without the ssl and sp prefixes, is expected to do so.
        for (String host : new String[] {"mobage.cn", "sp.mobage.cn", "ssl.mobage.cn", "ssl.sp.mobage.cn"}) {
            assertFalse(client.shouldOverrideUrlLoading(activity.getWebView(), "http://" + host + "/_u?u=1"));
        }
        // Any other URL, including a non-http scheme such as tel, is blocked. Instead the whole
        // URL, percent-encoded, is loaded through the _sdk_out page.
        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "http://example.com/a?b=1"));
        assertEquals("http://sp.mobage.cn/_sdk_out?sdk=1&url=http%3A%2F%2Fexample.com%2Fa%3Fb%3D1",
                shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(activity.getWebView(), "tel:10086"));
        assertEquals("http://sp.mobage.cn/_sdk_out?sdk=1&url=tel%3A10086", shadowOf(activity.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void httpAuthUsesStoredCredentialsOrCancels() {
        final String[] stored = {null};
        // The WebView is overridden so the test controls what stored credentials it returns: none
        // on the first request, and a user with a password on the second.
        WebView view = new WebView(activity) {
            @Override
            public String[] getHttpAuthUsernamePassword(String host, String realm) {
                return stored[0] == null ? null : new String[] {stored[0], "secret"};
            }
        };
        final StringBuilder answers = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.append("proceed:" + username + "/" + password + ";");
            }

            @Override
            public void cancel() {
                answers.append("cancel;");
            }
        };
        client.onReceivedHttpAuthRequest(view, handler, "mobage.cn", "realm");
        stored[0] = "user";
        client.onReceivedHttpAuthRequest(view, handler, "mobage.cn", "realm");
        // The recorded order shows that no stored credentials led to a cancel, and stored ones
        // were passed straight to proceed.
        assertEquals("cancel;proceed:user/secret;", answers.toString());
    }

    @Test
    public void loadingViewShowsWhilePageLoads() {
        client.onPageStarted(activity.getWebView(), "http://mobage.cn/", null);
        // The visibility changes are expected to be posted to the main looper, so idle runs them
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, client.mProgress.getVisibility());
        client.onPageFinished(activity.getWebView(), "http://mobage.cn/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, client.mProgress.getVisibility());
    }
}
