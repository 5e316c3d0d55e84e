/*
 * Static helpers shared by the SDK: splitting a URL's query into a Bundle, hex SHA-1 hashing, and
 * opening the messaging app from an sms link.
 */
package cn.obdelor.kaito;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.obtarel.mobage.android.lang.SDKRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

    // URL的参数 (没有"="的参数值为空)
    static Bundle parseUrl(final String url) {
        Bundle bundle = new Bundle();
        // Everything from the first '?' is treated as the query. A URL without one gives an empty
        // Bundle.
        int start = url.indexOf('?');
        if (start < 0) {
            return bundle;
        }
        // Values are not percent-decoded, and a '#' fragment stays in the last value. A repeated
        // name keeps its last value. An empty query such as "a?" stores the key "" with value "".
        for (String param : url.substring(start + 1).split("&")) {
            int eq = param.indexOf('=');
            if (eq < 0) {
                bundle.putString(param, "");
            } else {
                // The split is at the first '=' only, so "x?a=1&b&c=2=3" gives a="1", b="" and
                // c="2=3".
                bundle.putString(param.substring(0, eq), param.substring(eq + 1));
            }
        }
        return bundle;
    }

    // SHA-1 (16进制小写)
    static String getHashString(final String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte argument, %02x prints the unsigned value, so every byte gives exactly
                // two characters and the result is always 40 hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new SDKRuntimeException("getHashString() error", e);
        }
    }

    // sms:NUMBER?body=TEXT 与 smsd:NUMBER?body=TEXT 打开短信
    static void triggerSendSMS(final String url, final Context context) {
        // Drops the scheme up to the first ':'. For example, "sms:10086?body=hello%20kaito" leaves
        // "10086?body=hello%20kaito".
        String address = url.substring(url.indexOf(':') + 1);
        int query = address.indexOf('?');
        String body = "";
        if (query >= 0) {
            // parseUrl does not decode, so the body is decoded here: "hello%20kaito" becomes
            // "hello kaito", and the address is cut back to "10086".
            String value = parseUrl(address).getString("body");
            if (value != null) {
                body = Uri.decode(value);
            }
            address = address.substring(0, query);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }
}
