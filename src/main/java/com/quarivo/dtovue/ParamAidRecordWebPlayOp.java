/*
 * Holds only the string codes for the play, stop and progress operations.
 */
package com.quarivo.dtovue;

public class ParamAidRecordWebPlayOp extends VuePageParam {
    public static final String OP_PLAY = "1";
    public static final String OP_STOP = "2";
    public static final String OP_PROGRESS = "3";
}
