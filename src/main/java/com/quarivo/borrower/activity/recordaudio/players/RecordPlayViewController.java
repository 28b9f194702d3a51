/*
 * Plays the file returned by RecordAudioFragmentHelper.getRecordFile behind a play/stop button, a
 * read-only seek bar and progress, total and size labels. Each setter stores its view, and the
 * total and size setters also fill their label from that file at once, so the file has to be in
 * place before they are called. doRender then makes the button toggle between doStart and doStop.
 * doStart builds a MediaPlayer and a PlayProgressTask thread that posts the position to the UI
 * every 200 ms. Completion or a player error leads to doStop, which resets the progress, releases
 * the player and ends the thread.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.backend.FileRecordBean;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;

import java.io.File;

public class RecordPlayViewController {


    public ImageView vplayer;

    public SeekBar seekBar;
    public TextView vprogress;
    public TextView vtotal;
    public TextView vsize;


    MediaPlayer mediaPlayer = null;
    PlayProgressTask progressTask = null;
    Activity activity;
    /**
     * Toggle state read by the click listener; doStart sets it and doStop clears it.
     */
    boolean isPlaying;

    public RecordPlayViewController(Activity activity) {
        this.activity = activity;
    }


    public void setSeekBar(SeekBar vseeker) {
        this.seekBar = vseeker;
        // The bar is disabled so the user cannot drag it; only the poller moves it.
        this.seekBar.setEnabled(false);
    }


    public void setVprogress(TextView vprogress) {
        this.vprogress = vprogress;
    }


    public void setVtotal(TextView vtotal) {
        this.vtotal = vtotal;
        // The total label is filled right away from the file's duration, before any playback.
        File file = RecordAudioFragmentHelper.getRecordFile();
        long duration = FileRecordBean.getDuration(file);
        this.vtotal.setText(RecordAudioHelper.getProgressText(duration));
    }


    public void setVsize(TextView vsize) {
        this.vsize = vsize;
        File file = RecordAudioFragmentHelper.getRecordFile();
        // The size label is filled only for an existing file; length() gives bytes, which
        // getFileSize formats.
        if (file != null && file.exists()) {
            this.vsize.setText(String.format("(%s)", RecordAudioHelper.getFileSize(file.length())));
        }
    }

    public void setVplayer(ImageView vplayer) {
        this.vplayer = vplayer;

    }


    /**
     * vplayer must already be set, since the listener is attached to it without a check.
     */
    public void doRender() {
        this.vplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    doStop();
                } else {
                    doStart();
                }
            }
        });

    }


    /**
     * The flag, the icon and the progress reset come before the file is checked; the player is
     * built only for an existing file.
     */
    private void doStart() {


        isPlaying = true;
        vplayer.setImageResource(R.drawable.shiting_icon_zanting);
        refreshProgress(0);


        File file = RecordAudioFragmentHelper.getRecordFile();
        if (file != null && file.exists()) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file.getAbsolutePath());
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
                        // Returning false tells MediaPlayer to call the completion listener as
                        // well, so doStop may run twice; the guarded calls in releaseMediaPlayer
                        // let it repeat.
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

                // prepare blocks until the file is ready, so getDuration below returns the length
                // in ms.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The max is set in ms so that positions from getCurrentPosition map straight onto
                // the bar: 15000 of a 60000 max is a quarter.
                seekBar.setMax(mediaPlayer.getDuration());
                vtotal.setText(RecordAudioHelper.getProgressText(mediaPlayer.getDuration()));

                progressTask = new PlayProgressTask();
                progressTask.start();

            } catch (Throwable ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * The flag and icon go back to idle first, then the bar is reset and the player and poller are
     * released.
     */
    public void doStop() {

        isPlaying = false;
        vplayer.setImageResource(R.drawable.shiting_icon_bofang);
        refreshProgress(0);
        releaseMediaPlayer();
    }

    /**
     * stop and release are guarded one by one, so a failing stop still lets release run; the
     * poller is stopped in every case.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            try {
                mediaPlayer.release();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }


        }
        progressTaskStop();
    }


    // Polls the player every 200 ms and pushes the current position to the progress views.
    class PlayProgressTask extends Thread {
        /**
         * It is volatile because stopTask and the UI-thread runnable write it while the poller
         * thread reads it.
         */
        volatile boolean isRunning = true;

        /**
         * Clears the flag and wakes the poller from its sleep, so it exits at once.
         */
        public void stopTask() {
            isRunning = false;
            try {
                interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void run() {
            super.run();
            while (true && isRunning) {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    // The interrupt from stopTask ends the sleep early; the flag check just below
                    // then leaves the loop.
                    e.printStackTrace();
                }
                if (!isRunning) {
                    break;
                }
                // Polling stops once the activity is gone or finishing.
                if (activity == null || activity.isFinishing()) {
                    isRunning = false;
                    break;
                }


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A player that is null or not playing ends polling after the next
                            // sleep.
                            if (isRunning && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                refreshProgress(mediaPlayer.getCurrentPosition());
                            } else {
                                isRunning = false;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }


        }

    }


    private void progressTaskStop() {
        if (progressTask != null) {
            progressTask.stopTask();
        }
    }

    /**
     * Posted to the UI thread because the poller calls it from its own thread; skipped when the
     * activity is finishing.
     */
    private void refreshProgress(final int position) {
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


}
