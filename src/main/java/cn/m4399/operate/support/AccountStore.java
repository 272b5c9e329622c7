/*
 * Keeps account names newest-first as one comma-joined persisted property behind a lazy singleton;
 * its storage uses OperateCenterConfig's application context, so build() must run first.
 */
package cn.m4399.operate.support;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.utils.common.PropertyUtils;

/**
 * A helper class containing an array of accounts associated with this game.
 * <p>
 * It provides methods to operator with the accounts, such as get and add.
 * 
 * 
 */
public class AccountStore {
    private static AccountStore instance;
    private PropertyUtils properties;

    private AccountStore() {
        properties = new PropertyUtils(OperateCenterConfig.getConfig().getAppContext(), "ope_sdk", "accounts");
    }

    public static AccountStore getInstance() {
        synchronized (AccountStore.class) {
            if (instance == null) {
                instance = new AccountStore();
            }
        }
        return instance;
    }

    /**
     * Puts account first and then up to four earlier distinct names, so at most five are kept;
     * e.g. adding "c" to "a,b,c" stores "c,a,b".
     */
    public void addAccount(String account) {
        String stored[] = this.getAccounts();

        if (null == stored) {
            saveAccounts(account);
            return;
        }

        /* Add another account */
        String tempAccounts = account;
        int count = 0;
        for (int i = 0; i < stored.length; i++) {
            if (!account.equals(stored[i]) && count < 4) {
                tempAccounts += ("," + stored[i]);
                count++;
            }
        }

        saveAccounts(tempAccounts);
    }

    private void saveAccounts(String accounts) {
        properties.setProperty("accounts", accounts);
    }

    /**
     * Returns null when nothing is stored, which addAccount treats as an empty list.
     */
    public String[] getAccounts() {
        String ret = properties.getProperty("accounts", null);
        if (null == ret) {
            return null;
        }

        return ret.split(",");
    }

    public String getAccountsRaw() {
        return properties.getProperty("accounts");
    }
}
