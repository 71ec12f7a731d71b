package app.home;

import android.content.Context;
import android.net.Uri;

import com.calleto.Util.ApiUrls;

/**
 * The books that the backend has on record as bought by the signed-in user.
 */
public class PurchasesFragment extends LatestBooksFragment {

    @Override
    protected String booksUrl() {
        String email = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getString("userEmail", null);
        return ApiUrls.BASE_URL + "api_book_purchase_check.php?email=" + Uri.encode(String.valueOf(email));
    }
}
