/*
 * Binds category items to RecyclerView rows, each with a name in the app typeface and an image
 * loaded by Glide. A row slides in the first time it is bound at a position beyond any already
 * animated. Tapping a row checks the category id: three ids start other activities and a fourth
 * opens a volunteer form dialog. The form path runs showFormDialog, then validateAndSubmit when OK
 * is pressed, then postForm, whose Volley POST reply reaches handleSubmitResponse or
 * showNetworkError. The activity passed in is the context for every inflation, dialog, toast and
 * request.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calleto.Activity.NewTestimonyActivity;
import com.calleto.Activity.PrayerRequestActivity;
import com.calleto.Activity.ProfileActivity;
import com.calleto.R;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.BookHelper;

import app.model.CategoryItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Activity activity;
    /**
     * Held as given, not copied, so the adapter reads the caller's list directly; changes to it
     * must be followed by the usual RecyclerView notify calls.
     */
    private List<CategoryItem> categories;
    /**
     * Highest position animated so far; it starts at -1 so position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;


    public CategoryAdapter(Activity activity, List<CategoryItem> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.category_home_adapter, parent, false);
        return new CategoryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, final int position) {
        holder.nameText.setText(categories.get(position).getName());
        holder.nameText.setTypeface(BookHelper.appTypeface);

        // The placeholder drawable shows in the image view while Glide loads the category image.
        Glide.with(activity).load(categories.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_portable)
                .into(holder.imageView);

        // Only positions past the highest one already animated slide in, so scrolling back does
        // not replay them. Example: binding 0, 1, 2 animates each, from the right, left and right
        // by parity; binding 1 again later is skipped, as 1 is not greater than 2.
        if (position > lastAnimatedPosition) {
            if (position % 2 == 0) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            } else {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id of the item at this position decides the action; any id other than the
                // four checked below only produces the two log lines.
                String categoryId = categories.get(position).getId();
                Log.e("clickaction=", categories.get(position).getName());
                Log.e("clickactionid=", categories.get(position).getId());
                if (categoryId.equals("13")) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    activity.startActivity(intent);
                }
                if (categoryId.equals("14")) {
                    Intent intent = new Intent(activity, NewTestimonyActivity.class);
                    activity.startActivity(intent);
                }

                if (categoryId.equals("15")) {
                    Intent intent = new Intent(activity, PrayerRequestActivity.class);
                    activity.startActivity(intent);
                }

                if (categoryId.equals("16")) {


                    // Unlike the other ids, this opens a dialog over the current activity instead
                    // of starting a new one.
                    showFormDialog();

                }
            }
        });
    }

    /**
     * Requires phone, country code and city, checked in that order; the first empty one gets focus
     * and an error, and the dialog stays open. Name, email, country and both spinner choices may
     * be blank. Only when all three are filled is the dialog dismissed, and that happens before
     * the network check, so the no-connection toast appears with the form already closed.
     */
    private void validateAndSubmit(EditText nicknameReceiver, EditText emailReceiver, EditText countrycode, EditText phoneNo, EditText countryReceiver, EditText cityReceiver, Spinner spinnervolunteer, Spinner spinnerzone, AlertDialog dialog, View v) {
        String email = emailReceiver.getText().toString();
        String names = nicknameReceiver.getText().toString();
        String countryCode = countrycode.getText().toString();
        String phone = phoneNo.getText().toString();
        String country = countryReceiver.getText().toString();
        String city = cityReceiver.getText().toString();
        // String.valueOf turns a spinner with no selection into the text "null" rather than
        // throwing.
        String option = String.valueOf(spinnervolunteer.getSelectedItem());
        String zone = String.valueOf(spinnerzone.getSelectedItem());
        if (phone.isEmpty() || phone.equals("")) {
            phoneNo.requestFocus();
            phoneNo.setError("Please Enter phone number");
        } else if (countryCode.isEmpty() || countryCode.equals("")) {
            countrycode.requestFocus();
            countrycode.setError("Please insert country code");
        } else if (city.isEmpty() || city.equals("")) {
            cityReceiver.requestFocus();
            cityReceiver.setError("Please enter your city");
        } else {
            dialog.dismiss();
            if (BookHelper.isNetworkAvailable(activity))
                postForm(names, email, countryCode, phone, country, city, option, zone);
            else
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Inflates dialog_form anew on each call, so no input carries over from an earlier opening.
     */
    private void showFormDialog() {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_form, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        EditText nameReceiver = dialogView.findViewById(R.id.v_form_names);
        nameReceiver.setText("");
        EditText emailReceiver = dialogView.findViewById(R.id.v_form_email);
        emailReceiver.setText("");
        EditText countrycode = dialogView.findViewById(R.id.v_form_countrycode);
        EditText phoneNo = dialogView.findViewById(R.id.v_form_phoneno);
        EditText countryReceiver = dialogView.findViewById(R.id.v_form_country);
        countryReceiver.setText("");
        EditText cityReceiver = dialogView.findViewById(R.id.v_form_city);
        Spinner spinnervolunteer = dialogView.findViewById(R.id.spinnervolunteer);
        // Spinner selections are read directly when OK is pressed, so these listeners need to do
        // nothing.
        spinnervolunteer.setOnItemSelectedListener(new EmptyItemSelectedListener());
        Spinner spinnerzone = dialogView.findViewById(R.id.spinnerzone);
        spinnerzone.setOnItemSelectedListener(new EmptyItemSelectedListener());


        // OK is a view in the layout rather than a builder button, so pressing it does not dismiss
        // the dialog by itself; validateAndSubmit decides. Its id comes from com.gallelio
        // resources, so dialog_form must use that id.
        Button okButton = dialogView.findViewById(com.gallelio.R.id.buttonOk);
        // CANCEL is a builder button with a null listener, so it closes the dialog without any
        // validation.
        builder.setNegativeButton("CANCEL", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The lambda captures the field views themselves, so validateAndSubmit reads whatever they
        // hold at the moment of each press and can run again after a failed check.
        okButton.setOnClickListener(v -> {
            validateAndSubmit(nameReceiver, emailReceiver,
                    countrycode, phoneNo, countryReceiver, cityReceiver, spinnervolunteer, spinnerzone, alertDialog, v);
        });
    }

    /**
     * Shows a one-off dialog with the given title and message in the my_dialog layout; DISMISS
     * only closes it.
     */
    private void showMessageDialog(String message, String title) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.my_dialog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        TextView contentText = dialogView.findViewById(R.id.txt_premium_content);
        contentText.setText(message);
        TextView titleText = dialogView.findViewById(R.id.premium_title);
        titleText.setText(title);
        builder.setNegativeButton("DISMISS", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The Volley error detail is not shown; the user sees one generic toast.
     */
    private void showNetworkError(VolleyError volleyError) {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.unexpected_network_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends the form as query parameters. The email is appended straight after VOLUNTEER_URL with
     * no key, so that constant must end with the email key and '='. Each value is URL-encoded
     * first; URLEncoder turns a space into '+', so "New York" becomes New+York, and the later
     * space replacement only touches spaces already in the base URL.
     */
    public void postForm(String names, String email, String countrycode, String phone, String country, String city, String option, String zone) {
        String url = ApiUrls.VOLUNTEER_URL + encode(email) + "&names=" + encode(names) + "&country_code=" + encode(countrycode) + "&phoneno=" + encode(phone) + "&country=" + encode(country) + "&city=" + encode(city) + "&option=" + encode(option) + "&zone=" + encode(zone);

        URI uri = null;
        try {
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.e("link check->", String.valueOf(uri));
        if (activity != null) {
            // Volley delivers both the success and the error callback on the main thread, so they
            // may touch views and show dialogs.
            StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, String.valueOf(uri),
                    response -> handleSubmitResponse(response),
                    error -> showNetworkError(error)) {
                @Override
                protected Map<String, String> getParams() {

                    final Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // A new request queue is created for every submission.
            Volley.newRequestQueue(activity).add(stringRequest);
        }
    }

    // Encodes a form value so it cannot alter the query string.
    private static String encode(String value) {
        // Null passes through unchanged; string concatenation in postForm then writes it as
        // "null".
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Expects a JSON object with an int status and a string comment; e.g.
     * {"status":1,"comment":"Thanks"} opens a dialog titled SUCCESS reading Thanks. Malformed JSON
     * or a missing key lands in the catch and shows the json_error toast.
     */
    private void handleSubmitResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both keys are read before status is checked, so a missing "comment" throws even for
            // non-success replies. Only status 1 shows a dialog; other values give no feedback.
            int status = jsonObject.getInt("status");
            String comment = jsonObject.getString("comment");
            if (status == 1) {
                showMessageDialog(comment, "SUCCESS");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.json_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // Counts every category, including ids with no click action.
        return categories.size();
    }

    /**
     * Looks up the row's views once at creation so onBindViewHolder does not search the layout on
     * every bind.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private RelativeLayout container;
        RoundedImageView imageView;

        public CategoryViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.relativelayout_category_adapter);
            nameText = view.findViewById(R.id.textViewName_category_adapter);
            imageView = view.findViewById(R.id.imageView_category_adapter);

        }
    }
}
