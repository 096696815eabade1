/*
 * Stand-in for the Vitamio player's LibsChecker (the real one unpacks ARM native decoders, which
 * this stand-in has none of).
 */
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

    private LibsChecker() {
    }

    /** There are no native libraries to unpack, so they are always ready. */
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
