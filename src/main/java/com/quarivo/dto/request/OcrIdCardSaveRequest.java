/*
 * User id with an id and a name, all null until set.
 */
package com.quarivo.dto.request;

public class OcrIdCardSaveRequest extends BaseRequest{
    public String userId = null;
    public String id = null;
    public String name = null;
}
