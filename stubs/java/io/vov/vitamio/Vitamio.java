// Stand-in for the Vitamio library entry point: nothing to unpack, playback goes to android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;

/**
 * isInitialized always reports true here, whereas Vitamio checks that its native libraries are
 * unpacked.
 */
public class Vitamio {
    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
