/*
 * Static lookup from integer result codes to localized message strings, filled once when the class
 * is initialized. The comments group the codes into network, login, logout, update and pay, and
 * each message comes from FtnnRes.RStringStr using a resource name.
 */
package cn.m4399.operate.support;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Map error code to its message.
 * 
 * 
 */
public class MessageTable {
    /**
     * Public and mutable: read with messages.get(code), which returns null for any code never put,
     * and putting an existing code replaces its message.
     */
    public static SparseArray<String> messages = new SparseArray<String>();

    static {
        // The static block runs at class initialization, so the table is full before any caller
        // can read it.
        messages.put(-2, FtnnRes.RStringStr("m4399_ope_no_network"));

        //Login
        messages.put(16, FtnnRes.RStringStr("m4399_ope_login_success"));//登录成功
        messages.put(19,
                FtnnRes.RStringStr("m4399_ope_login_failed_error_known"));
        messages.put(17,
                FtnnRes.RStringStr("m4399_ope_sdk_login_failed_unable_access_oauth2"));
        messages.put(18,
                FtnnRes.RStringStr("m4399_ope_login_failed_user_cancelled"));

        //Logout
        messages.put(32, FtnnRes.RStringStr("m4399_ope_logout_success"));//注销成功
        messages.put(33, FtnnRes.RStringStr("m4399_ope_logout_failed_repeated"));
        messages.put(2, FtnnRes.RStringStr("m4399_ope_logout_failed_not_logging"));
        messages.put(35,
                FtnnRes.RStringStr("m4399_ope_logout_failed_error_unknown"));

        //Update        
        messages.put(48, FtnnRes.RStringStr("m4399_ope_sdk_update_success"));

        messages.put(49, FtnnRes.RStringStr("m4399_ope_update_result_no_update"));
        messages.put(50,
                FtnnRes.RStringStr("m4399_ope_update_result_user_canclled"));
        messages.put(51, FtnnRes.RStringStr("m4399_ope_update_result_update_now"));

        messages.put(52,
                FtnnRes.RStringStr("m4399_ope_update_result_download_success"));
        messages.put(53, FtnnRes.RStringStr("m4399_ope_update_result_check_error"));
        messages
                .put(54, FtnnRes.RStringStr("m4399_ope_update_result_download_error"));

        //Pay
        messages.put(66, FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
        messages.put(68, FtnnRes.RStringStr("m4399_ope_pay_failed_fetch_token"));
    }
}
