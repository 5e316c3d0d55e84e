/*
 * A checked exception that carries a message and its underlying cause.
 */
package cn.obtarel.mobage.android.lang;

public class SDKException extends Exception {
    private static final long serialVersionUID = 4710281952046915473L;

    public SDKException(final String msg, final Throwable e) {
        super(msg, e);
    }
}
