/*
 * Callback handing a location result and the open loading dialog to the caller.
 */
package com.quarivo.borrower.activity.loginreg;

import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.utils.locations.LocationInfo;

public interface ILBSTaskResultLogin {
    void onReport(LoadingDialog loadingDialog, LocationInfo locationInfo, String msg);
}
