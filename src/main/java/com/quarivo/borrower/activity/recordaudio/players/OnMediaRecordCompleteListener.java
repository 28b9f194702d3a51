/*
 * Single callback used to signal that a recording has finished.
 */
package com.quarivo.borrower.activity.recordaudio.players;

public interface OnMediaRecordCompleteListener {
    void onComplete();
}
