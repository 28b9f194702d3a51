/*
 * Fixes the envelope's data type to an empty body type.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.QrcodePCLoginResponseBody;

public class QrcodePCLoginResponse extends BaseResponse<QrcodePCLoginResponseBody> {
}
