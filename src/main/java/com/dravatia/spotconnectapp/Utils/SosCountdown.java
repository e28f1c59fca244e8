package com.dravatia.spotconnectapp.Utils;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Static countdown from COUNT_MAX to END_COUNT, ticking once per TIMEOUT. Listeners hear 10 at
 * restart, then 9 down to 0, and then -1 once, when the last tick stops the timer.
 */
public class SosCountdown {
    private static final int TIMEOUT = 1000;    // 1 second
    private static final int COUNT_MAX = 10;
    public static final int END_COUNT = -1;

    public static boolean isTimerRunning() {
        return _timerIsRunning;
    }

    public interface SosCountdownListener {
        public void timerDidDecrement(int currentCount);
    }

    private static boolean _timerIsRunning = false;
    private static int _count;
    private static SosCountdown _countdown;
    private static ArrayList<SosCountdownListener> _listeners;
    private static Handler _handler;
    private static Runnable _countdownTask;

    private SosCountdown() {
        _listeners = new ArrayList<SosCountdownListener>();
        // new Handler() binds to the calling thread's Looper, so the first _prepSingleton call
        // must run on a looper thread.
        _handler = new Handler();
        _countdownTask = new Runnable() {
            @Override
            public void run() {
                // decrement and check flag
                if (_count > END_COUNT + 1) {
                    _count--;

                    // re-queue runnable
                    _handler.postDelayed(this, TIMEOUT);
                } else {
                    stopTimer();
                }

                _notifyListenersOfDownTick();
            }
        };
    }

    public static int currentCount() {
        return _count;
    }

    public static void registerListener(SosCountdownListener listener) {
        _prepSingleton();

        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public static void removeListener(SosCountdownListener listener) {
        _prepSingleton();

        if (_listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    public static void restartTimer() {
        _prepSingleton();

        _count = COUNT_MAX;
        _timerIsRunning = true;
        // Callbacks already pending are removed so only one countdown task is queued.
        _handler.removeCallbacks(_countdownTask);
        _handler.postDelayed(_countdownTask, TIMEOUT);
        _notifyListenersOfDownTick();
    }

    public static boolean startTimer() {
        if (!isTimerRunning()) {
            restartTimer();
            return true;
        }

        // don't restart
        return false;
    }

    public static void stopTimer() {
        _prepSingleton();

        _handler.removeCallbacks(_countdownTask);
        _count = END_COUNT;
        _timerIsRunning = false;
    }

    /**
     * Later calls rebuild the singleton through _prepSingleton because _countdown is set to null.
     * _count keeps its value; _timerIsRunning is cleared since no task stays queued.
     */
    public static void disolve() {
        _countdown = null;

        if (_listeners != null) {
            _listeners.clear();
        }
        _listeners = null;

        if (_handler != null) {
            _handler.removeCallbacks(_countdownTask);
        }
        _handler = null;
        _countdownTask = null;
        _timerIsRunning = false;
    }

    private static void _prepSingleton() {
        if (_countdown == null) {
            _countdown = new SosCountdown();
        }
    }

    private static void _notifyListenersOfDownTick() {
        // _listeners is null after disolve().
        if (_listeners != null) {
            for (SosCountdownListener l : _listeners) {
                l.timerDidDecrement(_count);
            }
        }
    }
}
