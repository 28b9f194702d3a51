/*
 * Fixes the envelope's data type to an empty body type.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.QrcodeISPResponseBody;

public class QrcodeISPResponse extends BaseResponse<QrcodeISPResponseBody> {
}
