/*
 * Shows a featured daily video card and a vertical list of grouped video sections, and keeps the
 * state of an ExoPlayer view across the fragment lifecycle. When the view is created, a cached
 * grouped response is rendered first. Then two Volley POST requests refresh the featured card and
 * the sections, and each successful answer is rendered and then stored. Playback state lives in
 * fields: track-selector parameters, play-when-ready, window index and content position. These are
 * copied from a live player before release, written to and read from the saved-instance bundle,
 * and reset when no bundle exists. Player setup and release are tied to onStart/onStop above API
 * 23 and to onResume/onPause otherwise. The hosting activity must implement the listener interface
 * declared here.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.calleto.Activity.MainActivity;
import com.calleto.R;
import com.calleto.Service.PlayerDownloadService;
import com.calleto.Util.AdEventBus;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.App;
import com.calleto.Util.AppUtils;
import com.calleto.Util.AudioFocusManager;
import com.calleto.Util.GlideApp;

import app.adapter.VideoAdapter;
import app.adapter.VideoCardAdapter;
import app.ebook.database.PlayerDefaults;
import app.model.SectionHeader;
import app.model.VideoEntry;
import app.model.VideoGroup;
import app.model.VideoItem;
import app.common.tracks.TrackSelectionHelper;

import ui.widget.toast.ToastMaker;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the featured daily video and the grouped video sections. The cached grouped
 * response is shown first, then both lists are refreshed from the network.
 */

