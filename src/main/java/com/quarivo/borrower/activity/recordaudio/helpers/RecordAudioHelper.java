/*
 * Static helpers for an audio-recording screen: build configures a MediaRecorder for an existing
 * file, startRecord prepares and starts it, and stopRecord detaches its listeners, stops it and
 * releases it, so one recorder passes through these three calls in that order. The permission
 * methods check and request the storage and microphone pair through EasyPermissions. The remaining
 * methods format sizes, durations and timestamps, and escape path characters in text.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pub.devrel.easypermissions.EasyPermissions;

public class RecordAudioHelper {

    public final static int REQUEST_CODE = 10003;
    public final static int REQUEST_CODE_ACTIIVITY = 10004;

    /**
     * Both permissions are checked and requested together; getPermissionSize reports this array's
     * length, currently 2.
     */
    public final static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Nullable
    public static MediaRecorder build(File file,
                                      MediaRecorder.OnInfoListener onInfoListener,
                                      MediaRecorder.OnErrorListener onErrorListener){


        // The target file must already exist; a null or missing file yields null instead of a
        // recorder, so callers must check the result before startRecord.
        if(file ==null || !file.exists()){
            return null;
        }

        MediaRecorder soundRecorder = new MediaRecorder();



        soundRecorder.setOutputFile(file.getAbsolutePath());
        // The audio source is set before the output format and the AAC encoder after it, as
        // MediaRecorder requires; the recorder is returned unprepared.
        soundRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置声音源
        soundRecorder.setAudioSamplingRate( 8000); // 设置采样频率
        soundRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        soundRecorder.setAudioChannels(1); //  设置录音的声道。======音频通道数(单声道为1，立体声为2)
        soundRecorder.setAudioEncodingBitRate(8);
        soundRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        soundRecorder.setOnInfoListener( onInfoListener  );
        soundRecorder.setOnErrorListener(onErrorListener);

        return soundRecorder;
    }



    public static boolean startRecord(MediaRecorder mediaRecorder){

        if(mediaRecorder == null){
            return false;
        }
        try {
            // prepare must come before start. Any Throwable from either returns false and leaves
            // the recorder unreleased, so the caller still passes it to stopRecord.
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }


    public static boolean stopRecord(MediaRecorder soundRecorder){

        if(soundRecorder !=null){
            try {
                // Listeners are cleared first so no info or error callback reaches the caller
                // during teardown; a failing stop, such as one right after start with no data
                // recorded, is ignored so release still runs.
                soundRecorder.setOnErrorListener(null);
                soundRecorder.setOnInfoListener(null);
                soundRecorder.setPreviewDisplay(null);
                soundRecorder.stop();
            } catch (Throwable ignored) {
            }

            try {
                soundRecorder.release();
            } catch (Throwable e) {
                e.printStackTrace();
                // false only when release throws; a null recorder counts as already stopped.
                return false;
            }
        }
        return true;
    }



    public static boolean hasRecordPermissions(Activity activity){

        // true only if every permission in the array is granted.
        if(EasyPermissions.hasPermissions(activity, permissions)){
            // Already have permission, do the thing
            return true;
        } else {
            return false;
        }
    }

    public static void requestRecordPermissions(Activity activity, int req){
        // Do not have permissions, request them now
        EasyPermissions.requestPermissions(activity,
                "请同意存储、录音权限", req, permissions);
    }

    public static int getPermissionSize(){
        return permissions.length;
    }


    /**
     * 显示大小
     */
    public static String getFileSize(long  size){

        if(size<0){
            // Negative sizes print as 0.00kb. Below 1024 whole kilobytes the value is shown in
            // kilobytes, e.g. 2048 gives 2.00kb; otherwise in megabytes, e.g. 3145728 gives 3072
            // at the check and prints 3.00M.
            return String.format("%.02fkb",0f);
        }

        long x = 1024L;
        if(size/x<x){
            return String.format("%.02fkb",size*1.0f/x);
        }else {
            return String.format("%.02fM",size*1.0f/x/x);
        }
    }


    public static String getProgressText(long timePlaying){

        // Elapsed milliseconds are formatted as a time after the epoch in GMT, so 65000 becomes
        // 01:05; with no hour field, 3665000 also prints 01:05.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        return formatter.format(new Date(0+timePlaying));

    }


    public static String getRecordProgressText(long timePlaying){

        // Same epoch approach with hours, so 3665000 prints 01:01:05; the hour wraps after 24
        // hours.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
        return formatter.format(new Date(0+timePlaying));

    }


    public static String getFileModifiedText(long lastModified){

        // Uses the device's default time zone, unlike the two duration formatters above.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(0+lastModified));

    }



    public static String getNowTime(){
        long timePlaying = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new Date(0+timePlaying));
    }

    public static String replaceLineText(String formatted){
        // Each pattern is a regex: / becomes @fg, a single backslash @xg, ## collapses to #, and
        // every dot @dt, so a/b.c becomes a@fgb@dtc.
        return formatted.replaceAll("/","@fg").replaceAll("\\\\","@xg").replaceAll("##","#").replaceAll("\\.","@dt");
    }
    public static String rebackLineText(String formatted){
        // Only the three markers are reversed; the replacement backslash is escaped twice because
        // replaceAll treats a backslash specially there, and a collapsed ## stays single.
        return formatted.replaceAll("@fg","/").replaceAll("@xg","\\\\").replaceAll("@dt",".");
    }

}
