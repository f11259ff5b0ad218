package app.core.module.common.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the person at a scan screen by sound whether an entry was taken: a short beep for
 * success, a longer low tone for an error.
 */
public class InputFeedback {
    private final Activity activity;
    private ToneGenerator playing;

    public InputFeedback(Activity activity) {
        this.activity = activity;
    }

    public void success() {
        play(ToneGenerator.TONE_PROP_BEEP, 100);
    }

    public void error() {
        play(ToneGenerator.TONE_SUP_ERROR, 300);
    }

    /**
     * Stops a tone still playing.
     */
    public void clear() {
        if (playing != null) {
            playing.stopTone();
        }
    }

    private void play(int tone, int durationMs) {
        if (activity.isFinishing()) {
            return;
        }
        final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        playing = generator;
        generator.startTone(tone, durationMs);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            generator.release();
            if (playing == generator) {
                playing = null;
            }
        }, durationMs + 50L);
    }
}
