/*
 * A checked session error that carries only a message, with no cause.
 */
package cn.obtarel.mobage.android.lang;

public class SessionException extends Exception {
    private static final long serialVersionUID = -2306617429541328911L;

    public SessionException(final String msg) {
        super(msg);
    }
}
