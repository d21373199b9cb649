/*
 * Downloads a background image file from the server into local storage and reports the outcome to
 * a BCKGDownloadListener. doInBackground returns the image id only when the request succeeds, and
 * onPostExecute turns that id, or null, into the success or failure callback.
 */
package com.zalnovia.pennote.screens.voucher;

import android.content.Context;
import android.util.Log;

import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.network.HTTPRequestSender;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.protocol.FileRequest;
import com.zalnovia.pennote.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BackgroundDownloadTask extends AbstractTask<BackgroundImage, Void, Integer>{
	
	private static final String LOG_TAG = BackgroundDownloadTask.class.getName();
	
	private BCKGDownloadListener listener;

	public BackgroundDownloadTask(Context context, BCKGDownloadListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(BackgroundImage... params) {
		Integer result = null;
		if(params != null && params.length>0) {
			BackgroundImage bgImage = params[0];
			// The server path is the image URL prefixed with /ccard, with exactly one slash
			// between them: both bg/a.png and /bg/a.png give /ccard/bg/a.png.
			StringBuilder downloadLink = new StringBuilder("/ccard");
			if(!bgImage.getFullURL().startsWith("/")) downloadLink.append("/");
			downloadLink.append(bgImage.getFullURL());
			FileOutputStream fos = null;
			try {
				fos = bgImage.openToWrite(this.getContext());
				FileRequest request = new FileRequest(downloadLink.toString(), fos);
				if(HTTPRequestSender.sendRequest(request)) {
					result = bgImage.getId();
				}	
			} catch (NetworkException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			} finally {
				// Closed in finally so the file stream is released on success, on failure or after
				// an exception.
				StreamUtil.close(fos);
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Null means there were no params, the request failed, or an exception was caught.
		if(result != null) {
			listener.onDownloadSuccess(result);
		} else {
			listener.onDownloadFailed();
		}
	}

}
