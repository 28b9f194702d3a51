/*
 * Factory callback that returns a MediaRecorder built by the implementer.
 */
package com.quarivo.borrower.activity.recordaudio.players;

import android.media.MediaRecorder;

public interface OnMediaRecordInitListener {
    MediaRecorder initMediaRecorder();
}
