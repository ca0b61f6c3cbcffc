/*
 * Repeats a task every 500 ms on the main looper between start and stop, by reposting one Runnable
 * that checks a running flag before it runs the task.
 */
package com.ixlerel.dev291430.app1199512;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task again and again at a fixed interval on the main thread while started. The screens
 * use it to make the current time blink while playback is paused.
 */
final class BlinkTimer {

    /** Time between two runs of the task. */
    static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    /**
     * Reposts itself only while running, so clearing the flag ends the chain even if stop misses a
     * post already taken off the queue.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    BlinkTimer(Runnable task) {
        this.task = task;
    }

    /** Starts the runs; a timer that already runs keeps its rhythm. */
    void start() {
        if (!running) {
            running = true;
            // The first run comes one interval after start, not immediately.
            handler.postDelayed(tick, INTERVAL_MILLIS);
        }
    }

    /** Stops the runs; the task is not run again until the next start. */
    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
