/*
 * Stand-in for the resource helper of the maker's separate recharge SDK, which no registry serves:
 * looks a resource up by name in the package of the context given to init().
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

public class FtnnRes {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String RStringStr(String name) {
        return context.getString(find(name, "string"));
    }

    public static int RLayout(String name) {
        return find(name, "layout");
    }

    public static int RId(String name) {
        return find(name, "id");
    }

    public static int RStyle(String name) {
        return find(name, "style");
    }

    public static int RDrawable(String name) {
        return find(name, "drawable");
    }
}
