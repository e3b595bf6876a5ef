// Stand-in for the third-party video player library, written for this project. Playback is handed
// to android.media.MediaPlayer, so there is no native decoder to unpack or load.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
