/*
 * Stores the caller's listener and tracks whether it holds music audio focus. requestAudioFocus
 * asks for full focus on the music stream and keeps the listener, so that abandonAudioFocus can
 * later give up focus for that same listener. abandonAudioFocus therefore has to follow a request
 * on the same instance.
 */
package com.calleto.Util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusManager {

    private static final String logTag = "i";
    private final Context context;
    private boolean hasAudioFocus = false;

    /**
     * Replaced on every requestAudioFocus call, so only the latest listener can be abandoned; it
     * stays null until the first request.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioFocusManager(Context context) {
        this.context = context;
    }

    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        this.focusListener = focusChangeListener;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager is treated like a refused request, so the method returns false
        // instead of throwing.
        int result = am != null
                ? am.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                : AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
            Log.d(logTag, ">>>>>>>>>>>>>  AUDIO FOCUS GRANTED <<<<<<<<<<<<<<<<<<<<<<<<");
        } else {
            hasAudioFocus = false;
            Log.e(logTag, ">>>>>>>>>>>>> FAILED TO GET AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
        }
        return hasAudioFocus;
    }

    public void abandonAudioFocus() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (am != null) {
            // When abandoning is refused, hasAudioFocus keeps its previous value.
            if (am.abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            } else {
                Log.e(logTag, ">>>>>>>>>>>>> FAILED TO ABANDON AUDIO FOCUS <<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }
    }
}
