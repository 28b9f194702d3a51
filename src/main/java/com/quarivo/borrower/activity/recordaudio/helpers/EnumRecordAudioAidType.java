/*
 * Maps each recording category code ("1" to "8") to its constant and description, and turns a code
 * into a display label. getAidType resolves a code back to its constant. getName groups codes into
 * the on-site or visit label, including composite codes made of the supplementary on-site code,
 * "_" and a step type.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

/**
 * Description: 录音分类，type 为分类编号，desc 为分类说明
 */
public enum  EnumRecordAudioAidType {
    TYPE_FORCE_RECORD_SHANGMEN("1","强制录音 -- 上门录音")
    ,TYPE_FORCE_RECORD_BAIFANG("2","强制录音 -- 拜访录音")
    ,TYPE_FORCE_RECORD_BAIFANG_ENDING("3","强制录音 -- 拜访结束")
    ,TYPE_OPTION_RECORD_BAIFANG("4","非强制录音 -- 拜访录音")
    ,TYPE_OPTION_RECORD_BAIFANG_ENDING("5","非强制录音 -- 拜访结束")
    ,TYPE_SUPPLYMENT_RECORD_SHANGMEN("6","补充录音 -- 上门录音")
    ,TYPE_SUPPLYMENT_RECORD_BAIFANG("7","补充录音 -- 拜访录音")
    ,TYPE_SUPPLYMENT_RECORD_BAIFANG_ENDING("8","补充录音 -- 拜访结束");
    private String desc;
    private String type;
    EnumRecordAudioAidType(String type, String desc){
        this.type=type;
        this.desc=desc;
    }
    public String getDesc(){return desc;}
    public String getType(){return type;}

    /**
     * Linear scan over values(); returns null when no code matches, including for a null argument,
     * so callers must check the result.
     */
    public static EnumRecordAudioAidType getAidType(String type){
        for(EnumRecordAudioAidType enumAidType : EnumRecordAudioAidType.values()){
            if(enumAidType.type.equals(type)){
                return enumAidType;
            }
        }
        return null;
    }

    /**
     * Codes "1" and "6" give the on-site label and the other six codes give the visit label;
     * anything else falls through to the unknown label.
     */
    public static String getName(String aidType){
        if(TYPE_FORCE_RECORD_SHANGMEN.getType().equals(aidType)){
            return "上门录音";
        }
        if(TYPE_FORCE_RECORD_BAIFANG.getType().equals(aidType)){
            return "拜访录音";
        }
        if(TYPE_FORCE_RECORD_BAIFANG_ENDING.getType().equals(aidType)){
            return "拜访录音";
        }
        if(TYPE_OPTION_RECORD_BAIFANG.getType().equals(aidType)){
            return "拜访录音";
        }
        if(TYPE_OPTION_RECORD_BAIFANG_ENDING.getType().equals(aidType)){
            return "拜访录音";
        }
        if(TYPE_SUPPLYMENT_RECORD_SHANGMEN.getType().equals(aidType)){
            return "上门录音";
        }
        if(TYPE_SUPPLYMENT_RECORD_BAIFANG.getType().equals(aidType)){
            return "拜访录音";
        }
        if(TYPE_SUPPLYMENT_RECORD_BAIFANG_ENDING.getType().equals(aidType)){
            return "拜访录音";
        }
        // Composite form is "6_" followed by a step type, so "6_" plus the on-site step's type
        // gives the on-site label.
        if((TYPE_SUPPLYMENT_RECORD_SHANGMEN.getType()+"_"+ EnumRecordAudioStepName.STEP_RECORD_SHANGMEN.getType()).equals(aidType)){
            return "上门录音";
        }
        if((TYPE_SUPPLYMENT_RECORD_SHANGMEN.getType()+"_"+ EnumRecordAudioStepName.STEP_RECORD_BAIFANG.getType()).equals(aidType)){
            return "拜访录音";
        }
        // The raw input is appended to the unknown label, so a null argument ends in the text
        // "null".
        return "未知方式"+aidType;
    }

}
