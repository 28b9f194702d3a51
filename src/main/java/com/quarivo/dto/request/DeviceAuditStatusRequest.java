/*
 * Audit record id to look up, together with the user id.
 */
package com.quarivo.dto.request;

public class DeviceAuditStatusRequest extends BaseRequest{
    public String id; //待查询id 审核记录id
    public String userId;
}
