package com.calleto.Util;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric runs it (it picks this class by its name): Android starts the content
 * providers that the manifest declares, Robolectric does not, so this starts Firebase's.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // App's own setup runs first, and only then is Firebase's provider started.
        super.onCreate();
        // Started by hand because Robolectric skips the providers that the manifest declares.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
    }
}
