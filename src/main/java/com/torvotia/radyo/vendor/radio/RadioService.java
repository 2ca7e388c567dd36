package com.torvotia.radyo.vendor.radio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.widget.PlayStopButton;

/**
 * Bound service that owns both playback engines and routes every command to whichever one
 * getController picks.
 */
public class RadioService extends Service implements CountdownManager.FinishListener, PlayStopButton.PlayStopListener {

    private final IBinder binder = new LocalBinder();
	private VlcController vlcController;
	private MediaPlayerController mediaPlayerController;
	private CountdownManager sleepTimer;
	private boolean useMediaPlayer = false;

    @Override
    public void onCreate() {
        super.onCreate();
        vlcController = new VlcController(this);
        mediaPlayerController = new MediaPlayerController(this);
        sleepTimer = new CountdownManager();
        addListener(new RadioNotification(this));
    }

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

	/**
	 * Both engines are paused and the old one is deactivated before switching. Afterwards only the
	 * newly chosen controller reports state.
	 */
	public void playStation(Station station) {
		if(mediaPlayerController != null && mediaPlayerController.isPlaying()){
			mediaPlayerController.pause();
		}
		if(vlcController != null && vlcController.isPlaying()){
			vlcController.pause();
		}
		if(getController()!=null)
			getController().setActive(false);
        RadioLog.logError("RadioService", "PAUSING ACTIVE SONG BEFORE STARTING NEW STATION");
		// Must run before getController below, since it sets the flag getController reads.
		switchController(station);
		if(getController()!=null)
	    	getController().playStation(station);
	}


    // HLS (m3u8) streams go to the MediaPlayer controller, everything else to VLC
    private void switchController(Station station){
        // The test is case-sensitive and covers the whole URL, so a query string after "m3u8"
        // sends the stream to VLC. A null URL throws. Once VLC is dropped (onVlcFailed), every
        // station goes to MediaPlayer, which must then be the active one.
        useMediaPlayer = station.getUrl().endsWith("m3u8") || vlcController == null;
        RadioLog.logError("RadioService", "SWITCHING CONTROLLER TO " + (useMediaPlayer ? " MEDIAPLAYER " : "VLC"));
        if(mediaPlayerController != null){
            mediaPlayerController.setActive(useMediaPlayer);
        }
        if(vlcController != null){
            vlcController.setActive(!useMediaPlayer);
        }
    }

	/**
	 * With the VLC controller dropped, getController falls back to MediaPlayer for this station
	 * and all later ones.
	 */
	public void onVlcFailed(Station station) {
		vlcController = null;
		RadioLog.logError("RadioService", "ON VLC FAIL");
		playStation(station);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

    private void handleIntent(Intent intent){
        if(intent != null){
            handleAction(intent.getAction());
        }
    }

	private void handleAction(String action){
        // Actions arrive as plain strings, and unknown ones are ignored.
        if(action == null || getController() == null) return;
        switch(action){
            case "action.play.pause":
                getController().togglePlayPause();
                break;
            case "action.prev":
                getController().playPrevious();
                break;
            case "action.next":
                getController().playNext();
                break;
            case "action.stop":
                stopPlayback();
                break;
        }
    }

	@Override
    public void onDestroy() {
		if(vlcController != null){
			vlcController.release();
		}
		if(mediaPlayerController != null){
			mediaPlayerController.release();
		}
        // Released only when the service ends: it is also started, so it keeps playing for the
        // notification after its last client unbinds.
        super.onDestroy();
    }

	@Override
	public void onTimerFinish() {
		stopPlayback();
        RadioLog.logError("RadioService", "OnTimerFinish");
	}
	
	public boolean isPlaying(){
		return getController() != null && getController().isPlaying();
	}

	@Override
	public void onPlayStopClicked() {
		if(getController() != null){
			getController().togglePlayPause();
		}
	}

	private void stopPlayback() {
		if(mediaPlayerController == null)
			return;
		// The active player is stopped while its stream still loads too, so it cannot start after
		// the stop; a playing one is stopped below.
		if(getController() != null && !getController().isPlaying()){
			getController().stop();
		}
		if(mediaPlayerController.isPlaying()){
			mediaPlayerController.stop();
		}
		if(vlcController != null && vlcController.isPlaying()){
			vlcController.stop();
		}
		// Removes the foreground notification before the service stops itself.
		stopForeground(true);
		stopSelf();
	}	

	public void addListener(PlayerStateListener listener){
		if(vlcController != null){
			vlcController.addListener(listener);
		}

		if(mediaPlayerController != null){
			mediaPlayerController.addListener(listener);
		}
	}

	/**
	 * Without a listener, no timer starts.
	 */
	public void startSleepTimer(int duration, CountdownManager.TickListener listener){
		if(listener != null && sleepTimer != null){
			sleepTimer.startTimer(duration, this, listener);
			Toast.makeText(this, getString(R.string.sleep_mode_activated), Toast.LENGTH_SHORT).show();
		}
	}

    public void setSleepCallback(CountdownManager.TickListener listener){
        if(sleepTimer != null){
            sleepTimer.setTickListener(listener);
        }
    }

	public Station getStation() {
		if(getController() != null && getController().isPlaying()){
			return getController().getStation();
		}else{
			return null;
		}
	}

	/**
	 * Priority is MediaPlayer when the last station was HLS, otherwise VLC, otherwise MediaPlayer.
	 * Returns null only if both are gone.
	 */
	public PlaybackController getController() {
		if(useMediaPlayer && mediaPlayerController != null){
			RadioLog.logError("RadioService", "CURRENT CONTROLLER IS MEDIAPLAYER");
			return mediaPlayerController;
		}else if(vlcController != null){
			RadioLog.logError("RadioService", "CURRENT CONTROLLER IS VLC");
			return vlcController;
		}else if(mediaPlayerController != null){
			RadioLog.logError("RadioService", "CURRENT CONTROLLER IS MEDIAPLAYER");
			return mediaPlayerController;
		}else{
			return null;
		}
	}

	public void removeListener(PlaybackListener listener){
		if(vlcController != null){
			vlcController.removeListener(listener);
		}

		if(mediaPlayerController != null){
			mediaPlayerController.removeListener(listener);
		}
	}

    /**
     * A PlayerStateListener argument binds to the other overload. Listeners go to
     * both controllers so they survive a switch.
     */
    public void addListener(PlaybackListener listener){
        if(vlcController != null){
            vlcController.addListener(listener);
        }

        if(mediaPlayerController != null){
            mediaPlayerController.addListener(listener);
        }
    }

	public interface PlaybackListener {
		void onPlaybackStarted();
		void onPlaybackStopped();
	}

	/**
	 * The player events that RadioListenerGroup fans out to the notification and the PlayerView.
	 */
	public interface PlayerStateListener {
		void onPrepared();
		void onLoading(Station station);
		void onError(String message);
		void onPlayStateChanged(boolean playing);
		void onMetadata(String meta);
		void onPlaybackStopped();
	}

}
