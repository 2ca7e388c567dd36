// Stand-in for libVLC (native, can't run on this JVM): the base of the events the player and the
// media report. type says which event it is.
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
