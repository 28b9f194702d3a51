/*
 * Shows a simulated progress dialog on a worker thread, then runs a task on the UI thread. start
 * shows the dialog right after starting the thread, so it is expected to be called on the UI
 * thread. run posts percentages in four steps 500 ms apart, then hands over to dispatchRunTask,
 * which closes the dialog and runs the task. The percentages are random and are not tied to any
 * measured work.
 */
package com.quarivo.borrower.activity.recordaudio.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quarivo.dialogs.LoadingDialog;

import java.util.Random;

public class CompressLoadingDialog extends Thread {

    LoadingDialog loadingDialog = null;
    boolean isRunning = true;
    Runnable task = null;
    Activity activity;

    public CompressLoadingDialog(Activity activity, Runnable task) {
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(activity);
        this.task = task;
    }

    /**
     * Caps the value at 100 and posts the label to the UI thread. Nothing is posted once the
     * activity is null or finishing.
     */
    private void dispatchLoading(long times) {
        if (times > 100) {
            times = 100;
        }
        if (activity != null && !activity.isFinishing()) {
            final long tmpTimes = times;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.setProgressTitle(tmpTimes + "%\n正在压缩，请稍后\n请不要退出APP");
                }
            });
        }
    }

    /**
     * If the activity is null or finishing, the task never runs, and the dialog is only closed
     * while its window is still there.
     */
    private void dispatchRunTask() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    if (task != null) {
                        task.run();
                    }
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismissIfAttached();
                }
            });
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        loadingDialog.show();
    }

    @Override
    public void run() {
        // No Runnable target was given to this Thread, so this call does nothing.
        super.run();

        //随机生成一个进度条的随机数
        Random r = new Random(System.currentTimeMillis());
        int counts = 0;
        // The ranges never overlap, so the figure only rises: 1-10 at once, then 11-30, 35-60,
        // 65-90 and 100 after each half-second sleep. The fifth pass ends the loop about 2.5 s in.
        dispatchLoading(r.nextInt(10) + 1);
        while (isRunning) {
            //5次结束
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The loop keeps counting, so an interrupt does not
                // cut the sequence short.
                e.printStackTrace();
            }


            counts++;
            if (counts <= 1) {
                dispatchLoading(r.nextInt(20) + 11);
            } else if (counts <= 2) {
                dispatchLoading(r.nextInt(26) + 35);
            } else if (counts <= 3) {
                dispatchLoading(r.nextInt(26) + 65);
            } else if (counts <= 4) {
                dispatchLoading(100);
            } else {
                break;
            }
        }
        dispatchRunTask();
    }
}
