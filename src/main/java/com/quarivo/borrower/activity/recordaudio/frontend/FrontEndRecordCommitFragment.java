/*
 * Plays back the recording just made, lets the user discard it and re-record, or upload it.
 * Playback is handed to a RecordPlayViewController built in bindViewEvents. Uploading goes through
 * RecordUploadOosHelper, whose completion listener picks the next screen or dialog. On Wi-Fi the
 * upload starts at once; otherwise a dialog offers to upload now or later. Playback is stopped
 * before re-recording, before any upload and when the fragment is destroyed.
 */
package com.quarivo.borrower.activity.recordaudio.frontend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordRetryConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadConfirmDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadFailureDialog;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadNotnowDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordRelationListener;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordUploadOosHelper;
import com.quarivo.borrower.activity.recordaudio.players.RecordPlayViewController;
import com.quarivo.dto.entity.UserCaseRecordParamType;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.io.File;

/**
 * 处理有网络连接，无网络连接
 */
public class FrontEndRecordCommitFragment extends BaseFragment {

    private TextView vfileSize;
    private TextView vstepName;

    private SeekBar vseeker; // 声音滚动条
    private TextView vfileProgress; // 播放秒
    private TextView vfileTotal; // 播放时间
    private ImageView vretry; // 重新录音选项录音
    private ImageView vplayer; // 播放器
    private ImageView vcommit; // 提交上传录音


