// Stand-in for the Megvii (Face++) liveness-detection SDK licence manager
// (com.megvii.livenessdetection.LivenessLicenseManager). Its licence check always refuses:
// checkCachedLicense always reports a zero expiry.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    /**
     * Always 0: not licensed.
     */
    @Override
    public long checkCachedLicense() {
        return 0L;
    }
}
