/*
 * Generic response envelope that pairs status fields (success, code, message, cause, response
 * time) with a data body, which must be a BaseBody subclass.
 */
package com.quarivo.dto.response;

import com.quarivo.dto.BaseBody;

public class BaseResponse<T extends BaseBody> {
    public String cause;
    public String code;
    public T data;
    public String message;
    public String responseTime;
    public boolean success;
}
