/*
 * Two fixed supplementary-recording steps, each pairing a short step code with a display label,
 * both read through the getters and never changed.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

/**
 * Description: 补充录音的录音步骤，type 为步骤编号(拼在录音分类编号之后，如"6_1")，name 为步骤名称
 */
public enum EnumRecordAudioStepName {
    STEP_RECORD_SHANGMEN("1","上门录音")
    ,STEP_RECORD_BAIFANG("2","拜访录音");
    private String type;
    private String name;
    EnumRecordAudioStepName(String type, String name){
        this.type=type;
        this.name=name;
    }
    public String getType(){return type;}
    public String getName(){return name;}
}
