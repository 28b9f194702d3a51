/*
 * Carries whether audio recording is on, encoded as a string flag.
 */
package com.quarivo.dtovue;

public class ParamAidCheckRecording extends VuePageParam {
    // 0:未开启录音,1:已开启录音
    public String isRecording = null;
}
