package com.calleto.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.model.HighLight;
import com.gallelio.util.AppUtil;
import com.gallelio.util.OnHighlightListener;
import com.calleto.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an EPUB for a book id into the external cache and opens it in GalleLio, reusing the
 * cached file when it already exists; a failed download keeps no file and opens nothing.
 */
public class EpubDownloader {

    private Activity activity;


    public EpubDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call starts a new task; the url comes first and the id second, matching the params
     * indexes read in doInBackground.
     */
    public void download(String url, String id) {
        new EpubDownloadTask().execute(url, id);
    }

    class EpubDownloadTask extends AsyncTask<String, Integer, String> implements OnHighlightListener {

        private String cacheDirPath;
        private ProgressDialog progressDialog;
        private File epubFile;

        @Override
        protected String doInBackground(String... params) {
            File partFile = null;
            try {
                URL url = new URL(params[0]);
                String bookId = params[1];
                cacheDirPath = activity.getExternalCacheDir().getAbsolutePath();
                // The cache key is the book id alone, so a different url with the same id reuses
                // the existing file.
                String filename = "file" + bookId + ".epub";
                epubFile = new File(cacheDirPath, filename);
                // the book is downloaded only if it is not cached yet
                if (!epubFile.exists()) {
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    connection.getContentLength();

                    // download the file into a part file, which takes the book's name once it is whole
                    partFile = new File(cacheDirPath, filename + ".part");
                    try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                         OutputStream output = new FileOutputStream(partFile)) {
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                    }
                    if (!partFile.renameTo(epubFile)) {
                        throw new IOException("cannot save " + epubFile);
                    }
                }
                return epubFile.toString();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                if (partFile != null) {
                    partFile.delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            // Runs on the main thread after doInBackground; the dialog created in onPreExecute is
            // dismissed before the reader opens. path is the book's file, or null when the download failed.
            progressDialog.dismiss();
            if (path == null) {
                Toast.makeText(activity, activity.getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            com.gallelio.GalleLio galleLio = com.gallelio.GalleLio.get();
            com.gallelio.Config config = AppUtil.getSavedConfig(activity);
            // Reuses the config saved by the reader when one exists, otherwise starts from
            // defaults.
            if (config == null)
                config = new com.gallelio.Config();

            // The direction is forced on every open, overriding any saved direction setting.
            config.setAllowedDirection(com.gallelio.Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
            galleLio.setConfig(config, true).openBook(epubFile.toString());
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
            progressDialog.show();
            super.onPreExecute();
        }


        @Override
        public void onHighlight(HighLight highlight, HighLight.HighLightAction type) {

        }
    }
}
