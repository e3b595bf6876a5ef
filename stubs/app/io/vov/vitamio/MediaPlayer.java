// Stand-in for the third-party video player library, written for this project: a thin wrapper
// over the android.media.MediaPlayer that VideoView plays with; it decodes nothing itself.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {

    private final android.media.MediaPlayer mPlayer;

    public MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    /** Changes the speed only; the platform player would start a paused video, so it is paused again. */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean playing = mPlayer.isPlaying();
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!playing && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
