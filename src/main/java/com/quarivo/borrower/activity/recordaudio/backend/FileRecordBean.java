/*
 * Holds one saved recording: its file, the parameters it was recorded with, and a duration in
 * milliseconds. It formats size, modification time and duration for display through
 * RecordAudioHelper. A null file is treated as size 0 and time 0. Duration is not derived from the
 * file automatically; callers set it, for example with the static getDuration(File).
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.media.MediaMetadataRetriever;

import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.dtovue.ParamAidRecordAudio;

import java.io.File;

public class FileRecordBean {
    private File file;
    private ParamAidRecordAudio param;

    /**
     * Milliseconds. Stays 0 until setDuration is called.
     */
    private long duration;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ParamAidRecordAudio getParam() {
        return param;
    }

    public void setParam(ParamAidRecordAudio param) {
        this.param = param;
    }

    public String getFileSize() {
        return RecordAudioHelper.getFileSize(file == null ? 0 : file.length());
    }

    public String getFileModifyTime() {
        return RecordAudioHelper.getFileModifiedText(file == null ? 0 : file.lastModified());
    }


    /**
     * Reads the duration in milliseconds from the media file's metadata. It returns 0 when the
     * file is null or absent, when the key has no value, when parsing fails, or when the retriever
     * throws. The retriever is released in finally on every path where it was created.
     */
    public static long getDuration(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long duration = 0;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time == null) {
                return 0;
            }
            duration = Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                }
            }
        }
        return duration;
    }

    /**
     * Formats the stored duration, not a freshly read one, so it shows 0 until setDuration has
     * run.
     */
    public String getDurationText() {
        return RecordAudioHelper.getProgressText(duration);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
