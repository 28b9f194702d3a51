/*
 * Amount and pay code, carried as the payRequest of a CaseQrcodeDetectRequest.
 */
package com.quarivo.dto.entity;

import com.quarivo.dto.request.BaseRequest;

public class CaseQrcodeDetectBean extends BaseRequest{
    public String amount;
    public String payCode;
}
