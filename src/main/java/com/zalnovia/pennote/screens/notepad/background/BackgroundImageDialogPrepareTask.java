/*
 * Fetches the background catalogue over HTTP on a worker thread, downloads each entry's preview
 * image, and then shows a grid dialog for choosing one. A progress dialog is shown first in
 * onPreExecute. It is closed in onPostExecute, or in onCancelled if the task is cancelled. A null
 * result produces a toast instead of the chooser. Every action taken in the chooser closes it
 * first and then reaches the caller's OnBackgroundItemListener.
 */
package com.zalnovia.pennote.screens.notepad.background;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.BackgroundImageList;
import com.zalnovia.pennote.network.HTTPRequestSender;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.protocol.BackgroundsRequest;
import com.zalnovia.pennote.util.HttpImageResponse;

import java.io.IOException;

public class BackgroundImageDialogPrepareTask extends AsyncTask<Void, Void, BackgroundImageList> {

    private static final String LOG_TAG = BackgroundImageDialogPrepareTask.class.getName();

    private final Context context;
    /**
     * Caller's callbacks. They decide whether the remove button is visible and receive the user's
     * choice once the chooser has closed.
     */
    private final OnBackgroundItemListener listener;
    /**
     * Created in onPreExecute on the UI thread. onCancelled dismisses it without a null check, so
     * it depends on onPreExecute having run first.
     */
    private ProgressDialog progressDialog;

    public BackgroundImageDialogPrepareTask(Context context, OnBackgroundItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.bg_dialog_message));
        progressDialog.show();
    }

    @Override
    protected BackgroundImageList doInBackground(Void... params) {
        // Null if the catalogue request or a preview download throws. onPostExecute reads null as a
        // connection failure.
        BackgroundImageList imageList = null;
        try {
            // This call blocks on the network, which is allowed because doInBackground runs off
            // the UI thread. The catalogue comes first and then each preview in list order, so a
            // catalogue of N entries costs N + 1 requests.
            imageList = HTTPRequestSender.sendRequest(new BackgroundsRequest());

            //download pictures from the web
            for (BackgroundImage backgroundImage : imageList.getList()) {
                // The bitmap is stored on the entry itself, so the adapter can draw it later
                // without any further network access.
                backgroundImage.setImage(HttpImageResponse.getImageResponse(backgroundImage.getPreviewURL()));
            }

        } catch (IOException e) {
            // Drops the partly filled list so that no chooser is shown with some previews missing.
            imageList = null;
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (NetworkException e) {
            // This exception is only logged, and imageList keeps whatever value it had when the
            // exception was thrown.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return imageList;
    }

    @Override
    protected void onPostExecute(final BackgroundImageList imageList) {
        super.onPostExecute(imageList);

        // The dialog may already be closed by now, so it is dismissed only while it is still
        // showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Null means the catalogue or a preview could not be fetched. No dialog is built in that case.
        if (imageList == null) {
            Toast.makeText(context, "The internet connection problems. Please, try again.", Toast.LENGTH_LONG).show();
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.choose_background_dialog);
            dialog.setTitle(R.string.bg_dialog_title);
            final Button removeButton = (Button) dialog.findViewById(R.id.notepad_remove_bckg);
            // The remove button appears only while a custom background is in place. Pressing it
            // closes the chooser and then asks the caller to restore the default.
            removeButton.setVisibility(listener.isCustomBackground() ? View.VISIBLE : View.GONE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onInstallDefault();
                }
            });
            // Wraps the caller's listener so that each action dismisses the chooser before it is
            // forwarded. isCustomBackground is passed through unchanged.
            ImageListViewAdapter adapter = new ImageListViewAdapter(context, imageList, new OnBackgroundItemListener() {
                @Override
                public boolean isCustomBackground() {
                    return listener.isCustomBackground();
                }

                @Override
                public void onInstallDefault() {
                    dialog.dismiss();
                    listener.onInstallDefault();
                }

                @Override
                public void onBackgroundSelected(BackgroundImage backgroundImage) {
                    dialog.dismiss();
                    listener.onBackgroundSelected(backgroundImage);
                }

                @Override
                public void onPurchasePressed(BackgroundImage item) {
                    dialog.dismiss();
                    listener.onPurchasePressed(item);
                }
            });
            GridView listView = (GridView) dialog.findViewById(R.id.bg_list_view);
            listView.setAdapter(adapter);
            dialog.show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Once the task is cancelled, onCancelled runs instead of onPostExecute, so the progress
        // dialog has to be closed here as well.
        progressDialog.dismiss();
    }
}
