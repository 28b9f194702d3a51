/*
 * Receives a path string for a camera photo, a chosen photo or a video record.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

public interface IHandleAudioVideoListener {
    public void onHandleCameraPhoto(String path);

    public void onHandleChoosePhoto(String path);

    public void onHandleVideoRecord(String path);
}
