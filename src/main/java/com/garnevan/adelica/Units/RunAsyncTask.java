/*
 * Runs one Runnable on AsyncTask's background thread and sends nothing back, so the Runnable must
 * not touch views.
 */
package com.garnevan.adelica.Units;

import android.os.AsyncTask;

public class RunAsyncTask extends AsyncTask<Void, Void, Void> {

    private final Runnable runnable;

    public RunAsyncTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        runnable.run();
        return null;
    }
}
