/*
 * Runs one countdown shared by every instance through a static timer. startTimer cancels any
 * running countdown, then builds and starts a fresh CountDownTimer. That timer ticks about every
 * second and passes ticks and the finish to the listeners stored on the calling instance.
 */
package com.torvotia.radyo.vendor.radio;

import android.os.CountDownTimer;

public class CountdownManager {
    /**
     * Static, so a second CountdownManager cancels the first one's countdown instead of running
     * next to it.
     */
    private static CountDownTimer timer;
    private FinishListener finishListener;
    private TickListener tickListener;

    public CountDownTimer startTimer(int duration, FinishListener finishListener, TickListener tickListener) {
        this.finishListener = finishListener;
        this.tickListener = tickListener;

        if (timer == null) {
            timer = createTimer(duration);
            return timer;
        } else {
            // Cancel first, then recurse: the recursive call finds timer null and creates the new
            // one, so each call starts exactly one countdown.
            timer.cancel();
            timer = null;
            return startTimer(duration, finishListener, tickListener);
        }
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    private CountDownTimer createTimer(int duration) {

        // duration is in milliseconds, and ticks come about every 1000 ms until onFinish.
        CountDownTimer newTimer = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (tickListener != null) {
                    tickListener.onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (finishListener != null) {
                    finishListener.onTimerFinish();
                }

                if (tickListener != null) {
                    tickListener.onTimerFinish();
                }
            }
        };

        newTimer.start();
        return newTimer;
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public static void setTimer(CountDownTimer timer) {
        CountdownManager.timer = timer;
    }

    public interface FinishListener {
        void onTimerFinish();
    }

    /**
     * A TickListener also receives onTimerFinish, so passing the same object as both listeners
     * makes it hear the finish twice.
     */
    public interface TickListener extends FinishListener {
        void onTimerTick(long millisUntilFinished);
    }
}
