package cn.m4399.operate.support;

import android.content.Context;

import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches per-game config from the server and caches its result under "online_config" in file
 * "ope_sdk".
 */
public class SdkConfigProvider {

	private PropertyUtils properties;
	private SessionManager sessionManager;

	/**
	 * No-op default so callbacks can be invoked without null checks.
	 */
	private OnConfigListener callback = new OnConfigListener() {

		@Override
		public void onConfigLoaded(JSONObject config) {
		}

		@Override
		public void onConfigFailed() {
		}
	};

	public SdkConfigProvider(Context context) {
		sessionManager = SessionManager.getInstance();
		properties = new PropertyUtils(context, "ope_sdk", "online_config");
	}

	/**
	 * Request the SDK config from the server.
	 * 
	 * @param preload
	 *            True to skip the cached config when the request fails.
	 * @param listener
	 *            The listener which listens to config loading procedure.
	 */
	public void fetchConfig(boolean preload, OnConfigListener listener) {
		
		// A null listener keeps the previous one, initially the no-op.
		if(listener != null){
			this.callback = listener;
		}

		final AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		// The device JSON is built at call time, with the current network type.
		params.put("device", sessionManager.getDeviceJson());

		FtnnLog.v("SdkConfigProvider","init sdk config params: [ preload: " + preload
				+ ", params: " + params + "]");

		client.post("https://api.gameportal.example/openapi/game-config.html",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						FtnnLog.v("SdkConfigProvider", "onSuccess: [ statusCode=" + statusCode + 
								", response=" + response + "]");

						// Success only when "code" reads as "100" and a "result" object is present. A
						// missing code reads as "" and, like any other code, goes to the fallback.
						if (response == null
								|| !response.optString("code").equals("100")
								|| response.optJSONObject("result") == null) {
							SdkConfigProvider.this.loadFallback(preload);
						} else {
							SdkConfigProvider.this.applyConfig(response);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						
						FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode=" + statusCode + 
								", errorResponse=" + errorResponse + "]");
						
						// Both failure overloads take the same fallback path.
						SdkConfigProvider.this.loadFallback(preload);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,throwable);
						
						FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode=" + statusCode + 
								", responseString=" + responseString + "]");
						
						SdkConfigProvider.this.loadFallback(preload);
					}
				});
	}

	/**
	 * The result is cached before its fields are applied, so the cache holds the last config with
	 * code "100".
	 */
	private void applyConfig(JSONObject data) {
		JSONObject result = data.optJSONObject("result");
		if (null != result) {
			saveConfig(result);
		}

		/*
		 * Client ID.
		 */
		String clientId = result.optString("client_id", "");
		if (!StringUtils.isEmpty(clientId)) {
			sessionManager.setClientId(clientId);
		}
		/*
		 * Game Key.
		 */
		String gameSecret = result.optString("key", "");
		if (!StringUtils.isEmpty(gameSecret)) {
			sessionManager.setGameSecret(gameSecret);
		}

		/*
		 * Forums ID
		 */
		int id = result.optInt("forums_id", -1);
		sessionManager.getGameInfo().setForumId(id);

		// Without a default, a missing value gives "".
		String url = result.optString("game_store_url");
		sessionManager.setGameStoreUrl(url);

		// True only when the value reads as "1"; a number 1 also qualifies through optString.
		// Missing or anything else gives false.
		boolean isAutoUpdate = "1".equals(result.optString("is_autoupdate"));
		sessionManager.getGameInfo().setEnabledFlag(isAutoUpdate);

		boolean isShowPopWindow = "1".equals(result
				.optString("isShowPopWindow"));
		sessionManager.getGameInfo().setSecondaryFlag(isShowPopWindow);

		FtnnLog.v("SdkConfigProvider", "After net config loaded: " + sessionManager);

		callback.onConfigLoaded(result);
	}

	/**
	 * If preload is false, the cached config goes straight to the callback without applyConfig, so
	 * session fields are not updated from it. If preload is true, failure is reported at once.
	 * Exceptions in the cache path are printed and swallowed.
	 */
	private void loadFallback(boolean preload) {
		if (!preload) {
			try {
				JSONObject object = loadCachedConfig();
				if (null != object) {
					callback.onConfigLoaded(object);
				} else {
					callback.onConfigFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			callback.onConfigFailed();
		}
	}

	/**
	 * Cache the config into specific property.
	 * 
	 * 
	 * @param config
	 *            The config to be save
	 */
	private void saveConfig(JSONObject config) {
		properties.setProperty("online_config", config.toString());
	}


	/**
	 * Load config from cache.
	 * 
	 */
	private JSONObject loadCachedConfig() {

		// Null when nothing is cached or the cached text does not parse.
		JSONObject config = null;
		String cache = properties.getProperty("online_config", null);
		if (null != cache) {
			try {
				config = new JSONObject(cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return config;
	}

	/**
	 * The listener the caller could get the command on observation.
	 */
	public interface OnConfigListener {
		/**
		 * The callback means the config was achieved successfully.
		 * 
		 * @param config
		 *            The config object.
		 */
		void onConfigLoaded(JSONObject config);

		/**
		 * The callback stands for failing to get config.
		 */
		void onConfigFailed();
	}
}
