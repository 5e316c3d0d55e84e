/*
 * An unchecked exception that carries a message and its underlying cause.
 */
package cn.obtarel.mobage.android.lang;

public class SDKRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 6385902297425168041L;

    public SDKRuntimeException(final String msg, final Throwable e) {
        super(msg, e);
    }
}
