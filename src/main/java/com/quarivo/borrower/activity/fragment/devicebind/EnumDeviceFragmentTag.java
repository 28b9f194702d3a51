/*
 * Tags passed to HomeWebActivity.replaceDeviceFragment to pick which device binding screen to
 * show.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

public enum EnumDeviceFragmentTag {
    DeviceBindFragment,
    DeviceBindResultFragment,
    DeviceListFragment,
    DeviceOverduceFragment,
    DeviceUnbindFragment,
    DeviceUnbindSingleFragment;
}
