package cn.m4399.operate.control.login;

import cn.m4399.operate.OperateSdk;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.support.AccountStore;
import cn.m4399.operate.support.ListenerHolder;
import cn.m4399.operate.support.MessageTable;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 将登录结果交给会话与游戏的监听器
 */
public class LoginResultDispatcher {

    /**
     * On success the user goes into the session and the account list, and the game hears of a
     * changed uid; the game's finished listener hears of every outcome.
     */
    public static void dispatch(boolean success, int code, OnlineUser user) {
        FtnnLog.d("LoginResultDispatcher", "dispatch: " + success + ", " + MessageTable.messages.get(code));
        ListenerHolder listeners = ListenerHolder.getInstance();
        if (success) {
            SessionManager session = SessionManager.getInstance();
            String lastUid = session.getUserInfo().getUid();
            session.setUserInfo(user);
            AccountStore.getInstance().addAccount(user.getName());
            if (!user.getUid().equals(lastUid) && listeners.getUserListener() != null) {
                listeners.getUserListener().onUserChanged(user.toUserBrief());
            }
        }
        OperateSdk.OnFinishedListener finished = listeners.getLoginListener();
        if (finished != null) {
            finished.onFinished();
        }
    }
}
