// Stand-in for the Megvii (Face++) licence-manager SDK: the common type of the per-product licence
// managers (ID-card quality, liveness) that Manager.registerLicenseManager accepts.
package com.megvii.licensemanager;

/**
 * A licence manager of one product. checkCachedLicense returns the licence expiry; 0 or less means
 * "not licensed".
 */
public interface ILicenseManager {

    long checkCachedLicense();
}
