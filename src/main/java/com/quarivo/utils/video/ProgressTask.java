/*
 * Counts seconds on its own thread and reports each count to the listener, stopping once the count
 * passes maxTimes or after releaseTask clears the running flag. Any report at or past maxTimes is
 * sent as finished, with maxTimes as the value.
 */
package com.quarivo.utils.video;

/**
 * Ticks once a second on its own thread until the count passes maxTimes or releaseTask is called.
 */
public class ProgressTask extends Thread{

    boolean isRunning = true;
    int maxTimes = 0;
    int times = 0;

    IProgressTaskListener listener;

    public ProgressTask(int maxTimes,IProgressTaskListener listener) {
        super();
        this.maxTimes = maxTimes;
        this.listener = listener;
    }

    public void releaseTask(){
        this.isRunning = false;
    }

    private void dispatchInvalidate(int times) {
        if (listener != null) {
            if(times >= maxTimes){
                listener.onProgress(true,maxTimes);
            }else{
                listener.onProgress(false,times);
            }
        }
    }

    @Override
    public void run() {
        super.run();

        // This sends 1 before the loop, and the loop's first pass sends 1 again; with maxTimes 3
        // the reports are 1, 1, 2, then (true, 3) twice, and the loop exits when times reaches 4.
        dispatchInvalidate(1);
        while (isRunning) {
            if (times > maxTimes) {
                break;
            }
            times++;

            dispatchInvalidate(times);

            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
