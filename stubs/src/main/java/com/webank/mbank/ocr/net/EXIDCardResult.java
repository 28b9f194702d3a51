// Stand-in for the WeBank cloud OCR SDK's ID-card result (com.webank.mbank.ocr.net.EXIDCardResult):
// a value holder with public fields. type: 0 both sides, 1 front, 2 back. The image fields are file
// paths. The stand-in reads no card, so every field stays empty.
package com.webank.mbank.ocr.net;

public class EXIDCardResult {

    public int type;

    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String cardNum;

    public String office;
    public String validDate;

    public String sign;
    public String orderNo;
    public String ocrId;

    public String frontFullImageSrc;
    public String backFullImageSrc;
}
