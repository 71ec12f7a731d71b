/*
 * Picks which renderer's tracks to offer: the first video renderer with at least one track group,
 * otherwise the first such audio renderer. It then builds a DialogFragment around ExoPlayer's
 * TrackSelectionDialogBuilder for that renderer. hasSelectableTracks runs the same search so
 * callers can check first, and createDialog hands the selector and dismiss listener to the
 * fragment.
 */
package app.common.tracks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/**
 * The dialog in which the viewer picks the video quality (or, without video, the audio track).
 */
public class TrackSelectionHelper {

    /** Whether the current video has a video or audio renderer with tracks to pick from. */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        // INDEX_UNSET covers two cases: the selector has no mapping yet, or no video or audio
        // renderer has tracks.
        return rendererToShow(trackSelector) != C.INDEX_UNSET;
    }

    public static DialogFragment createDialog(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackDialog dialog = new TrackDialog();
        // Selector and listener are kept only in these fields, not in the fragment's arguments
        // Bundle.
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    private static int rendererToShow(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return C.INDEX_UNSET;
        }
        // Every renderer is checked for video before any is checked for audio. For example,
        // renderers [audio, video] give index 1, and renderers [video without groups, audio] give
        // 1 as well.
        for (int type : new int[]{C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO}) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                if (info.getRendererType(i) == type && info.getTrackGroups(i).length > 0) {
                    return i;
                }
            }
        }
        return C.INDEX_UNSET;
    }

    public static class TrackDialog extends DialogFragment {
        DefaultTrackSelector trackSelector;
        DialogInterface.OnDismissListener onDismissListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The renderer is looked up again when the dialog is built, so it reflects the tracks
            // mapped at that moment. The title is the fixed text "Quality".
            return new TrackSelectionDialogBuilder(requireContext(), "Quality", trackSelector, rendererToShow(trackSelector)).build();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // super.onDismiss runs first so the fragment's own dismissal completes. The listener
            // is optional and skipped when null.
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        }
    }
}
