/*
 * Keeps only a uid for a console session and persists it to an external file named ".ftnncuid":
 * load reads the uid back from that file, and copyFrom takes the uid from another UserInfo and
 * writes it out at once. The constructor's placeholder uid stays until one of those two calls
 * replaces it. Apart from getServerSerial and the inherited getUid, every profile getter and reset
 * throws UnsupportedOperationException, so passing this object to a copyFrom that reads those
 * getters fails.
 */
package cn.m4399.operate.model.userinfo;

import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * User info for console use.
 */
public class ConsoleUser extends UserInfo {
    @Override
    public void reset() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    public ConsoleUser() {
        // Placeholder uid that stays until load or copyFrom replaces it.
        uid = "(Console uid)";
    }

    @Override
    public String getAccessToken() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getAccountType() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getAvatarUrl() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getBoundPhone() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getCode() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getNick() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public String getServerSerial() {
        // Fixed "0", the same serial an empty OnlineUser starts with.
        return "0";
    }

    @Override
    public String getState() {
        throw new UnsupportedOperationException(
                "ConsoleUser has not implement such method");
    }

    @Override
    public void load() {
        // Whatever readFile returns for the file becomes the uid, so load must follow a saveUid
        // for a real value to come back.
        this.uid = FtnnIOUtils.readFile(FtnnIOUtils.getExternalFile(".ftnncuid"));

        FtnnLog.d("ConsoleUser", "UserInfo inited: " + this.toString());
    }

    protected void saveUid() {
        // Writes to the same file that load reads, so the uid survives until the next load.
        FtnnIOUtils.writeFile(FtnnIOUtils.getExternalFile(".ftnncuid"), this.uid);
    }

    @Override
    public void copyFrom(UserInfo src) {
        // Only the uid is taken from src, and the other fields of src are never read, so any
        // UserInfo subtype can be the source.
        this.uid = src.getUid();

        saveUid();
    }

    @Override
    public String toString() {
        return "ConsoleUserInfo: [" + this.uid + "]";
    }
}
