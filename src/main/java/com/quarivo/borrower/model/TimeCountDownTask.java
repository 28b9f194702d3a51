package com.quarivo.borrower.model;

public class TimeCountDownTask extends Thread {

    private long maxTimes = 0L;
    private long sleepTimeMillis = 0L;
    private OnTimeCountDown onTimeCountDown;
    private boolean isRunning = true;
    private int currentTimes=0;

    public TimeCountDownTask(long maxTimes, long sleepTimeMillis) {
        this.maxTimes = maxTimes;
        this.sleepTimeMillis = sleepTimeMillis;
    }

    public void setOnTimeCountDown(OnTimeCountDown onTimeCountDown) {
        this.onTimeCountDown = onTimeCountDown;
    }


    public void cancel() {
        isRunning = false;
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        super.run();
        dispatchTimeCount(currentTimes);
        while (isRunning) {
            try {
                sleep(sleepTimeMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isRunning)
                break;
            currentTimes++;
            if(currentTimes>maxTimes)
                break;
            dispatchTimeCount(currentTimes);
        }
        isRunning = false;
        dispatchFinished();
    }

    void dispatchTimeCount(int times){
        if(onTimeCountDown != null)
            onTimeCountDown.onTimerProgress(times);
    }

    void dispatchFinished(){
        if(onTimeCountDown != null)
            onTimeCountDown.onTimerFinished();
    }

    public interface OnTimeCountDown {
        void onTimerProgress(int times);
        void onTimerFinished();
    }

}
