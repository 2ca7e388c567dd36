/*
 * Turns libVLC MediaPlayer events into PlaybackState updates on a VlcController. Opening becomes
 * LOADING, and Playing, Paused and EncounteredError become their matching states. Every other
 * event type falls through the switch and is ignored.
 */
package com.torvotia.radyo.vendor.radio;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class RadioEventListener implements MediaPlayer.EventListener {

    private VlcController controller;

    @Override
    public void onEvent(VLCEvent event) {
        // The cast assumes this listener is attached only to a MediaPlayer, as
        // VlcController.initPlayer does.
        handleEvent((MediaPlayer.Event) event);
    }

    public RadioEventListener(VlcController controller) {
        this.controller = controller;
    }

    public void handleEvent(MediaPlayer.Event event) {
        // With a null controller, every event becomes a no-op.
        if (controller == null) return;

        switch (event.type) {
            case MediaPlayer.Event.Playing:
                RadioLog.logError("RadioEventListener", "PLAYING");
                controller.updateState(PlaybackState.PLAYING);
                break;
            case MediaPlayer.Event.Paused:
                RadioLog.logError("RadioEventListener", "PAUSED");
                controller.updateState(PlaybackState.PAUSED);
                break;
            case MediaPlayer.Event.EncounteredError:
                RadioLog.logError("RadioEventListener", "ERROR");
                controller.updateState(PlaybackState.ERROR);
                break;
            case MediaPlayer.Event.Opening:
                RadioLog.logError("RadioEventListener", "OPENING");
                controller.updateState(PlaybackState.LOADING);
        }
    }
}
