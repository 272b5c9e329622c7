/*
 * Holds a snapshot of the device's network type, unique id, screen size in pixels, model and OS
 * release. collect fills it in one pass and the getters read it back. Until collect runs, the
 * strings are null and the sizes are 0.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.SystemUtils;

/**
 * 设备信息类
 */
public class DeviceInfo {

    private String uniqueId;
    private String networkType;
    private String model, osVersion;
    private int width, height;

    /**
     * Reads every field from SystemUtils and Build at call time, so calling it again refreshes the
     * snapshot. The result is logged through toString.
     */
    public void collect(Context context) {
        networkType = SystemUtils.getActiveNetworkType(context);
        uniqueId = SystemUtils.getUniqueID(context);
        DisplayMetrics dm = SystemUtils.getResolution(context);
        width = dm.widthPixels;
        height = dm.heightPixels;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        FtnnLog.d("DeviceInfo", "DeviceInfo inited: " + toString());
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * Only the network type can be overwritten after collect; every other field changes only by
     * calling collect again.
     */
    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getId() {
        return uniqueId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    static public String getOsName() {
        return "Android";
    }

    @Override
    public String toString() {
        return "DeviceInfo: [" + getOsName() + ", " + getNetworkType() + ", " + getId() + ", "
                + getWidth() + ", " + getHeight() + ", " + getModel() + ", " + getOsVersion()
                + "]";
    }

}
