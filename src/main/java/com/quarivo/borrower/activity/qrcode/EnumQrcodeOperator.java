/*
 * Names the result states that replaceStatusFragment uses to pick a scan-to-pay status page; each
 * constant carries a string code and a description set in its constructor.
 */
package com.quarivo.borrower.activity.qrcode;

import java.io.Serializable;

public enum EnumQrcodeOperator implements Serializable {
    ST_FAILURE("1", "扫码支付失败"),
    ST_PROCESS("2", "扫码支付处理中"),
    ST_SUCESS("3", "扫码支付成功"),
    ST_TICKET_COMMIT_RESULT("4","扫码提交成功"),
    ST_TICKET_DETAIL("5","扫码收据详单");

    private String code;
    private String desc;

    EnumQrcodeOperator(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
