package com.quarivo.dtovue;

/**
 * H5控制原生录音播放
 */
public class ParamAidRecordWebPlay extends VuePageParam {
    // 远程地址
    public String url = null;
    // 标识号
    public String id = null;
    // 1:播放\2:停止录制\3:获取进度
    public String op = null;
    // 播放的当前进度/秒
    public String progress = null;
    // 音频总时长/秒
    public String duration = null;
    // 本媒体是否在播放中
    public String isPlaying = null;
}
