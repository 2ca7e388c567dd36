package com.torvotia.radyo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.activities.SplashActivity;
import com.torvotia.radyo.cache.DataStore;

import hotchemi.android.rate.AppRate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** What the tests share: the stand-in server, waiting on the main looper, and starting the app as a user does. */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server once and undoes what an earlier test changed in it. */
    public static void server() {
        StandInServer.start();
        StandInServer.reset();
        // Each test is a fresh install: singletons that outlive a test keep its context and so its stored data.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                "com.torvotia.radyo.favorites.FavoritesDbAdapter$DatabaseHelper"), "instance", null);
        // A fresh process: the radio lists are static.
        DataStore.stations = new ArrayList<>();
        DataStore.tags = new ArrayList<>();
        DataStore.provinceGroups = new ArrayList<>();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds; fails after 20 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    public static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as the system does. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the app from its launcher and returns MainActivity once its channel list is shown. */
    public static MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = open(MainActivity.class, nextStarted()).get();
        RecyclerView channels = main.findViewById(R.id.recycler_channels);
        if (channels != null) idleUntil("the channel list", () -> channels.getChildCount() > 0);
        assertNotNull(main);
        return main;
    }
}
