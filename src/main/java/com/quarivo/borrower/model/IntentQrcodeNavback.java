package com.quarivo.borrower.model;

import com.quarivo.dto.entity.IntentReportResult;

public class IntentQrcodeNavback {

    boolean isBack = false;
    boolean isFailure = false;
    private IntentReportResult intent;


    public IntentQrcodeNavback(boolean isB, IntentReportResult intent){
        this.isBack = isB;
        this.intent = intent;
    }

    public boolean isBack() {
        return isBack;
    }

    public boolean isFailure(){ return  this.isFailure; }

    public IntentReportResult getIntent(){ return this.intent;}

    public static IntentQrcodeNavback buildFailureIntent(IntentReportResult intent){
        IntentQrcodeNavback finaal=new IntentQrcodeNavback(false,intent);
        finaal.isFailure=true;
        finaal.intent=intent;
        return finaal;
    }

    public static IntentQrcodeNavback buildNavbackIntent(){
        IntentQrcodeNavback finaal=new IntentQrcodeNavback(true ,null);
        finaal.isFailure=false;
        finaal.intent=null;
        return finaal;
    }
}
