/*
 * Copies a notebook page off the UI thread behind a full-screen loading dialog. onPreExecute shows
 * the dialog. doInBackground passes the first Notebook argument and the page given to the
 * constructor to PagesView.copySelectedPage. onPostExecute hides the dialog again.
 */
package com.zalnovia.pennote.screens.notepad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.Notebook;
import com.zalnovia.pennote.model.NotebookPage;
import com.zalnovia.pennote.view.dgv.PagesView;

public class CopyPagesAsync extends AsyncTask<Notebook, Void, Void> {

    private NotebookPage currentPage;
    private PagesView pagesView;
    private Context context;
    private Dialog progressDialog;
	
	public CopyPagesAsync(Context context, PagesView pagesView, NotebookPage currentPage) {
		super();
		this.context = context;
		this.pagesView = pagesView;
		this.currentPage = currentPage;
	}

	@Override
	protected void onPreExecute() {
        // The translucent theme makes the loading layout float over the current screen rather than
        // replace it.
        progressDialog = new Dialog(context, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with Back, also cancels the task and requests
				// an interrupt of the worker thread.
				cancel(true);
			}
		});
        progressDialog.show();        
	}
	
	@Override
	protected Void doInBackground(Notebook... params) {
		// With no Notebook argument, nothing is copied and the task just finishes.
		if(params != null && params.length > 0){
			pagesView.copySelectedPage(params[0], currentPage);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void data) {

        // The check avoids dismissing a dialog that was already closed by a cancel.
        if(progressDialog != null && progressDialog.isShowing()){
        	progressDialog.dismiss();
        }
	}
}
