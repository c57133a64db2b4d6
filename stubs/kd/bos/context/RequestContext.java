package kd.bos.context;

/**
 * Stand-in for the host platform's request context and its sign-in: the caller sets the current
 * user.
 */
public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
