/*
 * Listener interfaces for the update flow: download start, progress and outcome, raw JSON replies,
 * and a finished version check that delivers an ApkCheckResult with a failure message.
 */
package cn.m4399.operate.model.callback;

import cn.m4399.operate.model.ApkCheckResult;

import java.io.File;

import org.json.JSONObject;

public class Callbacks {
	public interface OnUpdateListener {
		void onUpdateStart();

		boolean onUpdateSuccess(File updateFile);

		void onUpdateProgress(long rate, long total);

		void onUpdateFail(int errCode);
	}

	public interface OnJsonResponseListener {
		void onResponse(JSONObject response);
	}

	public interface OnCheckFinishedListener {
		void onCheckResponse(ApkCheckResult result, final String failMsg);
	}
}
