/*
 * Stands alone rather than extending BaseResponse, repeating its status fields, but data holds a
 * list of device binding bodies instead of one body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.DeviceBindListResponseBody;

import java.util.List;

public class DeviceBindListResponse {
    public String cause;
    public String code;
    public List<DeviceBindListResponseBody> data;
    public String message;
    public String responseTime;
    public boolean success;
}
