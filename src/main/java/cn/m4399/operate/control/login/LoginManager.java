package cn.m4399.operate.control.login;

import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 登录状态
 */
public class LoginManager {

    /**
     * True when the session's user has a non-empty uid.
     */
    public static boolean isLoggedIn() {
        return !StringUtils.isEmpty(SessionManager.getInstance().getUserInfo().getUid());
    }
}
