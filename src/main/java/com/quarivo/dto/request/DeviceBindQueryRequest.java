/*
 * Carries only a user id, the same shape as DeviceBindListRequest.
 */
package com.quarivo.dto.request;

public class DeviceBindQueryRequest extends BaseRequest{
    public String userId;
}
