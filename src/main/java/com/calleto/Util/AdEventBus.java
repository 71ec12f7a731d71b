/*
 * Registers itself with a DownloadManager when constructed, then passes every change to or removal
 * of a download on to its subscribers as a bare onDataChanged call. Subscribers are left to
 * re-read whatever state they need. getDownloadRequest looks up a download whose id is the URI's
 * string and returns its request only when the download has completed.
 */
package com.calleto.Util;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the video screens when a download starts, ends or goes, and gives the finished download of
 * a video to play it offline.
 */
public class AdEventBus implements DownloadManager.Listener {

    /**
     * Carries no details, so a listener has to re-query, for example with getDownloadRequest.
     */
    public interface AdEventListener {
        void onDataChanged();
    }

    /**
     * A copy-on-write list, so a listener that removes itself inside onDataChanged does not
     * disturb the loop, which goes over a snapshot.
     */
    private final CopyOnWriteArrayList<AdEventListener> listeners = new CopyOnWriteArrayList<>();
    private final DownloadManager downloadManager;

    public AdEventBus(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        downloadManager.addListener(this);
    }

    public void addListener(AdEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AdEventListener listener) {
        listeners.remove(listener);
    }

    /** The request of the finished download of that video, or null. */
    public DownloadRequest getDownloadRequest(Uri uri) {
        try {
            // The download id must equal uri.toString(); a download stored under any other id is
            // not found.
            Download download = downloadManager.getDownloadIndex().getDownload(uri.toString());
            // Queued, running, failed or removed downloads all give null, so callers stream the
            // video instead.
            return download != null && download.state == Download.STATE_COMPLETED ? download.request : null;
        } catch (IOException e) {
            // An unreadable index also gives null, which callers cannot tell apart from "not
            // downloaded".
            return null;
        }
    }

    @Override
    public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
        // finalException is not passed on; listeners learn only that something changed.
        notifyListeners();
    }

    @Override
    public void onDownloadRemoved(DownloadManager manager, Download download) {
        notifyListeners();
    }

    private void notifyListeners() {
        for (AdEventListener listener : listeners) {
            listener.onDataChanged();
        }
    }
}
