/*
 * Reads the channel code and version from the market element of res/xml/market.xml when
 * constructed, and holds the session, user and game ids that callers set afterwards.
 * reconstructUrl then appends all of these values that are non-null to a URL as query parameters,
 * encoded as UTF-8. The XML values are fixed at construction, while the three ids can change
 * between calls to reconstructUrl.
 */
package cn.obdelor.kaito;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cn.obtarel.mobage.android.lang.MLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * 注册信息: res/xml/market.xml 的渠道号与版本, 启动时的会话/用户/游戏ID
 */
public class RegisterInfo {
    private static final String TAG = "RegisterInfo";

    /**
     * Stays "0" only if no market element is read; a market element without this attribute sets it
     * to null.
     */
    private String affcode = "0";
    private String version = "";
    private String sessionId;
    private String userId;
    private String gameId;

    /**
     * Walks every parse event, so if several market elements exist the last one's attributes win.
     * A parse or I/O error is only logged, and whatever was read before it is kept. The parser is
     * closed in every case.
     */
    public RegisterInfo(final Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.market);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "market".equals(parser.getName())) {
                    affcode = parser.getAttributeValue(null, "affcode");
                    version = parser.getAttributeValue(null, "version");
                }
            }
        } catch (XmlPullParserException e) {
            MLog.e(TAG, "market.xml error", e);
        } catch (IOException e) {
            MLog.e(TAG, "market.xml error", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored value is null or not a decimal
     * integer.
     */
    int getAffcode() {
        return Integer.parseInt(affcode);
    }

    String getAffcodeStr() {
        return affcode;
    }

    String getVersion() {
        return version;
    }

    String getGameId() {
        return gameId;
    }

    void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    void setUserId(final String userId) {
        this.userId = userId;
    }

    void setGameId(final String gameId) {
        this.gameId = gameId;
    }

    // URL加上注册信息的参数
    String reconstructUrl(final String url) {
        StringBuilder result = new StringBuilder(url);
        appendParam(result, "affcode", affcode);
        appendParam(result, "version", version);
        appendParam(result, "game_id", gameId);
        appendParam(result, "user_id", userId);
        appendParam(result, "session_id", sessionId);
        return result.toString();
    }

    private static void appendParam(final StringBuilder url, final String name, final String value) {
        if (value == null) {
            return;
        }
        try {
            // The '?' check looks at the builder as it stands, so the first parameter added to a
            // URL without a query gets '?' and each later one gets '&'.
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            MLog.e(TAG, "reconstructUrl error", e);
        }
    }
}
