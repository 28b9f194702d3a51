/*
 * Plays back one recording, taken from a FileRecordBean, behind a play/stop ImageView, a SeekBar
 * and three TextViews. The caller passes the views and the bean through the setters and then calls
 * doRender, which makes the button toggle between doStart and doStop and fills in the size and
 * total-length labels. doStart builds a MediaPlayer and starts a PlayProgressTask thread, which
 * reads the position every 200 ms and posts it to the UI thread. Completion, a player error or any
 * exception leads to doStop, which resets the progress, releases the player and ends the thread.
 * An optional OnRecordPlayListener is told before and after each start and each stop.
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
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;

import java.io.File;

public class RecordEndingPlayViewController {


    /**
     * Play/stop button; it must be set before doRender, which attaches the toggle listener to it.
     */
    public ImageView vplayer;

    public SeekBar seekBar;
    public TextView vprogress;
    public TextView vtotal;
    public TextView vsize;

    /**
     * Must be set before the first click, since doStart reads its file without checking the bean.
     */
    FileRecordBean fileRecordBean = null;
    /**
     * A new player is built on each doStart; releaseMediaPlayer stops and releases it.
     */
    MediaPlayer mediaPlayer = null;
    PlayProgressTask progressTask = null;
    Activity activity;
    /**
     * Toggle state read by the click listener; doStart sets it at once and doStop clears it at
     * once, before the player is ready or released.
     */
    boolean isPlaying;

    public RecordEndingPlayViewController(Activity activity) {
        this.activity = activity;
    }

    public void setFileRecordBean(FileRecordBean fileRecordBean) {
        this.fileRecordBean = fileRecordBean;
    }


    public void setSeekBar(SeekBar vseeker) {
        this.seekBar = vseeker;
    }


    public void setVprogress(TextView vprogress) {
        this.vprogress = vprogress;
    }


    public void setVtotal(TextView vtotal) {
        this.vtotal = vtotal;
    }


    public void setVsize(TextView vsize) {
        this.vsize = vsize;

    }


    public void setVplayer(ImageView vplayer) {
        this.vplayer = vplayer;

    }


    /**
     * The size and total labels are filled only when both the bean and its file are present; the
     * total comes from FileRecordBean.getDuration and is formatted by
     * RecordAudioHelper.getProgressText.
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


        if (fileRecordBean != null && fileRecordBean.getFile() != null) {
            vsize.setText("(" + fileRecordBean.getFileSize() + ")");
            long duration = FileRecordBean.getDuration(fileRecordBean.getFile());
            vtotal.setText(RecordAudioHelper.getProgressText(duration));
        }

    }

    /**
     * Calls run in this order: onPreStart, flag and icon, onStart, progress reset to 0, then the
     * player. A missing file ends in doStop, so the listener still gets a stop after the start.
     */
    private void doStart() {
        if (listener != null) {
            listener.onPreStart();
        }

        isPlaying = true;
        vplayer.setImageResource(R.drawable.shiting_icon_zantingx);
        if (listener != null) {
            listener.onStart();
        }
        refreshProgress(0);

        File file = fileRecordBean.getFile();
        if (file != null && file.exists()) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                // When playback ends, the button flips back, the bar goes to 0 and the poller
                // ends.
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
                        doStop();
                        // Returning false tells MediaPlayer to call the completion listener as
                        // well, so doStop may run twice; the guarded calls in releaseMediaPlayer
                        // let it repeat.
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

                // prepare blocks until the file is ready, so getDuration below is valid; the
                // duration is in milliseconds.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The seek bar max is the duration in ms, so a position in ms maps straight onto
                // the bar: at 30000 of a 60000 max it sits halfway.
                seekBar.setMax(mediaPlayer.getDuration());
                vtotal.setText(RecordAudioHelper.getProgressText(mediaPlayer.getDuration()));

                // Each start gets its own poller thread; doStop ends it through progressTaskStop.
                progressTask = new PlayProgressTask();
                progressTask.start();

            } catch (Throwable ex) {
                ex.printStackTrace();
                doStop();
            }
        } else {
            doStop();
        }
    }


    public void doStop() {

        if (listener != null) {
            listener.onPreStop();
        }

        isPlaying = false;
        vplayer.setImageResource(R.drawable.shiting_icon_bofangx);
        if (listener != null) {
            listener.onStop();
        }
        refreshProgress(0);
        releaseMediaPlayer();
    }

    /**
     * stop and release are guarded one by one, so a failing stop still lets release run; the
     * poller is stopped even when there is no player.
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
         * It is volatile because stopTask and the UI-thread runnable write it while this thread
         * reads it.
         */
        volatile boolean isRunning = true;

        /**
         * Clears the flag and wakes the thread from its sleep, so it leaves its loop at once.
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
                    // The interrupt from stopTask lands here, and the flag check just below then
                    // leaves the loop.
                    e.printStackTrace();
                }
                if (!isRunning) {
                    break;
                }
                // Stops polling once the activity is gone or finishing, so nothing is posted to a
                // closing screen.
                if (activity == null || activity.isFinishing()) {
                    isRunning = false;
                    break;
                }


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The player is read on the UI thread; once it is not playing, the
                            // flag is cleared and the loop ends after its next sleep.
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

    OnRecordPlayListener listener;

    public void setOnRecordPlayListener(OnRecordPlayListener l) {
        this.listener = l;
    }

    private void progressTaskStop() {
        if (progressTask != null) {
            progressTask.stopTask();
        }
    }

    /**
     * Posted to the UI thread because the poller calls it from a background thread; skipped when
     * the activity is finishing. The position is in ms and matches the seek bar max.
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
