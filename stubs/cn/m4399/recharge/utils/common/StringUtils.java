/*
 * Stand-in for the string helper of the maker's separate recharge SDK, which no registry serves.
 */
package cn.m4399.recharge.utils.common;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
