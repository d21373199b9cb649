/*
 * Callback that is told an account's new balance after a server response.
 */
package com.zalnovia.pennote.screens.voucher;

public interface UserAccountListener {

	void onBalanceChanged(String account, int balance);
}
