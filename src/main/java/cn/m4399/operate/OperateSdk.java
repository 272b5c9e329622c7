package cn.m4399.operate;

import cn.m4399.operate.control.login.LoginManager;

/**
 * SDK 入口，提供登录状态查询与版本信息。
 */
public class OperateSdk {

    /**
     * Holds no state of its own; login state lives in LoginManager.
     */
    private static OperateSdk instance;

    private OperateSdk() {
    }

    /**
     * 游戏SDK初始化完成后对外可见的监听器
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * 登录结果监听器
     * 
     * 
     * 
     */
    public interface OnLoginListener {
        /**
         * 登录完成时的回调
         * 
         * @param loginSucceed
         *            true standsfor login operation succeeded.
         * @param stateCode
         *            Flags why login failed.
         * @param user
         *            User object.
         */
        void onLoginResult(boolean loginSucceed, int stateCode, User user);
    }

    /**
     * 用户切换监听器
     * 
     * 
     */
    public interface OnUserChangedListener {
        /**
         * 用户切换监听接口，检测到用户有新的切换时回调。
         * 
         * @param user
         *            切换后的用户。
         */
        void onUserChanged(User user);
    }

    /**
     * 用来查询某个用户是否处于登录状态。
     * 
     * @return true 为登录状态，false 不在登录状态
     */
    public boolean isLoggedIn() {
        return LoginManager.isLoggedIn();
    }

    /**
     * Sent to the server as SDK_VERSION in the device JSON built by SessionManager.
     */
    private final static String VERSION = "2.1.0.0 beta";

    /**
     * @return 此SDK的版本信息。
     * 
     */
    public final static String getVersion() {
        return VERSION;
    }

    /**
     * The class lock guards only the lazy creation.
     */
    public static OperateSdk getInstance() {
        synchronized (OperateSdk.class) {
            if (instance == null) {
                instance = new OperateSdk();
            }
        }
        return instance;
    }
}
