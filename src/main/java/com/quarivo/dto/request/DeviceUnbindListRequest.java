/*
 * Carries only a user id, the same shape as the other device list requests.
 */
package com.quarivo.dto.request;

public class DeviceUnbindListRequest extends BaseRequest{
    public String userId;
}
