/*
 * Stand-in for the log helper of the maker's separate recharge SDK, which no registry serves:
 * each call goes to android.util.Log.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

public class FtnnLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
