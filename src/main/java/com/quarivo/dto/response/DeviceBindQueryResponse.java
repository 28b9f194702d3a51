/*
 * Fixes the envelope's data type to the device binding query body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.DeviceBindQueryResponseBody;

public class DeviceBindQueryResponse  extends BaseResponse<DeviceBindQueryResponseBody>  {
}
