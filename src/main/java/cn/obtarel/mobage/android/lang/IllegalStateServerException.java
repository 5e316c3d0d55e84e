/*
 * Checked exception built from a message, a cause, or both; Mobage.initialize declares it among
 * the exceptions its callers must handle.
 */
package cn.obtarel.mobage.android.lang;

public class IllegalStateServerException extends Exception {
    private static final long serialVersionUID = -5815225075165122857L;

    public IllegalStateServerException(final String msg) {
        super(msg);
    }

    public IllegalStateServerException(final String msg, final Throwable e) {
        super(msg, e);
    }
    
    public IllegalStateServerException(final Throwable e) {
        super(e);
    }
}
