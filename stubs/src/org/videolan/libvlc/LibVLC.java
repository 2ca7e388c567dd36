// Stand-in for libVLC (native, can't run on this JVM): the library instance players are made
// from. There is no native library to load.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    /**
     * Set to false to make new instances fail as if the native library could not load (the
     * constructor then throws UnsatisfiedLinkError).
     */
    public static volatile boolean libraryLoads = true;

    public LibVLC(Context context) {
        if (!libraryLoads) {
            throw new UnsatisfiedLinkError("libvlc stand-in: native library not loaded");
        }
    }

    /**
     * Nothing native is held, so there is nothing to free.
     */
    public void release() {
    }
}
