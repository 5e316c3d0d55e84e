/*
 * Holds the SDK configuration (game, device, carrier, API server) and the session and user state.
 * It also asks the API server whether the current browser cookies belong to a logged-in user. The
 * check runs off the UI thread, and its answer comes back through CheckLoginListner on the
 * activity's UI thread. The class is Serializable, so an instance can travel inside an Intent
 * extra.
 */
package cn.obdelor.kaito;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.lang.SDKException;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * SDK的设置与登录确认
 */
public class SDK implements Serializable {
    private static final long serialVersionUID = -1482264090731862283L;
    private static final String TAG = "SDK";
    private static final String SDK_VERSION = "1.0";

    private String gameId;
    private String gameKey;
    private String baseDomain;
    private String deviceId;
    private String carrier;
    private String apiServer;
    private String sessionId;
    private String userId;

    /**
     * Exactly one of the two callbacks runs per check, on the UI thread. onFinish receives the
     * redirect target; onError receives the relative URL that was requested.
     */
    public interface CheckLoginListner {
        void onFinish(String url);

        void onError(String url);
    }

    String getGameId() {
        return gameId;
    }

    void setGameId(final String gameId) {
        this.gameId = gameId;
    }

    void setGameKey(final String gameKey) {
        this.gameKey = gameKey;
    }

    String getBaseDomain() {
        return baseDomain;
    }

    void setBaseDomain(final String baseDomain) {
        this.baseDomain = baseDomain;
    }

    String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    String getCarrier() {
        return carrier;
    }

    void setCarrier(final String carrier) {
        this.carrier = carrier;
    }

    void setApiServer(final String apiServer) {
        this.apiServer = apiServer;
    }

    void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(final String userId) {
        this.userId = userId;
    }

    String getSDKVersion() {
        return SDK_VERSION;
    }

    // 向服务器确认登录状态，结果在UI线程交给listener
    void runCheckLogin(final Activity activity, final Context context, final String url,
                       final CheckLoginListner listener) throws SDKException {
        final URL requestUrl;
        try {
            // url is a path relative to apiServer, so it should begin with "/". A malformed result
            // is thrown synchronously as SDKException, before any thread starts.
            requestUrl = new URL("http://" + apiServer + url);
        } catch (MalformedURLException e) {
            throw new SDKException("runCheckLogin() error.", e);
        }
        // The cookie is read on the calling thread and sent by hand, because HttpURLConnection
        // does not share the WebView's cookie store.
        final String cookie = CookieManager.getInstance().getCookie("http://" + apiServer + "/");

        new Thread() {
            public void run() {
                String location = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                    // Redirects are not followed, because the answer is the Location header of the
                    // 3xx response itself.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(MobageWebViewClient.CONNECTION_TIMEOUT_SEC);
                    connection.setReadTimeout(MobageWebViewClient.SOCKET_TIMEOUT_SEC);
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    int code = connection.getResponseCode();
                    // Only a 3xx status yields a result. A 200, an error status or a missing
                    // Location header all leave location null, which ends in onError.
                    if (code >= 300 && code < 400) {
                        location = connection.getHeaderField("Location");
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    MLog.e(TAG, "runCheckLogin() error.", e);
                }

                // The value is copied into a final local so that the UI-thread Runnable can
                // capture it.
                final String result = location;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A redirect counts as success only when it points to a URL starting with
                        // Mobage.URL_COMMAND; a redirect anywhere else is reported as an error.
                        if (result != null && result.startsWith(Mobage.URL_COMMAND)) {
                            listener.onFinish(result);
                        } else {
                            listener.onError(url);
                        }
                    }
                });
            }
        }.start();
    }
}
