/*
 * Shows a three-column grid of books fetched asynchronously from booksUrl(). The answer is parsed
 * by BookItem2.listFrom; then the progress bar is hidden, the empty text shows if no books came
 * back, and a LatestGridAdapter is set. Subclasses change only the address, as PurchasesFragment
 * does. A failed request and an unreadable answer both end in an empty grid.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.adapter.LatestGridAdapter;
import app.books.model.BookItem2;
import cz.msebera.android.httpclient.Header;

/**
 * The store's latest books, in a grid.
 */
public class LatestBooksFragment extends Fragment {

    /** The store address that lists this screen's books. */
    protected String booksUrl() {
        return ApiUrls.LATEST_URL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_grid, container, false);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressbar_book_grid);
        final TextView emptyText = rootView.findViewById(R.id.text_book_grid_empty);
        final RecyclerView grid = rootView.findViewById(R.id.recyclerView_book_grid);
        // Three columns per row.
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // A new request is sent each time the view is created; there are no query parameters
        // beyond those already in the address.
        new AsyncHttpClient().get(booksUrl(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<BookItem2> books = new ArrayList<>();
                try {
                    // An unparsable answer is printed and leaves books as the empty list, so the
                    // screen shows the empty text instead of loading forever.
                    books = BookItem2.listFrom(new String(responseBody));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(books);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure is shown just like an answer with no books.
                show(new ArrayList<BookItem2>());
            }

            private void show(List<BookItem2> books) {
                // The answer can arrive after the fragment is detached, when getActivity would be
                // null; in that case nothing is updated.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
                    // The type is always "latest", including in subclasses that load a different
                    // list.
                    grid.setAdapter(new LatestGridAdapter(getActivity(), books, "latest"));
                }
            }
        });
        return rootView;
    }
}
