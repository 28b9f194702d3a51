// Stand-in for the Megvii (Face++) licence-manager SDK (com.megvii.licensemanager.Manager).
// The licence check stays in force and always refuses: takeLicenseFromNetwork never obtains a
// licence (it contacts no server and reports failure), so every registered manager keeps a zero
// expiry. No key, setting or test hook changes this.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private static final String TAG = "Manager";

    private final Context context;

    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        if (licenseManager != null) {
            licenseManagers.add(licenseManager);
        }
    }

    /**
     * Blocking in the real SDK. Here no licence can be obtained: always returns false and leaves
     * the registered managers unlicensed.
     */
    public boolean takeLicenseFromNetwork(String uuid) {
        Log.w(TAG, "licence refused: no licence can be obtained (" + licenseManagers.size() + " manager(s))");
        return false;
    }

    /**
     * The licence-request context for the given uuid. No licence request is ever built, so it is
     * empty.
     */
    public String getContext(String uuid) {
        return "";
    }
}
