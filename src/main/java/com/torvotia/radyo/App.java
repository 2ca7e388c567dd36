/*
 * Application subclass that sets up OneSignal and stores itself as a static singleton. It also
 * creates one analytics Tracker on first use, binds to and starts RadioService, and runs a sleep
 * timer. getRadioService stays null until startRadioService has run and the binding callback has
 * delivered a RadioService.LocalBinder. When the sleep timer finishes, it pauses playback if
 * something is playing. It then sends the user to the home screen, but only while this process is
 * foreground or visible, and removes the sleep notification.
 */
package com.torvotia.radyo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.torvotia.radyo.vendor.SleepNotification;
import com.torvotia.radyo.vendor.radio.CountdownManager;
import com.torvotia.radyo.vendor.radio.RadioService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * Application is created.
     */
    private static App instance;
    private Tracker tracker;
    /**
     * True only after onServiceConnected has received a RadioService.LocalBinder; it is reset to
     * false on disconnect.
     */
    private boolean serviceBound;
    private RadioService radioService;
    private CountdownManager sleepTimer;
    private Intent serviceIntent;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("App", "onServiceConnected");
            // A binder of any other type leaves radioService null and serviceBound unchanged, so
            // getRadioService keeps returning null.
            if (!(service instanceof RadioService.LocalBinder)) {
                return;
            }

            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            radioService = binder.getService();
            serviceBound = true;

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this).init();
        instance = this;

    }

    /**
     * Synchronized so that concurrent first calls create a single Tracker; every later call
     * returns the cached one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    public void startRadioService() {
        serviceIntent = new Intent(this, RadioService.class);
        // The binding delivers the service through serviceConnection asynchronously, so
        // radioService is still null right after this method returns. startService also makes it a
        // started service, which keeps running independently of the binding.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(serviceIntent);
    }

    public RadioService getRadioService() {
        return radioService;
    }



    /**
     * time is handed unchanged to CountdownManager.startTimer, which defines its unit. One
     * CountdownManager is created on the first call and reused by later calls. The toast and
     * notification appear before the timer starts.
     */
    public void startSleepTimer(int time)
    {
        if (sleepTimer == null)
        {
            sleepTimer = new CountdownManager();
        }

        Toast.makeText(this, getString(R.string.sleep_mode_activated), Toast.LENGTH_SHORT).show();
        SleepNotification.showNotification(this);

        sleepTimer.startTimer(time, new CountdownManager.FinishListener() {
            @Override
            public void onTimerFinish() {
                // The pause runs first, so playback stops even when goToHome returns early because
                // the app is in the background.
                pauseRadioIfPlaying();
                goToHome();
                cancelSleepNotification();
                CountdownManager.setTimer(null);
            }
        }, null);
    }

    public void cancelSleepTimer()
    {
        cancelSleepNotification();
        // This guards against two cases: a timer that was never started here, and a
        // CountdownManager whose getTimer is already null. In both cases the notification is still
        // cancelled and the deactivated toast still shows.
        if (sleepTimer != null && sleepTimer.getTimer() != null)
        {
            sleepTimer.getTimer().cancel();
            CountdownManager.setTimer(null);
        }
        Toast.makeText(this, getString(R.string.sleep_mode_deactivated), Toast.LENGTH_SHORT).show();

    }

    public CountdownManager getSleepTimer()
    {
        return sleepTimer;
    }




    public void cancelSleepNotification()
    {
        SleepNotification.cancelNotification(this);
    }

    private void pauseRadioIfPlaying()
    {
        // Any null along the service-to-controller chain means nothing is paused. Each getter is
        // called again for every check.
        if (getRadioService() != null && getRadioService().getController() != null && getRadioService().getController().isPlaying())
        {
            getRadioService().getController().pause();
        }
    }

    private void goToHome()
    {
        // The launcher is opened only while this process is foreground or visible, so a timer that
        // ends in the background does not pull the user out of another app.
        if (!isInForeground())
        {
            return;
        }

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is required here because startActivity is called from the
        // Application context, not from an Activity.
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }




    public static App getInstance() {
        return instance;
    }


    public boolean isInForeground()
    {
        // getMyMemoryState fills the passed object with this process's importance. VISIBLE counts
        // as well as FOREGROUND, so a partly covered activity still counts as in front.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }


}
