// Stand-in for libVLC (native, can't run on this JVM): a player. It produces no sound; play()
// reports Opening then Playing, pause() Paused and stop() Stopped, each posted to the listener on
// the main looper. Its methods may be called from any thread.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private Media media;
    private boolean playing;
    private boolean released;
    /**
     * Raised by every play, pause and stop, so events of an earlier call that are still queued
     * (e.g. Playing after a stop) are dropped.
     */
    private int generation;

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public static class Event extends VLCEvent {
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EncounteredError = 5;

        protected Event(int type) {
            super(type);
        }
    }

    /**
     * The library instance is ignored.
     */
    public MediaPlayer(LibVLC libVlc) {
    }

    /**
     * Events delivered after the listener is set to null are dropped.
     */
    public synchronized void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public synchronized void setMedia(Media media) {
        this.media = media;
    }

    public synchronized Media getMedia() {
        return media;
    }

    /**
     * Without media it reports EncounteredError. After release it does nothing.
     */
    public synchronized void play() {
        if (released) return;
        generation++;
        if (media == null) {
            post(Event.EncounteredError);
            return;
        }
        post(Event.Opening);
        post(Event.Playing);
    }

    public synchronized void pause() {
        if (released) return;
        generation++;
        playing = false;
        post(Event.Paused);
    }

    public synchronized void stop() {
        if (released) return;
        generation++;
        playing = false;
        post(Event.Stopped);
    }

    /**
     * True from the delivery of Playing until pause, stop or release.
     */
    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * The player is of no use afterwards; events still queued are dropped.
     */
    public synchronized void release() {
        released = true;
        playing = false;
        eventListener = null;
    }

    /**
     * Called with the lock held; the event is delivered later on the main looper.
     */
    private void post(final int type) {
        final int postedGeneration = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(type, postedGeneration);
            }
        });
    }

    private void deliver(int type, int postedGeneration) {
        EventListener listener;
        synchronized (this) {
            if (released || postedGeneration != generation) return;
            if (type == Event.Playing) playing = true;
            listener = eventListener;
        }
        // Called outside the lock, so the listener may call back into this player.
        if (listener != null) listener.onEvent(new Event(type));
    }
}
