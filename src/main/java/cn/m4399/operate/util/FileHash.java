/*
 * Computes a file's MD5 by streaming the file through MessageDigest and formatting the 16-byte
 * digest as hex.
 */
package cn.m4399.operate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件摘要工具
 */
public class FileHash {

    /**
     * @return the file's MD5 in lower-case hex, or null when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads 8 KB at a time, so a large APK is never held in memory whole.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits: byte 10 gives "0a" and byte -1 gives "ff",
                // which makes 32 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
