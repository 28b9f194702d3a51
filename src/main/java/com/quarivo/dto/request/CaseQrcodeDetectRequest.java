/*
 * Wraps a CaseQrcodeDetectBean with the user and assignment ids it applies to.
 */
package com.quarivo.dto.request;

import com.quarivo.dto.entity.CaseQrcodeDetectBean;

public class CaseQrcodeDetectRequest extends BaseRequest {
    public String userId;
    public String assignId;
    public CaseQrcodeDetectBean payRequest;
}
