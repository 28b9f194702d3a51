/*
 * Fixes the envelope's data type to the device unbind list body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.DeviceUnbindListResponseBody;

public class DeviceUnbindListResponse  extends BaseResponse<DeviceUnbindListResponseBody>  {
}
