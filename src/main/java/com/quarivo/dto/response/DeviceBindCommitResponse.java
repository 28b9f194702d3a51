/*
 * Fixes the envelope's data type to the empty device bind commit body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.DeviceBindCommitResponseBody;

public class DeviceBindCommitResponse  extends BaseResponse<DeviceBindCommitResponseBody>  {
}
