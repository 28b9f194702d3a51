// Stand-in for the Megvii (Face++) ID-card quality SDK licence manager
// (com.megvii.idcardquality.IDCardQualityLicenseManager). Its licence check always refuses:
// checkCachedLicense always reports a zero expiry.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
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
