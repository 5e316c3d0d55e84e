package cn.obdelor.kaito;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/*
 * Stand-in for the platform's web server (a sign-in service, not rebuilt here). It listens on a free
 * loopback port and is reached as an HTTP proxy (http.proxyHost/http.proxyPort). It answers the login
 * check /_sdk_chk from the request's own cookies: with the login cookie sp_login=<user id> (what its
 * login page would set) a redirect to already_login with that id, without it one to please_login.
 */
public class PlatformServer {
    static final String LOGIN_COOKIE = "sp_login";

    private final HttpServer server;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_sdk_chk", exchange -> {
            String userId = loginUserId(exchange.getRequestHeaders().getFirst("Cookie"));
            String location = userId == null
                    ? "ngcore:///session_callback?please_login=1"
                    : "ngcore:///session_callback?already_login=1&user_id=" + userId;
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
    }

    private static String loginUserId(final String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(LOGIN_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
