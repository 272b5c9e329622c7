/*
 * Holds one upgrade offer parsed from the version-check JSON. It covers the full-APK and patch
 * download URLs with their MD5s and sizes, the version name and code, release date, update message
 * and a compulsory flag. The constructor fills every parsed field once, and setters let callers
 * override them.
 */
package cn.m4399.operate.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 版本更新信息类
 */
public class GameUpgradeInfo implements Serializable {

    // APK下载URL和补丁下载URL
    private String downApkUrl, patchUrl, updateMsg;
    // 版本号，补丁大小
    private String version, patchSize;
    /**
     * isCompel keeps the raw integer from "is_compel"; this class does not interpret it.
     */
    private int versionCode, isCompel;
    // 发布时间, md5File_Apk,md5File_patch
    private String date, md5File_Apk, md5File_patch;
    private String gameSize;
    /**
     * Stays false after parsing; only setHaveDownApk changes it.
     */
    private boolean haveDownApk;
    private long gameSizeByte;

    public long getGameSizeByte() {
        return gameSizeByte;
    }

    public void setGameSizeByte(long gameSizeByte) {
        this.gameSizeByte = gameSizeByte;
    }

    public boolean isHaveDownApk() {
        return haveDownApk;
    }

    public void setHaveDownApk(boolean haveDownApk) {
        this.haveDownApk = haveDownApk;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getMd5File_Apk() {
        return md5File_Apk;
    }

    public void setMd5File_Apk(String md5File_Apk) {
        this.md5File_Apk = md5File_Apk;
    }

    public String getMd5File_patch() {
        return md5File_patch;
    }

    public void setMd5File_patch(String md5File_patch) {
        this.md5File_patch = md5File_patch;
    }

    public String getDownApkUrl() {
        return downApkUrl;
    }

    public void setDownApkUrl(String downApkUrl) {
        this.downApkUrl = downApkUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public GameUpgradeInfo(JSONObject jsonObj) {
        parse(jsonObj);
    }

    /**
     * optString gives "" and optInt gives 0 for a missing key, so an incomplete reply yields empty
     * strings and zeros rather than nulls or exceptions.
     */
    private void parse(JSONObject json) {
        version = json.optString("version");
        versionCode = json.optInt("versioncode");
        md5File_Apk = json.optString("md5_file");
        // The "dateline" integer is formatted into a display string here, and only the formatted
        // date is kept.
        date = FtnnTimeUtils.formatDate(json.optInt("dateline"));
        gameSize = json.optString("size");
        // "size_byte" is read through optInt and widened to the long field.
        gameSizeByte = json.optInt("size_byte");
        downApkUrl = json.optString("downurl");
        patchUrl = json.optString("patch");
        patchSize = json.optString("patchSize");
        md5File_patch = json.optString("patchMd5");
        updateMsg = json.optString("update_info");
        isCompel = json.optInt("is_compel");
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置版本号
     *
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取发布时间
     *
     * @return 发布时间
     */
    public String getDate() {
        return date;
    }

    /**
     * 设置发布时间
     *
     * @param date 发布时间
     */
    public void setDate(String date) {
        this.date = date;
    }


    public int isCompel() {
        return isCompel;
    }

    public void setIsCompel(int isCompel) {
        this.isCompel = isCompel;
    }

    @Override
    public String toString() {
        return "ApkInfo: [" + getVersion() + ", " + getDate() + ", " + getVersionCode() + ", " + isCompel() + ", " + getDownApkUrl()
                + "," + getPatchUrl() + "]";
    }

    /**
     * A missing "patch" key parses to "", so this returns false unless the server sent a non-empty
     * patch URL. The null check covers a null passed to setPatchUrl.
     */
    public boolean checkHavePatch() {
        return (null != patchUrl && !"".equals(patchUrl));
    }

    public String getUpdateMsg() {
        return updateMsg;
    }


    public void setPatchSize(String patchSize) {
        this.patchSize = patchSize;
    }

    public String getPatchSize() {
        return patchSize;
    }

    public void setGameSize(String gameSize) {
        this.gameSize = gameSize;
    }

    public String getGameSize() {
        return gameSize;
    }

}
