/*
 * Stand-in for the launch-sound library, which can't be had here: a short tone through
 * android.media.ToneGenerator takes the place of its launch sound.
 */
package ly.appt;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class SoundEffects {
    private static final int LAUNCH_SOUND_MS = 300;

    private final ToneGenerator mToneGenerator;

    private SoundEffects(ToneGenerator toneGenerator) {
        mToneGenerator = toneGenerator;
    }

    public static SoundEffects create(Context context) {
        return new SoundEffects(new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME));
    }

    public void playLaunchSound() {
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, LAUNCH_SOUND_MS);
    }

    public void stopLaunchSound() {
        mToneGenerator.stopTone();
    }
}
