/*
 * Wraps a DeviceUnbindCommitBean of device ids and a reason, together with the user id.
 */
package com.quarivo.dto.request;

import com.quarivo.dto.entity.DeviceUnbindCommitBean;

public class DeviceUnbindCommitRequest extends BaseRequest{
    public String userId;
    public DeviceUnbindCommitBean unbindDevice;
}
