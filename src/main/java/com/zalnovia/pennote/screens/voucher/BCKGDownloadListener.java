/*
 * Callback that receives a downloaded background's id or a download failure.
 */
package com.zalnovia.pennote.screens.voucher;

public interface BCKGDownloadListener {
	void onDownloadSuccess(int bgID);
	void onDownloadFailed();
}
