package com.adventnet.servicedesk.utils;

/**
 * A stand-in for the application's sign-in session: it holds the user that reports are made for,
 * the logged-in user, whom the caller names with setUserId before it builds a design.
 */
public class ServiceDeskUtil {

    private static final ServiceDeskUtil INSTANCE = new ServiceDeskUtil();

    private volatile Long userId = null;

    public static ServiceDeskUtil getInstance() {
        return INSTANCE;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        if (userId == null) {
            throw new IllegalStateException("No user is named: call ServiceDeskUtil.getInstance().setUserId first");
        }
        return userId;
    }
}
