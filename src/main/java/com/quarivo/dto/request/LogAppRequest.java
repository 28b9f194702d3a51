/*
 * Envelope holding one LogAppRequestBean as appLogRequest, which is null until set.
 */
package com.quarivo.dto.request;

public class LogAppRequest extends BaseRequest {
    public LogAppRequestBean appLogRequest = null;
}
