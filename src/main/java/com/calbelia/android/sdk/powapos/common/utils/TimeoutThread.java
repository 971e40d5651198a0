package com.calbelia.android.sdk.powapos.common.utils;

/**
 * Runs an action once a time has passed, unless stopped first
 */
public class TimeoutThread {

    /** Callbacks of the timer */
    public interface Action {
        /** The timer was stopped before its time */
        void onKilled();

        /** The time has passed */
        void onTimeout();
    }

    private final int timeout;
    private final String name;
    private final Action action;
    private Thread thread;
    private volatile boolean stopped;

    /**
     * @param timeout time to wait in milliseconds
     * @param name name of the thread
     * @param action callbacks
     */
    public TimeoutThread(int timeout, String name, Action action) {
        this.timeout = timeout;
        this.name = name;
        this.action = action;
    }

    /** Starts waiting */
    public void start() {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (TimeoutThread.this) {
                    if (stopped) {
                        return;
                    }
                    stopped = true;
                }
                action.onTimeout();
            }
        }, name);
        thread.start();
    }

    /** Stops waiting; the action is not run */
    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        if (thread != null) {
            thread.interrupt();
        }
        action.onKilled();
    }
}
