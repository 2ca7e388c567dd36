/*
 * Shared base for the stream players. It holds the current station and the paused and active
 * flags, turns state changes into listener calls, handles audio focus and steps through the
 * featured station list. Subclasses supply startStream, isPlaying and the player-specific pause,
 * stop, resume and release. Station changes from next and previous go through
 * RadioService.playStation.
 */
package com.torvotia.radyo.vendor.radio;

import android.content.Context;
import android.media.AudioManager;

import com.torvotia.radyo.App;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Station;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class PlaybackController implements AudioManager.OnAudioFocusChangeListener {

	protected RadioService service;
	/**
	 * This field is static, so every controller instance reads and writes the same state, and an
	 * inactive controller's updateState still overwrites it.
	 */
	protected static PlaybackState state = PlaybackState.LOADING;
	/**
	 * Set to true after a pause, stop or error, and cleared on playing or when a new stream
	 * starts; subclasses check it before starting playback.
	 */
	protected boolean paused = false;
	protected RadioListenerGroup listeners;
	protected Station station;
	protected AudioManager audioManager;
	private Tracker tracker;
	protected boolean active = false;
	/**
	 * Set when a transient focus loss pauses playing audio, which the next full gain resumes.
	 */
	private boolean resumeOnGain = false;

	public PlaybackController(RadioService service) {
		this.service = service;
		listeners = new RadioListenerGroup();
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// Each controller that is constructed sends one "Radio" screen view. The service's
		// application must be an App that provides a tracker.
		initTracker();
	}

	protected void initTracker(){
		tracker = ((App) service.getApplication()).getTracker();
		tracker.setScreenName("Radio");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	protected void sendPlaybackAnalytics(){
		if(tracker==null || station==null || service==null){
            RadioLog.logError("MediaController", "send analytics failed");
			return;
		}
		String playerName = this instanceof VlcController ? "vlc" : "mp";
        RadioLog.logError("MediaController", "analytics sent");
		tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Radio " + playerName + ": " + station.getName())
						.setAction("Playing")
						.setLabel(station.getName())
						.build());
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
            RadioLog.logError("MediaController", "ON AUDIO FOCUS LOSS");
			pause();
		}else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
            RadioLog.logError("MediaController", "ON AUDIO FOCUS LOSS TRANSIENT");
			// Playback comes back later only if audio was playing at the moment of the loss; a
			// loss while already paused stays paused.
			resumeOnGain = isPlaying();
			pause();
		}else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
            RadioLog.logError("MediaController", "ON AUDIO FOCUS LOSS TRANSIENT CAN DUCK ");
		}else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
            RadioLog.logError("MediaController", "ON AUDIO FOCUS GAIN");
			// Playback resumes only on a full gain, not on an exclusive transient gain. A pause from
			// a transient loss is not the user's, so it does not hold playback back.
			if(resumeOnGain) paused = false;
			resumeOnGain = false;
			// Example: a call arrives while a stream plays, so resumeOnGain becomes true and
			// paused becomes true. On the gain, paused is cleared and resume starts playback
			// again. Had the user paused first, paused stays true and MediaPlayerController.resume
			// returns without playing.
			resume();
		}else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE){
            RadioLog.logError("MediaController", "ON AUDIO FOCUS GAIN TRANSIENT EXCLUSIVE");
		}
	}

	protected void requestFocus() {
		if(audioManager == null){
            RadioLog.logError("MediaController", "AUDIO MANAGER IS NULL");
			return;
		}
		// The result is only logged, and MediaPlayerController goes on to start playback even when
		// focus is denied.
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        RadioLog.logError("MediaController", "AUDIO FOCUS REQUEST IS " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? " GRANTED" : " DENIED"));
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void playStation(Station station) {
		this.station = station;
		startStream(station, false);
	}

    protected void startStream(Station station, boolean lowQuality){}

	protected boolean initPlayer(){
		return true;
	}

	protected void playPrevious() {
		
		// Wraps around the featured list: with five stations, index 0 moves to 4. A station not in
		// the list, matched by equals, does nothing.
		if(station == null || DataStore.featuredStations.isEmpty()) return;
		int i = DataStore.featuredStations.indexOf(station);
		if(i==-1) return;
		if(i == 0)
			i = DataStore.featuredStations.size() - 1;
		else
			i--;

		// Goes through the service rather than playStation, so the service can switch to the
		// player that the new station needs.
		if(service != null)
			service.playStation(DataStore.featuredStations.get(i));	
	}

	protected void playNext() {
		
		if(station == null || DataStore.featuredStations.isEmpty()) return;
		
		int i = DataStore.featuredStations.indexOf(station);
		
		if(i==-1) return;
		
		// The last index wraps to 0; for example, index 4 of five stations goes to 0.
		if(i >= DataStore.featuredStations.size()-1)
			i = 0;
		else
			i++;
		
		if(service != null)
			service.playStation(DataStore.featuredStations.get(i));
		
	}

	/**
	 * The new state is stored even when the controller is inactive. LOADING leaves paused as it is
	 * and stays silent when no station is set.
	 */
	public void updateState(PlaybackState playbackState) {
		state = playbackState;
		// only the active controller notifies listeners
		if(listeners != null && active){
			switch(playbackState){
			case ERROR:
				listeners.onError("Error occurred");
				paused = true;
				break;
			case PAUSED:
				listeners.onPlayStateChanged(false);
				paused = true;
				break;
			case LOADING:
				if(station != null)
					listeners.onLoading(station);
				break;
			case PLAYING:
				listeners.onPrepared();
				paused = false;
				break;
			case STOPPED:
				listeners.onPlaybackStopped();
				paused = true;
				break;
			}
		}
	}

	
	public void addListener(RadioService.PlayerStateListener listener){
		if(listeners == null) return;
		listeners.addListener(listener);
	}
	
	public void addListener(RadioService.PlaybackListener listener){
		if(listeners == null) return;
		listeners.addCallback(listener);
	}
	
	public void removeListener(RadioService.PlaybackListener listener){
		if(listeners == null) return;
		listeners.removeCallback(listener);
	}

	public void togglePlayPause(){
		// The user's own choice replaces a resume that a transient focus loss left pending.
		resumeOnGain = false;
		// When not playing, including while paused, this starts the current station again from a
		// fresh stream instead of resuming it. It does nothing when no station is set.
		if(isPlaying())
			pause();
		else
			playCurrent();
	}

	public void pause(){
		updateState(PlaybackState.PAUSED);
	}

	public void stop(){
		updateState(PlaybackState.STOPPED);
		if(audioManager != null){
			// Focus is given up only on stop; pause keeps it, so a later focus gain can still
			// resume playback.
			audioManager.abandonAudioFocus(this);
		}
	};

	protected void resume(){
		
	}
	
	public void release(){
		
	}

	protected void playCurrent(){
		if(station != null)
			playStation(station);
	}

	public void setActive(boolean active){
		this.active = active;
	}

	public abstract boolean isPlaying();
	
	public Station getStation() {
		return station;
	}
}
