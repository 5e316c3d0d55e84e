/*
 * Gives each instance its own SP_SDK_SESSION cookie whose value is a fresh random UUID. The value
 * is fixed for that instance's lifetime.
 */
package cn.obdelor.kaito;

import java.net.HttpCookie;
import java.util.UUID;

/*
 * SDK的会话
 */
public class SDKSession {
    private static final String SESSION_COOKIE_NAME = "SP_SDK_SESSION";

    private final HttpCookie cookie;

    public SDKSession() {
        cookie = new HttpCookie(SESSION_COOKIE_NAME, UUID.randomUUID().toString());
    }

    HttpCookie getCookie() {
        return cookie;
    }
}
