/*
 * Describes one playable video: its stream address, its card texts and the optional DRM, ad and
 * spherical settings. All fields are set once in the constructor. buildIntent packs them into an
 * intent for WatchActivity. The DRM extras are added only when a DRM scheme is present.
 */
package app.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calleto.Activity.WatchActivity;

/**
 * A video that can be played: its stream, its card texts and what the player needs to know.
 */
public class VideoItem extends VideoEntry {

    public final int videoId;
    public final String extension;
    public final String thumbnail;
    public final String description;
    /**
     * The stream address becomes the intent's data, not an extra, so the player reads it with
     * getData.
     */
    public final Uri uri;
    /** The DRM scheme ("widevine", "playready", "clearkey" or a UUID); null for a clear stream. */
    public final String drmInfo;
    /**
     * The license address and the multi-session flag are sent only together with drmInfo, so they
     * matter only when drmInfo is set.
     */
    public final String drmLicenseUrl;
    public final Boolean drmMultiSession;
    public final String adTagUri;
    public final String sphericalStereoMode;

    public VideoItem(int videoId, String title, String extension, String thumbnail, String description, Uri uri,
                     String drmInfo, String drmLicenseUrl, Boolean drmMultiSession, String adTagUri,
                     String sphericalStereoMode) {
        super(title);
        this.videoId = videoId;
        this.extension = extension;
        this.thumbnail = thumbnail;
        this.description = description;
        this.uri = uri;
        this.drmInfo = drmInfo;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmMultiSession = drmMultiSession;
        this.adTagUri = adTagUri;
        this.sphericalStereoMode = sphericalStereoMode;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    /** The intent that plays this video in WatchActivity. */
    public Intent buildIntent(Context context, boolean preferExtensionDecoders, String abrAlgorithm) {
        // Every intent gets the same fixed action and the stream as its data. The two playback
        // options come from the caller, while the id, title and description come from this item.
        Intent intent = new Intent(context, WatchActivity.class)
                .setAction("com.google.android.exoplayer.demo.action.VIEW")
                .setData(uri)
                .putExtra("extension", extension)
                .putExtra("ad_tag_uri", adTagUri)
                .putExtra("spherical_stereo_mode", sphericalStereoMode)
                .putExtra("prefer_extension_decoders", preferExtensionDecoders)
                .putExtra("abr_algorithm", abrAlgorithm)
                .putExtra("EXTRA_VIDEO_ID", videoId)
                .putExtra("EXTRA_VIDEO_TITLE", title)
                .putExtra("EXTRA_VIDEO_DESCRIPTION", description);
        // A clear stream gets no drm_* extras at all. Their absence, rather than a null value, is
        // what the receiver sees.
        if (drmInfo != null) {
            // Boolean.TRUE.equals turns a null drmMultiSession into false, so a null flag yields
            // drm_multi_session=false instead of an unboxing error.
            intent.putExtra("drm_scheme", drmInfo)
                    .putExtra("drm_license_url", drmLicenseUrl)
                    .putExtra("drm_multi_session", Boolean.TRUE.equals(drmMultiSession));
        }
        return intent;
    }
}
