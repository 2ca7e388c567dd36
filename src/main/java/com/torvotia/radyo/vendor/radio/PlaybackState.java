/*
 * Playback states that RadioEventListener maps player events onto and that VlcController tests.
 */
package com.torvotia.radyo.vendor.radio;

public enum PlaybackState {
    PLAYING,
    LOADING,
    PAUSED,
    STOPPED,
    ERROR
}
