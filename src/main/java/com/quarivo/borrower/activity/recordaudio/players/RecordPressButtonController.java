/*
 * Records audio while the user holds an image button down, and changes a hint text between
 * prompts. A press runs doStart, which checks the record permission and creates the output file,
 * storing it in RecordAudioFragmentHelper. doStart then builds and starts a MediaRecorder and a
 * TimedownTask that counts seconds. Lifting or cancelling the touch runs doStop, which discards
 * takes under three seconds; a longer take is marked complete and completeListener is notified.
 * The timer forces doStop after about a minute.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.dtovue.ParamAidRecordAudio;

public class RecordPressButtonController implements OnMediaRecordInitListener{

/**
 * Minimum hold in milliseconds for a take to be kept. A take released after 2500 ms is deleted and
 * completeListener is not called; one released after 3200 ms is kept.
 */
final long MIN_DIFF_TIME = 3000;
TextView recordHint;
ImageView recordButton;
ParamAidRecordAudio paramAidRecordAudio;

public RecordPressButtonController(Activity activity, ImageView recordButton, TextView recordHint) {
    this.recordButton = recordButton;
    this.recordHint = recordHint;
    this.activity = activity;
}

public void setParamAidRecordAudio(ParamAidRecordAudio paramAidRecordAudio) {
    this.paramAidRecordAudio = paramAidRecordAudio;
}

OnMediaRecordCompleteListener completeListener;
public void setCompleteListener(OnMediaRecordCompleteListener completeListener) {
    this.completeListener = completeListener;
}

public void doRender(){
    recordButton.setEnabled(true);
    recordButton.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:{
                    doStart();
                }break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    // After an automatic stop with a kept take, or a press that started no
                    // recording, lifting the finger must not stop again.
                    if(isRecording && !isRecordCompleted){
                        doStop();
                    }
                }break;
            }
            // Consuming every event, including ACTION_DOWN, keeps the later ACTION_UP or
            // ACTION_CANCEL coming to this listener.
            return true;
        }
    });

}



boolean isRecording = false;
long keydownTime = 0L;
/**
 * Set only when doStop keeps a take. releaseMediaRecorder reads it to decide whether to delete the
 * file, and doStart clears it as its last step.
 */
boolean isRecordCompleted = false;
TimedownTask timedownTask;
MediaRecorder mediaRecorder;
public void doStart(){
    if(!RecordAudioHelper.hasRecordPermissions(activity)){
        // Without permission no recording starts and isRecording is left false, so the matching
        // finger-up does not call doStop. 10003 is the request code for the permission request.
        RecordAudioHelper.requestRecordPermissions(activity, 10003);
        return;
    }
    RecordAudioFragmentHelper.setRecordFile(RecordAudioFileManager.doCreateCompress(paramAidRecordAudio));
    mediaRecorder = initMediaRecorder();
    keydownTime = System.currentTimeMillis();
    isRecording = true;
    recordButton.setPressed(true);
    recordHint.setText("请说话");
    // If the recorder fails to start, doStop runs at once. The elapsed time is then far below
    // MIN_DIFF_TIME, so the new file is deleted and no timer is started.
    boolean b = RecordAudioHelper.startRecord(mediaRecorder);
    if(!b){
        doStop();
    }else{
        timedownTask = new TimedownTask();
        timedownTask.start();
    }
    isRecordCompleted = false;
}

public void doStop(){
    isRecording = false;
    long diffTime = System.currentTimeMillis() - keydownTime;
    recordButton.setPressed(false);
    recordHint.setText("按住说话");
    // A take that the recorder's error already discarded has no file left to keep.
    if(diffTime < MIN_DIFF_TIME || RecordAudioFragmentHelper.getRecordFile() == null){
        // releaseMediaRecorder, called next, deletes the file again and clears the stored
        // reference when the take is not marked complete.
        RecordAudioFileManager.doDelete(RecordAudioFragmentHelper.getRecordFile());
        releaseMediaRecorder();
    }else{
        // Marked before the release, so releaseMediaRecorder keeps the file and its stored
        // reference for the listener.
        isRecordCompleted = true;
        releaseMediaRecorder();
        if(completeListener != null){
            completeListener.onComplete();
        }
    }
}

public void releaseMediaRecorder(){
    if(!isRecordCompleted()){
        RecordAudioFileManager.doDelete(RecordAudioFragmentHelper.getRecordFile());
        RecordAudioFragmentHelper.setRecordFile(null);
    }
    // Stopping the recorder and the timer happens on every path, including the recorder's error
    // callback, which calls this method directly without going through doStop.
    RecordAudioHelper.stopRecord(mediaRecorder);
    mediaRecorder = null;
    timedownTaskStop();
}

@Override
public MediaRecorder initMediaRecorder() {
    // Records into the file that doStart just stored, so that file must be created first. A
    // recorder error discards the take here while isRecording stays true, which leaves the next
    // finger-up to reset the button and hint.
    return RecordAudioHelper.build(RecordAudioFragmentHelper.getRecordFile(), new MediaRecorder.OnInfoListener() {
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    }, new MediaRecorder.OnErrorListener() {
        public void onError(MediaRecorder mr, int what, int extra) {
            releaseMediaRecorder();
        }
    });
}

public boolean isRecordCompleted() {
    return isRecordCompleted;
}

private void timedownRecordRelease() {
    if(activity!=null && !activity.isFinishing()) {
        // The timer thread cannot touch views, so doStop is posted to the UI thread. If the
        // activity is finishing, the forced stop is skipped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doStop();
            }
        });
    }
}

private void timedownTaskStop(){
    if(timedownTask!=null){
        timedownTask.stopTask();
        timedownTask =null;
    }
}


Activity activity;
/**
 * Counts whole seconds in startTime while the button is held. With MAXTIME at 60, the check first
 * passes on the 61st tick, about 61 s after the press. It then posts doStop, which keeps the take
 * if its file is still present, because 61 s is far past MIN_DIFF_TIME.
 */
class TimedownTask extends Thread
{
    //长按发音的时间
    long startTime = 0,
        MAXTIME = 60;
    volatile boolean isRunning = true;
    public void stopTask()
    {
        isRunning = false;
        try
        {
            // Wakes the task from its sleep, so the loop ends at once.
            interrupt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void run()
    {
        super.run();
        while (isRunning)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {

                e.printStackTrace();
            }
            // Checked after the sleep, so an interrupt from stopTask ends the loop without
            // counting another second.
            if (!isRunning)
            {
                break;
            }
            startTime ++;
            if(startTime > MAXTIME){
                timedownRecordRelease();
                break;
            }
        }
    }

}

}
