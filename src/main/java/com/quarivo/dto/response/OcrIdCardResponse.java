/*
 * Fixes the envelope's data type to the identity card OCR body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.OcrIdCardResponseBody;

public class OcrIdCardResponse extends BaseResponse<OcrIdCardResponseBody> {
}
