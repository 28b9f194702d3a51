/*
 * Fixes the envelope's data type to the QR code detection body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.CaseQrcodeDetectResponseBody;

public class CaseQrcodeDetectResponse extends BaseResponse<CaseQrcodeDetectResponseBody> {
}
