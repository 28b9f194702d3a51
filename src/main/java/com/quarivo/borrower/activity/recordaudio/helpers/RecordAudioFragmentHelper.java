/*
 * Holds process-wide static state for the recording screens and swaps those screens in and out of
 * HomeWebActivity's login-entry container. The current category set here is read by
 * RecordAudioFileManager's folder queries, so it must be set before they run. The record file and
 * the original parameters are shared between fragments the same way. The two show methods make the
 * container visible and replace its content. The navback methods only hide the container, and the
 * web variant first notifies the page through ControllerAidRecordNavback.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidRecordNavback;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordCommitFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordEndingFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordEntryFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordRetryFragment;
import com.quarivo.borrower.activity.recordaudio.backend.VisitLogRecordPlayFragment;
import com.quarivo.borrower.activity.recordaudio.frontend.FrontEndRecordCommitFragment;
import com.quarivo.borrower.activity.recordaudio.frontend.FrontEndRecordEntryFragment;
import com.quarivo.borrower.activity.recordaudio.option.OptionRecordEndingFragment;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.borrower.activity.recordaudio.supplyment.SupplymentRecordEntryFragment;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidNavbackFromRecord;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.dtovue.ParamAidRecordWebPlay;

import java.io.File;

public class RecordAudioFragmentHelper {
    /**
     * Last recording file handed between screens; resetParams clears it.
     */
    private static File recordFile;


    /**
     * Read by RecordAudioFileManager's visit and on-site bean queries. Only the supplementary
     * on-site value adds supplementary folders, and null means no supplementary folders match.
     */
    private static EnumRecordAudioAidType enumRecordAudioAidType;
    private static ParamAidRecordAudio originRecordParam;


    public static void setRecordFile(File recordFile) {
        RecordAudioFragmentHelper.recordFile = recordFile;
    }
    public static File getRecordFile() {
        return recordFile;
    }
    /////////////////////
    public static void setEnumRecordAudioAidType(EnumRecordAudioAidType enumRecordAudioAidType) {
        RecordAudioFragmentHelper.enumRecordAudioAidType = enumRecordAudioAidType;
    }
    public static EnumRecordAudioAidType getEnumRecordAudioAidType() {
        return enumRecordAudioAidType;
    }
    ///////////////////////


    public static void setOriginRecordParam(ParamAidRecordAudio originRecordParam) {
        RecordAudioFragmentHelper.originRecordParam = originRecordParam;
    }
    public static ParamAidRecordAudio getOriginRecordParam() {
        return originRecordParam;
    }
    ///////////
    public static void resetParams(){
        setRecordFile(null);
    }
    /**
     * 按 tag 显示对应的录音页面
     * @param tag
     */
    public static void replaceRecordFragment(Activity ctx,EnumRecordAudioFragmentTag tag,ParamAidRecordAudio param){
        // Any other activity is ignored without error, because the container and the fragment
        // manager below come from HomeWebActivity.
        if(!(ctx instanceof HomeWebActivity)){
            return;
        }
        BaseFragment audioRecordFragment = null;
        // A null tag leaves the fragment null, so nothing is shown.
        if(EnumRecordAudioFragmentTag.FrontEndEntryFragment==tag){
            audioRecordFragment= new FrontEndRecordEntryFragment();
        }else if(EnumRecordAudioFragmentTag.FrontEndCommitFragment==tag){
            audioRecordFragment= new FrontEndRecordCommitFragment();
        }else if(EnumRecordAudioFragmentTag.BackEndEntryFragment==tag){
            audioRecordFragment= new BackEndRecordEntryFragment();
        } else if(EnumRecordAudioFragmentTag.BackEndCommitFragment==tag){
            audioRecordFragment= new BackEndRecordCommitFragment();
        }else if(EnumRecordAudioFragmentTag.BackEndRetryFragment==tag){
            audioRecordFragment= new BackEndRecordRetryFragment();
        }else if(EnumRecordAudioFragmentTag.BackEndEndingFragment==tag){
            audioRecordFragment= new BackEndRecordEndingFragment();
        }else if(EnumRecordAudioFragmentTag.SupplyEntryFragment==tag){
            audioRecordFragment= new SupplymentRecordEntryFragment();
        }else if(EnumRecordAudioFragmentTag.OptionEndingFragment==tag){
            audioRecordFragment= new OptionRecordEndingFragment();
        }
        if(null!=audioRecordFragment){
            //录音页面以 Fragment 的方式显示在 vlogin_entry 容器中
            HomeWebActivity alias = ((HomeWebActivity) ctx);
            View vlogin_entry = alias.getLoginEntryView();
            vlogin_entry.setVisibility(View.VISIBLE);
            // replace drops whatever fragment the container held, so only one recording screen is
            // attached at a time. The shared tag lets the activity find it later.
            alias.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vlogin_entry, audioRecordFragment,HomeWebActivity.RECORD_AUDIO_FRAGMENT)
                    .commit();
        }
    }
    /**
     * 显示拜访记录的录音播放页面
     * @param ctx
     * @param param
     */
    public static void replaceRecordFragmentVisitLog(Activity ctx,ParamAidRecordWebPlay param){
        if(!(ctx instanceof HomeWebActivity)){
            return;
        }
        VisitLogRecordPlayFragment audioRecordFragment  = new VisitLogRecordPlayFragment();
        // Play parameters are set before the transaction, so the fragment already holds them when
        // it is attached.
        audioRecordFragment.setParamAidRecordWebPlay(param);
        //录音页面以 Fragment 的方式显示在 vlogin_entry 容器中
        HomeWebActivity alias = ((HomeWebActivity) ctx);
        View vlogin_entry = alias.getLoginEntryView();
        vlogin_entry.setVisibility(View.VISIBLE);
        alias.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vlogin_entry, audioRecordFragment,HomeWebActivity.RECORD_AUDIO_FRAGMENT)
                .commit();
    }
    /**
     * 隐藏录音页面
     * @param ctx
     */
    public static void navbackFragment(Activity ctx){
        // Casts without a type check, so any other activity throws ClassCastException. It removes
        // no fragment and only hides the container.
        HomeWebActivity alias = ((HomeWebActivity) ctx);
        View vlogin_entry = alias.getLoginEntryView();
        vlogin_entry.setVisibility(View.GONE);
        if(!RecordDragViewController.getInstance().isRunning()){
            RecordDragViewController.getInstance().doStopRecord();
        }
    }
    /**
     * 通知 web 从录音页面返回，并隐藏录音页面
     * @param ctx
     */
    public static void navbackFragmentWeb(Activity ctx){
        // The web page is notified before the container is hidden. The payload is a freshly built
        // ParamAidNavbackFromRecord serialized to JSON with Gson.
        ControllerAidRecordNavback historyNav = new ControllerAidRecordNavback(ctx);
        ParamAidNavbackFromRecord webParam = new ParamAidNavbackFromRecord();
        String params = (new Gson()).toJson(webParam);

        historyNav.receive(ConstVuePage.AID_039_NAVBACK_FROM_RECORD, params);

        // Same unchecked cast and hiding steps as navbackFragment.
        HomeWebActivity alias = ((HomeWebActivity) ctx);
        View vlogin_entry = alias.getLoginEntryView();
        vlogin_entry.setVisibility(View.GONE);
        if(!RecordDragViewController.getInstance().isRunning()){
            RecordDragViewController.getInstance().doStopRecord();
        }
    }
}
