/*
 * Serializable marker of how a report screen was reached, holding one of three code strings in
 * from. The static helpers build the direct-payment case and test an instance, and both tests
 * return false for a null instance.
 */
package com.quarivo.dto.entity;

import java.io.Serializable;

public class IntentReportResult implements Serializable {
    public String from = null; //1历史上报  2任务详情上报  3任务详情添加催记

    public final static String FROM_TASK_HISTORY_PAYMENT = "1";
    public final static String FROM_TASK_DETAIL_DIRECT_PAYMENT = "2";
    public final static String FROM_TASK_DETAIL_ADD_RUSH_CUIJI = "3";

    static public IntentReportResult buildIntentDirectPayment(){
        IntentReportResult intent = new IntentReportResult();
        intent.from = FROM_TASK_DETAIL_DIRECT_PAYMENT;
        return intent;
    }

    /**
     * Because equals is called on the constant, a null instance or a null from both give false.
     */
    static public boolean isIntentCuiji(IntentReportResult intentAddCase){
        return (intentAddCase!=null) && (FROM_TASK_DETAIL_ADD_RUSH_CUIJI.equals(intentAddCase.from));
    }

    /**
     * Accepts only the three known codes; for example, a from of "2" is valid, while "4" or null
     * is not.
     */
    static public boolean isValid(IntentReportResult intentAddCase){
        if(intentAddCase==null) return false;
        if(intentAddCase.from==null) return false;
        if(FROM_TASK_DETAIL_ADD_RUSH_CUIJI.equals(intentAddCase.from)) return true;
        if(FROM_TASK_HISTORY_PAYMENT.equals(intentAddCase.from)) return true;
        if(FROM_TASK_DETAIL_DIRECT_PAYMENT.equals(intentAddCase.from)) return true;
        return false;
    }
}
