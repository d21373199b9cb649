/*
 * Generates a PDF on a worker thread through PDFCreateListener while a full-screen translucent
 * loading dialog is shown. A returned path is sent to an app the user picks from a chooser, using
 * ACTION_SEND. A null path shows an error alert instead. Cancelling the loading dialog cancels the
 * task.
 */
package com.zalnovia.pennote.screens.notepad.pdf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.screens.notepad.ExternalFileProvider;

import java.io.File;

public class SendToEmailAsyncTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private boolean sendAllPages;
    private PDFCreateListener listener;
    private Dialog progressDialog;

    public SendToEmailAsyncTask(Context context, boolean sendAllPages, PDFCreateListener listener) {
        this.context = context;
        this.sendAllPages = sendAllPages;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new Dialog(context, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // cancel(true) may interrupt the worker. Once the task is cancelled, onPostExecute
                // is not called, so no intent is sent.
                cancel(true);
            }
        });
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // This runs on a worker thread, so generatePDFFile must not touch views.
        return listener.generatePDFFile(sendAllPages);
    }

    @Override
    protected void onPostExecute(String pathToPDF) {

        // The dialog may already be closed by now, so it is dismissed only while it is still
        // showing.
        if (progressDialog != null &&
                progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (pathToPDF == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error).setMessage(R.string.error_pdf_generate);
            builder.create().show();
        } else {

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("application/pdf");
            // The chosen app reads the file through ExternalFileProvider, as a file: URI may not
            // leave the app.
            emailIntent.putExtra(Intent.EXTRA_STREAM, ExternalFileProvider.getUri(new File(pathToPDF)));
            // Gives the receiving app read access to the content URI placed in EXTRA_STREAM.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        }
    }
}
