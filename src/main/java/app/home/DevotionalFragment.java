/*
 * Shows the first devotional from a cached JSON response in a bottom sheet. onCreateView inflates
 * the layout, then onViewCreated binds the views, reads the string stored under
 * RESPONSE_KEY_DAILY_ARTICLE, parses its "devotionals" array and fills the text views from the
 * first entry, rendering most fields as HTML. The preview image is then loaded from the entry's
 * photo_link with Glide. A JSONException at any step stops the filling at that point and is only
 * logged.
 */
package app.home;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calleto.R;
import com.calleto.Util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevotionalFragment extends BottomSheetDialogFragment {

    /**
     * These view fields are assigned in onViewCreated and stay null until then.
     */
    TextView titleView, excerptView, dateView, contentView, optionView, confessionView, furtherStudyView,
            oneYearPlanView, twoYearPlanView, openingScriptureView;
    Button oneYearPlanButton;
    ImageView previewImage;

    /**
     * itemCount goes into the arguments bundle under "item_count", so the framework keeps it when
     * it re-creates the fragment.
     */
    public static DevotionalFragment newInstance(int itemCount) {
        final DevotionalFragment bottomSheetFragment = new DevotionalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("item_count", itemCount);
        bottomSheetFragment.setArguments(bundle);

        return bottomSheetFragment;
    }

    String logTag = "..." + DevotionalFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_today_article, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        titleView = view.findViewById(R.id.long_title);
        TextView detailHomeView = view.findViewById(R.id.detail_home);
        excerptView = view.findViewById(R.id.excerpt);
        dateView = view.findViewById(R.id.date);
        contentView = view.findViewById(R.id.long_content);
        optionView = view.findViewById(R.id.option);
        confessionView = view.findViewById(R.id.confession);
        furtherStudyView = view.findViewById(R.id.further_study);
        oneYearPlanView = view.findViewById(R.id.one_year_bible_reading_plan);
        twoYearPlanView = view.findViewById(R.id.two_year_bible_reading_plan);
        openingScriptureView = view.findViewById(R.id.opening_scripture);
        oneYearPlanButton = view.findViewById(R.id.btn_one_year_bible_reading_plan);
        Button twoYearPlanButton = view.findViewById(R.id.btn_two_year_bible_reading_plan);
        previewImage = view.findViewById(R.id.imageview_dyna_preview);

        // The key must match the one used when the devotional response was saved.
        String jsonString = AppUtils.readStoredValue(getContext(), "RESPONSE_KEY_DAILY_ARTICLE");
        try {

            JSONObject rootJson = new JSONObject(jsonString);

            JSONArray array = rootJson.getJSONArray("devotionals");

            // An empty array fills nothing and throws nothing, so the sheet shows the layout's
            // default content.
            if (array.length() > 0) {

                // Only the first devotional is shown; any later entries are ignored.
                JSONObject dato = array.getJSONObject(0);
                String option = dato.getString("option");
                // The first letter is raised, for example "morning" becomes "Morning"; an empty
                // "option" stays empty.
                String optionU = option.isEmpty() ? option : option.substring(0, 1).toUpperCase() + option.substring(1);

                // Each getString throws JSONException on a missing key, which skips every later
                // field and the image load.
                titleView.setText(Html.fromHtml(dato.getString("title")));
                excerptView.setText(Html.fromHtml(dato.getString("excerpt")));
                dateView.setText(Html.fromHtml(dato.getString("upload_date")));
                contentView.setText(Html.fromHtml(dato.getString("content_body")));
                optionView.setText(optionU);
                confessionView.setText(Html.fromHtml(dato.getString("confession_or_prayer")));
                furtherStudyView.setText(Html.fromHtml(dato.getString("further_study")));
                oneYearPlanView.setText(Html.fromHtml(dato.getString("one_yearbb")));
                twoYearPlanView.setText(Html.fromHtml(dato.getString("two_yearbb")));
                openingScriptureView.setText(Html.fromHtml(dato.getString("opening_scripture")));

                oneYearPlanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                oneYearPlanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // The image URL is logged before loading, so a failed image can be traced to its
                // link.
                Log.d(logTag, "link; " + dato.getString("photo_link"));

                // Glide ties the request to the fragment's context, and centerCrop scales the
                // image to fill previewImage and trims the overflow.
                Glide
                        .with(getContext())
                        .load(dato.getString("photo_link"))
                        .centerCrop()
                        .into(previewImage);

            }


        } catch (JSONException e) {
            // The exception is passed as the throwable so Logcat shows its stack trace with the
            // message.
            Log.e(logTag, "json exeption: " + e.toString(), e);
            e.printStackTrace();
        }

    }

}
