/*
 * Fixes the envelope's data type to the live face check body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.OcrLiveFaceResponseBody;

public class OcrLiveFaceResponse extends BaseResponse<OcrLiveFaceResponseBody> {
}
