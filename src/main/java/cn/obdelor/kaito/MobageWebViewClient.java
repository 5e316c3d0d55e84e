/*
 * Routes WebView navigation for the SDK pages. URLs starting with Mobage.URL_COMMAND go to
 * Mobage.handleNgcoreCommand. Pages on the base domain, or on its ssl., sp. and ssl.sp. hosts,
 * load in place. Any other URL is re-sent through the _sdk_out redirect on the sp. host. A
 * LoadingView is shown from page start to page finish, and cookies are synced on each finish. HTTP
 * auth uses credentials the WebView has stored, otherwise it cancels. Subclasses can hook
 * onCallClose, and the button helpers drive the same WebView's history.
 */
package cn.obdelor.kaito;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/*
 * mobage WebView设置的类
 */
public class MobageWebViewClient extends WebViewClient {
    static final int CONNECTION_TIMEOUT_SEC  = 10000;
    static final int SOCKET_TIMEOUT_SEC      = 10000;

    /**
     * Empty by default; MobageDialog's client overrides it to dismiss its dialog.
     */
    void onCallClose(){ };
    private WebView mWebView;
    private Mobage mMobage;
    private String userAgent;

    private final String baseHost;
    private final String baseUrl;

    private ImageView titleImageView;
    private TextView titleTextView;

    LoadingView mProgress;
    private Button closeButton;

    private static final boolean DEBUG = false;
    private static final String TAG = "MobageWebViewClient";

    /**
     * When this is non-null, a failed auth challenge writes "host" and "realm" into it before
     * cancelling.
     */
    private JSONObject mOnAuthChallengeCallback = null;

    private static String CONNECTION_ALERT_DIALOG_TITLE   = "Server connection failed.";
    private static String CONNECTION_ALERT_DIALOG_MESSAGE = "Unable to connect to server. Please check your connection before attempting to access again.";

    /**
     * Needs a non-null Mobage whose MobageActivity already exists, because both the LoadingView
     * and the close-button lookup use that activity.
     */
    public MobageWebViewClient(final Mobage mobage, final WebView webView) {
        mMobage  = mobage;
        mWebView = webView;

        baseHost = mMobage.getWebServer();
        baseUrl  = "http://" + baseHost;

        userAgent = mWebView.getSettings().getUserAgentString();
        MLog.v(TAG, "userAgent=" + userAgent);
        Activity activity = mobage.getMobageActivity();

        mProgress = new LoadingView(activity);

        closeButton = activity.findViewById(R.id.close_button);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView  view,
                                          final HttpAuthHandler handler,
                                          final String host,
                                          final String realm) {
        MLog.d(TAG, "onReceivedHttpAuthRequest" + host + realm);
        // Returns credentials the WebView stored for this host and realm, as username then
        // password, or null when it has none.
        String[] cred = view.getHttpAuthUsernamePassword(host, realm);
        if (cred == null) {
            MLog.i(TAG, "Http Auth is required");
            if (mOnAuthChallengeCallback != null) {
                try {
                    mOnAuthChallengeCallback.put("host", host);
                    mOnAuthChallengeCallback.put("realm", realm);
                } catch (Exception e) {
                    MLog.e(TAG, e.getMessage());
                }
            }
            // With no stored credentials the request is cancelled instead of prompting the user,
            // so the page load fails.
            handler.cancel();
        } else {
            handler.proceed(cred[0], cred[1]);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        MLog.v(TAG, "webView.loadUrl=" + url);
        CookieManager cookieManager = CookieManager.getInstance();
        MLog.v(TAG, "CookieManager.getCookie(baseUrl + \"/\")=" + cookieManager.getCookie(baseHost + "/"));
        MLog.v(TAG, "CookieManager.hasCookies()=" + cookieManager.hasCookies());
        boolean ret;
        
        // The command prefix is tested first, with a null guard. A null URL returns false, which
        // leaves loading to the WebView.
        if (url != null && url.startsWith(Mobage.URL_COMMAND)) {
            mMobage.handleNgcoreCommand(url, this);
            ret = true;
            MLog.v(TAG, "shouldOverrideUrlLoading return true" + url);
        } else if (url == null) {
            ret = false;
        } else {
            MLog.d(TAG, "URL ==> " + url);
            String host = Uri.parse(url).getHost();
            String base_domain = mMobage.getSDK().getBaseDomain();
            if(host != null && (host.equals(base_domain) ||
                host.equals("ssl." + base_domain) ||
                host.equals("sp." + base_domain) ||
                host.equals("ssl.sp." + base_domain)))
            {
                ret = false;
                MLog.v(TAG, "shouldOverrideUrlLoading return false" + url);
            } else
                try {
                    // 外部链接经由 _sdk_out 跳转
                    urlConnection("http://sp." + base_domain + "/_sdk_out?sdk=1&url=" + URLEncoder.encode(url, "UTF-8"));
                    ret = true;
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this fallback only
                    // lets the WebView load the raw URL if encoding ever fails.
                    MLog.v(TAG, "shouldOverrideUrlLoading return false" + url);
                    ret = false;
                }
        }
        return ret;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        // Shows the spinner at the start of each load; onPageFinished dismisses it, so the two
        // calls form a pair.
        showProgressDialog();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // CookieSyncManager.getInstance throws IllegalStateException unless
        // CookieSyncManager.createInstance has been called beforehand.
        CookieSyncManager.getInstance().sync();
        MLog.v(TAG, "onPageFinished.url=" + url);
        disableProgressDialog();
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Load errors are only logged; no alert is shown from here.
        MLog.d(TAG, "onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
    }

    void showProgressDialog() {
        MLog.v(TAG, "showProgressDialog()");
        mProgress.show();
    }

    void disableProgressDialog() {
        MLog.v(TAG, "disableProgressDialog()");
        mProgress.dismiss();
    }

    void showConnectionAlertDialog() {
        new AlertDialog.Builder(mMobage.getMobageActivity())
                .setTitle(CONNECTION_ALERT_DIALOG_TITLE)
                .setMessage(CONNECTION_ALERT_DIALOG_MESSAGE)
                .setPositiveButton("OK", null)
                .show();
    }

    void showConnectionAlertDialog(final String message) {
        new AlertDialog.Builder(mMobage.getMobageActivity())
                .setTitle(CONNECTION_ALERT_DIALOG_TITLE)
                .setMessage(CONNECTION_ALERT_DIALOG_MESSAGE + "\n" + message)
                .setPositiveButton("OK", null)
                .show();
    }
    
    void onClickHomeButton(final View v) { }

    void onClickGameButton(final View v) { }

    /**
     * The View overload delegates, so button clicks and direct calls take the same history check.
     */
    void onClickBackButton(final View v) { onClickBackButton(); }

    void onClickBackButton() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    void onClickForwardButton(final View v) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    void onClickReloadButton (final View v) {
        mWebView.reload();
    }


    boolean canGoBackWebView() {
        return mWebView.canGoBack();
    }

    /**
     * Network failures arrive later through onReceivedError. So this catch only sees exceptions
     * thrown by loadUrl itself, and then hides the spinner and shows the generic connection alert.
     */
    void urlConnection(final String _url) {
        try {
            MLog.d(TAG, "urlConnection.url=" + _url);
            mWebView.loadUrl(_url);
        } catch (final Exception e) {
            MLog.e(TAG, "Error", e);
            disableProgressDialog();
            showConnectionAlertDialog();
        }
    }
}
