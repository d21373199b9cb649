package com.zalnovia.pennote.model;

import java.io.Serializable;

/**
 * Local record of a voucher account: the account name (an email address) and the last balance the
 * server reported for it.
 *
 * The account name is the key, so this is not an {@link Identifiable}: an insert must not write a
 * generated row id into it.
 */
public class UserAccount implements Serializable {

    private String userID;
    private int balance;

    public UserAccount(String userID, int balance) {
        this.userID = userID;
        this.balance = balance;
    }

    public String getUserID() {
        return userID;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

}
