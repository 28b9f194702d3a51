/*
 * Fixes the envelope's data type to the SMS send reply body.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.response.body.SendSmsResponseBody;

public class SendSmsResponse extends BaseResponse<SendSmsResponseBody> {
}
