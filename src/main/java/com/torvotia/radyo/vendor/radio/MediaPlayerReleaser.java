/*
 * Tears down a libVLC MediaPlayer away from the caller's thread. run detaches the player's event
 * listener and its media's listener, then stops and releases the player, logging each step.
 */
package com.torvotia.radyo.vendor.radio;

import org.videolan.libvlc.MediaPlayer;

class MediaPlayerReleaser implements Runnable {

    private final MediaPlayer mediaPlayer;

    public MediaPlayerReleaser(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        final MediaPlayer player = mediaPlayer;
        RadioLog.logError("releaser", player + " <- Started async discard for MediaPlayer...");

        // The listeners are cleared before stopping so that no events reach the controller from a
        // player being discarded.
        player.setEventListener(null);
        RadioLog.logError("releaser", player + " <- Unsetting media eventListener...");

        if (player.getMedia() != null) {
            player.getMedia().setEventListener(null);
        }

        RadioLog.logError("releaser", player + " <- Stopping MediaPlayer... ");
        player.stop();

        RadioLog.logError("releaser", player + " <- Stopped audio. Releasing...");
        player.release();

        RadioLog.logError("releaser", player + " <- Released. MediaPlayer cleanup thread exiting.");
    }
}
