/*
 * User id with front and back ID card pictures, each a string and null until set.
 */
package com.quarivo.dto.request;

public class OcrIdCardRequest extends BaseRequest{
    public String userId = null;
    public String idCardFrontPic = null;
    public String idCardBackPic = null;
}
