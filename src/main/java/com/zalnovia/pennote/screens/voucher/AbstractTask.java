package com.zalnovia.pennote.screens.voucher;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base for tasks of the purchase screens that need a Context, for example to open the database,
 * write files or show messages when they finish.
 */
public abstract class AbstractTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    private final Context context;

    protected AbstractTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
