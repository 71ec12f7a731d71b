/*
 * Shows downloaded books as list rows with a cover, a title and a fixed author line, and lets the
 * user open or delete each one. onBindViewHolder fills a row and attaches two listeners. A tap on
 * the row looks for the book's EPUB under the app's files directory, in plain or encrypted form,
 * records a sync date and hands the stored book path to GalleLio. The delete button removes the
 * database record, both files and the list entry. Because the constructor keeps the caller's list
 * by reference, removals made here change that same list, and rows alternate their background and
 * entry animation by position parity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallelio.Config;
import com.gallelio.GalleLio;
import com.gallelio.model.locators.ReadLocator;
import com.gallelio.util.AppUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calleto.R;
import com.calleto.Util.BookHelper;

import app.ebook.database.BookStore;
import core.data.db.EncryptionHelper;
import app.ebook.model.Book;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Binds downloaded books to list rows; a row tap opens the book in GalleLio, and the delete
 * button removes the book's record and files.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Supplies resources, assets, the files directory, shared preferences and the Glide context.
     */
    private Activity activity;
    /**
     * Kept by reference, so the delete listener's remove changes the list the caller passed in.
     */
    private List<Book> books;
    /**
     * Created per adapter and used by the delete listener to check download status and drop the
     * record.
     */
    private BookStore bookStore;
    /**
     * Highest row position that has played its entry animation; starting at -1 lets row 0 animate
     * on its first bind.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Static, so one value is shared by every instance; each bind reassigns it from the "login"
     * preferences file, and the encrypted-book branch writes the session book id through the
     * editor.
     */
    private static SharedPreferences loginPrefs;
    private static SharedPreferences.Editor loginEditor;

    /**
     * Records a sync date each time a book is opened from either branch.
     */
    private EncryptionHelper encryptionHelper;

    public DownloadAdapter(Activity activity, List<Book> books) {
        this.activity = activity;
        this.books = books;
        bookStore = new BookStore(activity);
        encryptionHelper=new EncryptionHelper(activity);
    }
    /**
     * Reads an asset as text, joining lines with '\n' and dropping the final line break, so a file
     * holding "a", "b" and a trailing newline gives "a\nb". When opening or reading fails, the
     * error is logged and null is returned, and the finally block closes the reader either way.
     */
    private String readAsset(String path) {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = activity.getAssets().open(path);
            reader = new BufferedReader(new InputStreamReader(is));
            boolean firstLine = true;
            for (String line; (line = reader.readLine()) != null; ) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("HomeActivity", "Error opening asset " + path);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + path);
                }
            }
        }
        return null;
    }
    /**
     * Parses the bundled last-read locator JSON; if the asset can't be read, ReadLocator.fromJson
     * receives null from readAsset.
     */
    private ReadLocator loadLastReadLocator() {
        String filename = "Locators/LastReadLocators/last_read_locator_1.json";
        return ReadLocator.fromJson(readAsset(filename));
    }
    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        holder.titleText.setText(books.get(position).getTitle());
        holder.titleText.setTypeface(BookHelper.appTypeface);
        holder.subtitleText.setText(activity.getString(R.string.author_by) + " 牧师 Samuel Whitford");

        // Fetched again on every bind, so the click listeners use whatever editor the most recent
        // bind left in the static field.
        loginPrefs = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();

        Glide.with(activity)
                .load("file://" + books.get(position).getCoverPath())
                .placeholder(R.drawable.placeholder_landscap)
                .into(holder.coverImage);

        Log.e("image -->", books.get(position).getCoverPath().toString());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both candidate paths are built from the book id under files/AndroidEBook, so id
                // 42 gives filename-42.epub and filename-42.epub.epub.
                String name = activity.getFilesDir().getAbsolutePath() + "/AndroidEBook/" + "filename-" + books.get(position).getId() + ".epub";
                // the encrypted copy carries a second ".epub" extension
                String encryptedName = activity.getFilesDir().getAbsolutePath() + "/AndroidEBook/" + "filename-" + books.get(position).getId() + ".epub" + ".epub";

                File file = new File(name);
                File encryptedFile = new File(encryptedName);
                // The plain file is checked first, so it wins when both exist; when neither exists
                // the tap does nothing.
                if (file.exists()) {

                    Log.e("check", "NO ENC");

                    String bookId = books.get(position).getId();
                    String url = books.get(position).getBookPath();
                    Log.e("encryption book url->", "ENCRYPTION OFF " + url + " for " + url.length());

                    encryptionHelper.recordSync(BookHelper.getTodayDate());


                    GalleLio galleLio = GalleLio.get();

                    ReadLocator lastreadLocator = loadLastReadLocator();
                    // Reuses the saved reader Config, or a default one when none is saved, then
                    // allows both scroll directions before it is applied with setConfig(config,
                    // true).
                    Config config = AppUtil.getSavedConfig(activity);
                    if (config == null)
                        config = new Config();
                    config.setAllowedDirection(Config.AllowedDirection.
                            VERTICAL_AND_HORIZONTAL);

                    // Opens the book path stored on the Book, not the files-directory path whose
                    // existence was checked above.
                    galleLio.setConfig(config, true)
                            .openBook(books.get(position).getBookPath());
                    Log.e("opening book-->",books.get(position).getBookPath());

                     } else if(encryptedFile.exists()) {
                    Log.e("check", "ENC FOUND");

                    String bookId = books.get(position).getId();
                    String url = books.get(position).getBookPath();
                    Log.e("encryption book url->", "ENCRYPTION ON " + url + " for " + url.length());
                    Log.e("book id->", books.get(position).getBookPath());


                    // commit writes synchronously, so the session book id is stored before
                    // decryptBook runs.
                    loginEditor.putString("sess_book_id", bookId);
                    loginEditor.commit();

                    // Runs with the book id before the sync is recorded and the reader opens.
                    BookHelper.decryptBook(bookId);


                    encryptionHelper.recordSync(BookHelper.getTodayDate());


                    GalleLio galleLio = GalleLio.get();

                    ReadLocator lastreadLocator = loadLastReadLocator();
                    Config config = AppUtil.getSavedConfig(activity);
                    if (config == null)
                        config = new Config();
                    config.setAllowedDirection(Config.AllowedDirection.
                            VERTICAL_AND_HORIZONTAL);

                    galleLio.setConfig(config, true)
                            .openBook(books.get(position).getBookPath());
                    Log.e("opening book-->",books.get(position).getBookPath());
                }
            }
        });

        // Deletes the database row, then the book and cover files, then the list entry; the return
        // values of File.delete are not checked.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes ahead only when the book is in the downloads store; otherwise a toast is shown
                // and nothing changes.
                if (!bookStore.isNewDownload(books.get(position).getId())) {
                    bookStore.deleteBook(books.get(position).getId());
                    File bookFile = new File(books.get(position).getBookPath());
                    File coverFile = new File(books.get(position).getCoverPath());
                    bookFile.delete();
                    coverFile.delete();
                    // position was captured at bind time. notifyDataSetChanged rebinds every row,
                    // so each listener picks up its shifted position: after row 0 is removed, the
                    // old row 1 is rebound as row 0.
                    books.remove(position);
                    notifyDataSetChanged();
                }else
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_data),Toast.LENGTH_SHORT).show();
            }
        });

        // Odd rows get the alternate corner background; even rows have none.
        int i = position % 2;
        if (i == 1)
            holder.categoryCard.setBackgroundResource(R.drawable.download_corner);
        else
            holder.categoryCard.setBackgroundResource(0);

        // Only rows beyond the highest animated position animate, so scrolling back does not
        // replay the effect; once rows 0 to 4 have shown, rebinding row 2 skips it. Even rows rise
        // from the bottom right and odd rows from the bottom left.
        if (position > lastAnimatedPosition) {
            if (i == 0) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            } else {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.download_adapter, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets their content.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private Button deleteButton;
        private RoundedImageView coverImage;
        private TextView titleText;
        private TextView subtitleText;
        LinearLayout categoryCard;

        public DownloadViewHolder(View itemView) {
            super(itemView);

            relativeLayout = itemView.findViewById(R.id.relativelayout_download_adapter);
            deleteButton = itemView.findViewById(R.id.button_delete_adapter);
            coverImage = itemView.findViewById(R.id.imageView_download_adapter);
            titleText = itemView.findViewById(R.id.textViewName_download_adapter);
            subtitleText = itemView.findViewById(R.id.textView_subTitle_download_adapter);
            categoryCard = itemView.findViewById(R.id.cardView_category_adapter);
        }
    }
}
