/*
 * Stand-in for the time helper of the maker's separate recharge SDK, which no registry serves.
 */
package cn.m4399.recharge.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FtnnTimeUtils {

    /** Seconds since the epoch as a local date, e.g. 2025-12-16. */
    public static String formatDate(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
