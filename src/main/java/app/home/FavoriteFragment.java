/*
 * Shows the favorite books from the local BookStore in a vertical list, and offers a search field
 * in the options menu that opens SearchActivity with the submitted query. onCreateView opens a
 * BookStore, loads the favorites into the static ApiUrls.sharedBooks and gives that list to a
 * LatestFavAdapter in "fav" mode. Swipe-to-refresh and onResume repeat the load and each build a
 * new adapter. It also rewrites the host activity's header texts and hides its profile image.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calleto.Activity.SearchActivity;
import com.calleto.R;
import com.calleto.Util.ApiUrls;

import app.adapter.LatestFavAdapter;
import app.ebook.database.BookStore;

import de.hdodenhof.circleimageview.CircleImageView;

public class FavoriteFragment extends Fragment {
    TextView greetName, greetTitle, emptyText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LatestFavAdapter adapter;
    CircleImageView profileImage;
    /**
     * Public so that code holding the fragment can reach the search menu item; it stays null until
     * onCreateOptionsMenu has run.
     */
    public MenuItem searchItem;

    public FavoriteFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.ic_searchView);
        // The menu item's action view must be an androidx SearchView, or this cast fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query starts SearchActivity with the text under the "search"
                // extra; returning false leaves SearchView's default submit handling in place.
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("search", query));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning true marks typing as handled, so nothing happens until the query is
                // submitted.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Both expand and collapse return true, so the search view is always allowed to
                // open and to close.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_fragment, viewGroup, false);
        // A new BookStore goes into the static ApiUrls.bookStore each time the view is created,
        // and onResume later reads favorites through this same instance.
        ApiUrls.bookStore = new BookStore( getContext() );
        // Favorites are shared through ApiUrls.sharedBooks, which the adapter below is given.
        ApiUrls.sharedBooks = ApiUrls.bookStore.getFavoriteBooks();

        // These views are looked up in the host activity, not in this fragment's layout, so the
        // activity's layout must contain greet_name, greet_title and imageView or these calls
        // throw.
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText("Books");

        greetTitle=getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("Favourite");
        profileImage = getActivity().findViewById(R.id.imageView);
        profileImage.setVisibility(View.GONE);
        //binding views
        progressBar = view.findViewById(R.id.progressbar_category_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_category_fragment);
        swipeRefresh = view.findViewById(R.id.swipeRefresh_category_fragment);
        emptyText = view.findViewById(R.id.text_no_fav);

        progressBar.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        progressBar.setVisibility(View.GONE);
        // The adapter receives the shared list itself, along with the "fav" mode string.
        adapter=new LatestFavAdapter(getActivity(),ApiUrls.sharedBooks,"fav");
        recyclerView.setAdapter(adapter);

        // The empty message is set here, and again on refresh and resume.
        if(ApiUrls.sharedBooks.size()==0){
            emptyText.setVisibility(View.VISIBLE);
        }else {
            emptyText.setVisibility(View.GONE);
        }

        //setting color for the swipe refresh layout
        swipeRefresh.setColorSchemeResources(R.color.toolbar);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list the current adapter was given, then loads a new list from a new
                // BookStore and swaps in a new adapter built on it.
                ApiUrls.sharedBooks.clear();
                ApiUrls.bookStore = new BookStore( getContext() );
                ApiUrls.sharedBooks = ApiUrls.bookStore.getFavoriteBooks();
                adapter=new LatestFavAdapter(getActivity(),ApiUrls.sharedBooks,"fav");
                recyclerView.setAdapter(adapter);
                emptyText.setVisibility(ApiUrls.sharedBooks.isEmpty() ? View.VISIBLE : View.GONE);
                // The spinner is turned off at once, since the reload above runs synchronously on
                // the main thread.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Without this call the fragment's onCreateOptionsMenu is never invoked and the search
        // item does not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {

        // adapter is non-null only after onCreateView has run, and that run also set
        // ApiUrls.bookStore, so this check keeps resume from using the views or the store before
        // they exist. Because onResume follows onCreateView, the first display loads the favorites
        // twice.
        if (adapter!=null){
            ApiUrls.sharedBooks.clear();
            ApiUrls.sharedBooks=ApiUrls.bookStore.getFavoriteBooks();
            adapter=new LatestFavAdapter(getActivity(), ApiUrls.sharedBooks,"fav");
            recyclerView.setAdapter(adapter);
            emptyText.setVisibility(ApiUrls.sharedBooks.isEmpty() ? View.VISIBLE : View.GONE);
        }
        super.onResume();
    }
}
