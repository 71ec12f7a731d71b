/*
 * Started service that copies one URL to a file on a new thread for each START intent. Any other
 * intent, or a null one, is stopped at once. When the copy ends, whether it succeeded or failed,
 * the thread sets BookHelper.canStartDownload to true and calls stopSelf with its own startId.
 * That call stops the service only if no later start command has arrived.
 */
package com.calleto.Util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a book file ("downloadUrl") into "file_path"/"file_name" when started with the action
 * com.mydownload.action.START, then lets the next download start.
 */
public class DownloadService extends Service {

    public static final String ACTION_START = "com.mydownload.action.START";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // START_NOT_STICKY means the system will not restart the service with a null intent, but
        // this check also covers stray or foreign actions.
        if (intent == null || !ACTION_START.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // "file_path" is the folder and "file_name" the file inside it; an existing file
                // is overwritten.
                File target = new File(intent.getStringExtra("file_path"), intent.getStringExtra("file_name"));
                try (InputStream in = new URL(intent.getStringExtra("downloadUrl")).openStream();
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e("download", intent.getStringExtra("book_name") + ": " + e);
                    // Removes any partial file so a failed download leaves nothing behind; the
                    // result of delete is not checked.
                    target.delete();
                }
                // Set after the try block, so the flag is released on success and on failure
                // alike.
                BookHelper.canStartDownload = true;
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only started.
        return null;
    }
}
