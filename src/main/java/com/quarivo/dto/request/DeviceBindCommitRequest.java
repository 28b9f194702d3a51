/*
 * Carries only a user id, like the device list and query requests.
 */
package com.quarivo.dto.request;

public class DeviceBindCommitRequest extends BaseRequest{
    public String userId;
}
