package cn.m4399.operate.support;

import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateSdk;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.userinfo.ConsoleUser;
import cn.m4399.operate.model.userinfo.OnlineUser;
import cn.m4399.operate.model.userinfo.UserInfo;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Management of the environment inforamtion such as user profile、device
 * information and game information.
 * <p>
 * <li>File name: 'ope_sdk'(hardcode)
 * <li>Properties name: 'device' (hardcode)
 */
public class SessionManager {

	/**
	 * Used by refreshNetworkType. It is null until init(), so device JSON needs init() first.
	 */
	private Context context;

	static SessionManager instance;

	private DeviceInfo deviceInfo;
	private GameInfo gameInfo;
	private UserInfo userInfo;

	/** Url used to download newest game */
	private String gameStoreUrl;

	private PropertyUtils properties;

	/**
	 * userInfo is created here from the config at that moment. init() creates it again because the
	 * game type may change in between.
	 */
	private SessionManager() {
		deviceInfo = new DeviceInfo();
		gameInfo = new GameInfo();
		userInfo = createUserInfo();
	}

	public static SessionManager getInstance() {
		synchronized (SessionManager.class) {
			if (instance == null) {
				instance = new SessionManager();
			}
		}
		return instance;
	}

	/**
	 * Initialize session configuration
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;

		// Stored in file "ope_sdk" under name "device". Until this runs, properties is null.
		properties = new PropertyUtils(context, "ope_sdk", "device");
		// Collect
		deviceInfo.collect(context);
		gameInfo.load(context);

		// user info
		userInfo = createUserInfo();
		userInfo.load();
	}

	/**
	 * create an object of UserInfo for difference game type
	 * @return UserInfo
	 */
	private UserInfo createUserInfo() {
		if (OperateCenterConfig.getConfig().isConsoleGame()) {
			return new ConsoleUser();
		} else {
			return new OnlineUser();
		}
	}
	/**
	 * access DeviceInfo object
	 * @return DeviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * access GameInfo object
	 * @return GameInfo
	 */
	public GameInfo getGameInfo() {
		return gameInfo;
	}

	/**
	 * access UserInfo object
	 * @return UserInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getGameStoreUrl() {
		return gameStoreUrl;
	}

	public void setGameStoreUrl(String url) {
		gameStoreUrl = url;
	}

	/**
	 * When the user is logged in, it's information will be held by SDK, and
	 * this function will set the logged in information to runtime.
	 * 
	 * @param user
	 *            the user to be carried as the current user.
	 */
	public void setUserInfo(UserInfo user) {
		// Copies into the existing object, so references from getUserInfo() see the new user.
		userInfo.copyFrom(user);
	}

	void setClientId(String clientId) {
		gameInfo.setClientId(clientId);
	}

	void setGameSecret(String key) {
		gameInfo.setGameUnion(key);
	}

	/**
	 * Clear user cache, this stands for that user is logged out.
	 * 
	 */
	public void clearUser() {
		// Resets in place; held references see the cleared state.
		userInfo.reset();
	}

	/**
	 * Retrieve the device information as JSON, with the current user's uid.
	 * 
	 * @return JSON string of device.
	 */
	public String getDeviceJson() {
		return buildDeviceJson().toString();
	}

	/**
	 * Retrieve the users created device information. <br>
	 * Using this function to get device information with uid.
	 * 
	 * @param uid
	 *            user id
	 * @return JSON string of device.
	 */
	public String getDeviceJsonWithUid(String uid) {
		// Builds the full device JSON, then overwrites UID with the given value.
		JSONObject obj = buildDeviceJson();
		try {
			obj.put("UID", uid);
		} catch (JSONException e) {
			FtnnLog.e("Device", "Failed to put new uid into device JSONObject: "
					+ e.getMessage());
		}

		return obj.toString();
	}

	private JSONObject buildDeviceJson() {

		JSONObject jso = new JSONObject();
		// Re-read on every build so NETWORK_TYPE matches the current connection.
		refreshNetworkType();

		String enabled = OperateCenterConfig.getConfig().isDebugEnabled() ? "true"
				: "false";

		// A JSONException stops the remaining puts. The partly filled object is still returned.
		try {
			jso.put("NETWORK_TYPE", deviceInfo.getNetworkType());
			jso.put("DEVICE_IDENTIFIER", deviceInfo.getId());
			// Formatted as width*height, e.g. 1080*1920.
			jso.put("SCREEN_RESOLUTION", new StringBuilder().append(
					deviceInfo.getWidth()).append("*").append(
					deviceInfo.getHeight()).toString());
			jso.put("DEVICE_MODEL", deviceInfo.getModel());
			jso.put("SYSTEM_VERSION", deviceInfo.getOsVersion());
			jso.put("PLATFORM_TYPE", DeviceInfo.getOsName());
			jso.put("SDK_VERSION", OperateSdk.getVersion());
			jso.put("GAME_KEY", gameInfo.getGameKey());
			jso.put("CANAL_IDENTIFIER", gameInfo.getChannel());
			jso.put("SERVER_SERIAL", userInfo.getServerSerial());
			jso.put("GAME_VERSION", gameInfo.getVersion());
			jso.put("BID", gameInfo.getPkgName());
			jso.put("UID", userInfo.getUid());
			// Sent as the string "true" or "false", not a JSON boolean.
			jso.put("DEBUG", enabled);
		} catch (JSONException e) {
			FtnnLog.e("Device", "Failed to create device JSONObject: "
					+ e.getMessage());
		}
		return jso;
	}

	/**
	 * Refresh the networkType before creating a device json object
	 */
	private void refreshNetworkType() {
		String networkType = SystemUtils.getActiveNetworkType(context);
		deviceInfo.setNetworkType(networkType);
	}

	/**
	 * 从本地保存中以键值的方式获取其中的值
	 * @param key
	 * @param defaultValue
	 * @return String
	 */
	public String getProperty(String key, String defaultValue) {
		// Requires init(); properties is null before it.
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * 本地保存中以键值的方式设置值
	 * @param key
	 * @param value
	 * @return void
	 */
	public void setProperty(String key, String value) {
		// Before init() the write is dropped without notice.
		if (null != properties) {
			properties.setProperty(key, value);
		}

	}

	/**
	 * properties批量保存
	 * @param hashMap
	 * @return void
	 */
	public void setProperties(HashMap<String, String> hashMap) {
		// A null map, or a call before init(), saves nothing.
		if (null != properties && null != hashMap) {
			properties.setProperties(hashMap);
		}

	}

	@Override
	public String toString() {
		return new StringBuilder().append("Device: ").append("\n").append(
				getDeviceInfo().toString()).append("\n").append(
				getGameInfo().toString()).append("\n").append(
				getUserInfo().toString()).toString();
	}
}
