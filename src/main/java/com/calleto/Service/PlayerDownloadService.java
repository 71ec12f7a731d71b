/*
 * ExoPlayer DownloadService that runs the downloads queued in the application's shared
 * DownloadManager as a foreground service. While downloads run, it shows a progress notification
 * on the "download_channel" channel. Because it supplies no Scheduler, it does not ask the system
 * to restart it later to continue downloads.
 */
package com.calleto.Service;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.calleto.R;
import com.calleto.Util.App;

import java.util.List;

/**
 * Runs the video downloads of the app's download manager, with a notification while they run.
 */
public class PlayerDownloadService extends DownloadService {

    private static final String CHANNEL_ID = "download_channel";

    public PlayerDownloadService() {
        // Notification id 1, the library's default refresh interval, the channel name from
        // resources, and 0 as the channel description resource.
        super(1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID, R.string.download_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        // The cast needs App to be the application class; the instance returned is the one that
        // App builds lazily and caches.
        return ((App) getApplication()).getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // A new notification is built on each call from the current download list, with no content
        // intent and no message.
        return new DownloadNotificationHelper(this, CHANNEL_ID)
                .buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads);
    }
}
