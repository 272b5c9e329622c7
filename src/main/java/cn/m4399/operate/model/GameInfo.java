/*
 * Gathers the running game's identity: name and key from manifest metadata or the operate config,
 * package and version from the package info, and the APK path with its MD5. The channel comes from
 * the APK contents, metadata or config. load must run before the getters return real values. load
 * reads the client id and game union from SessionManager and writes the game key and client id
 * back there. Forum id, flags and client id can change later, and a new client id is also written
 * to the session.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.operate.util.FileHash;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 游戏信息类
 */
public class GameInfo {

    private String gameName, gameKey, gameUnion;
    private String channel;
    private String pkgName, versionName;
    private int versionCode;
    private String apkPath, apkMd5, clientId;
    /**
     * -1 means no forum is set; hasForum treats any value of 0 or below as none.
     */
    private int forumId = -1;

    private boolean enabledFlag, secondaryFlag;

    /**
     * Empty defaults let computeMd5 and readChannelFromApk skip work when the package lookups in
     * load return null.
     */
    public GameInfo() {
        pkgName = "";
        versionName = "";
        versionCode = 0;
        apkPath = "";
    }

    /**
     * apkPath must be resolved before computeMd5 and readChannel use it. saveProperties runs last
     * so it stores the clientId just read from the session.
     */
    public void load(Context context) {
        gameName = readGameName(context);
        gameKey = readGameKey(context);
        PackageInfo pInfo = SystemUtils.getPkgInfo(context);
        if (null != pInfo) {
            pkgName = pInfo.packageName;
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }
        ApplicationInfo info = SystemUtils.getAppInfo(context);
        if (null != info) {
            apkPath = info.sourceDir;
        }

        apkMd5 = computeMd5(apkPath);
        channel = readChannel(context, apkPath);
        clientId = SessionManager.getInstance().getProperty("client_id", "");
        gameUnion = SessionManager.getInstance().getProperty("game_union", "");
        FtnnLog.d("GameInfo", "GameInfo inited: " + toString());
        saveProperties();
    }

    private void saveProperties() {
        // 存储一些共享信息
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("GAME_KEY", gameKey);
        properties.put("client_id", clientId);
        SessionManager.getInstance().setProperties(properties);
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersion() {
        return versionName;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public void setGameUnion(String gameUnion) {
        this.gameUnion = gameUnion;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setForumId(int forumId) {
        FtnnLog.d("GameInfo","setForcums ID " +forumId);
        this.forumId = forumId;
    }

    public int getForumId() {
        return forumId;
    }

    public boolean hasForum() {
        return forumId > 0;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Keeps the field and the SessionManager "client_id" property in step, so a later load reads
     * this value back.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
        setProperty("client_id", clientId);
    }

    /**
     * Returns null, not an empty string, when the path is empty or the file is missing or
     * unreadable.
     */
    private String computeMd5(String filePath) {
        if (null != filePath && !"".equals(filePath)) {
            File f = new File(filePath);
            if (f.exists() && f.canRead()) {
                return FileHash.md5(f);
            }
        }
        return null;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    private String readMetadata(Context context, String key) {
        Object value = SystemUtils.getMetadata(context, key);
        if (null != value) {
            return value.toString();
        }
        return null;
    }

    /**
     * Manifest metadata "gamekey" takes priority; the config value is used only when that entry is
     * absent.
     */
    private String readGameKey(Context context) {
        String key = readMetadata(context, "gamekey");
        if (null == key) {
            key = OperateCenterConfig.getConfig().getGameKey();
        }
        return key;
    }

    private String readGameName(Context context) {
        String name = readMetadata(context, "name");
        if (null == name) {
            name = OperateCenterConfig.getConfig().getGameName();
        }
        return name;
    }

    /**
     * Lookup order is the APK contents, then the "channelId" metadata, then the config channel. A
     * later source is used only when StringUtils.isEmpty judges the earlier result empty.
     */
    private String readChannel(Context context, String apkPath) {
        String channel = readChannelFromApk(apkPath);
        if (StringUtils.isEmpty(channel)) {
            channel = readMetadata(context, "channelId");
        }
        if (StringUtils.isEmpty(channel)) {
            channel = OperateCenterConfig.getConfig().getGameChannel();
        }
        return channel;
    }

    private void setProperty(String key, String value) {
        SessionManager.getInstance().setProperty(key, value);
    }

    /**
     * 从APK文件中获取channelName
     */
    private String readChannelFromApk(String apkPath) {
        // This empty result lets readChannel fall through to metadata and config.
        if (apkPath == null || apkPath.equals("") || !new File(apkPath).exists()) {
            return "";
        }

        // This value is returned unchanged when no entry matches or an IOException stops the scan.
        String channel = "0";
        ZipInputStream in = null;
        try {
            FileInputStream is = new FileInputStream(apkPath);
            in = new ZipInputStream(new BufferedInputStream(is));

            ZipEntry zipEntry = null;
            while ((zipEntry = in.getNextEntry()) != null) {
                String name = zipEntry.getName();

                // This reduces to: a directory entry whose name contains "assets" but is not
                // exactly "assets/".
                if (!((name.equals("assets/") && zipEntry.isDirectory()) || (!name.contains
                        ("assets") || !zipEntry.isDirectory()))) {
                    // Keeps the text between the first slash and the trailing slash. For
                    // "assets/ch01/", indexOf gives 6 and substring(7, 11) gives "ch01". A nested
                    // "assets/a/b/" gives "a/b".
                    name = name.substring(name.indexOf("/") + 1, name.length() - 1);
                    channel = name;
                    FtnnLog.d("GameInfo", "channel name " + channel);
                    in.closeEntry();
                    // Only the first matching directory entry counts, taken in archive order.
                    break;
                }

                in.closeEntry();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the ZipInputStream also closes the wrapped buffered and file streams.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return channel;
    }

    @Override
    public String toString() {
        return "GameInfo: [" + gameName + ", " + gameKey + ", " + gameUnion + ", " + channel + ", "
                + pkgName + ", " + versionName + ", " + versionCode + ", " + apkPath + ", "
                + forumId + ", " + apkMd5 + ", " + clientId + "]";
    }

}
