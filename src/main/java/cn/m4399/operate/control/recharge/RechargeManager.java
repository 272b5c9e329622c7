package cn.m4399.operate.control.recharge;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.SingleOperateCenter;

import org.json.JSONObject;

// SKELETON: replaced by the recharge work.
public class RechargeManager {

    public RechargeManager(Activity activity, SingleOperateCenter.SingleRechargeListener listener) {
    }

    public void init(JSONObject config) {
    }

    public void recharge(Context context, String productId, String productName) {
    }

    public void setSupportExcess(boolean support) {
    }

    public void dispose() {
    }
}
