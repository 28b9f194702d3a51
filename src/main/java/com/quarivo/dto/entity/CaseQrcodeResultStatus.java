/*
 * Lists the known query result codes, each paired with a fixed display message read through
 * getCode and getMsg.
 */
package com.quarivo.dto.entity;

public enum CaseQrcodeResultStatus {
    ST_SUCCESS("000","成功"),
    ST_PROCESS("999","处理中"),
    ST_TRANSACTION("301","交易失败"),
    ST_QUERY_FAILURE("302","查询失败"),
    ST_NO_RECORDS("100","无记录")
    ;
    private String code;
    private String msg;

     CaseQrcodeResultStatus(String code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Scans all constants in a linear pass. Because equals is called on the stored code, a null
     * input gives false; for example, "302" gives true and "303" gives false.
     */
    public static boolean isValid(String code){
        for(CaseQrcodeResultStatus item : CaseQrcodeResultStatus.values()){
            if(item.code.equals(code)){
                return true;
            }
        }

        return false;
    }

    public String getCode(){
         return this.code;
    }
    public String getMsg(){
         return this.msg;
    }
}
