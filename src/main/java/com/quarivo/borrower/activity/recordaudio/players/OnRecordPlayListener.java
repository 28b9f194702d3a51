/*
 * Four playback callbacks a player raises around starting and stopping.
 */
package com.quarivo.borrower.activity.recordaudio.players;

/**
 * 录音播放监听
 */
public interface OnRecordPlayListener {

    void onStart();

    void onStop();

    void onPreStart();

    void onPreStop();

}
