/*
 * Stands alone with the same status fields as BaseResponse, but carries data as a plain int.
 */
package com.quarivo.dto.response;

public class DeviceUnbindCommitResponse  {
    public String cause;
    public String code;
    public int data;
    public String message;
    public String responseTime;
    public boolean success;
}
