package com.km.copypasteshape.crop;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    /**
     * Shows a progress dialog and runs the job on a new thread; when the job ends, the dialog is
     * dismissed through the handler.
     */
    @SuppressWarnings("deprecation")
    public static void startBackgroundJob(MonitoredActivity activity, String title,
            String message, Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(() -> {
            try {
                job.run();
            } finally {
                handler.post(() -> {
                    if (dialog.isShowing())
                        dialog.dismiss();
                });
            }
        }).start();
    }

    public static void closeSilently(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
