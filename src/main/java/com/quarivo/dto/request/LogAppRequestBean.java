/*
 * One app log entry. params is a plain Object, so any payload fits, and the timestamp is a string.
 */
package com.quarivo.dto.request;

public class LogAppRequestBean extends BaseRequest {
    public String action = null;
    public String assignId = null;
    public String caseId = null;
    public String deviceId = null;
    public String page = null;
    public Object params = null;
    public String timeStamp = null;
    public String userId = null;
}
