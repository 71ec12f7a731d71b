/*
 * Scans the app's internal "AndroidEBook" folder for PDF and EPUB files off the main thread.
 * Through a DownloadAdapter it lists the downloaded books recorded in BookStore whose file name
 * appears in the path of a found file. ScanBooksTask runs on view creation and on each swipe
 * refresh: onPreExecute shows a blocking progress dialog, clears the working lists and reloads
 * ApiUrls.downloadedBooks; doInBackground fills bookFiles and then books; onPostExecute binds a
 * new adapter to books. Records with no matching file are deleted from the store during the scan.
 */
package app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calleto.R;
import com.calleto.Util.ApiUrls;

import app.adapter.DownloadAdapter;
import app.ebook.database.BookStore;
import app.ebook.model.Book;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Lists the books (PDF and EPUB) stored under the app's private "AndroidEBook" directory and shows
 * the stored books that have a matching file. It also removes stored books whose file is gone.
 */
public class LocalBookFragment extends Fragment {
	private BookStore bookStore;
	private static SharedPreferences loginPrefs;
	TextView greetTitle,greetName;
	private String bookDir;
	private RecyclerView recyclerView;
	private ProgressDialog progressDialog;
	private DownloadAdapter adapter;
	private List<Book> books;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeRefresh;
	private List<File> bookFiles;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.download_fragment,container,false);
		// The header views belong to the host activity's layout, which must contain these ids.
		greetName = getActivity().findViewById(R.id.greet_name);
		greetName.setText("书库");

		greetTitle=getActivity().findViewById(R.id.greet_title);
		greetTitle.setText("你的");
		bookStore=new BookStore(getActivity());
		progressDialog= new ProgressDialog(getActivity());
		loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		loginPrefs.edit();
		bookFiles=new ArrayList<>();
		books=new ArrayList<>();
		// Root of the scan: the app's private files directory followed by "/AndroidEBook/".
		bookDir= getActivity().getFilesDir()+"/AndroidEBook/";

		//binding views
		swipeRefresh =  view.findViewById(R.id.swipeRefresh_category_fragment);
		progressBar = view.findViewById( R.id.progressbar_category_fragment);
		recyclerView = view.findViewById(R.id.recyclerView_category_fragment);

		progressBar.setVisibility(View.GONE);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setFocusable( false );

		//setting color for the swipe refresh layout
		swipeRefresh.setColorSchemeResources( R.color.toolbar);

		swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new ScanBooksTask().execute();
				// The refresh indicator is cleared at once, because the non-cancelable progress
				// dialog shows the scan's progress instead.
				swipeRefresh.setRefreshing( false );
			}
		} );

		new ScanBooksTask().execute();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	class ScanBooksTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			File f = new File( bookDir );
			// bookFiles must be complete before matching starts, since a record is deleted only
			// after it has been compared with every file.
			collectBookFiles( f );
			matchBooksToFiles( bookFiles );
			return  null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			progressDialog.setMessage( getResources().getString( com.gallelio.R.string.loading ) );
			progressDialog.setCancelable( false );
			// Runs on the main thread before the background work, so each scan starts with empty
			// lists and reads downloadedBooks fresh from a new store.
			ApiUrls.downloadedBooks.clear();
			bookFiles.clear();
			books.clear();
			ApiUrls.bookStore = new BookStore( getContext() );
			ApiUrls.downloadedBooks=ApiUrls.bookStore.getDownloadedBooks();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String s) {
			// books is the field that matchBooksToFiles filled in the background; that method's
			// return value is not used.
			adapter = new DownloadAdapter( getActivity(),books);
			recyclerView.setAdapter( adapter );
			progressDialog.dismiss();
			super.onPostExecute( s );
		}
	}

	// Keeps the stored books whose file exists; records without a file are removed from the store
	private List<Book> matchBooksToFiles(List<File> bookFiles) {
		 for (int i = 0; i < ApiUrls.downloadedBooks.size(); i++) {
			for (int j = 0; j < bookFiles.size(); j++) {
				File f = bookFiles.get( j );
				// Matching is a substring test on the full path: a record named "a.pdf" matches
				// ".../AndroidEBook/x/a.pdf" and also ".../ba.pdf".
				if (f.toString().contains( ApiUrls.downloadedBooks.get( i ).getFileName() )) {
					books.add( ApiUrls.downloadedBooks.get( i ) );
					break;
				} else if (j == bookFiles.size() - 1) {
					bookStore.deleteBook( ApiUrls.downloadedBooks.get( i ).getId() );
				}
			}
		}
		return books;
	}

	private List<File> collectBookFiles(File file) {
		try {
			// Breadth-first walk: each directory is expanded by queueing its children, and only
			// names ending exactly in ".pdf" or ".epub" are kept, so upper-case extensions are
			// skipped.
			Queue<File> filesList = new LinkedList<>();
			// listFiles returns null when the folder is missing or unreadable; the resulting
			// exception is caught below, which leaves bookFiles with whatever was found so far, or
			// empty if the root is missing.
			filesList.addAll( Arrays.asList( file.listFiles() ) );
			while (!filesList.isEmpty()) {
				file = filesList.remove();
				if (file.isDirectory()) {
					filesList.addAll( Arrays.asList( file.listFiles() ) );

				} else if (file.getName().endsWith( ".pdf" ) || file.getName().endsWith( ".epub" )) {
					bookFiles.add( file );
				}
			}
		} catch (Exception e) {
			Log.e( "error", e.toString() );
		}
		return bookFiles;
	}

}
