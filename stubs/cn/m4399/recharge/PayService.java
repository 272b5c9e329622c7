/*
 * Stand-in for the payment service of the maker's separate recharge SDK, which no registry serves.
 * A pay call answers unpaid (PAY_UNPAID, "支付未完成") unless a test's own call to
 * setPaysForTest(true) makes it pay: it then makes a new order id and hands over the order.
 * confirm records a handed-over order as delivered; release drops the orders not yet confirmed.
 */
package cn.m4399.recharge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PayService {
    public static final int PAY_SUCCESS = 64;
    public static final String PAY_SUCCESS_MESSAGE = "充值成功";
    public static final int PAY_UNPAID = 65;
    public static final String PAY_UNPAID_MESSAGE = "支付未完成";

    private static boolean paysForTest;
    private static final Set<String> delivered = new HashSet<String>();

    private final Map<String, RechargeOrder> pending = new HashMap<String, RechargeOrder>();

    public interface OnPayListener {
        void onPaid(RechargeOrder order);

        void onFailed(int code, String message);
    }

    /**
     * For tests only: true makes pay calls pay, false (the default) leaves them unpaid.
     */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public static boolean isDelivered(String orderId) {
        return delivered.contains(orderId);
    }

    public void pay(String productId, String productName, boolean supportExcess, OnPayListener listener) {
        if (!paysForTest) {
            listener.onFailed(PAY_UNPAID, PAY_UNPAID_MESSAGE);
            return;
        }
        RechargeOrder order = new RechargeOrder(UUID.randomUUID().toString(), productId, productName, supportExcess);
        pending.put(order.getOrderId(), order);
        listener.onPaid(order);
    }

    public void confirm(String orderId) {
        if (pending.remove(orderId) != null) {
            delivered.add(orderId);
        }
    }

    public void release() {
        pending.clear();
    }
}
