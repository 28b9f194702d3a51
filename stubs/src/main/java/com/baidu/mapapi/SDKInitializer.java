// Stand-in for the Baidu map SDK (com.baidu.mapapi): SDK start-up. Nothing to start here; it only
// remembers the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
