/*
 * Robolectric tests of the book library against a local backend whose base address Backend.start
 * returns before every test. Books are fetched through BookHelper and DownloadService into an
 * AndroidEBook folder under the app's files directory, and each download is recorded in BookStore,
 * which the tests query with isNewDownload and getDownloadedBooks. The download helper goes
 * through a book's details page and then runs the started service by hand. Further tests cover the
 * downloads list in MainActivity, the PDF reader's daily pages, EPUB fetching into the external
 * cache with notes in the reader, failed EPUB downloads, and encrypting a stored book.
 */
package com.calleto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calleto.Activity.BookDetailActivity;
import com.calleto.Activity.MainActivity;
import com.calleto.Activity.PDFReadActivity;
import com.calleto.Util.BookHelper;
import com.calleto.Util.DownloadService;
import com.calleto.Util.EpubDownloader;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gallelio.GalleLio;
import com.gallelio.ReaderActivity;
import com.gallelio.model.sqlite.NotesDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.ebook.database.BookStore;
import app.ebook.model.Book;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base address of the local backend, set in setUp; cover and book addresses are built by
     * appending a path to it.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    private File books() {
        // mkdirs makes the folder exist even before the app has made it, so tests can write files
        // there directly.
        File folder = new File(context.getFilesDir(), "AndroidEBook");
        folder.mkdirs();
        return folder;
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aDownloadIsFetchedRecordedOnceAndNotRepeated() throws Exception {
        MainActivity activity = main();
        BookHelper helper = new BookHelper(activity);
        // Arguments are id, title, cover address, author, book address and type; a first download
        // starts DownloadService.
        helper.downloadBook("28", "Daily Devotional", server + "images/cover_28.png", "Calleto Publishing", server + "files/book_28.pdf", "pdf");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The started service is only recorded, so the test builds and runs it itself with flags 0
        // and start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        File book = new File(books(), "filename-28.pdf");
        BookStore store = new BookStore(context);
        // isNewDownload turns false once the book is recorded, so this waits for both a non-empty
        // file and its record.
        Wait.until("the file and its record", () -> book.length() > 0 && !store.isNewDownload("28"));
        assertTrue(new File(books(), "Image-28.jpg").exists());
        assertEquals(1, store.getDownloadedBooks().size());

        helper.downloadBook("28", "Daily Devotional", server + "images/cover_28.png", "Calleto Publishing", server + "files/book_28.pdf", "pdf");
        // A second request for the same id only shows you_have_allready_download_book.
        assertEquals(context.getString(R.string.you_have_allready_download_book), ShadowToast.getTextOfLatestToast());
        // The pause and looper idle give any stray work time to post back before the test checks
        // that the record count is still 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store.getDownloadedBooks().size());
    }

    @Test
    public void aBookWhoseCoverCannotBeFetchedIsRecordedAllTheSame() throws Exception {
        new BookHelper(main()).downloadBook("28", "Daily Devotional", server + "images/none.jpg", "Calleto Publishing", server + "files/book_28.pdf", "pdf");
        Wait.until("the record", () -> !new BookStore(context).isNewDownload("28"));
        // A cover that cannot be fetched leaves no Image-28.jpg, yet the book is still recorded.
        assertFalse(new File(books(), "Image-28.jpg").exists());
    }

    /** Downloads a book from its details page: the user's tap starts the download service, which the system runs. */
    private BookDetailActivity download(String bookId) throws InterruptedException {
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent(context, BookDetailActivity.class).putExtra("bookId", bookId)).setup().get();
        // The download button is used only after the details have loaded, which the test judges by
        // a non-empty title.
        Wait.until("the book", () -> !Screen.text(detail.getWindow().getDecorView(), R.id.textView_title_book_detail).isEmpty());
        detail.findViewById(R.id.button_download_book_detail).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // canStartDownload is true again once the download has finished, and the record must also
        // exist.
        Wait.until("the file and its record", () -> BookHelper.canStartDownload && !new BookStore(context).isNewDownload(bookId));
        return detail;
    }

    /**
     * Pops started activities until one targets ReaderActivity, skipping intents without a
     * component or aimed at another screen.
     */
    private static Intent reader(android.app.Activity activity) {
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        while (next.getComponent() == null || !next.getComponent().getClassName().equals(ReaderActivity.class.getName())) {
            next = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theLibraryListsDownloadedBooksOpensAnEpubDropsTheRestAndDeletes() throws Exception {
        download("28");
        download("29");
        BookStore store = new BookStore(context);
        // A record for book 8 whose file was never written; after the scan the list holds only the
        // two real books and isNewDownload("8") is true, so the record was dropped.
        store.addDownload(new Book("8", "Gone", "", "Ada", new File(books(), "filename-8.pdf").getPath()));

        MainActivity activity = main();
        ((BottomNavigationView) activity.findViewById(R.id.bt_nav_menu)).setSelectedItemId(R.id.bt_nav_downloads);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView_category_fragment);
        Wait.until("the scan", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(store.isNewDownload("8"));

        // RecyclerView creates its row holders only when laid out, so it is measured and laid out
        // before findViewHolderForAdapterPosition is used.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        // Row order is not fixed, so the EPUB's row is the one whose title is "Walking in Faith";
        // otherwise it is row 1.
        int epub = Screen.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textViewName_download_adapter).equals("Walking in Faith") ? 0 : 1;
        list.findViewHolderForAdapterPosition(epub).itemView.findViewById(R.id.relativelayout_download_adapter).performClick();
        File book = new File(books(), "filename-29.epub");
        assertEquals(book.getPath(), reader(activity).getStringExtra("path"));

        // Deleting the row removes it from the list, drops the record for 29 and deletes both the
        // .epub file and its cover image.
        list.findViewHolderForAdapterPosition(epub).itemView.findViewById(R.id.button_delete_adapter).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(store.isNewDownload("29"));
        assertFalse(book.exists());
        assertFalse(new File(books(), "Image-29.jpg").exists());
    }

    @Test
    public void readOnADownloadedEpubsDetailsPageOpensTheReader() throws Exception {
        GalleLio.get().setConfig(null, true); // as after a fresh start, when no reader settings are held
        // The book is downloaded through its details page so that the read button has a stored
        // file to open.
        BookDetailActivity detail = download("29");
        detail.findViewById(R.id.button_read_book_detail).performClick();
        assertEquals(new File(books(), "filename-29.epub").getPath(), reader(detail).getStringExtra("path"));
    }

    @Test
    public void thePdfReaderShowsTheDaysTwoPages() throws Exception {
        // The PDF is copied straight from the backend into the books folder, so no download
        // service is involved.
        Files.write(new File(books(), "filename-28.pdf").toPath(), new java.net.URL(server + "files/book_28.pdf").openStream().readAllBytes());
        Intent intent = new Intent(context, PDFReadActivity.class).putExtra("toolbarTitle", "Daily Devotional").putExtra("bookname", "filename-28.pdf");
        PDFReadActivity reader = Robolectric.buildActivity(PDFReadActivity.class, intent).setup().get();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Two pages per day plus three, plus two more for every full week before the day: day 1
        // gives from 5 and pages 6 and 7, day 10 gives 20 + 3 + 2 = 25 and pages 26 and 27, day 31
        // gives 62 + 3 + 8 = 73 and pages 74 and 75 of 80.
        int from = 2 * day + 3 + 2 * ((day - 1) / 7);
        assertEquals("filename-28.pdf: pages " + (from + 1) + ", " + (from + 2) + " of 80",
                ((TextView) reader.findViewById(R.id.pdfView_activity)).getText().toString());

        // A book name with no file behind it shows "Cannot open none.pdf" in place of pages.
        PDFReadActivity missing = Robolectric.buildActivity(PDFReadActivity.class, intent.putExtra("bookname", "none.pdf")).setup().get();
        assertEquals("Cannot open none.pdf", ((TextView) missing.findViewById(R.id.pdfView_activity)).getText().toString());
    }

    @Test
    public void anEpubIsFetchedShownAndTakesNotes() throws Exception {
        MainActivity activity = main();
        new EpubDownloader(activity).download(server + "files/book_29.epub", "29");
        // peekNextStartedActivity reads without removing, so the intent is still there for
        // getNextStartedActivity below.
        Wait.until("the reader", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ReaderActivity.class.getName());
        });
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // EpubDownloader stores the book as file<id>.epub in the external cache directory and
        // hands that path to the reader.
        assertEquals(new File(context.getExternalCacheDir(), "file29.epub").getPath(), open.getStringExtra("path"));

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
        // The reader's first content child is a vertical layout whose children are the title, a
        // note trigger and the text.
        LinearLayout page = (LinearLayout) ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Walking in Faith", ((TextView) page.getChildAt(0)).getText().toString());
        assertTrue(((TextView) page.getChildAt(2)).getText().toString().contains("Short readings for every day."));

        NotesDBHelper notes = new NotesDBHelper(context);
        page.getChildAt(1).performClick();
        // Idling the main looper lets the note dialog's fragment transaction run, so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("note");
        // Closing an empty note shows comment_cannot_be_empty and stores nothing under the book's
        // title.
        editor.getView().findViewById(R.id.btn_close).performClick();
        assertEquals(context.getString(R.string.comment_cannot_be_empty),
                ((TextView) ((LinearLayout) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_note_empty)).getChildAt(0)).getText().toString());
        assertEquals(0, notes.get_bk_based_on_title("Walking in Faith").getCount());
        ((EditText) editor.getView().findViewById(R.id.bodyEdit)).setText("Read again tomorrow");
        editor.getView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor saved = notes.get_bk_based_on_title("Walking in Faith");
        assertTrue(saved.moveToFirst());
        // The saved note is linked to the book through uniqueid "29".
        assertEquals("29", saved.getString(saved.getColumnIndexOrThrow("uniqueid")));

        // Opening the note again fills it with the saved text, and btn_delete removes it from the
        // notes database.
        page.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment again = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("note");
        assertEquals("Read again tomorrow", ((EditText) again.getView().findViewById(R.id.bodyEdit)).getText().toString());
        again.getView().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes.get_bk_based_on_title("Walking in Faith").getCount());
    }

    /** Whether the EPUB downloader has started the reader, after the main looper has run. */
    private static boolean readerOpened() {
        // The looper is idled first so that a start posted back by the downloader is queued before
        // peeking.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ReaderActivity.class.getName());
    }

    @Test
    public void aFailedEpubDownloadSaysSoOpensNothingAndKeepsNoFile() throws Exception {
        MainActivity activity = main();
        int shown = ShadowToast.shownToastCount();
        // An address that cannot be parsed and a book the backend lacks both end with one toast
        // each, the latter unexpected_network_error, and neither opens the reader or leaves
        // file99.epub behind.
        new EpubDownloader(activity).download("no address", "30");
        Wait.until("the message", () -> ShadowToast.shownToastCount() == shown + 1);
        new EpubDownloader(activity).download(server + "files/book_99.epub", "99");
        Wait.until("the second message", () -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals(context.getString(R.string.unexpected_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(readerOpened());
        assertFalse(new File(context.getExternalCacheDir(), "file99.epub").exists());

        // a server that drops the connection partway through the book
        java.net.ServerSocket cut = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        // The thread answers up to two connections with a chunked response that announces a 0x400
        // (1024) byte chunk but sends two bytes, then closes the socket; an IOException, such as
        // accept failing after cut.close(), ends the thread.
        new Thread(() -> {
            for (int answered = 0; answered < 2; answered++) {
                try (java.net.Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes());
                } catch (java.io.IOException e) {
                    return;
                }
            }
        }).start();
        new EpubDownloader(activity).download("http://127.0.0.1:" + cut.getLocalPort() + "/book_29.epub", "29");
        Wait.until("the third message", () -> ShadowToast.shownToastCount() == shown + 3);
        cut.close();
        assertFalse(readerOpened());
        // Not even a partial file starting with file29 is left in the cache after the cut
        // download.
        assertArrayEquals(new String[0], context.getExternalCacheDir().list((dir, name) -> name.startsWith("file29")));
        // A later full download of the same id still reaches the reader.
        new EpubDownloader(activity).download(server + "files/book_29.epub", "29");
        Wait.until("the reader", LibraryTest::readerOpened);
    }

    @Test
    public void encryptingThenDecryptingGivesBackTheBook() throws Exception {
        // The helper is built with a live activity before its static methods are used.
        new BookHelper(main());
        File book = new File(books(), "filename-5.pdf");
        byte[] original = "%PDF-1.4 the book's bytes".getBytes();
        Files.write(book.toPath(), original);
        BookHelper.encryptBook("5");
        // Encrypting writes filename-5.pdf.pdf and removes the plain file; decrypting restores the
        // original bytes.
        File locked = new File(books(), "filename-5.pdf.pdf");
        assertTrue(locked.exists());
        assertFalse(book.exists());
        BookHelper.decryptBook("5");
        assertArrayEquals(original, Files.readAllBytes(book.toPath()));

        // With no encrypted file for id 6, decryptBook logs a message ending in "encrypted file
        // not found" under the tag "Decrypt Alert->".
        BookHelper.decryptBook("6");
        assertTrue(ShadowLog.getLogsForTag("Decrypt Alert->").get(0).msg.endsWith("encrypted file not found"));
    }

    @Test
    public void aBookIsLockedWithThisInstallsOwnKeyNotOneFromTheCode() throws Exception {
        new BookHelper(main());
        byte[] original = "%PDF-1.4 the book's bytes".getBytes();
        Files.write(new File(books(), "filename-5.pdf").toPath(), original);
        BookHelper.encryptBook("5");
        File opened = new File(books(), "guess.pdf");
        // Decrypting with a key built by md5Hash from a fixed word must not give back the original
        // bytes, whether or not decryptFile writes a file at all.
        BookHelper.decryptFile(BookHelper.md5Hash("donkey"), new File(books(), "filename-5.pdf.pdf"), opened);
        assertFalse(opened.exists() && java.util.Arrays.equals(original, Files.readAllBytes(opened.toPath())));
    }
}
