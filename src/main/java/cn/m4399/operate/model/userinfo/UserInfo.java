/*
 * Base for user records: it owns the uid, which is the only field with concrete accessors here. It
 * declares the profile getters and the load, copyFrom and reset lifecycle that each subtype fills
 * in. The property helpers forward to the SessionManager singleton, so every subtype reads and
 * writes one shared key-value store.
 */
package cn.m4399.operate.model.userinfo;

import cn.m4399.operate.support.SessionManager;

public abstract class UserInfo {

    protected String uid;

    protected String getProperty(String key, String defaultValue) {
        // The key space is shared by all subtypes, so for example "account_type" written by one
        // record is seen by any other.
        return SessionManager.getInstance().getProperty(key, defaultValue);
    }

    protected void setProperty(String key, String value) {
        SessionManager.getInstance().setProperty(key, value);
    }

    public abstract void reset();

    public abstract String getAccessToken();

    public abstract String getAccountType();

    public abstract String getAvatarUrl();

    public abstract String getBoundPhone();

    public abstract String getCode();

    public String getUid() {
        return uid;
    }

    public abstract String getName();

    public abstract String getNick();

    public abstract String getServerSerial();

    public abstract String getState();

    public abstract void load();

    /**
     * Implementations decide which fields they take from src and whether they persist them.
     */
    public abstract void copyFrom(UserInfo src);

    public void setUid(String uid) {
        this.uid = uid;
    }
}
