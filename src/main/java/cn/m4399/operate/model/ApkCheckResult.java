/*
 * Turns a version-check JSON reply into one of four status codes and, when an update is offered,
 * the parsed upgrade details. An instance made with the no-argument constructor keeps the
 * not-finished code until setCode is called.
 */
package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * 版本检查结果类
 */
public class ApkCheckResult {

    // 初始未检查完成的错误码
    public static final int APK_CHECK_NOT_FINISHED = -1;
    // 成功检查完成，不需要更新的错误码
    public static final int APK_CHECK_SUCCESS_NOT_NEED_UPDATE = 0;
    // 成功检查完成，需要更新的错误码
    public static final int APK_CHECK_SUCCESS_NEED_UPDATE = 1;
    // 检查出错，其他情况
    public static final int APK_CHECK_ERROR = 10;

    private int code = APK_CHECK_NOT_FINISHED;
    private GameUpgradeInfo newApkInfo = null;

    public ApkCheckResult() {
    }

    public ApkCheckResult(JSONObject json) {
        // The "code" field arrives as a string. Integer.parseInt throws NumberFormatException when
        // the field is absent (optString gives "") or is not numeric.
        int errNo = Integer.parseInt(json.optString("code"));
        JSONObject newApkObj = json.optJSONObject("result");
        if (errNo == 101) {
            code = APK_CHECK_SUCCESS_NOT_NEED_UPDATE;
        } else if (errNo == 100 && newApkObj != null) {
            code = APK_CHECK_SUCCESS_NEED_UPDATE;
            newApkInfo = new GameUpgradeInfo(newApkObj);
        } else {
            code = APK_CHECK_ERROR;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GameUpgradeInfo getNewApkInfo() {
        return newApkInfo;
    }

    public void setNewApkInfo(GameUpgradeInfo newApkInfo) {
        this.newApkInfo = newApkInfo;
    }

    @Override
    public String toString() {
        return "CheckApkResult: [ " + getCode() + ", " + getNewApkInfo() + "]";
    }

}
