/*
 * Wrapper over android.util.Log with one constant switch per level. Every switch is false, so all
 * ten methods return without logging. Callers still build their message strings before each call.
 */
package cn.obtarel.mobage.android.lang;

import android.util.Log;

public class MLog {
    /**
     * Each flag controls both overloads of its level; for example, setting DEBUG to true makes d
     * pass the tag, the message and any throwable to Log.d.
     */
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;
    private static final boolean INFO = false;
    private static final boolean WARN = false;
    private static final boolean ERR = false;

    public static void v(String tag, String msg) {
        if (VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * The throwable overloads forward the exception, so Log prints its stack trace with the
     * message.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (ERR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (ERR) {
            Log.e(tag, msg, tr);
        }
    }
}
