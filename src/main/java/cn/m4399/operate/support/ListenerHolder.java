/*
 * Lazily created singleton that keeps the finished and user-changed listeners for later lookup;
 * each setter replaces the previous listener, and each getter returns null until its setter runs.
 */
package cn.m4399.operate.support;

import cn.m4399.operate.OperateSdk;

/**
 * 保持对上层调用变量的引用
 *
 */
public class ListenerHolder {
    /**
     * Typed as OnFinishedListener rather than OnLoginListener, so it receives no login result.
     */
    private OperateSdk.OnFinishedListener loginListener;
    private OperateSdk.OnUserChangedListener userListener;

    private static ListenerHolder instance;

    public static ListenerHolder getInstance() {
        synchronized (ListenerHolder.class) {
            if (instance == null) {
                instance = new ListenerHolder();
            }
        }
        return instance;
    }

    public OperateSdk.OnFinishedListener getLoginListener() {
        return this.loginListener;
    }

    public OperateSdk.OnUserChangedListener getUserListener() {
        return this.userListener;
    }

    public void setLoginListener(OperateSdk.OnFinishedListener listener) {
        this.loginListener = listener;
    }

    public void setUserListener(OperateSdk.OnUserChangedListener listener) {
        this.userListener = listener;
    }

}
