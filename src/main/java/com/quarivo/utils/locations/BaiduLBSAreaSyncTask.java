/*
 * Background thread that polls an ILBSProvider about once a second until a location with a
 * non-empty province and city appears, the attempt limit is reached or the task is closed, then
 * reports once through ILBSTaskResult. The provider and result callback must be set before start
 * so that run sees them. closeTask stops the loop from another thread.
 */
package com.quarivo.utils.locations;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 定位线程
 */
public class BaiduLBSAreaSyncTask extends Thread {
    LocationService locationService;
    ILBSProvider lbsProvider;
    ILBSTaskResult lbsTaskResult;
    boolean isRunning = true;
    /**
     * Attempts happen only while starTimes, after being incremented, is below this value, so 10
     * gives nine provider calls; a value of 1 or less reports failure after one sleep with no
     * calls.
     */
    int TRY_MAX_TIMES = 0;

    public BaiduLBSAreaSyncTask(int TRY_MAX_TIMES) {
        this.TRY_MAX_TIMES = TRY_MAX_TIMES;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    public void setLbsProvider(ILBSProvider lbsProvider) {
        this.lbsProvider = lbsProvider;
    }

    public void setLbsTaskResult(ILBSTaskResult lbsTaskResult) {
        this.lbsTaskResult = lbsTaskResult;
    }

    /**
     * interrupt wakes a pending sleep, whose catch also clears isRunning; setting the flag covers
     * a call that arrives between sleeps.
     */
    public void closeTask() {
        try {
            this.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRunning = false;
    }

    int starTimes = 0;

    @Override
    public synchronized void start() {
        starTimes = 0;
        super.start();
    }

    @Override
    public void run() {
        super.run();
        LocationInfo locationInfo;
        boolean finish = false;

        while (true) {
            // 每轮重新获取, 失败时回调的位置为空
            locationInfo = null;
            if (!isRunning) {
                break;
            }
            try {
                // The sleep comes before each attempt, so even the first provider call waits about
                // one second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isRunning = false;
            }
            if (isRunning) {
                starTimes++;
                if (starTimes < TRY_MAX_TIMES) {
                    if (null!=lbsProvider) {
                        locationInfo = lbsProvider.createLBSInfo();
                    }
                    // A location counts only when province and city are both present and
                    // non-empty; anything else is retried on the next round.
                    if (locationInfo != null && locationInfo.getProvince() != null && locationInfo.getCity() != null
                            && locationInfo.getProvince().length() > 0
                            && locationInfo.getCity().length() > 0) {
                        finish = true;
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }

        }
        // The report is made on every exit path; after a timeout or close, finish is false and
        // locationInfo is null because it is reset at the top of each round.
        if (null != lbsTaskResult) {
            lbsTaskResult.onReport(finish, locationInfo);
        }
    }


    /**
     * 是否有定位权限
     */
    public static boolean hasLBSPermission(Context activity) {
        // Static check that the caller may request fine location, usable before creating a task.
        return EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
