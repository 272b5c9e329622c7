package cn.m4399.operate.control.recharge;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.operate.support.MessageTable;
import cn.m4399.recharge.PayService;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONObject;

/**
 * 充值管理器：通过充值SDK的支付服务完成充值，并把订单交给游戏发货
 */
public class RechargeManager {
    private final Activity activity;
    private final SingleOperateCenter.SingleRechargeListener listener;
    private final PayService payService = new PayService();
    private boolean ready;
    private boolean supportExcess;

    public RechargeManager(Activity activity, SingleOperateCenter.SingleRechargeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Runs once the server config has arrived; until then recharge answers 66.
     */
    public void init(JSONObject config) {
        FtnnLog.v("RechargeManager", "init with server config: " + config);
        supportExcess = OperateCenterConfig.getConfig().isSupporExcess();
        ready = true;
    }

    /**
     * When the game lets the SDK deliver (notifyDeliverGoods returns true), the order is confirmed
     * with the payment service; either way the paid recharge finishes with success.
     */
    public void recharge(Context context, String productId, String productName) {
        if (!ready) {
            listener.onRechargeFinished(66, MessageTable.messages.get(66));
            return;
        }
        payService.pay(productId, productName, supportExcess, new PayService.OnPayListener() {

            @Override
            public void onPaid(RechargeOrder order) {
                if (listener.notifyDeliverGoods(true, order)) {
                    payService.confirm(order.getOrderId());
                }
                listener.onRechargeFinished(PayService.PAY_SUCCESS, PayService.PAY_SUCCESS_MESSAGE);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onRechargeFinished(code, message);
            }
        });
    }

    /**
     * Applies from the next recharge on.
     */
    public void setSupportExcess(boolean support) {
        supportExcess = support;
    }

    public void dispose() {
        payService.release();
    }
}
