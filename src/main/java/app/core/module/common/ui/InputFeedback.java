package app.core.module.common.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Tells the person at a scan screen how an entry went, by a short tone: a high one for success, a
 * low one for an error.
 */
public class InputFeedback {

    private final ToneGenerator tones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);

    public InputFeedback(Activity activity) {
    }

    public void markSuccess() {
        tones.startTone(ToneGenerator.TONE_PROP_ACK, 150);
    }

    public void showError() {
        tones.startTone(ToneGenerator.TONE_PROP_NACK, 300);
    }

    /**
     * Stops a tone still playing.
     */
    public void clear() {
        tones.stopTone();
    }
}
