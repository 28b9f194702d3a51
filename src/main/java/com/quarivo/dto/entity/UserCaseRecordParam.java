/*
 * Record parameters carried by UserCaseRecordRequest; the int ids default to 0 and type to null.
 */
package com.quarivo.dto.entity;

import com.quarivo.dto.request.BaseRequest;

public class UserCaseRecordParam extends BaseRequest{
    public String type;     //7:上门录音  8：拜访录音
    public int assignId;
    public String key;
    public int journalId;
}
