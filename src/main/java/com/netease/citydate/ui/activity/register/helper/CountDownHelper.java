/*
 * Runs a one-second countdown on a background Timer, passes each tick to a listener through a
 * Handler, and persists an unfinished countdown so a later instance can resume it. start seeds
 * remaining and schedules a task that fires immediately and then every 1000 ms; each run posts the
 * current value and then decrements it. stop cancels the timer, saves remaining with a timestamp
 * when it lies between 1 and 59, and discards the listener and any queued ticks. getRemaining
 * reads that saved pair back.
 */
package com.netease.citydate.ui.activity.register.helper;

import android.os.Handler;
import android.os.Message;

import com.netease.citydate.prefs.PreferenceData;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownHelper {

    Timer timer;
    CountDownListener listener;
    /**
     * Written on the Timer thread and read by stop on the caller's thread, hence volatile.
     */
    volatile int remaining;
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int count = (int) msg.obj;
                    if (listener != null) {
                        listener.onTick(count);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CountDownHelper(CountDownListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // an unfinished countdown is stored so that it can be resumed later
            if (60 > remaining && remaining > 0) {
                PreferenceData.putInteger("pref_key_count_down", remaining);
                PreferenceData.putLong("pref_key_count_down_when", System.currentTimeMillis());
            }
        }
        // Clearing the listener and the queue means ticks already posted by the timer are dropped,
        // not delivered late.
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void start(final int i) {
        timer = new Timer();
        remaining = i;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The run that sees 0 still posts it before the timer stops, so start(3) delivers
                // 3, 2, 1, 0.
                if (remaining <= 0) {
                    timer.cancel();
                }
                Message m = new Message();
                m.obj = remaining;
                m.what = 1;
                handler.sendMessage(m);
                remaining--;
            }
        }, 0, 1000);
    }

    public int getRemaining() {
        int i = PreferenceData.getIntegerOrDefault("pref_key_count_down", 0);
        if (60 > i && i > 0) {
            long ms = PreferenceData.getLong("pref_key_count_down_when");
            // Subtracts whole seconds since the save: 40 saved 15 s ago gives 25, while 40 saved
            // 50 s ago gives -10, which the range check below turns into 0.
            i -= (int) ((System.currentTimeMillis() - ms) / 1000);
        }
        return 60 > i && i > 0 ? i : 0;
    }

    public interface CountDownListener {
        void onTick(int remaining);
    }
}
