/*
 * Stand-in for TalkingData's game analytics account (the analytics service is not served by any
 * Maven registry): keeps the current account and its type, and sends nothing.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

    /**
     * Only ANONYMOUS is defined; the real enum has more account types.
     */
    public enum AccountType {
        ANONYMOUS
    }

    private static TDGAAccount sAccount;

    private final String mAccountId;
    private AccountType mAccountType;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        sAccount = new TDGAAccount(accountId);
        return sAccount;
    }

    public void setAccountType(AccountType type) {
        mAccountType = type;
    }
}
