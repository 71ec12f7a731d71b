/*
 * Application class that lazily builds one database provider, one download cache, one
 * DownloadManager and one AdEventBus, and keeps them for the process. Each getter creates its own
 * dependencies on first use, so calling getAdEventBus first also builds the manager, the cache and
 * the provider. The getters are synchronized on the App instance, so concurrent first calls still
 * create a single instance. Playback data sources read from the same cache that downloads fill and
 * fall back to HTTP with the "Calleto" user agent.
 */
package com.calleto.Util;

import android.app.Application;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The application: builds, once, what the video screens share: the data sources, the download
 * manager with its cache, and the bus that tells the screens of downloads.
 */
public class App extends Application {

    private static final String USER_AGENT = "Calleto";

    private ExoDatabaseProvider databaseProvider;
    private SimpleCache downloadCache;
    private DownloadManager downloadManager;
    private AdEventBus adEventBus;

    /** Reads through the download cache, so downloaded videos play offline. */
    public DataSource.Factory buildDataSourceFactory() {
        // Reads go through the download cache first; a null write sink makes the cache read-only
        // here, so streamed playback never adds data and only the DownloadManager fills it.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache())
                .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(this, buildHttpDataSourceFactory()))
                .setCacheWriteDataSinkFactory(null);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // A new factory is made on each call, and every HTTP request it makes sends the fixed user
        // agent.
        return new DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // PREFER puts extension renderers before the built-in ones, while ON keeps them available
        // but after the built-in ones.
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public synchronized AdEventBus getAdEventBus() {
        if (adEventBus == null) {
            // Building the bus registers it on the manager, so every later download event reaches
            // its subscribers.
            adEventBus = new AdEventBus(getDownloadManager());
        }
        return adEventBus;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // Runnable::run makes download tasks run directly on whichever thread submits them
            // instead of on a separate pool.
            downloadManager = new DownloadManager(this, getDatabaseProvider(), getDownloadCache(), buildHttpDataSourceFactory(), Runnable::run);
        }
        return downloadManager;
    }

    /**
     * Shared by the cache and the manager, so both use one database; the nested synchronized calls
     * take the same reentrant monitor.
     */
    private synchronized ExoDatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    private synchronized SimpleCache getDownloadCache() {
        if (downloadCache == null) {
            // Stored under the app's files folder with an evictor that never evicts, so downloads
            // stay until removed; the library allows only one SimpleCache per folder at a time,
            // which is why it is built once.
            downloadCache = new SimpleCache(new File(getFilesDir(), "downloads"), new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }
}
