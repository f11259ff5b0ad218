package app.common.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * A short tone after each input: a beep when it was taken, a lower double tone when it was not.
 */
public class InputFeedback {
    private static ToneGenerator sharedTones;

    private final ToneGenerator tones;

    public InputFeedback(Context context) {
        tones = obtainTones();
    }

    private static synchronized ToneGenerator obtainTones() {
        if (sharedTones == null) {
            sharedTones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        return sharedTones;
    }

    public void showSuccess() {
        tones.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
    }

    public void showError() {
        tones.startTone(ToneGenerator.TONE_PROP_NACK, 240);
    }
}
