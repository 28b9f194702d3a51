/*
 * Callback contract for a task that reports its progress once a second.
 */
package com.quarivo.utils.video;

/**
 * ProgressTask 每秒回调一次; finished 为 true 时 times 为最大次数
 */
public interface IProgressTaskListener {
    void onProgress(boolean finished, int times);
}
