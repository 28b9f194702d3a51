/*
 * Fixes the envelope's data type to the SMS login token body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.SmsLoginResponseBody;

public class SmsLoginResponse extends BaseResponse<SmsLoginResponseBody> {
}
