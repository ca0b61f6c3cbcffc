/*
 * Deletes the given paths on a background thread and hands the combined result to the callback on
 * the main thread.
 */
package com.ixlerel.dev291430.app1199512;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread and reports on the main thread whether all were deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onComplete(boolean status);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // With no paths the result is true.
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file that does not exist counts as deleted, and the non-short-circuit &= still
            // tries every later path after a failure.
            deleted &= !file.exists() || file.delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null callback just discards the result.
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
