/*
 * Holds a signed-in user's profile and session fields and mirrors them into the shared
 * SessionManager property store. A record comes from empty defaults, a server JSON object, a
 * Parcel, or explicit values passed through the setters. The JSON constructor, load and copyFrom
 * all end in saveProperties, so building or copying a record overwrites the stored session values.
 * reset copies an empty instance in, which clears the stored values as well. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package cn.m4399.operate.model.userinfo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.m4399.operate.User;
import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class OnlineUser extends UserInfo implements Parcelable {
    private String state;
    private String code;
    private String name;
    private String nick;
    private String boundPhone;
    private String serverSerial;

    private String avatarUrl;
    private String accessToken;
    private String accountType;

    /**
     * Android's Parcelable contract needs this static CREATOR, and it rebuilds instances through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<OnlineUser> CREATOR =
            new Parcelable.Creator<OnlineUser>() {

                @Override
                public OnlineUser createFromParcel(Parcel source) {
                    return new OnlineUser(source);
                }

                @Override
                public OnlineUser[] newArray(int size) {
                    return new OnlineUser[size];
                }
            };

    @Override
    public void reset() {
        // Because copyFrom saves properties, resetting also writes the empty defaults over the
        // stored session values.
        copyFrom(new OnlineUser());
    }

    public OnlineUser() {
        super();

        state = "";
        code = "";
        name = "";
        nick = "";
        uid = "";
        boundPhone = "";
        // "0" matches the default that load uses when SERVER_SERIAL is not stored.
        serverSerial = "0";
        avatarUrl = "";
        accessToken = "";
        // This literal is set directly, not through normalizeAccountType, so an empty record
        // reports "ACCOUNT_TYPE_4399" rather than a normalized type.
        accountType = "ACCOUNT_TYPE_4399";
    }

    public OnlineUser(JSONObject info, String serverSerial) {
        super();

        // org.json optString returns "" for a missing key, but a JSON null turns into the text
        // "null". That is why the keys below check isNull first.
        state = info.optString("state");
        code = info.optString("code");

        this.name = info.isNull("username") ? "" : info.optString("username");
        this.nick = info.isNull("nick") ? "" : info.optString("nick", "");
        this.uid = info.optString("uid");
        this.boundPhone = info.isNull("bindedphone") ? "" : info.optString("bindedphone");

        this.avatarUrl = info.isNull("avatar_middle") ? "" : info.optString("avatar_middle");
        this.accessToken = info.optString("access_token");
        // The account type is read from the stored properties, not from the JSON, and it falls
        // back to "4399". Callers such as the SSO login call setAccountType afterwards.
        this.accountType = getProperty("account_type", "4399");

        this.serverSerial = serverSerial;

        // Saving here means that building a record from server JSON replaces the stored session
        // values at once.
        saveProperties();
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, and a mismatch would swap
     * values.
     */
    public OnlineUser(Parcel src) {
        super();

        this.state = src.readString();
        this.code = src.readString();
        this.name = src.readString();
        this.nick = src.readString();
        this.uid = src.readString();
        this.boundPhone = src.readString();
        this.serverSerial = src.readString();
        this.avatarUrl = src.readString();
        this.accessToken = src.readString();
        this.accountType = src.readString();
    }

    /**
     * Only setAccountType and setServerSerial also write a property, and neither calls
     * saveProperties. setAccountType also normalizes its argument.
     */
    public OnlineUser(String state, String code, String name, String nick,
            String uid, String phone, String serverSerial, String avatarUrl,
            String accessToken, String accountType) {
        super();

        this.setState(state);
        this.setCode(code);

        this.setName(name);
        this.setNick(nick);
        this.setUid(uid);

        this.setBoundPhone(phone);

        this.setServerSerial(serverSerial);

        this.setAvatarUrl(avatarUrl);
        this.setAccessToken(accessToken);
        this.setAccountType(accountType);
    }




    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getAccountType() {
        // An account type that StringUtils reports empty comes back as "unknow".
        if (StringUtils.isEmpty(accountType)) {
            return "unknow";
        }
        return accountType;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getBoundPhone() {
        return boundPhone;
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public String getServerSerial() {
        return serverSerial;
    }

    @Override
    public String getState() {
        return this.state;
    }

    public User toUserBrief() {
        // The brief carries only uid, name, nick and state; code, token, phone and account type
        // are left out.
        return new User(uid, name, nick, this.state);
    }

    @SuppressLint("DefaultLocale")
    private String normalizeAccountType(String accountType) {
        // Lowercasing lets "QQ" map to "qq", while "wechat" maps to "unknow". The argument must be
        // non-null, or toLowerCase throws NullPointerException.
        String at = accountType.toLowerCase();
        if (at.equals("4399")) {
            return "4399";
        } else if (at.equals("qq")) {
            return "qq";
        } else if (at.equals("weibo")) {
            return "weibo";
        } else {
            return "unknow";
        }
    }

    @Override
    public void load() {
        // The keys match those in saveProperties. Phone, avatar and token are not read back but
        // cleared, so the save below overwrites the stored access_token and bindedphone with "".
        this.state = getProperty("state", "");
        this.code = getProperty("code", "");
        this.name = getProperty("USER_NAME", "");
        this.nick = getProperty("NICK", "");
        this.uid = getProperty("UID", "");

        this.boundPhone = "";

        this.serverSerial = getProperty("SERVER_SERIAL", "0");

        this.avatarUrl = "";
        this.accessToken = "";
        // The stored value is used as-is without normalizing, so a raw "QQ" saved by
        // setAccountType comes back as "QQ".
        this.accountType = getProperty("account_type", "4399");

        FtnnLog.d("UserInfo", "UserInfo inited: " + this.toString());

        saveProperties();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountType(String accountType) {
        // The field gets the normalized value but the property gets the raw argument; for example,
        // "QQ" sets the field to "qq" and stores "QQ".
        this.accountType = normalizeAccountType(accountType);

        setProperty("account_type", accountType);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBoundPhone(String phone) {
        this.boundPhone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setServerSerial(String serverSerial) {
        this.serverSerial = serverSerial;
        // Persisted at once, so load returns this serial even if saveProperties is never called.
        setProperty("SERVER_SERIAL", serverSerial);
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "OlineUserInfo: ["
                + this.state
                + ", "
                + this.code
                + ", "
                + this.name
                + ", "
                + this.nick
                + ", "
                + this.uid
                + ", "
                + this.boundPhone
                + ", "
                + this.serverSerial
                + ", "
                + this.avatarUrl
                + ", "
                + this.accessToken
                + ","
                + this.accountType
                + "]";
    }

    @Override
    public void copyFrom(UserInfo src) {
        // Every getter of src is read, so a ConsoleUser source throws at getState. accountType
        // comes through getAccountType, so an empty value arrives as "unknow".
        this.state = src.getState();
        this.code = src.getCode();
        this.name = src.getName();
        this.nick = src.getNick();
        this.uid = src.getUid();
        this.boundPhone = src.getBoundPhone();
        this.serverSerial = src.getServerSerial();
        this.avatarUrl = src.getAvatarUrl();
        this.accessToken = src.getAccessToken();
        this.accountType = src.getAccountType();

        saveProperties();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(state);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(uid);
        dest.writeString(boundPhone);
        dest.writeString(serverSerial);
        dest.writeString(avatarUrl);
        dest.writeString(accessToken);
        dest.writeString(accountType);
    }

    protected void saveProperties() {
        // The account_type stored here is the field value, which is normalized when it came
        // through setAccountType. This can differ from the raw value setAccountType itself stored.
        HashMap<String, String> m = new HashMap<String, String>();

        m.put("USER_NAME", name);
        m.put("NICK", nick);
        m.put("UID", uid);
        m.put("access_token", accessToken);
        m.put("state", state);
        m.put("code", code);
        m.put("bindedphone", boundPhone);
        m.put("account_type", accountType);
        m.put("SERVER_SERIAL", serverSerial);

        SessionManager.getInstance().setProperties(m);
    }
}
