/*
 * Plays one row of a RecyclerView list of recordings at a time, for a SingleChooseRecordAdapter.
 * The controller holds no views. It keeps the adapter position of the playing row and looks up
 * that row's seek bar, button and labels through the layout manager on every update. Updates
 * therefore reach whatever view shows that row at the moment and are skipped while it is scrolled
 * off. doStart takes the row, releases a player that is still playing, then prepares and starts a
 * new MediaPlayer and launches a PlayProgressTask that reads the position every 200 ms.
 * Completion, an error, an exception or a missing file leads to doStop, which clears the adapter's
 * playing mark, resets the views, releases the player and sets the row back to -1.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.backend.FileRecordBean;
import com.quarivo.borrower.activity.recordaudio.backend.SingleChooseRecordAdapter;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;

import java.io.File;

public class RecordPlayAdapterController {


    MediaPlayer mediaPlayer = null;
    PlayProgressTask progressTask = null;
    Activity activity;
    SingleChooseRecordAdapter adapter;
    /**
     * -1 means no row is playing; getView returns null in that case.
     */
    int playingPosition = -1;
    RecyclerView recyclerView;


    public RecordPlayAdapterController(Activity activity) {
        this.activity = activity;
    }


    // Item view of the row that is currently playing, or null if none is visible.
    private View getView() {

        // findViewByPosition returns null for a row that is not laid out, so each view getter can
        // return null and every caller checks for it.
        if (playingPosition != -1 && recyclerView != null) {
            return recyclerView.getLayoutManager().findViewByPosition(playingPosition);
        }

        return null;
    }

    private SeekBar getSeekBar() {
        View view = getView();
        if (view != null) {
            return view.findViewById(R.id.vseeker);
        }
        return null;
    }

    private ImageView getViewPlayer() {
        View view = getView();
        if (view != null) {
            return view.findViewById(R.id.vplayer);
        }
        return null;
    }

    private TextView getViewProgress() {
        View view = getView();
        if (view != null) {
            return view.findViewById(R.id.vfile_progress);
        }
        return null;
    }

    private TextView getViewTotal() {
        View view = getView();
        if (view != null) {
            return view.findViewById(R.id.vfile_total);
        }
        return null;
    }

    /**
     * The fields are set first so that refreshProgress(0) and the view lookups aim at the new row.
     * The view lookups resolve when the posted work runs, not at call time.
     */
    public void doStart(RecyclerView recyclerView, SingleChooseRecordAdapter adapter, int playingPosition, FileRecordBean fileRecordBean) {
        this.recyclerView = recyclerView;
        this.playingPosition = playingPosition;
        this.adapter = adapter;

        refreshProgress(0);


        File file = fileRecordBean.getFile();
        if (file != null && file.exists()) {
            try {

                // Stops the previous player and its poller before the field is replaced. The
                // adapter and the old row's views are left untouched here.
                if (isPlaying()) {
                    releaseMediaPlayer();
                }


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

                mediaPlayer.prepare();
                mediaPlayer.start();
                // The max is set only if the row is visible right now; the duration is in ms, the
                // same unit the poller uses for positions.
                if (getSeekBar() != null) {
                    int max = mediaPlayer.getDuration();
                    getSeekBar().setMax(max);
                    System.out.println("position is +position" + playingPosition + "//max is " + max);
                } else {
                    System.out.println("position is +position" + playingPosition + "//max is NULL ");
                }

                if (getViewTotal() != null) {
                    getViewTotal().setText(RecordAudioHelper.getProgressText(mediaPlayer.getDuration()));
                }

                // Each start gets a new poller; the old one was stopped in releaseMediaPlayer
                // above, or earlier by doStop.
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


    /**
     * Called on completion, on error, on failure and by the caller. It clears the adapter mark
     * through setPlayingPositionNo, queues the progress and icon resets for the UI thread,
     * releases the player and poller, then forgets the row.
     */
    public void doStop() {
        if (adapter != null) {
            adapter.setPlayingPositionNo();
        }
        refreshProgress(0);
        refreshViewPlayer(false);
        releaseMediaPlayer();
        playingPosition = -1;


    }

    private void releaseMediaPlayer() {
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

            // Nulling the field makes isPlaying return false and the poller's check fail, and
            // later releases skip the player part.
            mediaPlayer = null;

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
                // Polling stops once the activity is gone or finishing, so nothing is posted to a
                // closing screen.
                if (activity == null || activity.isFinishing()) {
                    isRunning = false;
                    break;
                }


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A player that is released, null or no longer playing ends polling
                            // after the next sleep.
                            if (isRunning && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                refreshProgress(mediaPlayer.getCurrentPosition());
                            } else {
                                isRunning = false;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // An exception while reading the player also ends polling.
                            isRunning = false;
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
     * The seek bar and label are looked up when the posted runnable runs, so a row that has been
     * scrolled off is skipped; the position is in ms.
     */
    private void refreshProgress(final int position) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getSeekBar() != null) {
                        getSeekBar().setProgress(position);
                        System.out.println("position is +position" + position + "//" + getSeekBar().getProgress());
                    }

                    if (getViewProgress() != null) {
                        getViewProgress().setText(RecordAudioHelper.getProgressText(position));
                        System.out.println("position is +position" + position + "//" + getViewProgress().getText());
                    }
                }
            });
        }


    }


    /**
     * Chooses the playing or idle drawable from the flag; nothing happens if the row's button is
     * not visible.
     */
    private void refreshViewPlayer(final boolean isPlaying) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (getViewPlayer() != null) {
                        if (isPlaying) {
                            getViewPlayer().setImageResource(R.drawable.icon_zanting);
                        } else {
                            getViewPlayer().setImageResource(R.drawable.icon_bofang);
                        }
                    }
                }
            });

        }


    }


    /**
     * Never throws: it gives false when there is no player or when the isPlaying call fails, and
     * this lets doStart call it before any player exists.
     */
    public boolean isPlaying() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
