/*
 * Handles downloaded books for the current screen. It starts file downloads, fetches covers,
 * records finished books in the BookStore, shares a cover image, encrypts and decrypts PDF files,
 * and reads a few preferences. Building a BookHelper sets the static currentActivity, and the
 * static methods (sharing, the book cipher and the key lookup) all depend on it, so one instance
 * must exist before they are called. For a download, downloadBook hands the file to
 * DownloadService and runs CoverDownloadTask; when that task finishes, saveImageAndRecord writes
 * the cover JPEG and adds a database row. Sharing uses the static pendingShare flag and
 * shareBitmap, which ShareImageTask fills before shareImage sends them out.
 */
package com.calleto.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calleto.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.ebook.database.BookStore;
import app.ebook.model.Book;
import app.book.model.BookItem;

public class BookHelper {

    /**
     * This is the same "login" preferences file that AppUtils reads. The editor is created once
     * per helper and reused by markFirstTimeDone.
     */
    public SharedPreferences loginPrefs;
    public SharedPreferences.Editor prefsEditor;

    public String prefLoginKey = "pref_login";
    private String firstTimeKey = "firstTime";
    public String profileIdKey = "profileId";
    /**
     * These key names match the ones AppUtils.getUserEmail and getUserName read, so both classes
     * see the same stored values.
     */
    public String userEmailKey = "userEmail";
    public String userPasswordKey = "userPassword";
    public String subscriptionStatusKey = "subscription_status";
    public String userNameKey = "userName";

    public static boolean isDownloading = false;
    public static boolean isReading = false;
    public static boolean isPlaying = false;
    public static boolean isPaused = false;
    public static boolean isSearching = false;
    /**
     * Read and cleared by ShareImageTask; a share happens only if this flag is true when the cover
     * fetch finishes.
     */
    public static boolean pendingShare = false;

    /**
     * Every constructor call overwrites this, so the static methods act on whichever screen built
     * a helper most recently.
     */
    public static Activity currentActivity;

    String filePath;
    private String fileName;

    private static File shareImageFile;

    private BookStore bookDatabase;

    public static Typeface appTypeface;

    /**
     * downloadBook sets this to false when it starts a new download and never sets it back to
     * true.
     */
    public static boolean canStartDownload = true;

    /**
     * Written on the ShareImageTask background thread and read on the main thread in
     * onPostExecute. A failed fetch leaves the previous bitmap, or null, in place.
     */
    public static Bitmap shareBitmap;

    public BookHelper(Activity curActivity) {
        currentActivity = curActivity;
        loginPrefs = currentActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();
        bookDatabase = new BookStore(currentActivity);
    }

    public static String formatCount(Integer count) {
        String suffix[] = {"k", "m", "b", "t"};
        // The digit count is rounded down to a multiple of 3 and picks the suffix. For example,
        // 45678 gives log10 4.66, so size 4 becomes 3, and 45678/1000 rounded to two places gives
        // "45.68k". Values under 1000, and 0, are returned unchanged. A negative count gives NaN,
        // which casts to 0, so it is returned as is. The largest Integer reaches size 9, so "b" is
        // the highest suffix reached.
        int size = (count != 0) ? (int) Math.log10(count) : 0;
        if (size >= 3) {
            while (size % 3 != 0) {
                size = size - 1;
            }
        }
        double notation = Math.pow(10, size);
        return (size >= 3) ? +(Math.round((count / notation) * 100) / 100.0d) + suffix[size / 3 - 1] : +count + "";
    }

    /**
     * Kept as an inner class so that onPostExecute can call this helper's saveImageAndRecord. The
     * arguments are expected in the order cover URL, id, name, author, format.
     */
    public class CoverDownloadTask extends AsyncTask<String, String, String> {

        Bitmap coverBitmap;
        private String bookName, authorName, bookId, bookFormat;

