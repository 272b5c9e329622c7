/*
 * Holds the SDK's process-wide settings in one lazily created shared instance. A caller makes a
 * Builder from an Activity, chains setters, then calls build(), which copies every builder field
 * into the instance returned by getConfig(). Other SDK code reads that instance through the
 * getters, and SingleOperateCenter.init later forces the game type to console.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.control.tracker.ActivityTracker;
import cn.m4399.recharge.utils.common.FtnnLog;

public class OperateCenterConfig {
    /**
     * Created on the first getConfig() call, which takes no lock; build() fills this same object.
     */
    public static OperateCenterConfig sConfig = null;

    private Context appContext;
    private boolean debugEnabled;
    private int orientation;
    private boolean supportExcess;

    private String gameKey;
    private String gameName;
    private String gameChannel;

    public static final int GAME_TYPE_CONSOLE = 0;
    public static final int GAME_TYPE_ONLINE = 1;
    private int gameType;

    /**
     * Until build() runs, this field initializer makes getPopLogoStyle return 0.
     */
    PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public Context getAppContext() {
        return appContext;
    }

    private OperateCenterConfig() {
    }

    /**
     * Called only from Builder.build, after getConfig() has made sure sConfig exists; it
     * overwrites every setting, including the application context taken in the Builder
     * constructor.
     */
    private void applyBuilder(Builder builder) {
        sConfig.appContext = builder.context;

        sConfig.debugEnabled = builder.debugEnabled;
        sConfig.orientation = builder.orientation;
        sConfig.supportExcess = builder.supportExcess;

        sConfig.gameKey = builder.gameKey;
        sConfig.gameName = builder.gameName;
        sConfig.gameChannel = builder.gameChannel;
        sConfig.gameType = builder.gameType;
        sConfig.popLogoStyle = builder.popLogoStyle;
    }

    public static OperateCenterConfig getConfig() {
        if (null == sConfig) {
            sConfig = new OperateCenterConfig();
        }

        return sConfig;
    }

    /**
     * Returns the zero-based declaration index, e.g. POPLOGOSTYLE_THREE gives 2; the trailing
     * return 0 is needed because Java does not treat a switch over an enum as exhaustive.
     */
    public int getPopLogoStyle() {
        FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);
        switch (popLogoStyle) {
        case POPLOGOSTYLE_ONE:
            return 0;
        case POPLOGOSTYLE_TWO:
            return 1;
        case POPLOGOSTYLE_THREE:
            return 2;
        case POPLOGOSTYLE_FOUR:
            return 3;
        }
        return 0;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSupporExcess() {
        return supportExcess;
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameChannel() {
        return gameChannel;
    }

    public int getGameType() {
        return gameType;
    }

    /**
     * Any value other than 0 counts as online, including values set through the unchecked
     * setGameType below.
     */
    public boolean isConsoleGame() {
        if (gameType == GAME_TYPE_CONSOLE) {
            return true;
        }
        return false;
    }

    /**
     * Unlike Builder.setGameType, this accepts any int; SingleOperateCenter.init uses it to force
     * console mode.
     */
    public void setGameType(int type) {
        this.gameType = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OperateCenterConfig: {")
                .append("debug: ").append(debugEnabled).append(", ")
                .append("orientation: ").append(orientation).append(", ")
                .append("supportExcess: ").append(supportExcess).append(", ")
                .append("game key: ").append(gameKey).append(", ")
                .append("game name: ").append(gameName).append(", ")
                .append("game channel: ").append(gameChannel).append(", ")
                .append("game type: ").append(gameType).append("}");
        return builder.toString();
    }

    /**
     * Nothing reaches the shared config until build(); calling build() again replaces every
     * setting with this builder's values.
     */
    public static class Builder {
        Context context;
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;
        String gameKey;
        String gameName;
        String gameChannel;
        int gameType;
        PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int ori) {
            /* Only landscape and portrait orientations are accepted; others are ignored. */
            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == ori || ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == ori
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == ori
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == ori) {
                // A rejected value keeps the previous one, so SCREEN_ORIENTATION_UNSPECIFIED
                // leaves the landscape default from setDefaults.
                orientation = ori;
            }
            return this;
        }

        public Builder setSupportExcess(boolean excess) {
            supportExcess = excess;
            return this;
        }

        public Builder setGameKey(String key) {
            gameKey = key;
            return this;
        }

        public Builder setGameName(String name) {
            gameName = name;
            return this;
        }

        public Builder setGameChannel(String channel) {
            gameChannel = channel;
            return this;
        }

        public Builder setGameType(int type) {
            // Other values are dropped, e.g. setGameType(5) keeps GAME_TYPE_ONLINE (1) from
            // setDefaults.
            if (type == GAME_TYPE_CONSOLE || type == GAME_TYPE_ONLINE) {
                gameType = type;
            }
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            popLogoStyle = style;
            return this;
        }

        /**
         * c must be an Activity, since the cast for ActivityTracker throws ClassCastException
         * otherwise; defaults are set first so later setters override them, and only the
         * application context is kept.
         */
        public Builder(Context c) {
            setDefaults();

            ActivityTracker.getInstance().setActivity((Activity) c);

            this.context = c.getApplicationContext();
        }

        public void build() {
            getConfig().applyBuilder(this);
        }

        /**
         * These apply to any setting whose setter is never called: debug off, landscape, no
         * excess, online game, and fixed key, name and channel strings.
         */
        private void setDefaults() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;

            gameKey = "40027";
            gameName = "测试游戏";
            gameChannel = "示例平台";

            gameType = GAME_TYPE_ONLINE;
        }
    }

    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }
}
