/*
 * Drives SingleOperateCenter recharges against a local OpenApiServer under Robolectric and checks
 * what reaches its listener. The listener appends each finished code and message to two parallel
 * lists and each delivery request to orders, answering with the deliver flag, so the tests assert
 * by list position. Each test calls init before recharge, and most wait for the game config
 * through waitForConfig. setUp and tearDown both reset the PayService test switch, and tearDown
 * clears the API base property, so a test cannot leak either to the next.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.m4399.operate.support.SessionManager;
import cn.m4399.recharge.PayService;
import cn.m4399.recharge.RechargeOrder;

import java.util.ArrayList;
import java.util.List;

import apiserver.OpenApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleOperateCenterRechargeTest {
    private OpenApiServer server;
    private Activity activity;
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> messages = new ArrayList<String>();
    private final List<RechargeOrder> orders = new ArrayList<RechargeOrder>();
    /**
     * Answer given to the next delivery request; a test flips it between two recharges to get one
     * confirmed order and one refused order.
     */
    private boolean deliver = true;

    private final SingleOperateCenter.SingleRechargeListener listener = new SingleOperateCenter.SingleRechargeListener() {
        @Override
        public void onRechargeFinished(int errorCode, String utils) {
            codes.add(errorCode);
            messages.add(utils);
        }

        @Override
        public boolean notifyDeliverGoods(boolean issue, RechargeOrder cert) {
            // Every delivery request in these tests must come with issue set; a false one fails
            // the test from inside the callback.
            assertTrue(issue);
            orders.add(cert);
            return deliver;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = OpenApiServer.start(0);
        // The server's base URL is published as the sdk.api.base system property, which tearDown
        // clears again.
        System.setProperty("sdk.api.base", server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OperateCenterConfig.Builder(activity).setGameKey("40027").build();
        PayService.setPaysForTest(false);
    }

    @After
    public void tearDown() {
        PayService.setPaysForTest(false);
        System.clearProperty("sdk.api.base");
        server.stop();
    }

    private void waitForConfig() throws InterruptedException {
        // Polls for at most 5000 ms until the session's game info carries the client id expected
        // for game key 40027. The waitFor result is not checked, so a timeout shows only in the
        // later assertions.
        MainLooper.waitFor(() -> "1765800027".equals(SessionManager.getInstance().getGameInfo().getClientId()), 5000);
    }

    @Test
    public void rechargeBeforeConfigGives66ThenUnpaid() throws Exception {
        SingleOperateCenter center = SingleOperateCenter.getInstance();
        center.init(activity, listener);
        // Called before the config has arrived, so the listener gets code 66 with its
        // not-initialized message. After the wait, the same call is reported as unpaid with the
        // test pay switch off, and no order is delivered.
        center.recharge(activity, "p1", "金币");
        waitForConfig();
        center.recharge(activity, "p1", "金币");

        assertEquals(66, (int) codes.get(0));
        assertEquals("充值失败，充值服务未初始化", messages.get(0));
        assertEquals(PayService.PAY_UNPAID, (int) codes.get(1));
        assertEquals(PayService.PAY_UNPAID_MESSAGE, messages.get(1));
        assertTrue(orders.isEmpty());
    }

    @Test
    public void paidOrderCarriesProductAndExcessAndTrueAnswerConfirmsIt() throws Exception {
        PayService.setPaysForTest(true);
        SingleOperateCenter center = SingleOperateCenter.getInstance();
        center.init(activity, listener);
        waitForConfig();
        // Set after the config wait and before the first recharge, so the p2 order carries
        // isSupportExcess true.
        center.setSupportExcess(true);
        center.recharge(activity, "p2", "钻石");
        // The p2 order was answered true and counts as delivered; the p3 order is answered false
        // and stays undelivered.
        deliver = false;
        center.recharge(activity, "p3", "体力");

        // The assertions follow the calls directly, so the test expects orders and codes to be
        // filled by the time recharge returns.
        RechargeOrder order = orders.get(0);
        assertEquals("p2", order.getProductId());
        assertEquals("钻石", order.getProductName());
        assertTrue(order.isSupportExcess());
        assertTrue(PayService.isDelivered(order.getOrderId()));
        assertFalse(PayService.isDelivered(orders.get(1).getOrderId()));
        assertEquals(PayService.PAY_SUCCESS, (int) codes.get(0));
        assertEquals(PayService.PAY_SUCCESS_MESSAGE, messages.get(0));
    }

    @Test
    public void destroyThenGetInstanceGivesNewInstance() throws Exception {
        SingleOperateCenter center = SingleOperateCenter.getInstance();
        center.init(activity, listener);
        waitForConfig();
        center.destroy();

        // After destroy, getInstance must build a fresh object instead of returning the old one.
        assertNotSame(center, SingleOperateCenter.getInstance());
    }
}
