/*
 * Stand-in for the order of the maker's separate recharge SDK, which no registry serves: what a
 * paid recharge hands to the game for delivery.
 */
package cn.m4399.recharge;

public class RechargeOrder {
    private final String orderId;
    private final String productId;
    private final String productName;
    private final boolean supportExcess;

    public RechargeOrder(String orderId, String productId, String productName, boolean supportExcess) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.supportExcess = supportExcess;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    @Override
    public String toString() {
        return "RechargeOrder: [" + orderId + ", " + productId + ", " + productName + ", " + supportExcess + "]";
    }
}
