/*
 * Receives a sync task's single report: finish is true with the accepted location, or false with
 * null.
 */
package com.quarivo.utils.locations;

/**
 * 异步定位的回调
 */
public interface ILBSTaskResult {
    void onReport(boolean finish, LocationInfo LocationInfo);
}