    /**
     * Created in bindViewEvents and shared by playback, doStopMediaPlayer and onDestroy; it stays
     * null until initViews runs, which is why doStopMediaPlayer checks it before stopping.
     */
    RecordPlayViewController controller = null;
    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_recordaudio_force_commit,container,false);
    }

    /**
     * The back handler is attached but the back box is then hidden, so this screen is left only
     * through re-record, upload or the dialogs they open.
     */
    @Override protected void initHeader() {
        super.initHeader();
        vtitle.setText("试听上门录音");
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragment(getActivity());
            }
        });
        RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        vbackbox.setVisibility(View.GONE);
    }

    @Override public void initViews(View contentView) {
        super.initViews(contentView);
        vfileSize=contentView.findViewById(R.id.vfile_size);
        vstepName=contentView.findViewById(R.id.vstep_name);

        vseeker=contentView.findViewById(R.id.vseeker);
        vfileProgress=contentView.findViewById(R.id.vfile_progress);
        vfileTotal=contentView.findViewById(R.id.vfile_total);

        vretry=contentView.findViewById(R.id.vretry);
        vplayer=contentView.findViewById(R.id.vplayer);
        vcommit=contentView.findViewById(R.id.vcommit);

        bindViewEvents();
    }

    /**
     * Stops playback before the base teardown so the player does not keep running once the
     * fragment is gone.
     */
    @Override public void onDestroy() {
        doStopMediaPlayer();
        super.onDestroy();
    }

    /**
     * The seek bar, play button and time and size labels are all given to the controller, which
     * drives them itself; doRender is called only after every setter so it sees all the views, and
     * the play button gets no listener here.
     */
    private void bindViewEvents(){
        controller=new RecordPlayViewController(getActivity());
        controller.setSeekBar(vseeker);
        controller.setVplayer(vplayer);
        controller.setVprogress(vfileProgress);
        controller.setVsize(vfileSize);
        controller.setVtotal(vfileTotal);

        controller.doRender();
        vretry.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                doRecordRetry();
            }
        });

        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                doRecordCommit();
            }
        });
    }
    private void doStopMediaPlayer(){
        if(controller!=null){ controller.doStop(); }
    }

    /**
     * Asks before discarding the recording; on confirm, playback is stopped first and then this
     * fragment is replaced by the entry fragment with null arguments.
     */
    private void doRecordRetry(){
        RecordRetryConfirmDialog dialog=new RecordRetryConfirmDialog(getActivity());
        dialog.show();

        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override public void onClick(View v) { //点击取消

            }
        });

        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override public void onClick(View v) { //点击确认
                doStopMediaPlayer();
                RecordAudioFragmentHelper.replaceRecordFragment(getActivity(),
                        EnumRecordAudioFragmentTag.FrontEndEntryFragment,null); //跳转回录音
            }
        });
    }

    /**
     * Wi-Fi decides whether to ask first. On Wi-Fi it uploads immediately; otherwise the dialog
     * offers cancel (no action here), upload now, or later, where later passes a task that shows
     * the not-now dialog once the helper reports completion.
     */
    private void doRecordCommit(){

        if(CommonUtils.isWifi(getActivity())){ //WIFI状态
            doRecordCommitInternal(false,null);
        }else{ // 非WIFI
            RecordUploadConfirmDialog dialog=new RecordUploadConfirmDialog(getActivity());
            dialog.show();

            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override public void onClick(View v) { //提交取消

                }
            });

            // 提交-立即
            dialog.setOnCommitListener(new View.OnClickListener() {
                @Override public void onClick(View v) { //提交立即
                    doRecordCommitInternal(false,null);
                }
            });

            // 提交-后台
            dialog.setOnCommitNotnowListener(new View.OnClickListener() {
                @Override public void onClick(View v) { //提交稍后
                    // The task is only built here; it runs from the upload listener in
                    // doRecordCommitInternal, and its dialog's confirm button navigates back.
                    Runnable task=new Runnable() {
                        @Override public void run() { //等子线程结束后可以执行UI动作

                            RecordUploadNotnowDialog dialog=new RecordUploadNotnowDialog(getActivity());
                            dialog.show();
                            dialog.setOnCommitListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    RecordAudioFragmentHelper.navbackFragment(getActivity());
                                }
                            });
                        }
                    };
                    doRecordCommitInternal(true,task);
                }
            });
        }
    }

    /**
     * Stops playback, then gathers the recorded file, the aid type and the parameters read from
     * the file, and hands them to the upload helper; notNow selects which helper call runs and how
     * completion is handled.
     */
    private void doRecordCommitInternal(boolean notNow,final Runnable task){
        doStopMediaPlayer();

        File file= RecordAudioFragmentHelper.getRecordFile();
        EnumRecordAudioAidType type=RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        // Only the two door-visit types map to a parameter type; any other aid type, including
        // null, leaves paramType null when it is passed to the helper.
        UserCaseRecordParamType paramType=null;
        if(EnumRecordAudioAidType.TYPE_FORCE_RECORD_SHANGMEN==type){
            paramType=UserCaseRecordParamType.TYPE_SHANGMEN;
        }else if(EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN==type){
            paramType=UserCaseRecordParamType.TYPE_OPTION_SHANGMEN;
        }
        ParamAidRecordAudio param= RecordAudioFileManager.fromCompressedFile(file);

        RecordUploadOosHelper uploadOosHelper=new RecordUploadOosHelper(getActivity(),file,paramType,param);
        //false 立即，
        if(notNow){
            // In the later path the task runs whenever the helper completes, whatever
            // outSideUploaded says, but only while the activity exists and is not finishing, since
            // the callback can arrive after the user has left.
            uploadOosHelper.setRecordRelationListener(new RecordRelationListener() {
                @Override public void onCompleted(boolean outSideUploaded) {
                    if(getActivity()!=null && !getActivity().isFinishing() && task!=null){
                        task.run();
                    }
                }
            });
            uploadOosHelper.doRelationNotnow(); //不现在
        }else{
            // In the immediate path, outSideUploaded true goes back to the previous fragment and
            // false shows the failure dialog; the same activity check keeps late callbacks from
            // touching a closed screen.
            uploadOosHelper.setRecordRelationListener(new RecordRelationListener() {
                @Override public void onCompleted(boolean outSideUploaded) {
                    if(getActivity()!=null && !getActivity().isFinishing()){
                        if(outSideUploaded){
                            RecordAudioFragmentHelper.navbackFragment(getActivity());
                        }else{
                            doRecordUploadFailure();
                        }
                    }
                }
            });
            uploadOosHelper.doUploadAndRelation();
        }
    }

    /**
     * The failure dialog's confirm uses navbackFragmentWeb, not the navbackFragment used after a
     * successful upload.
     */
    private void doRecordUploadFailure(){

        RecordUploadFailureDialog dialog=new RecordUploadFailureDialog(getActivity());
        dialog.show();

        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override public void onClick(View v) { //点击确认
                RecordAudioFragmentHelper.navbackFragmentWeb(getActivity());
            }
        });
    }
}
