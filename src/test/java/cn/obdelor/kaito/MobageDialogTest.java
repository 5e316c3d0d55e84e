/*
 * Covers the login dialog's WebView client and key handling. Each test first opens the dialog by
 * sending a please_login session command through the dashboard's WebView client. It then checks
 * the title chosen for each finished path, the sms link handoff and how the back key behaves.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MobageDialogTest {
    private MobageActivity activity;
    private MobageDialog dialog;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openLoginDialog() throws Exception {
        activity = StartApp.launch(null).get();
        // The dialog is created by this command, so GlobalVAR only holds it after this line runs.
        activity.getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), "ngcore:///session_callback?please_login=1");
        dialog = GlobalVAR.mobage.getMobageDialog();
        webView = dialog.getWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void finishedPageSetsTitleByPathAndLayout() {
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        // Each pair is a path and the title expected for it. The query "?x=1" is added to each
        // path, which shows that only the path decides the title.
        String[][] cases = {{"/_reg", "注册"}, {"/_welcome_game", "欢迎"}, {"/_upolicy", "注册"}, {"/_lg", "登录"}, {"/_pschg", "登录"}};
        for (String[] c : cases) {
            client.onPageFinished(webView, "http://mobage.cn" + c[0] + "?x=1");
            assertEquals(c[0], c[1], title.getText().toString());
        }
        // A URL matching no case leaves the title at 登录, and the last thing loaded is expected to
        // be the portrait layout script.
        client.onPageFinished(webView, "about:blank");
        assertEquals("登录", title.getText().toString());
        assertEquals("javascript:layout_portrait();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void smsLinkOpensMessagingApp() {
        // Returning true means the WebView does not load the sms link itself; the messaging intent
        // is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:10086?body=hello%20kaito"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hello kaito", sms.getStringExtra("sms_body"));
    }

    @Test
    public void backGoesBackThenCloses() {
        ShadowWebView shadowWebView = shadowOf(webView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While there is history, back moves the WebView back and the dialog stays open. Without
        // history, back dismisses the dialog.
        shadowWebView.setCanGoBack(true);
        dialog.dispatchKeyEvent(back);
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(dialog.isShowing());

        shadowWebView.setCanGoBack(false);
        dialog.dispatchKeyEvent(back);
        assertFalse(dialog.isShowing());
    }
}
