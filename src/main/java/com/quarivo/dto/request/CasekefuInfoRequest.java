/*
 * User id and case id, both null until set.
 */
package com.quarivo.dto.request;

public class CasekefuInfoRequest extends BaseRequest{
    public String userId = null;
    public String caseId = null;
}