public class VideosFragment extends Fragment implements AdEventBus.AdEventListener, View.OnClickListener,
        PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * Assigned once in the static initializer, as a prefix followed by this class's simple name.
     */
    public static final String TAG;

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private FrameworkMediaDrm drm;
    private AdsLoader adsLoader;
    private AdEventBus eventHub;
    private AudioFocusManager resourceHelper;

    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DebugTextViewHelper debugHelper;
    private boolean trackDialogShowing;

    private Button selectTracksButton;
    private OnVideosFragmentInteractionListener listener;

    /**
     * One manager shared by every instance of this fragment; onCreate installs it as the
     * process-wide default cookie handler, so all HttpURLConnection traffic in the app uses its
     * cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private LinearLayout controlsRoot;
    private RecyclerView recyclerView;
    /**
     * Stays null until showGroupedVideos parses a response successfully, and is replaced with a
     * new adapter on each later success.
     */
    @Nullable
    private VideoCardAdapter adapter;
    LinearLayout featuredContainer;
    /**
     * Reused list handed to each new VideoCardAdapter; showGroupedVideos clears it and refills it
     * in a fixed order of four sections.
     */
    private ArrayList<VideoGroup> sections = new ArrayList<>();
    ImageView thumbnailView;
    RelativeLayout fullscreenControlsContainer;
    TextView detailText;
    private RelativeLayout loadingContainer;
    TextView videoTitleText;
    ImageButton playImageButton;
    FloatingActionButton infoButton;
    FloatingActionButton travelsButton;
    FloatingActionButton cityButton;
    FloatingActionButton storiesButton;
    FloatingActionButton godsSpokeButton;

    private PlayerView playerView;
    private RelativeLayout topControlsContainer;
    private RelativeLayout strippedPlayerCard;

    /**
     * Restored from the bundle or reset in onCreate, refreshed from the live player by
     * savePlayerState, and written back in onSaveInstanceState.
     */
    private boolean playWhenReady;
    private int currentWindowIndex;
    private long contentPosition;

    public VideosFragment() {
        new ArrayList<>();
    }

    static {
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the server that sent
        // it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        TAG = "..." + VideosFragment.class.getSimpleName();
    }

    /**
     * AdEventBus callback, received only between onStart and onStop, when the listener is
     * registered; it redraws every row of the section list.
     */
    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Empty marker type; onAttach rejects any host context that does not implement it.
     */
    public interface OnVideosFragmentInteractionListener { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a wrong host crashes at once instead of later.
        if (context instanceof VideosFragment.OnVideosFragmentInteractionListener) {
            listener = (VideosFragment.OnVideosFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVideosFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // A dialog opens only if all three hold: the click came from the track button, no track
        // dialog is already open, and the selector has selectable tracks.
        if (view == selectTracksButton
                && !trackDialogShowing
                && TrackSelectionHelper.hasSelectableTracks(trackSelector)) {
            // Set before the dialog is shown, so a second quick tap cannot open another copy;
            // onTrackDialogDismiss clears it.
            trackDialogShowing = true;
            DialogFragment trackSelectionDialog = TrackSelectionHelper.createDialog(trackSelector, (DialogInterface.OnDismissListener) dismissedDialog -> onTrackDialogDismiss(dismissedDialog));
            trackSelectionDialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }

        // getActivity() is used during onCreate, so the fragment must already be attached, and the
        // application object must be an App.
        eventHub = ((App) getActivity().getApplication()).getAdEventBus();
        resourceHelper = new AudioFocusManager(getContext());
        dataSourceFactory = createDataSourceFactory();

        // Replaces the JVM-wide default only when it differs, so repeated fragment creation does
        // not set it again.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // The keys must match those written in onSaveInstanceState; a missing key yields null,
        // false or 0.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            playWhenReady = savedInstanceState.getBoolean("auto_play");
            currentWindowIndex = savedInstanceState.getInt("window");
            contentPosition = savedInstanceState.getLong("position");
        } else {
            // A fresh start uses default track parameters, and resetPlaybackState marks both the
            // window and the position as unset.
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            resetPlaybackState();
        }
        // Start the download service; fall back to a foreground start when a background start is refused.
        try {
            DownloadService.start(getContext(), PlayerDownloadService.class);
        } catch (IllegalStateException e) {
            DownloadService.startForeground(getContext(), PlayerDownloadService.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        initViews(view);
        return view;
    }

    /**
     * Initializes UI components
     *
     * @param view the inflated fragment layout
     */
    private void initViews(View view) {
        // Each of the five menu buttons opens the same untitled dialog layout with its own image
        // and text; the close button is the only way to dismiss it.
        infoButton = (com.github.clans.fab.FloatingActionButton) view.findViewById(R.id.menu_item_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back presses and touches outside the dialog do not close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.ror_tv);
                text.setText("Rhapsody of Realities is the LoveWorld Nation\u2019s flagship product, and No. 1 outreach material. From 2 flagship TV programs \u2013 Rhapsody Dailies & Rhapsody Travels, today we have Rhapsody TV, a bouquet of 14 inspiring programs and still counting. It\u2019s imperative that we capture the impact of the devotional in the lives of several who are receiving it monthly, in over 1,315 languages of the world and still counting.");


                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        travelsButton = (com.github.clans.fab.FloatingActionButton) view.findViewById(R.id.menu_item_rortravels);
        travelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.ror_travels);
                text.setText("Rhapsody Travels is an On location documentary program that showcases the global impact of Rhapsody of Realities, featuring breathtaking locations, monuments and sights from around the world, in most entertaining and informative ways");


                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        cityButton = (com.github.clans.fab.FloatingActionButton) view.findViewById(R.id.menu_item_rorcity);
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.ror_city);
                text.setText("Enjoy spectacular sights from different cities and communities of the world, as you journey with Rhapsody of Realities into these communities.");


                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        storiesButton = (com.github.clans.fab.FloatingActionButton) view.findViewById(R.id.menu_item_rorstories);
        storiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.ror_stories);
                text.setText("Rhapsody Stories is a docudrama that features inspiring testimonies of Rhapsody users, how they applied God\u2019s Word in the devotional to certain situations in their lives, bringing about the desired change and transformation.");


                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        godsSpokeButton = (com.github.clans.fab.FloatingActionButton) view.findViewById(R.id.menu_item_godspoke);
        godsSpokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(VideosFragment.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);

                TextView text = dialog.findViewById(R.id.text_dialog);
                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(R.drawable.ror_godspoke);
                text.setText("The Day God Spoke My Language is a docudrama that features testimonies of users of Rhapsody translations, and the impact the translations are making in their cities and nations.");


                Button dialogButton = dialog.findViewById(R.id.btn_dialog_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        thumbnailView = view.findViewById(R.id.img_featured_video_thumbnail);
        playImageButton = view.findViewById(R.id.btn_featured_video_top);
        featuredContainer = view.findViewById(R.id.top_featured_conatiner);
        // Hidden until showDailyVideo parses at least one daily entry; an empty or failed response
        // leaves it hidden.
        featuredContainer.setVisibility(View.GONE);

        RelativeLayout strippedCard = view.findViewById(R.id.card_featured_video_static);

        controlsRoot = view.findViewById(R.id.controls_root); // WHOLE CONTAINER
        TextView debugTextView = view.findViewById(R.id.debug_text_view); // DEBUG

        selectTracksButton = view.findViewById(R.id.select_tracks_button);
        // The fragment itself is the listener; onClick checks which view was clicked.
        selectTracksButton.setOnClickListener(this);

        playerView = view.findViewById(R.id.player_view); // MAIN PLAYER CONTROLS
        // Controller show and hide events go to onVisibilityChange, and playback failures are
        // shown with text from PlaybackErrorMessageProvider.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();

        // The same view id is looked up again later into topControlsContainer, so both fields
        // refer to one view.
        fullscreenControlsContainer = view.findViewById(R.id.player_top_controls_back_ful_scrn);
        fullscreenControlsContainer.setVisibility(View.GONE);

        // SET TOOLBAR TEXT
        TextView greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(" TV");

        // SET TOOLBAR TEXT
        TextView greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("Rhapsody");

        recyclerView = view.findViewById(R.id.recycler_view_grouped_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // MINI TEXT VIEWS
        detailText = view.findViewById(R.id.detail);
        videoTitleText = view.findViewById(R.id.video_title);
        // FULLSCREEN TOP DESCRIPTION HEADER
        topControlsContainer = view.findViewById(R.id.player_top_controls_back_ful_scrn);
        topControlsContainer.setVisibility(View.GONE);
        TextView topVideoTitleText = view.findViewById(R.id.top_video_title);
        initPlayerLayout();
        RelativeLayout internalControls = view.findViewById(R.id.player_controls);
        // CARD CONTAINER
        strippedPlayerCard = view.findViewById(R.id.card_player_stripped);
        // View.setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            strippedPlayerCard.setElevation(AppUtils.dpToPx(10.0F, getContext()));
        }
        hideErrorView(view);
        TextView loadingDescription = view.findViewById(R.id.loading_description);
        loadingContainer = view.findViewById(R.id.loading_container);
        // Below API 21 the loading overlay loses its background. setBackground exists from API 16,
        // and older versions use the deprecated setBackgroundDrawable.
        if (AppUtils.getSdkVersion() < 21) {
            Log.w(TAG, "Removing gradient on this version of android... Later find way of showing gradient on it");
            if (Build.VERSION.SDK_INT >= 16) {
                loadingContainer.setBackground(null);
            } else {
                loadingContainer.setBackgroundDrawable(null);
            }
        }
    }

    void initPlayerLayout() {

    }

    @Override
    public void onDestroy() {
        // Ads are released before audio focus is abandoned. Any exception from abandoning focus is
        // caught and printed, so it cannot break teardown.
        super.onDestroy();
        releaseAds();

        try {
            resourceHelper.abandonAudioFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 an activity in multi-window mode can be paused yet still visible, so the
        // player lifecycle follows start/stop there and resume/pause below.
        if (Util.SDK_INT > 23) {
            initPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
        // Paired with removeListener in onStop, so bus events reach the list only while the
        // fragment is started.
        eventHub.addListener(this);
        // Redraws rows in case bus-driven state changed while the fragment was stopped.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs above API 23 when onStart left no player, so resume gets another chance to set
        // one up.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: on API 23 and below the player is released as soon as the fragment
        // pauses.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        eventHub.removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls current values from a live player first. Without a player, the fields keep the
        // values saved at the last release or restore.
        saveTrackParameters();
        savePlayerState();

        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", playWhenReady);
        outState.putInt("window", currentWindowIndex);
        outState.putLong("position", contentPosition);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Renders the last stored grouped response before any network call. With nothing stored, a
        // null value reaches showGroupedVideos, which only logs it. The network results then
        // replace this list.
        String response = AppUtils.readStoredValue(getContext(), "RESPONSE_KEY_GROUPED_VIDEOS");
        showGroupedVideos(response);
        // The two requests run independently, and either may answer first.
        fetchGroupedVideos2();
        fetchDailies();
    }

    private void fetchDailies( ) {
        String url = ApiUrls.VIDEO_DAILIES_URL;
        Context context = getContext();
        if(context != null) {
            // Method 1 is Volley's POST. A new request queue is created for each call, and the
            // empty parameter map sends a body with no form fields.
            Volley.newRequestQueue(context).add(new StringRequest(1, url, this::onDailiesResponse, this::onDailiesError) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            });
        }
    }

    /**
     * Reads the "rhapsody_dailies" array and uses only its first element; an empty array returns
     * early and leaves the featured card hidden. Missing keys raise JSONException, which is logged
     * and leaves the card as it was.
     */
    private void showDailyVideo(String response) {
        if(response != null) {
            Context context = getContext();
            VideoItem item;
            try {
                JSONObject object = new JSONObject(response);
                JSONArray rhapsodyDailiesArray  = object.getJSONArray("rhapsody_dailies");
                if(rhapsodyDailiesArray.length() < 1) {
                    return;
                }
                JSONObject dailyObject = rhapsodyDailiesArray.getJSONObject(0);
                // "videoid" is read as a string and parsed as an int, so it must hold decimal
                // digits.
                item = new VideoItem(Integer.parseInt(dailyObject.getString("videoid")),
                        dailyObject.getString("title"),
                        null,
                        dailyObject.getString("thumbnail"),
                        dailyObject.getString("description"),
                        Uri.parse(dailyObject.getString("url")),
                        null,
                        null,
                        null,
                        null,
                        null);
                GlideApp.withContext(context).load(item.getThumbnail()).into(thumbnailView);
                videoTitleText.setText(item.getTitle());
                detailText.setText(item.getDescription());
                featuredContainer.setVisibility(View.VISIBLE);
                // The preferences are read when the button is tapped, not when the card is built.
                // The extension-decoder flag is a stored string parsed as a boolean, and the ABR
                // algorithm falls back to "default".
                playImageButton.setOnClickListener(view -> {
                   startActivity(item.buildIntent(
                           getContext(),
                           Boolean.parseBoolean(AppUtils.getStoredOrDefault(
                                   context, "KEY_PREFER_EXTENSION_DECODER", PlayerDefaults.DEFAULT_PREFER_EXTENSION_DECODER)),
                           AppUtils.getStoredOrDefault(context, "KEY_ABR_ALGORITHM", "default")));
                });
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Last Response is NULL");
        }

    }

    /**
     * The toast is shown only while the fragment still has a context, because a late error can
     * arrive after detach.
     */
    private void onDailiesError(VolleyError error) {
        Log.e(TAG, error.toString());
        Context context = getContext();
        if(context != null) {
            ToastMaker.makeText(context,
                    getString(R.string.unexpected_network_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void onDailiesResponse(String response) {
        // A screen that was left meanwhile takes no answer.
        if (getContext() == null) return;
        showDailyVideo(response);
        // Stored after rendering, so the saved copy is always the latest response that was handed
        // to the parser.
        AppUtils.saveResponse(getContext(), "RESPONSE_KEY_DAILIES_VIDEOS", response);
    }

    private void fetchGroupedVideos2() {
        String url = ApiUrls.VIDEO_URL;
        Context context = getContext();
        if(context != null) {
            Volley.newRequestQueue(context).add(new StringRequest(1, url, this::onGroupedVideosResponse, this::onGroupedVideosError) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> requestParams = new HashMap<>();
                    // Sends per_page=5 as a POST form field.
                    requestParams.put("per_page", String.valueOf(5));
                    return requestParams;
                }
            });
        }
    }

    private void onGroupedVideosError(VolleyError error) {
        Log.e(TAG, error.toString());
        Context context = getContext();
        if(context != null) {
            ToastMaker.makeText(context,
                    getString(R.string.unexpected_network_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs the full body at debug level before the attachment check.
     */
    private void onGroupedVideosResponse(String response) {
        Log.d(TAG, "Response in fetchGroupedVideos():  " + response);
        // Drops answers that arrive after the fragment is detached; rendering and saving both need
        // a context.
        if (getContext() == null) return;
        showGroupedVideos(response);
        AppUtils.saveResponse(getContext(), "RESPONSE_KEY_GROUPED_VIDEOS", response);
    }
    /**
     * Expects a "TV_APP" object holding four arrays. All four are fetched before sections is
     * cleared, so if any key is missing the JSONException leaves the old sections and adapter as
     * they were.
     */
    private void showGroupedVideos(String response) {
        if(response != null) {
            getContext();
            try {
                JSONObject object = new JSONObject(response);
                JSONObject tvAppObject = object.getJSONObject("TV_APP");
                JSONArray rhapsodyTravelsArray = tvAppObject.getJSONArray("rhapsody_travels");
                JSONArray rhapsodyCitiesArray = tvAppObject.getJSONArray("rhapsody_cities");
                JSONArray rhapsodyLanguagesArray = tvAppObject.getJSONArray("rhapsody_languages");
                JSONArray rhapsodyStoriesArray = tvAppObject.getJSONArray("rhapsody_stories");
                // Clearing first means the cached render followed by the network render does not
                // double the sections.
                sections.clear();
                addSection("Rhapsody Travels", "Journey with us to the Nations, Cities and Islands",
                        AppUtils.parseVideoList(getContext(), rhapsodyTravelsArray));
                addSection("Rhapsody and My City", "Journey with Rhapsody of Realities into communities and cities of the world",
                        AppUtils.parseVideoList(getContext(), rhapsodyCitiesArray));
                addSection("The Day God Spoke My Language", "Testimonies of users of Rhapsody translations",
                        AppUtils.parseVideoList(getContext(), rhapsodyLanguagesArray));
                addSection("Rhapsody Stories", "Testimonies of Rhapsody users, and how they applied God\u2019s Word",
                        AppUtils.parseVideoList(getContext(), rhapsodyStoriesArray));

                // A new adapter is built and attached on every successful parse instead of
                // notifying the old one.
                adapter = new VideoCardAdapter((AppCompatActivity) getActivity(), sections);
                recyclerView.setAdapter(adapter);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "Last Response is NULL");
        }
    } void addSection(String title, String detailTitle, ArrayList<VideoEntry> videos) {
        sections.add(new VideoGroup(new SectionHeader(-1, title, null, -1, detailTitle),
                new VideoAdapter(2, eventHub,
                        (MainActivity) getActivity(), videos)));
    }




    // ======================================= [EXO: BEGIN]
    @Override
    public void preparePlayback() {
        // Called by the player view when the user asks to retry after an error; playback restarts
        // on the current player.
        player.retry();
    }

    @Override
    public void onVisibilityChange(int visibility) {

        // While the loading overlay is showing, the player controller is hidden again as soon as
        // it appears.
        if (visibility == View.VISIBLE && loadingContainer.getVisibility() == View.VISIBLE) {
            playerView.hideController();
        }

        // controlsRoot follows the controller's visibility 300 ms later, through the main-thread
        // handler. Each call posts its own runnable and none is cancelled, so a quick show then
        // hide applies both, and the last one wins.
        if (!suppressVisibilityUpdates) {
            // Captures the visibility value of this call, so a delayed run applies the state at
            // the time it was posted.
            class VisibilityRunnable implements Runnable {
                int visibility;

                VisibilityRunnable(int visibility) {
                    this.visibility = visibility;
                }

                @Override
                public void run() {
                    controlsRoot.setVisibility(visibility);
                }
            }
            handler.postDelayed(
                    new VisibilityRunnable(visibility), 300L);
        }
    }

    private void initPlayer() {

    }

    /**
     * Track parameters and playback position are copied out before release, so the next setup or
     * onSaveInstanceState can resume from them. Nulling player lets the null check in onResume set
     * a player up again. The ads loader is only detached here; it is released in onDestroy.
     */
    private void releasePlayer() {
        if (player != null) {
            saveTrackParameters();
            savePlayerState();
            debugHelper.stop();
            debugHelper = null;
            player.release();
            player = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }

        // DRM is released on every player release, even when no player existed.
        releaseDrm();
    }

    /**
     * Also clears the player's overlay frame, which holds views added for ads.
     */
    private void releaseAds() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * The application object builds the factory, so this needs an attached activity; onCreate
     * meets that.
     */
    private DataSource.Factory createDataSourceFactory() {
        return ((App) getActivity().getApplication()).buildDataSourceFactory();
    }

    /**
     * With no selector, the previously saved or restored parameters stay in place.
     */
    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void releaseDrm() {
        if (drm != null) {
            drm.release();
            drm = null;
        }
    }

    private void savePlayerState() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            currentWindowIndex = player.getCurrentWindowIndex();
            // Clamps the position to zero or more, so a reading of -1 is stored as 0.
            contentPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * The error view starts hidden; the layout must contain R.id.error or this throws.
     */
    private void hideErrorView(View view) {
        View errorView = view.findViewById(R.id.error);
        errorView.setVisibility(View.GONE);
    }

    private void onTrackDialogDismiss(DialogInterface dialogInterface) {
        trackDialogShowing = false;
    }

    /**
     * Play-when-ready is true, and C.INDEX_UNSET and C.TIME_UNSET mean that no window and no
     * position are stored.
     */
    private void resetPlaybackState() {
        playWhenReady = true;
        currentWindowIndex = C.INDEX_UNSET;
        contentPosition = C.TIME_UNSET;
    }

    /**
     * Turns player failures into user text. The generic message is kept for everything except
     * renderer failures caused by decoder initialization.
     */
    private class PlaybackErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen. The cause is then a failed
                    // decoder query, a secure decoder being required, or no decoder for the MIME
                    // type, in that order of checks.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        // A decoder was found but could not be created, and the message names it.
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The first element of the pair is 0; the message text is the second.
            return Pair.create(0, errorString);
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread, so the posted runnables touch views on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * When true, onVisibilityChange skips the delayed controlsRoot update; the controller hiding
     * still applies.
     */
    private boolean suppressVisibilityUpdates = false;

}
