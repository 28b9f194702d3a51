/*
 * Counts elapsed time from startTime on its own thread, waking once a second. Each tick, if the
 * elapsed time has reached MAXTIME, it sends one timeout event and the thread ends. Otherwise it
 * sends a progress event, but only while the static isBackendRunning flag is false. Events are
 * posted to the activity's UI thread and delivered to a single listener. setStartTime and
 * setMaxTime should be called before start(). stopTask ends the loop at the next check.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.app.Activity;

public class ThreadBackendRecord extends Thread {
    private static Object lock = new Object();
    /**
     * Static, so it is shared by every instance. While true, ticks skip progress events but still
     * check for timeout.
     */
    private static boolean isBackendRunning = false;
    volatile boolean isRunning = true;
    long startTime = 0;
    int HOURS = 3;
    /**
     * Default limit: 3 × 60 × 60 × 1000 = 10,800,000 ms. It is computed once at construction, so
     * later changes to HOURS do not affect it; only setMaxTime does.
     */
    long MAXTIME = HOURS * 60 * 60 * 1000;
    Activity activity;

    public ThreadBackendRecord(Activity activity) {
        this.activity = activity;
    }

    public void setMaxTime(long MAXTIME) {
        this.MAXTIME = MAXTIME;
    }

    public static interface OnBackendRecordListener {
        void onProgress(boolean isTimeout, long progress);
    }

    public OnBackendRecordListener onBackendRecordListener;

    public void setOnBackendRecordListener(OnBackendRecordListener onBackendRecordListener) {
        this.onBackendRecordListener = onBackendRecordListener;
    }


    private static void listenActivityOnResume() {
        isBackendRunning = false;
    }

    private static void listenActivityOnStop() {
        isBackendRunning = true;
        unlock();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * The interrupt cuts short the current one-second sleep. The catch in run absorbs it, and the
     * isRunning check that follows returns without dispatching.
     */
    public void stopTask() {
        isRunning = false;
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void tryLock() {
        while (isBackendRunning) {
            System.out.println("尝试锁住");
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                System.out.println("尝试锁住失败");
            }
        }
    }

    private static void unlock() {
        try {
            System.out.println("尝试解锁");
            lock.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("尝试解锁失败");
        }
    }

    @Override
    public void run() {
        super.run();
        while (isRunning) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked right after sleeping, so a stop requested during the sleep exits before any
            // event is sent.
            if (!isRunning) {
                return;
            }
            // With startTime left at 0, the elapsed value is the whole epoch time, which already
            // exceeds MAXTIME. The first tick would then report a timeout.
            if (System.currentTimeMillis() - startTime >= MAXTIME) {
                dispatchTimedown(true);
                System.out.println("-----后台倒数计时结束");
                return;
            }
            if (!isBackendRunning) {
                dispatchTimedown(false);
            }
        }
    }

    private void dispatchTimedown(final boolean isTimeout) {
        System.out.println("-----正在后台倒数计时" + isTimeout);
        if (onBackendRecordListener == null) {
            return;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time is measured when the UI thread runs the posted task, not at the
                    // tick itself, so it can be slightly larger than the tick time.
                    long progress = System.currentTimeMillis() - startTime;
                    if (onBackendRecordListener != null) {
                        onBackendRecordListener.onProgress(isTimeout, progress);
                    }
                }
            });
        }
    }
}
