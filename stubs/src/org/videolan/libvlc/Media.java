// Stand-in for libVLC (native, can't run on this JVM): a media item (a stream address). The
// stand-in reads no stream, so it has no metadata and reports no media events.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private EventListener eventListener;

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public static class Meta {
        public static final int NowPlaying = 0;
    }

    public static class Event extends VLCEvent {
        public static final int MetaChanged = 0;

        protected Event(int type) {
            super(type);
        }
    }

    /**
     * Both arguments are ignored.
     */
    public Media(LibVLC libVlc, Uri uri) {
    }

    public synchronized void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Returns the value of a Meta field, or null when the media has none.
     */
    public String getMeta(int id) {
        return null;
    }
}
