/*
 * List of device ids and a reason, sent as the unbindDevice of a DeviceUnbindCommitRequest.
 */
package com.quarivo.dto.entity;

import com.quarivo.dto.request.BaseRequest;

import java.util.List;

public class DeviceUnbindCommitBean extends BaseRequest{
    public List<String> ids; //解绑设备id集合
    public String reason;//申诉理由
}
