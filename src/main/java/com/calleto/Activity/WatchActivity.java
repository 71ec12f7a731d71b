/*
 * Plays a video in ExoPlayer from the URIs carried by the launching intent, and surrounds it with
 * a related-videos list, volunteer and pledge forms, a comment box, and fullscreen and
 * picture-in-picture modes. initializePlayer builds the player and releasePlayer tears it down.
 * From API 24 that happens in onStart and onStop; before that it happens in onResume and onPause,
 * and onResume also builds a player on any version when none exists. startAutoPlay,
 * startWindowIndex, startPosition and trackSelectorParameters carry the playback state across each
 * release and through onSaveInstanceState. Related videos, form submissions and the view count go
 * through Volley, and results come back as list updates, dialogs or toasts. Picture-in-picture
 * buttons arrive as "media_control" broadcasts, and audio focus is requested when playback becomes
 * ready and given up when the player idles or ends.
 */
package com.calleto.Activity;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.calleto.R;
import com.calleto.Service.PlayerDownloadService;
import com.calleto.Util.AdEventBus;
import com.calleto.Util.ApiUrls;
import com.calleto.Util.App;
import com.calleto.Util.AppUtils;
import com.calleto.Util.AudioFocusManager;
import com.calleto.Util.BookHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.EmptyItemSelectedListener;
import app.adapter.VideoAdapter;
import app.core.db.DatabaseHelper;
import app.common.model.CommentEntry;
import app.model.VideoEntry;
import app.common.tracks.TrackSelectionHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for video playback.
 * Loads related videos from the server and starts the download service.
 */
public class WatchActivity extends AppCompatActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener, AdEventBus.AdEventListener {

    /**
     * Tag for every Log call in this class; the suffix comes from the class's simple name.
     */
    private static final String logTag = "..." + WatchActivity.class.getSimpleName();

    /**
     * Static, so one cookie store is shared by every instance of this activity; onCreate installs
     * it as the process-wide default CookieHandler.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private PlayerView playerView;

    private TextView debugTextView;
    private Button selectTracksButton;
    private LinearLayout controlsRoot;

    /**
     * Built once in onCreate and reused by buildMediaSource and wrapWithAds for every source the
     * player reads.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Null whenever no player exists: before the first initializePlayer and after releasePlayer.
     * initializePlayer builds a new one only when this is null, and pause, play and
     * updateSelectTracksButton check it first.
     */
    private SimpleExoPlayer player;
    /**
     * Kept after preparing so the picture-in-picture play action can prepare the same source again
     * once playback has ended; releasePlayer sets it back to null.
     */
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    /**
     * Outlives the player: saveTrackParameters copies the selector's current parameters here
     * before each release, and initializePlayer applies them to the next selector, so track
     * choices survive a stop/start or rotation.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DebugTextViewHelper debugViewHelper;
    /**
     * Compared by reference in onTracksChanged, so the unsupported-audio or unsupported-video
     * warning is shown once per new set of track groups. initializePlayer resets it to null for
     * each new player.
     */
    private TrackGroupArray lastTrackGroups;
    private AdsLoader adsLoader;
    /**
     * Ad tag of the ads loader currently held; initializePlayer compares the intent's tag against
     * it to decide whether the old loader must be released first.
     */
    private Uri adTagUri;
    private AdEventBus adEventBus;
    /**
     * Saved playback state used by the next initializePlayer. When startWindowIndex is
     * C.INDEX_UNSET, no seek happens and playback is prepared from the default position.
     */
    private boolean startAutoPlay;
    private int startWindowIndex;
    private long startPosition;
    ProgressBar progressBar;
    TextView videoTitle;
    TextView detailText;
    TextView topVideoTitle;
    LinearLayout belowPlayerLayout;
    private RelativeLayout playerCard;
    private RelativeLayout fullscreenControls;
    ImageView pipButton;
    SwipeRefreshLayout swipeRefresh;
    private RelativeLayout loadingContainer;
    RelativeLayout noConnectionLayout;
    Button volunteerButton, pledgeButton;
    ImageButton likeButton, dislikeButton, downloadButton;
    private ImageView fullscreenButton, fullscreenExitButton;

    private FrameworkMediaDrm drm;
    RecyclerView moreVideosList;
    /**
     * Set while the track selection dialog is open so a second tap on the tracks button cannot
     * open another one; onTrackDialogDismiss clears it.
     */
    private boolean trackDialogShowing;
    /**
     * Created during construction on the main thread, so the delayed ControlsVisibilityTask runs
     * on the main looper and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Mirrors the last onPictureInPictureModeChanged call; it selects the PiP action updates in
     * the player listener and makes onStop finish the activity.
     */
    boolean inPictureInPicture = false;
    private AudioFocusManager audioFocusManager;
    /**
     * Null below API 26 (Android O); each method that uses it is behind the same version check.
     */
    private PictureInPictureParams.Builder pipParamsBuilder;
    /**
     * Page number sent with the related-videos request; loadRelatedVideos(true) resets it to 1.
     */
    int page = 1;
    /**
     * True while picture-in-picture is active; onVisibilityChange then keeps the fullscreen
     * controls hidden instead of scheduling a visibility change.
     */
    private boolean pipHidesControls = false;
    /**
     * Whether this activity currently believes it holds audio focus. It is set from the request
     * result, updated by onAudioFocusChange, and cleared when the player goes idle or ends.
     */
    private boolean hasAudioFocus = false;
    /**
     * Registered when picture-in-picture starts and unregistered and cleared when it ends, so PiP
     * button broadcasts are only handled while the small window is showing.
     */
    private BroadcastReceiver mediaControlReceiver;
    /**
     * The same list object is handed to VideoAdapter, so it is changed in place and the adapter is
     * notified rather than the field being replaced.
     */
    private final ArrayList<VideoEntry> relatedVideos = new ArrayList<>();
    VideoAdapter videoAdapter;
    /**
     * Static, but assigned again from the private "login" preferences in every onCreate.
     */
    private static SharedPreferences loginPreferences;
    DatabaseHelper dbHelper;
    /**
     * Read once from the login preferences in onCreate; they prefill the volunteer and pledge
     * forms and name the comment author. Any of them may be null when no user data is stored.
     */
    String userLocale, userEmail, userName, localImageUrl;
    private Button btnGiveUsMoney, btnWatchTestimony;
    CircleImageView imgCircleSmall;
    FrameLayout commentsContainer;
    ImageButton btnSmallSend;
    EditText edtSmallComment;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, because a theme
        // applied later does not affect views that are already inflated. The cast to
        // SphericalGLSurfaceView further down also relies on this extra being present.
        String spherialStereoType = getIntent().getStringExtra("spherical_stereo_mode");
        if (spherialStereoType != null)
            setTheme(R.style.PlayerTheme_Spherical);

        AppUtils.setFullscreen(this);

        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so a focused field such as the comment box stays above the
        // keyboard, instead of resizing the layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dbHelper = new DatabaseHelper(this);
        loginPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginPreferences.edit();
        userEmail = loginPreferences.getString("userEmail", null);
        userLocale = loginPreferences.getString("user_locale", null);
        userName = loginPreferences.getString("userName", null);


        AppUtils.setStatusBarColor(this, Color.BLACK);
        setContentView(R.layout.activity_watch);

        // Fetched before initViews because initViews passes the bus into the VideoAdapter
        // constructor.
        adEventBus = ((App) getApplication()).getAdEventBus();

        // Must run before loadRelatedVideos, which uses the swipe refresh layout and progress bar
        // assigned here, and before initPipParams users such as the PiP button.
        initViews();

        // The focus manager is created here but used only once the player reports STATE_READY with
        // playWhenReady set.
        audioFocusManager = new AudioFocusManager(getBaseContext());

        // Creates the PiP parameter builder up front so enterPictureInPicture and updatePipActions
        // can reuse one builder that keeps the aspect ratio and actions already set.
        initPipParams();

        // Starts the first related-videos request with clear set, so the list begins at page 1.
        loadRelatedVideos(true);

