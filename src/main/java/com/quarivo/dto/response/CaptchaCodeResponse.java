/*
 * Fixes the envelope's data type to the captcha code body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.CaptchaCodeResponseBody;

public class CaptchaCodeResponse extends BaseResponse<CaptchaCodeResponseBody> {
}
