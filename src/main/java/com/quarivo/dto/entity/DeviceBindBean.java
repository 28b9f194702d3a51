/*
 * Serializable record of one device binding and its audit state. status and flag are strings, so
 * checks compare text such as "SUCCESS" or "true".
 */
package com.quarivo.dto.entity;

import com.quarivo.dto.BaseBody;

public class DeviceBindBean extends BaseBody {
    public String auditId; //审核记录ID
    public String bindTime; //绑定时间成功时间（提交审核时为提交时间）
    public String deviceId;
    public String id;
    public String model;
    public String platform;
    public String status; //状态：SUCCESS成功，FAIL失败，PROCESS：处理中
    public String statusDesc;
    public String flag;  //true显示，字段判断绑定失败，是否显示申诉解绑文案
}
