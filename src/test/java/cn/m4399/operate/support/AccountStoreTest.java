/*
 * Checks that AccountStore keeps at most five accounts, newest first, and moves a repeated account
 * to the front instead of adding it twice.
 */
package cn.m4399.operate.support;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import cn.m4399.operate.OperateCenterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void keepsFiveAccountsNewestFirstWithoutRepeats() {
        new OperateCenterConfig.Builder(Robolectric.buildActivity(Activity.class).get()).build();
        AccountStore store = AccountStore.getInstance();
        // Traced: after "b" the list is b,a,c,d,e with "f" dropped as the sixth entry, and the
        // final "a" moves to the front, giving a,b,c,d,e.
        for (String account : new String[] {"f", "e", "d", "c", "a", "b", "a"}) {
            store.addAccount(account);
        }
        assertArrayEquals(new String[] {"a", "b", "c", "d", "e"}, store.getAccounts());
    }
}
