/*
 * Names the recording screens; RecordAudioFragmentHelper.replaceRecordFragment maps each constant
 * to the fragment it creates.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

/**
 * Description: 录音页面 fragment 的标识
 */
public enum EnumRecordAudioFragmentTag {
    FrontEndEntryFragment,
    FrontEndCommitFragment,
    BackEndEntryFragment,
    BackEndCommitFragment,
    BackEndRetryFragment,
    BackEndEndingFragment,
    SupplyEntryFragment,
    OptionEndingFragment
}
