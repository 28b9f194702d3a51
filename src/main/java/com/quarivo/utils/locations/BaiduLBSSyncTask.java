/*
 * Background thread that polls an ILBSProvider about once a second, accepts the first location
 * whose isValid returns true, and reports the outcome once through ILBSTaskResult. It stops when a
 * location is accepted, when the attempt limit is reached or when closeTask is called. Set the
 * provider and callback before start.
 */
package com.quarivo.utils.locations;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 定位线程
 */
 public class BaiduLBSSyncTask extends Thread{
    LocationService locationService;
    ILBSProvider lbsProvider;
    ILBSTaskResult lbsTaskResult;
    boolean isRunning = true;
    int TRY_MAX_TIMES = 0;

    public BaiduLBSSyncTask(int TRY_MAX_TIMES){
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
     * Interrupting ends a pending sleep, and the cleared flag stops the next round, so the thread
     * exits within about one second at most.
     */
    public void closeTask() {
        try {
            this.interrupt();
        }catch (Exception e) {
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
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isRunning = false;
            }
            if (isRunning) {
                starTimes++;
                // With TRY_MAX_TIMES of 10, rounds 1 through 9 call the provider and round 10
                // exits with finish still false.
                if(starTimes < TRY_MAX_TIMES) {
                    if(null != lbsProvider) {
                        locationInfo = lbsProvider.createLBSInfo();
                    }
                    // Whether a location is good enough is decided by LocationInfo.isValid.
                    if (locationInfo != null && locationInfo.isValid()) {
                        finish = true;
                        break;
                    }
                }else{
                    break;
                }
            }else{
                break;
            }

        }
        // A null callback, as set by a closing screen, means the result is silently dropped.
        if(null != lbsTaskResult){
            lbsTaskResult.onReport(finish, locationInfo);
        }
    }


    /**
     * 是否有定位权限
     */
    public static boolean hasLBSPermission (Context activity) {
        return EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
