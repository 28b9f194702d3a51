/*
 * Fixes the envelope's data type to the device audit status body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.DeviceAuditStatusResponseBody;

public class DeviceAuditStatusResponse  extends BaseResponse<DeviceAuditStatusResponseBody>  {
}