        dataSourceFactory = getDataSourceFactory();
        // The cookie manager is installed only when it is not already the default, so later
        // instances leave the shared handler in place.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        controlsRoot = findViewById(R.id.controls_root);
        debugTextView = findViewById(R.id.debug_text_view);

        selectTracksButton = findViewById(R.id.select_tracks_button);
        selectTracksButton.setOnClickListener(this);

        btnWatchTestimony = findViewById(R.id.btn_watch_testimony);
        pledgeButton = findViewById(R.id.pledgebtn);
        btnGiveUsMoney = findViewById(R.id.btn_give);

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessages());
        // Gives the player view focus at start; dispatchKeyEvent also hands every key event to it
        // first.
        playerView.requestFocus();

        // Maps the stereo extra onto an ExoPlayer stereo mode. An unknown value shows an error and
        // finishes, and returning here skips the rest of onCreate, so none of the later buttons
        // are wired.
        if (spherialStereoType != null) {
            int stereoMode;
            switch (spherialStereoType) {
                case "mono":
                    stereoMode = C.STEREO_MODE_MONO;
                    break;
                case "top_bottom":
                    stereoMode = C.STEREO_MODE_TOP_BOTTOM;
                    break;
                case "left_right":
                    stereoMode = C.STEREO_MODE_LEFT_RIGHT;
                    break;
                default:
                    showErrorMessageRes(R.string.error_unrecognized_stereo_mode);
                    finish();
                    return;
            }
            ((SphericalGLSurfaceView) playerView.getVideoSurfaceView()).setDefaultStereoMode(stereoMode);
        }

        // Keys match those written in onSaveInstanceState. With no saved state, the tracks start
        // from default parameters and playback from the default position with autoplay on.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            startAutoPlay = savedInstanceState.getBoolean("auto_play");
            startWindowIndex = savedInstanceState.getInt("window");
            startPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            resetPlaybackPosition();
        }
        // DownloadService.start throws IllegalStateException when the system refuses to start a
        // background service; the fallback starts it as a foreground service instead.
        try {
            DownloadService.start(this, PlayerDownloadService.class);
        } catch (IllegalStateException e) {
            DownloadService.startForeground(this, PlayerDownloadService.class);
        }

        commentsContainer = findViewById(R.id.comments_fragment_container);
        commentsContainer.setVisibility(View.VISIBLE);

        TabLayout tabLayout = findViewById(R.id.tabs);
        ListView lv = findViewById(R.id.lv);
        String videoId = String.valueOf(getIntent().getIntExtra("EXTRA_VIDEO_ID", -1));

        btnWatchTestimony.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(WatchActivity.this, NewTestimonyActivity.class);
                startActivity(i);
            }
        });

        btnGiveUsMoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(WatchActivity.this, SubscriptionActivity.class);
                startActivity(i);
            }
        });

        btnSmallSend = findViewById(R.id.btn_small_send);
        edtSmallComment = findViewById(R.id.edt_small_commment);
        imgCircleSmall = findViewById(R.id.img_circle_small);
        LinearLayout l = findViewById(R.id.bottom_comment_box);

        // Loads the avatar beside the comment box from the local database row for the logged-in
        // email. A stored file path is decoded into a bitmap, while an empty path shows the
        // add-user drawable. With no row, the layout's default image stays.
        Cursor cursor = dbHelper.getUserByEmail(loginPreferences.getString("userEmail", null));
        if (cursor != null && cursor.moveToFirst()) {
            localImageUrl = cursor.getString(cursor.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(localImageUrl))
                imgCircleSmall.setImageBitmap(BitmapFactory.decodeFile(localImageUrl));
            else
                imgCircleSmall.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        // The send button hands off to onSendComment, which reads the comment field at click time.
        btnSmallSend.setOnClickListener(v -> onSendComment(v));

        // The view count is reported once per onCreate; onNewIntent does not report it again.
        recordVideoView();
    }

    /**
     * Builds the volunteer form dialog. The layout is inflated against the content root without
     * being attached, so its layout parameters resolve. Name, email and country are prefilled from
     * the stored user data.
     */
    private void showVolunteerDialog() {
        // display form
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Passing false to inflate leaves attaching the view to the AlertDialog through setView.
        View dialogView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.dialog_form, viewGroup, false);

        // assign
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(WatchActivity.this);
        myBuilder.setView(dialogView);
        TextView txtMessage = dialogView.findViewById(R.id.txt_premium_content);

        EditText txtVolunteerNames = dialogView.findViewById(R.id.v_form_names);
        txtVolunteerNames.setText(userName);

        EditText txtVolunteerEmail = dialogView.findViewById(R.id.v_form_email);
        txtVolunteerEmail.setText(userEmail);

        EditText txtVolunteerCountryCode = dialogView.findViewById(R.id.v_form_countrycode);

        EditText txtVolunteerPhoneno = dialogView.findViewById(R.id.v_form_phoneno);

        EditText txtVolunteerCountry = dialogView.findViewById(R.id.v_form_country);
        txtVolunteerCountry.setText(userLocale);

        EditText txtVolunteerCity = dialogView.findViewById(R.id.v_form_city);

        Spinner spVolunteerOption = dialogView.findViewById(R.id.spinnervolunteer);
        spVolunteerOption.setOnItemSelectedListener(new EmptyItemSelectedListener());

        Spinner spZone = dialogView.findViewById(R.id.spinnerzone);
        spZone.setOnItemSelectedListener(new EmptyItemSelectedListener());

        Button btnVolunteerOk = dialogView.findViewById(R.id.buttonOk);

        myBuilder.setNegativeButton(getString(R.string.cancel), null);

        // show
        AlertDialog myInformationDialog = myBuilder.create();
        myInformationDialog.show();

        // The OK button belongs to the inflated view, not to the dialog, so clicking it does not
        // dismiss the dialog by itself. submitVolunteerForm dismisses it only when the required
        // fields are filled, which keeps the dialog open while errors are shown.
        btnVolunteerOk.setOnClickListener(view -> submitVolunteerForm(txtVolunteerNames, txtVolunteerEmail,
                txtVolunteerCountryCode, txtVolunteerPhoneno, txtVolunteerCountry, txtVolunteerCity,
                spVolunteerOption, spZone, myInformationDialog, view));
    }

    /**
     * Builds the pledge form the same way as showVolunteerDialog, adding an amount field and a
     * currency spinner.
     */
    private void showPledgeDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.dialog_form_pledge, viewGroup, false);

        // assign
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(WatchActivity.this);
        myBuilder.setView(dialogView);
        TextView txtMessage = dialogView.findViewById(R.id.txt_premium_content);

        EditText txtPledgeNames = dialogView.findViewById(R.id.pledge_names);
        txtPledgeNames.setText(userName);

        EditText txtPledgeEmail = dialogView.findViewById(R.id.pledge_email);
        txtPledgeEmail.setText(userEmail);

        EditText txtPledgeCountryCode = dialogView.findViewById(R.id.pledge_countrycode);

        EditText txtPledgePhoneno = dialogView.findViewById(R.id.pledge_phoneno);

        EditText txtPledgeCountry = dialogView.findViewById(R.id.pledge_country);
        txtPledgeCountry.setText(userLocale);

        EditText txtPledgeCity = dialogView.findViewById(R.id.pledge_city);

        EditText txtAmount = dialogView.findViewById(R.id.pledge_amount);

        Spinner spPledgeOption = dialogView.findViewById(R.id.spinnerpledge);
        Spinner spZone = dialogView.findViewById(R.id.spinnerzone);
        Spinner spCurrency = dialogView.findViewById(R.id.spinnercurrency);

        Button btnPledgeOk = dialogView.findViewById(R.id.buttonOk);
        spPledgeOption.setOnItemSelectedListener(new EmptyItemSelectedListener());
        spZone.setOnItemSelectedListener(new EmptyItemSelectedListener());

        myBuilder.setNegativeButton(getString(R.string.dismiss), null);

        AlertDialog myInformationDialog = myBuilder.create();
        myInformationDialog.show();

        // As with the volunteer form, validation in submitPledgeForm decides whether the dialog
        // closes.
        btnPledgeOk.setOnClickListener(view -> submitPledgeForm(txtPledgeCountryCode, txtPledgePhoneno, txtPledgeCity, txtAmount,
                spZone, spCurrency, myInformationDialog, txtPledgeNames, txtPledgeEmail,
                txtPledgeCountry, spPledgeOption, view));
    }

    /**
     * Checks the required fields in a fixed order: phone, then country code, then city, then
     * amount. Only the first empty field gets focus and an error, and the dialog stays open. For
     * example, with phone "555" and an empty country code, only the country code field is flagged.
     * Name, email and country are not checked.
     */
    private void submitPledgeForm(EditText txtPledgeCountryCode, EditText txtPledgePhoneno, EditText txtPledgeCity,
                                  EditText txtAmount, Spinner spZone, Spinner spCurrency, AlertDialog dialog,
                                  EditText txtPledgeNames, EditText txtPledgeEmail, EditText txtPledgeCountry,
                                  Spinner spPledgeOption, View view) {
        String countryCode = txtPledgeCountryCode.getText().toString();
        String phoneNo = txtPledgePhoneno.getText().toString();
        String city = txtPledgeCity.getText().toString();
        String amount = txtAmount.getText().toString();
        // String.valueOf turns a spinner with no selection into the text "null" rather than
        // failing.
        String zone = String.valueOf(spZone.getSelectedItem());
        String currency = String.valueOf(spCurrency.getSelectedItem());

        // An empty amount is caught here; any non-empty text is accepted as the amount.
        if (phoneNo.isEmpty()) {
            txtPledgePhoneno.requestFocus();
            txtPledgePhoneno.setError(getString(R.string.please_enter_phone));
        } else if (countryCode.isEmpty()) {
            txtPledgeCountryCode.requestFocus();
            txtPledgeCountryCode.setError(getString(R.string.please_enter_your_country_code));
        } else if (city.isEmpty()) {
            txtPledgeCity.requestFocus();
            txtPledgeCity.setError(getString(R.string.please_enter_city));
        } else if (amount.isEmpty()) {
            txtAmount.requestFocus();
            txtAmount.setError(getString(R.string.please_enter_pledge_amount));
        } else {
            // The dialog closes before the network check, so without a connection only the toast
            // is shown and the form has to be reopened.
            dialog.dismiss();
            if (BookHelper.isNetworkAvailable(this)) {
                submitPledge(txtPledgeNames.getText().toString(), txtPledgeEmail.getText().toString(),
                        txtPledgeCountryCode.getText().toString(), txtPledgePhoneno.getText().toString(),
                        txtPledgeCountry.getText().toString(), txtPledgeCity.getText().toString(),
                        String.valueOf(spPledgeOption.getSelectedItem()), txtAmount.getText().toString(),
                        zone, currency);
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as submitPledgeForm without the amount: phone, then country code, then city are
     * required in that order, and the values read at the top are passed straight to
     * submitVolunteer.
     */
    private void submitVolunteerForm(EditText txtVolunteerNames, EditText txtVolunteerEmail,
                                     EditText txtVolunteerCountryCode, EditText txtVolunteerPhoneno,
                                     EditText txtVolunteerCountry, EditText txtVolunteerCity,
                                     Spinner spVolunteerOption, Spinner spZone, AlertDialog dialog, View view) {
        String names = txtVolunteerNames.getText().toString();
        String email = txtVolunteerEmail.getText().toString();
        String countryCode = txtVolunteerCountryCode.getText().toString();
        String phoneNo = txtVolunteerPhoneno.getText().toString();
        String country = txtVolunteerCountry.getText().toString();
        String city = txtVolunteerCity.getText().toString();
        String volunteerOption = String.valueOf(spVolunteerOption.getSelectedItem());
        String zone = String.valueOf(spZone.getSelectedItem());

        // The first empty required field wins; later fields are not flagged in the same pass.
        if (phoneNo.isEmpty()) {
            txtVolunteerPhoneno.requestFocus();
            txtVolunteerPhoneno.setError(getString(R.string.please_enter_phone));
        } else if (countryCode.isEmpty()) {
            txtVolunteerCountryCode.requestFocus();
            txtVolunteerCountryCode.setError(getString(R.string.please_enter_your_country_code));
        } else if (city.isEmpty()) {
            txtVolunteerCity.requestFocus();
            txtVolunteerCity.setError(getString(R.string.please_enter_city));
        } else {
            dialog.dismiss();
            if (BookHelper.isNetworkAvailable(this)) {
                submitVolunteer(names, email, countryCode, phoneNo, country, city, volunteerOption, zone);
            } else {
                Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The activity is reused for another video. The old player and ads are released while the old
     * intent is still current. The position is reset so the new video starts from the beginning
     * with autoplay on. Then setIntent makes later getIntent calls read the new extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Leaving player null makes the following onResume build a fresh player from the new
        // intent on every API level.
        releasePlayer();
        releaseAds();
        resetPlaybackPosition();
        // Must come before showVideoInfo, which reads the title and description from getIntent().
        setIntent(intent);
        showVideoInfo();
    }

    /**
     * Finds and wires the views below and around the player, sets up the related-videos list, and
     * sets the initial fullscreen button state. It is called from onCreate after setContentView.
     */
    private void initViews() {

        detailText = findViewById(R.id.detail);
        detailText.setText(getIntent().getStringExtra("EXTRA_VIDEO_DESCRIPTION"));

        moreVideosList = findViewById(R.id.recycler_view_more_videos);
        swipeRefresh = findViewById(R.id.swipe);
        // Pull-to-refresh reloads the related videos from page 1 and replaces the current list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadRelatedVideos(true);
            }
        });

        noConnectionLayout = findViewById(R.id.layout_no_connection);
        noConnectionLayout.setVisibility(View.GONE);
        moreVideosList.setVisibility(View.VISIBLE);

        videoTitle = findViewById(R.id.video_title);

        likeButton = findViewById(R.id.btn_like);
        dislikeButton = findViewById(R.id.btn_dislike);
        downloadButton = findViewById(R.id.btn_download);
        volunteerButton = findViewById(R.id.volunteerbtn);
        pledgeButton = findViewById(R.id.pledgebtn);

        likeButton.setOnClickListener(view -> { });

        dislikeButton.setOnClickListener(view -> { });

        downloadButton.setOnClickListener(view -> { });

        volunteerButton.setOnClickListener(view -> onVolunteerClick(view));
        pledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPledgeDialog();
            }
        });

        fullscreenControls = findViewById(R.id.player_top_controls_back_ful_scrn);

        belowPlayerLayout = findViewById(R.id.layout_below_player);
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        // The adapter shares relatedVideos, so appending to that list and calling
        // notifyDataSetChanged is enough to update the screen.
        videoAdapter = new VideoAdapter(1, adEventBus, this, relatedVideos);

        moreVideosList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        moreVideosList.setAdapter(videoAdapter);

        topVideoTitle = findViewById(R.id.top_video_title);
        // Called only after topVideoTitle, videoTitle and detailText are assigned, because it
        // writes all three.
        showVideoInfo();
        pipButton = findViewById(R.id.btn_pip);

        ImageView closeButton = fullscreenControls.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(view -> onCloseClick(view));

        pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterPictureInPicture();
            }
        });

        RelativeLayout playerControls = findViewById(R.id.player_controls);
        playerCard = findViewById(R.id.card_player_stripped);

        // Elevation exists only from API 21, so older devices draw the card flat.
        if (Build.VERSION.SDK_INT >= 21) {
            playerCard.setElevation(AppUtils.dpToPx(10.0F, getBaseContext()));
        }

        hideErrorView();

        TextView loadingText = findViewById(R.id.loading_description);
        loadingContainer = findViewById(R.id.loading_container);

        // Below API 21 the loading overlay's background is removed: setBackground is used from API
        // 16, and the deprecated setBackgroundDrawable before that.
        if (AppUtils.getSdkVersion() < 21) {
            Log.w(logTag, "Removing gradient on this version of android... Later find way of showing gradient on it");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                loadingContainer.setBackground(null);
            } else {
                loadingContainer.setBackgroundDrawable(null);
            }
        }

        fullscreenButton = fullscreenControls.findViewById(R.id.btn_fulscreen);
        fullscreenButton.setOnClickListener(view -> onFullscreenClick(view));

        fullscreenExitButton = fullscreenControls.findViewById(R.id.btn_fulscreen_exit);
        fullscreenExitButton.setOnClickListener(view -> onFullscreenExitClick(view));

        if (isBelowPlayerHidden()) {
            fullscreenExitButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            fullscreenExitButton.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picture-in-picture needs API 26 and a known video format. getVideoFormat stays null until a
     * video track is in use, so an early tap falls through to the else branch.
     */
    void enterPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && player.getVideoFormat() != null) {
            playerView.hideController();
            // The ratio always puts the longer side over the shorter. For example, a 720x1280
            // portrait video and a 1280x720 landscape one both give 1280/720.
            Rational rational = new Rational(Math.max(player.getVideoFormat().width, player.getVideoFormat().height), Math.min(player.getVideoFormat().width, player.getVideoFormat().height));
            PictureInPictureParams params = pipParamsBuilder.setAspectRatio(rational).build();
            // Playback is running when PiP starts, so the single action offered is pause (control
            // type 2, request code 2).
            updatePipActions(R.drawable.ic_pause_24dp, "Pause", 2, 2);
            // The builder already holds the aspect ratio and the pause action set above, so
            // building it again carries both into the PiP window.
            enterPictureInPictureMode(pipParamsBuilder.build());
        } else {
            i.a.a.d.d(getBaseContext(), getString(R.string.still_loading_video), Toast.LENGTH_SHORT).show();
        }
    }

    void initPipParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipParamsBuilder = new PictureInPictureParams.Builder();
        }
    }

    /**
     * Sends the pledge as query parameters on a POST request. Each user value is passed through
     * Uri.encode before being appended to the base from ApiUrls.backend, and the locale is added
     * last. getParams returns an empty map, so the request body carries no form fields.
     */
    public void submitPledge(String txtPledgeNames, String txtPledgeEmail,
                             String txtPledgeCountryCode, String txtPledgePhoneno,
                             String txtPledgeCountry, String txtPledgeCity,
                             String spPledgeOption, String txtAmount,
                             String spZone, String spCurrency) {

        // Building an HTTP Request URL
        String api_request_url = ApiUrls.backend("https://api.videoapp.example/index.php?pledge&names=") + Uri.encode(txtPledgeNames) + "&email=" + Uri.encode(txtPledgeEmail)
                + "&country_code=" + Uri.encode(txtPledgeCountryCode) + "&phoneno=" + Uri.encode(txtPledgePhoneno) + "&country=" + Uri.encode(txtPledgeCountry)
                + "&city=" + Uri.encode(txtPledgeCity) + "&pledge_option=" + Uri.encode(spPledgeOption) + "&amount=" + Uri.encode(txtAmount)
                + "&zone=" + Uri.encode(spZone) + "&currency=" + Uri.encode(spCurrency) + "&lang=" + AppUtils.getDefaultLocale();

        // Any remaining spaces become %20 before parsing. If parsing still fails, the stack trace
        // is printed and the URI stays null.
        URI api_request_uri = null;
        try {
            api_request_uri = new URI(api_request_url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.e("pledgecheck->", String.valueOf(api_request_uri));
        Context context = getApplicationContext();
        final URI finalApi_request_uri = api_request_uri;

        if (context != null) {
            // A new request queue is created for each submission. Volley delivers both callbacks
            // on the main thread, so the handlers can show dialogs and toasts.
            Volley.newRequestQueue(context)
                    .add(new StringRequest(Request.Method.POST, String.valueOf(finalApi_request_uri),
                            this::handlePledgeResponse, this::onPledgeError) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Empty on purpose of the shown flow: every value already travels in
                            // the URL.
                            Map<String, String> params = new HashMap<String, String>();
                            return params;
                        }
                    });
        }
    }

    /**
     * Same request shape as submitPledge, sent to the volunteer endpoint with the volunteer option
     * in place of amount and currency.
     */
    public void submitVolunteer(String txtVolunteerNames, String txtVolunteerEmail,
                                String txtVolunteerCountryCode, String txtVolunteerPhoneno,
                                String txtVolunteerCountry, String txtVolunteerCity,
                                String spVolunteerOption, String spZone) {

        // Building an HTTP Request URL
        String api_request_url = ApiUrls.backend("https://api.videoapp.example/api_v1/volunteer?name=") + Uri.encode(txtVolunteerNames) + "&email=" + Uri.encode(txtVolunteerEmail) + "&country_code=" + Uri.encode(txtVolunteerCountryCode) + "&phoneno=" + Uri.encode(txtVolunteerPhoneno) + "&country=" + Uri.encode(txtVolunteerCountry) + "&city=" + Uri.encode(txtVolunteerCity) + "&option=" + Uri.encode(spVolunteerOption) + "&zone=" + Uri.encode(spZone) + "&lang=" + AppUtils.getDefaultLocale();
        Log.d(logTag, "volunteer url: " + api_request_url);
        URI api_request_uri = null;
        try {
            api_request_uri = new URI(api_request_url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.e(logTag, String.valueOf(api_request_uri));
        Context context = getApplicationContext();
        final URI finalApi_request_uri = api_request_uri;

        if (context != null) {
            Volley.newRequestQueue(context)
                    .add(new StringRequest(Request.Method.POST, String.valueOf(finalApi_request_uri),
                            this::handleVolunteerResponse, this::onVolunteerError) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            return params;
                        }
                    });
        }
    }

    /**
     * Reads the title and description from whatever intent is current, so after onNewIntent it
     * shows the new video. A missing extra gives null, which a TextView displays as empty text.
     */
    void showVideoInfo() {
        topVideoTitle.setText(getIntent().getStringExtra("EXTRA_VIDEO_TITLE"));
        videoTitle.setText(getIntent().getStringExtra("EXTRA_VIDEO_TITLE"));
        detailText.setText(getIntent().getStringExtra("EXTRA_VIDEO_DESCRIPTION"));
        Log.d(logTag, "Adding to Intent: 2: " + getIntent().getStringExtra("EXTRA_VIDEO_TITLE"));
    }

    /**
     * Replaces the PiP window's actions with one button. Tapping it broadcasts "media_control"
     * with control_type set to whichControl, which the receiver registered in
     * onPictureInPictureModeChanged handles (1 play, 2 pause).
     */
    void updatePipActions(int drawable, String title, int whichControl, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ArrayList<RemoteAction> actions = new ArrayList<>();
            // Callers pass a different request code for play (1) and pause (2). With flags 0 and
            // the same action, getBroadcast would otherwise return the existing PendingIntent with
            // its old extras, because extras do not count toward intent equality.
            PendingIntent intent = PendingIntent.getBroadcast(this, requestCode, new Intent("media_control").putExtra("control_type", whichControl), 0);
            Icon icon = Icon.createWithResource(this, drawable);
            actions.add(new RemoteAction(icon, title, title, intent));
            pipParamsBuilder.setActions(actions);
            setPictureInPictureParams(pipParamsBuilder.build());
        }
    }

    /**
     * The player view gets every key event first (media keys, controller navigation); only events
     * it does not consume go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * AdEventBus callback, received only between onStart and onStop, when this activity is
     * registered as a listener; it redraws the related-videos list.
     */
    @Override
    public void onDataChanged() {
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the track selection dialog only from the tracks button, only when none is already
     * open, and only when the selector has tracks to choose.
     */
    @Override
    public void onClick(View view) {
        if (view == selectTracksButton
                && !trackDialogShowing
                && TrackSelectionHelper.hasSelectableTracks(trackSelector)) {
            trackDialogShowing = true;
            // The dismiss callback clears trackDialogShowing so the button works again.
            TrackSelectionHelper.createDialog(trackSelector, dialog -> onTrackDialogDismiss(dialog)).show(getSupportFragmentManager(), /* tag= */ null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.uiMode) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Ads are released only here and in onNewIntent and initializePlayer, not in releasePlayer, so
     * an ads loader survives stop/start cycles and is reused for the same tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from giving up audio focus is printed so the rest of the teardown still
        // finishes.
        releaseAds();
        try {
            audioFocusManager.abandonAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A first (non-repeated) back press finishes the activity; the event is still passed on to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Up navigation finishes with the shared-element exit transition. Every item is reported as
     * handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_settings && item.getItemId() == android.R.id.home) {
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }

        return true;
    }

    /**
     * Up to API 23 the player lives from onResume to onPause. From API 24, where a paused activity
     * can still be visible in multi-window, it lives from onStart to onStop instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        // On API 24 and above the player keeps running through onPause; onStop releases it.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    /**
     * Entering PiP hides everything but the video, registers the broadcast receiver for the PiP
     * buttons and forces playback on. Leaving PiP restores the controller and the content below,
     * and unregisters the receiver.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        inPictureInPicture = isInPictureInPictureMode;
        if (isInPictureInPictureMode) {
            Log.d(logTag, "PIP:::: isInPictureInPictureMode");
            playerView.hideController();
            belowPlayerLayout.setVisibility(View.GONE);

            pipHidesControls = true;

            fullscreenControls.setVisibility(View.GONE);

            // The receiver swaps the PiP button after each tap: pause turns it into play, and play
            // turns it back into pause.
            mediaControlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"media_control".equals(intent.getAction())) //Check if this control is the one intended for this activity. If no, just return
                        return;

                    switch (intent.getIntExtra("control_type", 0)) { //get the index number of the button clicked
                        case 2: //the pause button was clicked
                            pause();

                            updatePipActions(R.drawable.ic_play_arrow_24dp, "Play", 1, 1);
                            break;
                        case 1: //the play button was clicked
                            updatePipActions(R.drawable.ic_pause_24dp, "Pause", 2, 2);
                            // After the video has ended, play prepares mediaSource again with the
                            // position reset to the start instead of only setting playWhenReady.
                            if (player.getPlaybackState() == Player.STATE_ENDED) {
                                Log.d(logTag, "Track123456: A: " + player.getPlaybackState());
                                player.prepare(mediaSource, true, false);
                                Log.d(logTag, "Track123456: 5: " + player.getPlaybackState());
                            } else
                                play();

                            break;
                    }
                }
            };
            // Registered only while in PiP; the leaving branch below undoes this registration.
            registerReceiver(mediaControlReceiver, new IntentFilter("media_control"));

            player.setPlayWhenReady(true);
        } else {

            Log.d(logTag, "PIP:::: isInPictureInPictureMode MOT");
            playerView.showController();
            belowPlayerLayout.setVisibility(View.VISIBLE);
            pipHidesControls = false;
            // This relies on the entering branch having registered mediaControlReceiver, since PiP
            // exit follows PiP entry.
            unregisterReceiver(mediaControlReceiver);
            mediaControlReceiver = null;

            // if video is paused by user,restore player controls
            if (playerView != null)
                if (!playerView.getPlayer().getPlayWhenReady())
                    playerView.showController();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Result of the storage permission that Util.maybeRequestReadExternalStoragePermission asks
     * for in initializePlayer. A grant runs initializePlayer again, and a denial shows an error
     * and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The arrays are empty when the permission request was interrupted, so nothing is decided.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked because the request asks for a single permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showErrorMessageRes(R.string.storage_permission_denied);
            finish();
        }
    }

    /**
     * Builds the player here up to API 23, and on any API level whenever none exists, for example
     * after onNewIntent released it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check means that on API 24 and above, where onStart already built the player,
        // this does nothing.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();

            if (playerView != null)
                playerView.onResume();

            String videoId = String.valueOf(getIntent().getIntExtra("EXTRA_VIDEO_ID", -1));
        }
    }

    /**
     * The live player's state is copied into the fields first, so the saved bundle holds the
     * current position and track choices and not values from the last release.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Both saves do nothing when no player or selector exists, leaving the values from the
        // last release in place.
        saveTrackParameters();
        savePlayerState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", startAutoPlay);
        outState.putInt("window", startWindowIndex);
        outState.putLong("position", startPosition);
    }

    /**
     * On API 24 and above the player is built here. Ad events are received from now until onStop,
     * and the list is redrawn to pick up any changes made while stopped.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Up to API 23, onResume builds the player instead.
        if (Util.SDK_INT > 23) {
            initializePlayer();

            if (playerView != null)
                playerView.onResume();
        }

        // Paired with removeListener in onStop, so onDataChanged only runs while the activity is
        // started.
        adEventBus.addListener(this);

        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Releases the player on API 24 and above, where onStart built it, and stops receiving ad
     * events.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null)
                playerView.onPause();

            releasePlayer();
        }

        // Stopped while still flagged as in picture-in-picture, the activity finishes instead of
        // staying in the background without a player.
        if (inPictureInPicture) {
            Log.d(logTag, "Onstop. Finishing coz in PiP");
            finish();
        }
        adEventBus.removeListener(this);
    }

    /**
     * Called by PlayerView when its controller shows or hides. While in PiP or while the loading
     * overlay is up, a newly shown controller is hidden again at once.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        // The loading overlay and the controller never show together: showLoading hides the
        // controller, and this check stops it from coming back while the overlay is visible.
        if (visibility == View.VISIBLE && (inPictureInPicture || loadingContainer.getVisibility() == View.VISIBLE))
            playerView.hideController();

        // In PiP the fullscreen controls stay hidden whatever the controller does.
        if (pipHidesControls)
            fullscreenControls.setVisibility(View.GONE);
        else {
            // After 300 ms the fullscreen controls and controlsRoot take the controller's
            // visibility. Posted tasks are not cancelled, so quick toggles are applied in order
            // and the last one wins.
            handler.postDelayed(new ControlsVisibilityTask(visibility), 300);
        }
    }

    private DataSource.Factory getDataSourceFactory() {
        return ((App) getApplication()).buildDataSourceFactory();
    }

    private void releaseDrm() {
        if (drm != null) {
            drm.release();
            drm = null;
        }
    }

    /**
     * Builds a DRM session manager whose license requests go to licenseUrl over the app's HTTP
     * data source. The extra properties come as a flat array of alternating names and values.
     */
    private DefaultDrmSessionManager createDrmSessionManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory = ((App) getApplication()).buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        // The loop stops at length - 1, so a trailing name without a value is ignored. For
        // example, ["A","1","B"] sets only A=1.
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // The previous FrameworkMediaDrm is released before a new one is created, so this activity
        // holds at most one. FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the
        // device does not support the scheme.
        releaseDrm();
        drm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, drm, drmCallback, null, multiSession);
    }

    /**
     * Saves the track parameters and playback state before releasing, because initializePlayer
     * reads them to rebuild the player. The ads loader is only detached, not released.
     */
    private void releasePlayer() {
        if (player != null) {
            // This has to happen while player and trackSelector still exist; both are set to null
            // a few lines further down.
            saveTrackParameters();
            savePlayerState();
            debugViewHelper.stop();
            debugViewHelper = null;
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        // Detaching keeps the loader for reuse when the next player is built with the same ad tag.
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
        releaseDrm();
    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException. That
     * happens when a live stream's position has fallen out of the available window.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, so a BehindLiveWindowException wrapped inside other
        // exceptions is still found.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * The tracks button is enabled only while a player exists and its selector has selectable
     * tracks; it is refreshed on each state change and track change.
     */
    private void updateSelectTracksButton() {
        selectTracksButton.setEnabled(
                player != null && TrackSelectionHelper.hasSelectableTracks(trackSelector));
    }

    /**
     * Treats only GONE as hidden; INVISIBLE counts as shown.
     */
    private boolean isBelowPlayerHidden() {
        return belowPlayerLayout.getVisibility() == View.GONE;
    }

    private void hideErrorView() {
        findViewById(R.id.error).setVisibility(View.GONE);
    }

    /**
     * Hides the controller as well, and onVisibilityChange keeps it hidden while the overlay is
     * visible.
     */
    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        playerView.hideController();
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Any volunteer request failure shows the same generic network message; the VolleyError itself
     * is not shown.
     */
    private void onVolunteerError(VolleyError error) {

        Context context = getApplicationContext();

        if (context != null)
            Toast.makeText(context, getString(R.string.unexpected_network_error), Toast.LENGTH_LONG).show();

    }

    private void onPledgeError(VolleyError error) {

        Context context = getApplicationContext();

        if (context != null)
            Toast.makeText(context, getString(R.string.unexpected_network_error), Toast.LENGTH_LONG).show();

    }

    /**
     * Expects JSON with an int "success" and a string "response". The server's message is shown
     * only when success is 1. Other values are ignored without a message, and malformed JSON or
     * missing keys only print a stack trace.
     */
    private void handleVolunteerResponse(String response) {
        JSONObject jObj;
        try {
            Log.d(logTag, "save_volunteer() response: " + response);
            jObj = new JSONObject(response);
            // A missing "success" key throws JSONException, which is caught below, so no dialog
            // appears.
            int status = jObj.getInt("success");

            String message = jObj.getString("response");
            if (status == 1) {
                showDialogMessage(message, "Succès");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "status" instead of "success". On status 1 it shows a fixed thank-you text from
     * resources rather than the server's "response" message, although that key must still exist or
     * the parse fails.
     */
    private void handlePledgeResponse(String response) {
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);

            int status = jObj.getInt("status");

            String message = jObj.getString("response");
            if (status == 1) {
                // Both the body and the header come from string resources, so this dialog follows
                // the app's language.
                showDialogMessage(getString(R.string.thank_you_for_your_engagement_god_bless_you), getString(R.string.success));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a CommentEntry from the stored profile fields and the typed text. The video id comes
     * from the intent, as -1 when the extra is absent.
     */
    private void onSendComment(View view) {
        String videoId = String.valueOf(getIntent().getIntExtra("EXTRA_VIDEO_ID", -1));
        String authorName = userName;
        String authorCountry = userLocale;
        String commentText = edtSmallComment.getText().toString();
        // The photo URL is formed by inserting the user's email into a fixed profile-image path; a
        // null email becomes the text "null".
        String commentPhoto = "https://backend2.publisher.example/profile_images/profile_" + userEmail + ".jpg";

        CommentEntry comment = new CommentEntry();
        comment.setAuthorName(authorName);
        comment.setAuthorCountry(authorCountry);
        comment.setCommentText(commentText);
        comment.setAuthorPhoto(commentPhoto);
        // An empty comment only triggers a toast.
        if (commentText == null || commentText.length() <= 0) {
            Toast.makeText(this, getString(R.string.comment_cannot_be_empty), Toast.LENGTH_SHORT).show();
        }
    }

    private void onTrackDialogDismiss(DialogInterface dialogInterface) {
        trackDialogShowing = false;
    }

    private void onFullscreenClick(View view) {
        enterFullscreen();
    }

    private void onFullscreenExitClick(View view) {
        exitFullscreen();
    }

    /**
     * Switches to landscape, hides the content below the player and lets the player card fill the
     * parent. It also hides the status bar and swaps the enter button for the exit button.
     * exitFullscreen reverses each step.
     */
    private void enterFullscreen() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        belowPlayerLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerCard.getLayoutParams();
        // MATCH_PARENT is only meaningful because belowPlayerLayout was just set to GONE, leaving
        // the card the whole height.
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerCard.setLayoutParams(layoutParams);
        // FLAG_FULLSCREEN hides the status bar for this window; exitFullscreen clears it again.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fullscreenButton.setVisibility(View.GONE);
        fullscreenExitButton.setVisibility(View.VISIBLE);

    }

    /**
     * Reports a view to the backend with a GET request carrying only the locale. The reply is
     * parsed only for logging, and errors and bad JSON are logged or ignored without telling the
     * user.
     */
    private void recordVideoView() {
        String recordVideoViewUrl = ApiUrls.backend("https://api.videoapp.example/?views&lang=") + AppUtils.getDefaultLocale();
        // The two-listener StringRequest constructor uses GET.
        Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(recordVideoViewUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("JDN SUCCESS", response);
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(response);

                            // json success tag
                            int status = jObj.getInt("status");
                            String message = jObj.getString("response");
                            if (status == 1) {
                                Log.e("Video Views", "added");
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("JDN ERROR", error.toString());
            }
        }));
    }

    /**
     * Reverses enterFullscreen: portrait orientation, the player card takes its content's height,
     * the content below is visible again, and the enter button comes back.
     */
    private void exitFullscreen() {

        // Clearing the flag set in enterFullscreen brings the status bar back before the
        // orientation changes.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        belowPlayerLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerCard.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        playerCard.setLayoutParams(layoutParams);

        fullscreenButton.setVisibility(View.VISIBLE);
        fullscreenExitButton.setVisibility(View.GONE);

    }

    /**
     * Releases the ads loader and clears adTagUri, so the next initializePlayer treats any tag as
     * new. It also removes any ad views left in the player's overlay.
     */
    private void releaseAds() {

        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;

            // Clearing the tag together with the loader keeps the two in step: a loader exists
            // only for the tag stored here.
            adTagUri = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * Wraps the content source so ads from adTagUri play around it. The IMA loader class is found
     * by reflection, so playback still works without that extension on the classpath.
     */
    private MediaSource wrapWithAds(MediaSource mediaSource, Uri adTagUri) {

        try {
            // A missing class gives ClassNotFoundException, which returns null below;
            // initializePlayer then shows ima_not_loaded and plays the content without ads.
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            if (adsLoader == null) {
                // An existing loader is reused; initializePlayer has already released it if the
                // tag changed, so a reused loader always matches adTagUri.
                adsLoader = loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class).newInstance(this, adTagUri);
            }
            adsLoader.setPlayer(player);
            // Ad media is built by content type, as buildMediaSource does.
            MediaSourceFactory adMediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            return new AdsMediaSource(mediaSource, new DataSpec(adTagUri), adTagUri, adMediaSourceFactory, adsLoader, playerView);
        } catch (ClassNotFoundException e) {
            // Any other reflection failure, such as a missing constructor, is rethrown unchecked
            // below.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    /**
     * Prefers a downloaded copy: when the app's download index holds a request for this URI, the
     * source reads that download. Otherwise the type is inferred from the override extension, or
     * from the URI path when the extension is null. For example, "mpd" gives DASH and ".m3u8"
     * gives HLS.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // Looks up the download through the application's AdEventBus.
        DownloadRequest downloadRequest = ((App) getApplication()).getAdEventBus().getDownloadRequest(uri);
        if (downloadRequest != null) {
            return DownloadHelper.createMediaSource(downloadRequest, dataSourceFactory);
        }
        // With overrideExtension "mpd" and a URL without a suffix, Util.inferContentType still
        // returns C.TYPE_DASH.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            // Anything not recognised as DASH, SmoothStreaming or HLS is played as a progressive
            // file.
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Hides the loading indicators and the no-connection view, then fills the list. With clear
     * set, the old items are removed only now that the response has arrived, so they stay visible
     * while a refresh is loading.
     */
    private void handleRelatedVideosResponse(boolean clear, String relatedVideosFetchVideoReponse) {

        Log.d(logTag, "Response: " + relatedVideosFetchVideoReponse);

        progressBar.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.GONE);
        moreVideosList.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);

        // Without clear, the parsed items are appended after the existing ones.
        if (clear)
            relatedVideos.clear();
        parseRelatedVideos(relatedVideosFetchVideoReponse);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * On failure the no-connection layout takes the list's place, and both loading indicators
     * stop.
     */
    private void onRelatedVideosError(VolleyError error) {

        noConnectionLayout.setVisibility(View.VISIBLE);
        moreVideosList.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * POSTs for the current video's details, including related videos, with per_page 5 and the
     * current page as form fields. With no video id extra, the id sent is -1.
     */
    private void loadRelatedVideos(boolean clear) {
        if (clear) {
            page = 1;
        }
        swipeRefresh.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
        int currentVideoId = getIntent().getIntExtra("EXTRA_VIDEO_ID", -1);
        String request_url = ApiUrls.VIDEO_DETAIL_URL + currentVideoId;
        // The clear flag is captured by the lambda, so the response handler knows whether to
        // replace or append.
        Volley.newRequestQueue(getBaseContext()).add(new StringRequest(Request.Method.POST, request_url, response -> handleRelatedVideosResponse(clear, response), this::onRelatedVideosError) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // getParams runs when Volley builds the request body, so page is read at send
                // time, not when the request is queued.
                params.put("per_page", String.valueOf(5));
                params.put("page", String.valueOf(page));
                return params;
            }
        });
    }

    /**
     * Expects an object whose "TV_APP" array holds, in its first element, a "related_videos"
     * array. Only that first element is used, and the parsed entries are appended to
     * relatedVideos. An empty array or a null response is only logged.
     */
    private void parseRelatedVideos(String response) {

        if (response != null) {

            Context appContext = getBaseContext();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);

                // A missing "TV_APP" key throws JSONException and goes to the catch below, leaving
                // the list unchanged.
                JSONArray tvAppArray = jsonObject.getJSONArray("TV_APP");

                if (tvAppArray.length() >= 1) {

                    // Any later elements of "TV_APP" are ignored.
                    JSONObject nestedObject = tvAppArray.getJSONObject(0);
                    JSONArray relatedVideosArray = nestedObject.getJSONArray("related_videos");
                    ArrayList<VideoEntry> videoEntries = AppUtils.parseVideoList(getBaseContext(), relatedVideosArray);

                    relatedVideos.addAll(videoEntries);

                } else
                    Log.w(logTag, "Theren are no related videos For response: " + response);

            } catch (JSONException e) {
                Log.e(logTag, "Error in useMoreVideosJsonResponse" + e.toString() + " For response: " + response);
                e.printStackTrace();
                i.a.a.d.b(appContext, appContext.getString(R.string.json_error), Toast.LENGTH_LONG).show();
            }
        } else
            Log.w(logTag, "Last Response is NULL");

    }

    /**
     * Captures autoplay, current window and content position from the live player; it does nothing
     * when no player exists.
     */
    private void savePlayerState() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindowIndex = player.getCurrentWindowIndex();
            // Clamped at 0, so a negative reading never becomes the restored start position.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null)
            trackSelectorParameters = trackSelector.getParameters();
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showErrorMessageRes(int errorResId) {
        String errorString = getString(errorResId);
        showToast(errorString);
    }

    /**
     * Shows a message in the my_dialog layout with a header and a dismiss button; the pledge and
     * volunteer response handlers use it.
     */
    private void showDialogMessage(String message, String header) {
        // display form
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(WatchActivity.this).inflate(R.layout.my_dialog, viewGroup, false);

        // assign
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(WatchActivity.this);
        myBuilder.setView(dialogView);
        TextView txtMessage = dialogView.findViewById(R.id.txt_premium_content);
        txtMessage.setText(message);
        TextView headerText = dialogView.findViewById(R.id.premium_title);
        headerText.setText(header);
        myBuilder.setNegativeButton(getString(R.string.dismiss), null);

        // show
        AlertDialog myInformationDialog = myBuilder.create();
        myInformationDialog.show();
    }

    /**
     * pause and play only change playWhenReady, and both do nothing when the player has been
     * released, so late focus changes or PiP broadcasts are harmless.
     */
    private void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void play() {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onVolunteerClick(View view) {
        showVolunteerDialog();
    }

    /**
     * Builds the player from the intent when none exists, then seeks to any saved position and
     * prepares the source. When a player already exists, only the seek and prepare run. Several
     * checks end the method early without building a player, and some of them also finish the
     * activity.
     */
    private void initializePlayer() {

        // Every early return below happens inside this block before player is assigned, so the
        // seek and prepare at the end only run with a player.
        if (player == null) {

            Intent intent = getIntent();
            String action = intent.getAction();

            Uri[] uris;
            String[] extensions;
            // A single URI comes from the intent data, with an optional "extension" extra that may
            // be null.
            if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                uris = new Uri[]{intent.getData()};
                Log.d(logTag, "URL in ini...: " + intent.getData());
                extensions = new String[]{intent.getStringExtra("extension")};
            } else if ("com.google.android.exoplayer.demo.action.VIEW_LIST".equals(action)) {
                String[] uriStrings = intent.getStringArrayExtra("uri_list");
                uris = new Uri[uriStrings.length];
                for (int i = 0; i < uriStrings.length; i++) {
                    uris[i] = Uri.parse(uriStrings[i]);
                }
                extensions = intent.getStringArrayExtra("extension_list");
                // The extensions array is indexed with the same index as uris further down.
                if (extensions == null) {
                    extensions = new String[uriStrings.length];
                }
            } else {
                showToast(getString(R.string.unexpected_intent_action, action));
                finish();
                return;
            }
            MediaItem[] mediaItems = new MediaItem[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaItems[i] = MediaItem.fromUri(uris[i]);
            }
            // Stops without finishing when any URI needs cleartext HTTP that the app's network
            // policy forbids.
            if (!Util.checkCleartextTrafficPermitted(mediaItems)) {
                showErrorMessageRes(R.string.error_cleartext_not_permitted);
                return;
            }
            // Returns when a storage permission request was started; onRequestPermissionsResult
            // calls this method again after a grant.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, uris)) {
                // The player will be reinitialized if the permission is granted.
                return;
            }
            DefaultDrmSessionManager drmSessionManager = null;

            // DRM setup runs only when a scheme extra is present. The error text depends on how
            // far setup gets, and any failure shows it and finishes the activity.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                String[] drmKeyRequestProperties = intent.getStringArrayExtra("drm_key_request_properties");
                boolean drmMultiSession = intent.getBooleanExtra("drm_multi_session", false);

                int errorStringId;
                // Below API 18 DRM is reported as unsupported without trying.
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported;
                } else {
                    errorStringId = R.string.error_drm_unsupported_scheme;
                    try {
                        // "drm_scheme" wins when both extras are present.
                        String drmSchemeUuidExtra = intent.hasExtra("drm_scheme") ? "drm_scheme" : "drm_scheme_uuid";
                        UUID drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeUuidExtra));
                        if (drmSchemeUuid != null) {
                            drmSessionManager =
                                    createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, drmKeyRequestProperties, drmMultiSession);
                            // This value is only shown if drmSessionManager is still null, which
                            // cannot happen once the line above succeeded.
                            errorStringId = R.string.error_drm_unknown;
                        }
                    } catch (UnsupportedDrmException e) {
                        // The exception's reason chooses between the unsupported-scheme and
                        // unknown-error messages.
                        errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    }
                }
                // A null UUID from Util.getDrmUuid also leaves the manager null and shows the
                // unsupported-scheme message.
                if (drmSessionManager == null) {
                    showErrorMessageRes(errorStringId);
                    finish();
                    return;
                }
            }

            ExoTrackSelection.Factory trackSelectionFactory;
            // No extra or "default" selects adaptive track selection, and "random" selects random
            // selection; any other value is rejected.
            String abrAlgorithm = intent.getStringExtra("abr_algorithm");
            if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
                trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            } else if ("random".equals(abrAlgorithm)) {
                trackSelectionFactory = new RandomTrackSelection.Factory();
            } else {
                showErrorMessageRes(R.string.error_unrecognized_abr_algorithm);
                finish();
                return;
            }

            boolean preferExtensionDecoders =
                    intent.getBooleanExtra("prefer_extension_decoders", false);

            RenderersFactory renderersFactory =
                    ((App) getApplication()).buildRenderersFactory(preferExtensionDecoders);

            // The saved or default parameters are applied before the player is built, so the first
            // track selection already uses them.
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            lastTrackGroups = null;
            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).build();
            player.addListener(new PlayerEventListener());
            // Restores the saved autoplay flag; after resetPlaybackPosition it is true, so a new
            // video starts playing by itself.
            player.setPlayWhenReady(startAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();

            MediaSource[] mediaSources = new MediaSource[uris.length];

            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }
            // One URI is played directly, while several are concatenated into one playlist, with
            // window i matching URI i.
            mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
            String adTagUriString = intent.getStringExtra("ad_tag_uri");
            if (adTagUriString != null) {
                Uri adTagUri = Uri.parse(adTagUriString);
                // A different ad tag releases the old loader first, so wrapWithAds builds a new
                // one for the new tag.
                if (!adTagUri.equals(this.adTagUri)) {
                    releaseAds();
                    this.adTagUri = adTagUri;
                }
                // With no IMA extension, wrapWithAds returns null and the plain content source is
                // kept.
                MediaSource adsMediaSource = wrapWithAds(mediaSource, Uri.parse(adTagUriString));
                if (adsMediaSource != null) {
                    mediaSource = adsMediaSource;
                } else {
                    showErrorMessageRes(R.string.ima_not_loaded);
                }
            } else {
                releaseAds();
            }
        }


        // A saved window means a restore, for example after rotation: window 0 at 42000 ms gives
        // seekTo(0, 42000), then prepare(source, false, false), which keeps that position. With
        // INDEX_UNSET there is no seek, and prepare resets to the default position.
        boolean haveStartPosition = startWindowIndex != C.INDEX_UNSET;
        if (haveStartPosition)
            player.seekTo(startWindowIndex, startPosition);

        // Also reached on each onResume or onStart when the player already exists, which prepares
        // the current source again.
        player.prepare(mediaSource, !haveStartPosition, false);
        updateSelectTracksButton();
    }

    /**
     * PlayerView calls this when the user asks to play again after an error; retry prepares the
     * current source again.
     */
    @Override
    public void preparePlayback() {
        player.retry();
    }

    /**
     * Turns renderer decoder-initialization failures into specific messages for PlayerView's error
     * display; every other error gets the generic message.
     */
    private class PlaybackErrorMessages implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public android.util.Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorMessage = getString(R.string.error_generic);

            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {

                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;

                    // A null codecInfo means no decoder could be chosen. The query failure, the
                    // secure-decoder requirement and a plain missing decoder are told apart, and
                    // the last two name the MIME type.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorMessage = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorMessage = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorMessage = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorMessage = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }

            // The integer in the pair is always 0; PlayerView shows the string.
            return Pair.create(0, errorMessage);

        }

    }

    /**
     * Carries the controller visibility as it was when posted, so the delayed update applies that
     * value even if the controller has changed since.
     */
    private class ControlsVisibilityTask implements Runnable {

        final int visibility;

        ControlsVisibilityTask(int visibility) {
            this.visibility = visibility;
        }

        @Override
        public void run() {
            fullscreenControls.setVisibility(visibility);
            controlsRoot.setVisibility(visibility);
        }

    }

    /**
     * Reacts to player events: buffering shows the loading overlay, and ready hides it and takes
     * audio focus when playing. Idle and ended give focus up, and errors either restart a live
     * stream or show the controls. Handlers with nothing to do are left empty.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // After every state the tracks button is refreshed below.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    Log.d(logTag, "Player state: STATE_BUFFERING. Url: " + getIntent().getData());

                    showLoading();

                    break;
                case Player.STATE_READY:

                    if (player != null) {
                        Log.d(logTag, "Player state: STATE_READY.");
                        // Audio focus is requested only when playback will actually run and focus
                        // is not already held, so repeated READY events do not request it again.
                        if (player.getPlayWhenReady()) {
                            if (!hasAudioFocus) {
                                Log.d(logTag, "Calling method for requestAudioFocus() AUDIOFOCUS");
                                requestAudioFocus2();
                            } else
                                Log.d(logTag, "We alreadu have AUDIOFOCUS");

                            // In PiP, the window's button is set to pause while playing.
                            if (inPictureInPicture) {
                                if (player.getPlayWhenReady())
                                    updatePipActions(R.drawable.ic_pause_24dp, "Pause", 2, 2);
                                else
                                    updatePipActions(R.drawable.ic_play_arrow_24dp, "Play", 1, 1);
                            }

                        }
                        hideLoading();
                    } else
                        Log.wtf(logTag, "player == null");

                    break;
                case Player.STATE_IDLE:
                    Log.d(logTag, "Player state: STATE_IDLE");
                    // Focus is given up whenever the player goes idle or ends, so another app can
                    // take it back, and is asked for again when playback resumes.
                    audioFocusManager.abandonAudioFocus();
                    hasAudioFocus = false;

                    break;

                // Playback has ended, so the controls are shown and, in PiP, the button is
                // switched to play. The receiver then prepares the source again from the start.
                case Player.STATE_ENDED:
                    Log.d(logTag, "Player state: STATE_ENDED.");

                    showControls();
                    audioFocusManager.abandonAudioFocus();
                    hasAudioFocus = false;

                    if (inPictureInPicture)
                        updatePipActions(R.drawable.ic_play_arrow_24dp, "Play", 1, 1);

                    break;
            }

            updateSelectTracksButton();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Do nothing.
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {
            // Do nothing.
        }

        /**
         * Every error ends with an error message and the loading overlay hidden.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.wtf(logTag, "onPlayerError(...) fired with eeor: " + e.toString() + " PlayerState: " + player.getPlaybackState());
            // For a live stream that fell behind its window, resetting the position and calling
            // initializePlayer re-prepares the existing player with no seek and position reset,
            // which jumps back to the default live position.
            if (isBehindLiveWindow(e)) {
                Log.wtf(logTag, "isBehindLiveWindow....");
                resetPlaybackPosition();
                initializePlayer();
            } else {
                Log.wtf(logTag, "NOT isBehindLiveWindow....");
                updateSelectTracksButton();
                showControls();
            }

            Log.e(logTag, "Playback error: " + e.toString());
            i.a.a.d.b(getBaseContext(), getString(R.string.playback_error), Toast.LENGTH_SHORT).show();
            hideLoading();
        }

        /**
         * Runs on every track change, but the unsupported-track warnings are checked only when the
         * track group array is a new object.
         */
        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateSelectTracksButton();
            // Reference comparison on purpose; the annotation above silences the lint warning
            // about it.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
                        showErrorMessageRes(R.string.error_unsupported_video);

                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS)
                        showErrorMessageRes(R.string.error_unsupported_audio);
                }
                lastTrackGroups = trackGroups;
            }
        }

    }

    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    /**
     * The result of the request sets hasAudioFocus right away, and onAudioFocusChange updates it
     * afterwards.
     */
    private void requestAudioFocus2() {
        hasAudioFocus = audioFocusManager.requestAudioFocus(focusChange -> onAudioFocusChange(focusChange));
    }

    /**
     * Start fresh: autoplay on, and C.INDEX_UNSET and C.TIME_UNSET so initializePlayer skips the
     * seek and prepares from the default position.
     */
    private void resetPlaybackPosition() {
        startAutoPlay = true;
        startWindowIndex = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Every kind of focus gain only sets the flag and does not resume playback. Every kind of
     * loss, including a loss where the volume could only be lowered, pauses playback.
     * AUDIOFOCUS_NONE only clears the flag.
     */
    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasAudioFocus = true;

                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                hasAudioFocus = true;

                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                hasAudioFocus = true;

                break;
            // Only the permanent loss wraps pause in a try block; the transient losses call it
            // directly.
            case AudioManager.AUDIOFOCUS_LOSS:
                hasAudioFocus = false;
                try {
                    pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasAudioFocus = false;
                pause();

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                hasAudioFocus = false;
                pause();

                break;
            case AudioManager.AUDIOFOCUS_NONE:
                hasAudioFocus = false;

                break;
        }
    }
}
