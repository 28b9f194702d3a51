/*
 * Streams a recording from a URL through one play/pause image, and shows its length and current
 * position in two text views and a seek bar. setParamAidRecordWebPlay must run before setVtotal,
 * because setVtotal reads the preset length from it, and doRender then wires the button. A tap
 * runs doStart, which prepares a MediaPlayer asynchronously. Once the player is prepared, doStart
 * starts playback and a PlayProgressTask thread that polls the position every 200 ms. A second
 * tap, the end of playback or a player error runs doStop, which zeroes the display and releases
 * the player and the task.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.dtovue.ParamAidRecordWebPlay;

public class RecordPlayVisitLogController {

    /** 录音回放-总播放时长  **/
    public TextView vtotal;

    /** 录音回放-当前进度  **/
    public TextView vprogress;

    /** 录音回放-播放进度条  **/
    public SeekBar seekBar;

    /** 录音回放-播放按钮图  **/
    public ImageView vplayer;

    /** 录音回放-文件大小提示内容  **/
    public TextView vsize;

    Activity activity;
    ParamAidRecordWebPlay paramAidRecordWebPlay;

    public RecordPlayVisitLogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Created anew on each doStart and read by the progress task's UI-thread runnable to get the
     * current position.
     */
    MediaPlayer mediaPlayer = null;
    PlayProgressTask progressTask = null;

    public void setParamAidRecordWebPlay(ParamAidRecordWebPlay paramAidRecordWebPlay) {
        this.paramAidRecordWebPlay = paramAidRecordWebPlay;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        // The bar only displays progress and the user cannot drag it; its max is set to the
        // player's duration in milliseconds once the player is prepared.
        this.seekBar.setEnabled(false);
    }

    public void setVprogress(TextView vprogress) {
        this.vprogress = vprogress;
    }

    public void setVtotal(TextView vtotal) {
        this.vtotal = vtotal;
        // The length the page gives for this recording (seconds), 0 if missing; doStart replaces it
        // with the player's own duration once playback starts.
        long millis = 0;
        try {
            // Example: a duration of "12.5" gives 12500 ms. A null, missing or non-numeric value,
            // or a null paramAidRecordWebPlay, throws here and is swallowed, which leaves 0.
            millis = (long) (Double.parseDouble(paramAidRecordWebPlay.duration) * 1000);
        } catch (Exception e) {
        }
        this.vtotal.setText(RecordAudioHelper.getProgressText(millis));
    }

    public void setVsize(TextView vsize) {
        this.vsize = vsize;
        // The remote recording's size is not known here, so the size text is left untouched.
    }

    public void setVplayer(ImageView vplayer) {
        this.vplayer = vplayer;
    }

    public void doRender() {

        // Requires setVplayer first. The isPlaying flag, not the player's own state, decides
        // whether a tap starts or stops playback.
        vplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    doStop();
                } else {
                    doStart();
                }
            }
        });

    }

    /**
     * Set before any player exists and cleared only by doStop, so it follows what the button shows
     * rather than whether audio is actually playing.
     */
    boolean isPlaying;
    private void doStart() {
        isPlaying = true;
        vplayer.setImageResource(R.drawable.shiting_icon_zanting);
        // Zeroes the bar and the position text before the new source loads; this needs seekBar and
        // vprogress to be set already.
        refreshProgress(0);
        String recordUrl = paramAidRecordWebPlay == null ? null : paramAidRecordWebPlay.url;
        if (recordUrl == null || recordUrl.length() == 0) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            // A failure in setDataSource or in the listener setup lands in the catch below, which
            // only logs it. isPlaying stays true, so the next tap goes through doStop.
            mediaPlayer.setDataSource(recordUrl);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("mediaPlayer.setOnCompletionListener--");
                    doStop();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    System.out.println("mediaPlayer.setOnErrorListener--" + what + "/" + extra);
                    // Returning false lets MediaPlayer call the completion listener as well, so
                    // doStop can run twice for one error; each stop and release call in
                    // releaseMediaPlayer catches its own failure.
                    doStop();
                    return false;
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    System.out.println("mediaPlayer.setOnInfoListener--" + what + "/" + extra);
                    return false;
                }
            });
            // The remote source is prepared off the UI thread; playback starts once it is ready.
            // A player released by doStop before then never reports ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // Duration and position are in milliseconds, the same unit setVtotal passes to
                    // getProgressText.
                    seekBar.setMax(mp.getDuration());
                    vtotal.setText(RecordAudioHelper.getProgressText(mp.getDuration()));
                    // Polling starts only here, so no progress updates are posted while the remote
                    // source is still loading.
                    progressTask = new PlayProgressTask();
                    progressTask.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void doStop() {
        isPlaying = false;
        vplayer.setImageResource(R.drawable.shiting_icon_bofang);
        refreshProgress(0);
        releaseMediaPlayer();
    }

    /**
     * stop and release are tried separately, so a failure in stop does not skip release; the
     * progress task is stopped in every case.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        progressTaskStop();
    }

    private void progressTaskStop() {
        if (progressTask != null) {
            progressTask.stopTask();
        }
    }

    /**
     * Can be called from any thread, because the view updates are posted to the UI thread. If the
     * activity is finishing, the update is dropped. The position is in milliseconds.
     */
    private void refreshProgress(int position) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setProgress(position);
                    vprogress.setText(RecordAudioHelper.getProgressText(position));
                }
            });
        }
    }

    /**
     * Runs on its own thread, waking every 200 ms to post a position update to the UI thread. It
     * ends when stopTask is called, when the activity is finishing, or when the UI-thread check
     * finds the player no longer playing.
     */
    class PlayProgressTask extends Thread
    {
        /**
         * volatile because stopTask and the posted UI runnable write it from other threads while
         * this loop reads it.
         */
        volatile boolean isRunning = true;
        public void stopTask()
        {
            isRunning = false;
            try
            {
                // Wakes the task from its sleep, so it ends at once.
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
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Checked after the sleep, so a stopTask that interrupted the sleep ends the loop
                // without posting another update.
                if (!isRunning)
                {
                    break;
                }
                if (activity == null || activity.isFinishing())
                {
                    isRunning = false;
                    break;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            // A player that has finished, been released or was never set clears
                            // the flag, and the loop then exits on its next pass; an exception
                            // from a released player is only logged.
                            if(isRunning && mediaPlayer != null && mediaPlayer.isPlaying()){
                                refreshProgress(mediaPlayer.getCurrentPosition());
                            }else {
                                isRunning = false;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }


}