        @Override
        protected String doInBackground(String... uri) {

            URL url = null;
            try {
                url = new URL(uri[0]);
                bookId = uri[1];
                bookName = uri[2];
                authorName = uri[3];
                bookFormat = uri[4];
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data that is not an image, and an IOException also
                // leaves coverBitmap null. In both cases the record is still written.
                coverBitmap = BitmapFactory.decodeStream(input);

            } catch (IOException ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the fetch, whether or not a bitmap was obtained.
            saveImageAndRecord(coverBitmap, bookId, bookName, authorName, bookFormat);
            super.onPostExecute(result);
        }
    }

    public void downloadBook(String bookId, String bookName, String coverUrl, String authorName, String downloadUrl, String bookFormat) {
        // Only the exact string "epub" picks the .epub name; any other format, including "EPUB",
        // is stored as .pdf. For example, id 42 with format "epub" gives filename-42.epub.
        if (bookFormat.equals("epub"))
            filePath = currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".epub";
        else
            filePath = currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".pdf";
        File book = new File(filePath);

        // The service is started only when the file is not already on disk. The cover task at the
        // end runs in both branches.
        if (!book.exists()) {
            canStartDownload = false;

            File existingFolder = new File(currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/");
            if (!existingFolder.exists()) { // create the download folder if it is missing
                existingFolder.mkdirs();
            }

            // fileName is set in both branches because saveImageAndRecord reads it later. Since it
            // is a field, the record takes the name from the most recent downloadBook call on this
            // helper.
            if (bookFormat.equals("epub"))
                fileName = "filename-" + bookId + ".epub";
            else
                fileName = "filename-" + bookId + ".pdf";

            Intent download = new Intent(currentActivity, DownloadService.class);

            download.setAction("com.mydownload.action.START");
            download.putExtra("downloadUrl", downloadUrl);
            // The service receives the folder and the bare file name as separate extras, not one
            // full path.
            download.putExtra("file_path", existingFolder.toString());
            download.putExtra("file_name", fileName);
            download.putExtra("book_name", bookName);
            currentActivity.startService(download);

        } else {
            if (bookFormat.equals("epub"))
                fileName = "filename-" + bookId + ".epub";
            else
                fileName = "filename-" + bookId + ".pdf";
            Toast.makeText(currentActivity, currentActivity.getResources().getString(R.string.you_have_allready_download_book), Toast.LENGTH_SHORT).show();
        }
        new CoverDownloadTask().execute(coverUrl, bookId, bookName, authorName, bookFormat);
    }

    public void saveImageAndRecord(Bitmap bitmap, String bookId, String bookName, String authorName, String bookFormat) {
        String path = currentActivity.getFilesDir() + "/AndroidEBook/";
        File existingImgFolder = new File(path);
        existingImgFolder.mkdirs();
        String imgPath = null;
        try {
            String iname = "Image-" + bookId;
            String fname = iname;
            // imgPath is assigned before the null check, so a book whose cover failed is still
            // recorded with the path of an image that was never written.
            imgPath = existingImgFolder.toString() + "/" + fname + ".jpg";
            // A cover that could not be fetched leaves no image; the book is recorded all the same.
            if (bitmap == null) throw new IOException("no cover for book " + bookId);
            FileOutputStream outStream = new FileOutputStream(imgPath);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            // Written as JPEG at quality 100 to Image-<id>.jpg in the same folder as the book
            // files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }

        // The isNewDownload check keeps repeat downloads of the same id from adding duplicate
        // rows. The stored book path is the folder plus fileName, for example
        // ".../AndroidEBook/filename-42.pdf".
        if (bookDatabase.isNewDownload(bookId)) {
            Log.e("check download", "id=>" + bookId + ", bookname=>" + bookName + ", filepath=>" + imgPath + ", author=>" + authorName + ", filename=>" + fileName);
            bookDatabase.addDownload(new Book(
                    bookId,
                    bookName,
                    imgPath,
                    authorName,
                    path + fileName));
        }
    }

    /**
     * Static, so it works without a helper instance, but shareImage still needs currentActivity to
     * have been set.
     */
    public static class ShareImageTask extends AsyncTask<String, String, String> {
        String bookId, bookName, authorName, bookFormat;

        @Override
        protected String doInBackground(String... uri) {
            URL url = null;
            try {
                url = new URL(uri[0]);
                bookId = uri[1];
                bookName = uri[2];
                authorName = uri[3];
                bookFormat = uri[4];
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                shareBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pendingShare) {
                // The flag is cleared after the share, so a second fetch finishing later does not
                // open a second chooser.
                shareImage(shareBitmap, bookId, bookName, authorName, bookFormat);
                pendingShare = false;
            }
            super.onPostExecute(result);
        }
    }

    public static void startShareImageDownload(String coverUrl, String bookId, String bookName, String authorName, String bookFormat) {
        new ShareImageTask().execute(coverUrl, bookId, bookName, authorName, bookFormat);
    }

    private static void shareImage(Bitmap bitmap, String bookId, String bookName, String authorName, String bookFormat) {
        String imgPath = currentActivity.getExternalCacheDir().getAbsolutePath();
        shareImageFile = new File(imgPath, "Image_share.jpg");

        if (shareImageFile.exists()) {
            // The single shared file is removed first so that each share rewrites it from scratch.
            shareImageFile.delete();
        }
        try {
            FileOutputStream outStream = new FileOutputStream(shareImageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Other apps get the image through the app's file provider, never as a file:// address.
        Uri uri = FileProvider.getUriForFile(currentActivity, currentActivity.getPackageName() + ".fileprovider", shareImageFile);
        Log.d("url", String.valueOf(uri));
        if (uri != null) {
            // Open share dialog
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setData(uri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Html.fromHtml turns any markup into plain text; the four values are joined with
            // blank lines between them.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bookId) + "\n\n" + Html.fromHtml(bookName) + "\n\n" + Html.fromHtml(authorName) + "\n\n" + Html.fromHtml(bookFormat));
            currentActivity.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    public static void decryptFile(String keyString, File encryptedFile, File decryptedFile) {

        processCipher(Cipher.DECRYPT_MODE, keyString, encryptedFile, decryptedFile);
        Log.e("decrypt>>", "decrypting ......");
    }

    public static void decryptBook(String bookId) {
        String hashKey = bookKey();
        // The encrypted copy carries a doubled ".pdf.pdf" extension beside the plain ".pdf". Only
        // PDF names are handled here, so epub books are never encrypted or decrypted.
        File encryptedFile = new File(currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".pdf.pdf");
        File decryptedFile = new File(currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".pdf");
        if (encryptedFile.exists()) {
            try {
                decryptFile(hashKey, encryptedFile, decryptedFile);
            } catch (MediaCodec.CryptoException e) {
                Log.e("decrypt", e.getMessage());
            }
        } else
            Log.e("Decrypt Alert->", encryptedFile + " encrypted file not found");
    }

    // The books' key is made at random once for this install and kept in the app's private preferences.
    private static String bookKey() {
        SharedPreferences prefs = currentActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        if (!prefs.contains("book_key")) {
            // commit writes the key synchronously, so it is stored before it is first used. If the
            // "login" preferences are cleared, a new key is made, and files encrypted under the
            // old one no longer decrypt.
            prefs.edit().putString("book_key", md5Hash(UUID.randomUUID().toString())).commit();
        }
        return prefs.getString("book_key", null);
    }

    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(new Date());
    }

    // Runs the whole input file through AES in the given mode and deletes the input file on success.
    private static void processCipher(int mode, String keyString, File inputFile, File outputFile) {
        try {
            // The key is the MD5 hex string's bytes, which are 32 ASCII characters and so an
            // AES-256 key. Key strings whose byte length is not 16, 24 or 32 fail with
            // InvalidKeyException.
            SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(mode, key);

            FileInputStream inputStream = new FileInputStream(inputFile);
            // The whole file is held in memory, and its length is cast to int.
            byte[] inputBytes = new byte[(int) inputFile.length()];
            inputStream.read(inputBytes);

            // A wrong key or bad padding throws here, before the output file is opened, so nothing
            // is written and the input file is kept.
            byte[] outputBytes = cipher.doFinal(inputBytes);

            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(outputBytes);

            inputStream.close();
            outputStream.close();
            Log.e("encrypt", 	"OK");
            Log.e("input file", inputFile.toString());
            // Deleting the input leaves one form of the book on disk: after encryptBook only the
            // .pdf.pdf file remains, and after decryptBook only the .pdf.
            inputFile.delete();

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            Log.e("encrypt", "FAIL=" + ex);
            Log.e("encrypt", "FAIL=" + keyString.length());
        }
    }

    public static void encryptFile(String keyString, File inputFile, File outputFile) {
        processCipher(Cipher.ENCRYPT_MODE, keyString, inputFile, outputFile);
    }

    public static void encryptBook(String bookId) {
        // The plain .pdf is the input here; encryption reads and then deletes it.
        File bookFile = new File(currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".pdf");
        String hashKey = bookKey();
        File encryptedFile = new File(currentActivity.getFilesDir().getAbsolutePath() + "/AndroidEBook/filename-" + bookId + ".pdf.pdf");
        try {
            encryptFile(hashKey, bookFile, encryptedFile);
        } catch (MediaCodec.CryptoException e) {
            Log.e("encrypt", e.getMessage());
        }
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Only the width is returned, in pixels, for the default display.
        point.x = display.getWidth();
        point.y = display.getHeight();
        return point.x;
    }

    public static void applyRtlLayout(Window w, Activity activity) {
        String res = activity.getResources().getString(R.string.isRTL);
        // The isRTL string resource must equal "true" exactly. On devices below API 17 the layout
        // direction is left unchanged.
        if (res.equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    public static void stylizeLayoutCompact(final LinearLayout layout, Activity activity) {
    }

    public static void stylizeLayout(final LinearLayout layout, Activity activity) {
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports a connected active network; it says nothing about whether a given server can be
        // reached.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void addToFavourites(BookStore bookDatabase, int pos) {
        // Copies eleven fields from the shared Constant.bookList entry at pos; an out-of-range pos
        // throws IndexOutOfBoundsException before anything is added. It writes to the store passed
        // in, not to this helper's own bookDatabase.
        bookDatabase.addFavourite(new BookItem(
                Constant.bookList.get(pos).getId(),
                Constant.bookList.get(pos).getTitle(),
                Constant.bookList.get(pos).getImage(),
                Constant.bookList.get(pos).getAuthor(),
                Constant.bookList.get(pos).getAuthorId(),
                Constant.bookList.get(pos).getCategoryId(),
                Constant.bookList.get(pos).getDescription(),
                Constant.bookList.get(pos).getUrl(),
                Constant.bookList.get(pos).getRating(),
                Constant.bookList.get(pos).getType(),
                Constant.bookList.get(pos).getViews()));
        Toast.makeText(currentActivity, currentActivity.getResources().getString(R.string.add_to_favourite), Toast.LENGTH_SHORT).show();
    }

    public static String md5Hash(String passwordToHash) {
        String generatedPassword;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(passwordToHash.getBytes());
            byte[] bytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(0xff & aByte);
                // Each byte is padded to two hex digits. For example, 0x0a gives "a" and becomes
                // "0a", so 16 digest bytes always give 32 lowercase characters.
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            generatedPassword = sb.toString();
            return generatedPassword;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable on the platform.
        return "";
    }


    public void markFirstTimeDone() {
        // This runs only until firstTime is set: it sets pref_login to false once, and later calls
        // do nothing.
        if (!loginPrefs.getBoolean(firstTimeKey, false)) {
            prefsEditor.putBoolean(prefLoginKey, false);
            prefsEditor.putBoolean(firstTimeKey, true);
            prefsEditor.commit();
        }
    }

}
