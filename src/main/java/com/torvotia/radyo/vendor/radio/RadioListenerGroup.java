/*
 * Fans out player state callbacks to registered PlayerStateListeners in the order they were added.
 * A separate list of PlaybackListeners hears only the stop event. Nulls are dropped on add. A
 * state listener added twice gets every event twice, while callbacks are kept unique.
 */
package com.torvotia.radyo.vendor.radio;

import com.torvotia.radyo.models.Station;

import java.util.ArrayList;
import java.util.List;

public class RadioListenerGroup implements RadioService.PlayerStateListener {

    /**
     * State listeners can only be added, never removed, so they live as long as the group.
     */
    private List<RadioService.PlayerStateListener> list = new ArrayList<>();
    private List<RadioService.PlaybackListener> callbacks = new ArrayList<>();


    public void addListener(RadioService.PlayerStateListener listener) {
        if (listener == null) return;

        list.add(listener);
    }

    public void addCallback(RadioService.PlaybackListener callback) {
        if (callback == null || callbacks.contains(callback)) return;

        callbacks.add(callback);
    }


    @Override
    public void onPrepared() {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onPrepared();
        }
    }

    @Override
    public void onLoading(Station station) {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onLoading(station);
        }
    }

    @Override
    public void onError(String message) {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onError(message);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onPlaybackStopped() {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onPlaybackStopped();
        }

        // Callbacks run after all state listeners, so PlaybackListeners learn of the stop last.
        for (RadioService.PlaybackListener callback : callbacks) {
            callback.onPlaybackStopped();
        }
    }

    /**
     * Removes the first entry equal to the argument; because addCallback rejects duplicates, there
     * is at most one.
     */
    public void removeCallback(RadioService.PlaybackListener listener) {
        int index = callbacks.indexOf(listener);
        if (index != -1) {
            callbacks.remove(index);
        }
    }

    @Override
    public void onMetadata(String meta) {
        for (RadioService.PlayerStateListener listener : list) {
            listener.onMetadata(meta);
        }
    }
}
