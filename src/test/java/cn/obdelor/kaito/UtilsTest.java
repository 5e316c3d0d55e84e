/*
 * Checks that Utils.parseUrl turns a URL query into a Bundle of strings, storing a key without "="
 * as an empty string.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void parseUrlKeepsFlagWithoutValueAndRawValues() {
        Bundle params = Utils.parseUrl("ngcore:///session_callback?please_login&url=a%3Ab&user_id=7");
        assertEquals("", params.getString("please_login"));
        // "a%3Ab" shows that percent escapes are kept, not decoded.
        assertEquals("a%3Ab", params.getString("url"));
        assertEquals("7", params.getString("user_id"));
    }
}
