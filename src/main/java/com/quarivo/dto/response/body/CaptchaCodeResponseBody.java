/*
 * Carries the captcha as a single string field named image.
 */
package com.quarivo.dto.response.body;

import com.quarivo.dto.BaseBody;

public class CaptchaCodeResponseBody  extends BaseBody {
    public String image;
}
