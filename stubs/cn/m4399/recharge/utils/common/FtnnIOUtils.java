/*
 * Stand-in for the file helper of the maker's separate recharge SDK, which no registry serves.
 */
package cn.m4399.recharge.utils.common;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtnnIOUtils {

    public static File getExternalFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFile(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeFile(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            FtnnLog.e("FtnnIOUtils", "Failed to write " + file + ": " + e.getMessage());
            return false;
        }
    }
}
