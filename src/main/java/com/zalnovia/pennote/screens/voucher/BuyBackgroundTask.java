/*
 * Sends a voucher validation request for a background purchase and, on approval, records the
 * purchase and starts its download. doInBackground only sends the request and reads its parsed
 * result. onPostExecute updates the account balance, stores the image with its new download link,
 * and starts a BackgroundDownloadTask that reports to the same BCKGDownloadListener.
 */
package com.zalnovia.pennote.screens.voucher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zalnovia.pennote.db.BackgroundsDBFacade;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.voucher.VoucherResponseData;
import com.zalnovia.pennote.network.HTTPRequestSender;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.protocol.VoucherValidationRequest;

public class BuyBackgroundTask extends AbstractTask<VoucherValidationRequest, Void, VoucherResponseData> {

	private static final String LOG_TAG = BuyBackgroundTask.class.getName();
	private final BackgroundImage bgImage;
	private final BCKGDownloadListener bgListener;
	private final UserAccountListener accountListener;

	public BuyBackgroundTask(Context context, BackgroundImage bgImage, BCKGDownloadListener bgListener, UserAccountListener accountListener) {
		super(context);
		this.bgImage = bgImage;
		this.bgListener = bgListener;
		this.accountListener = accountListener;
	}

	@Override
	protected VoucherResponseData doInBackground(VoucherValidationRequest... params) {
		// Stays null when the network call throws, which onPostExecute shows as a connection
		// error.
		VoucherResponseData result = null;
		try {
			HTTPRequestSender.sendRequest(params[0]);
			result = params[0].getResult();
		} catch (NetworkException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return result;
	}

	@Override
	protected void onPostExecute(VoucherResponseData result) {
		super.onPostExecute(result);
		if(result == null) {
			Toast.makeText(this.getContext(), "Connection to server error. Please, check Internet Connection.", Toast.LENGTH_LONG).show();
		} else {
			// Success needs status "00" and a download link that is not blank; a link of only
			// spaces trims to length 0 and goes to the error dialog.
			if("00".equals(result.getStatus()) && result.getDownloadLink() != null && result.getDownloadLink().trim().length()>0) {
				accountListener.onBalanceChanged(result.getCustomerId(), result.getBalance());
				// The link is set before the insert and the download, so both the stored row and
				// the download path use it.
				bgImage.setFullURL(result.getDownloadLink());
				new BackgroundsDBFacade(this.getContext()).insert(bgImage);
				new BackgroundDownloadTask(this.getContext(), bgListener).execute(bgImage);	
			} else {
				//show error dialog
				Log.e(LOG_TAG, "Request to server failed. "+result.getStatusDescription());
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
				builder.setTitle("Request Error")
				.setMessage(result.getStatusDescription())
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
}
