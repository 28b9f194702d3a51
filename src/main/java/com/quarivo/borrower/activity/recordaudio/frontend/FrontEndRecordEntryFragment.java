/*
 * Shows the door-visit recording screen: it asks for record permission once if it is missing,
 * fills a script line from the original record parameters, and wires a press-to-record controller.
 * When a recording completes, a compress loading dialog runs and its callback replaces this
 * fragment with the commit fragment. For supplementary recordings the step name gets a suffix on a
 * deep-copied parameter object before it reaches the controller. The controller built in initViews
 * is the one released in onDestroy.
 */
package com.quarivo.borrower.activity.recordaudio.frontend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.dialogs.CompressLoadingDialog;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioFragmentTag;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioStepName;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.borrower.activity.recordaudio.players.OnMediaRecordCompleteListener;
import com.quarivo.borrower.activity.recordaudio.players.RecordPressButtonController;
import com.quarivo.dtovue.ParamAidRecordAudio;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FrontEndRecordEntryFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private ImageView vrecordButton;
    private TextView vrecordHint;
    private TextView vtext_speeker;

    /**
     * Created in initViews; onDestroy calls through it, so initViews must have run before the
     * fragment is destroyed.
     */
    RecordPressButtonController recordButtonController=null;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_recordaudio_force_entry,container,false);
    }

    /**
     * The permission check happens here, once the activity exists; the result comes back through
     * onRequestPermissionsResult, and nothing in this fragment checks request code 10003.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //如果没有权限则请求一次权限
        if(!RecordAudioHelper.hasRecordPermissions(getActivity())){
            RecordAudioHelper.requestRecordPermissions(getActivity(),10003);
        }
    }

    @Override protected void initHeader() {
        super.initHeader();
        vtitle.setText("上门录音");
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RecordAudioFragmentHelper.navbackFragment(getActivity());
            }
        });

        // The expression is true for every type except the supplement type, including a null type,
        // so the back box is shown only for supplementary recordings.
        EnumRecordAudioAidType type=RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        //是否为录音节点
        boolean isLeaf = (type==EnumRecordAudioAidType.TYPE_FORCE_RECORD_SHANGMEN
                ||type!=EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN);

        if(isLeaf){
            vbackbox.setVisibility(View.GONE);
        }else{
            vbackbox.setVisibility(View.VISIBLE);
        }
    }

    @Override public void initViews(View contentView) {
        super.initViews(contentView);

        vtext_speeker=contentView.findViewById(R.id.vtext_speeker);
        vrecordButton=contentView.findViewById(R.id.vrecord_button);
        vrecordHint=contentView.findViewById(R.id.vrecord_hint);

        // param can be null; then the script text keeps its layout default and the controller
        // receives null.
        ParamAidRecordAudio  param=RecordAudioFragmentHelper.getOriginRecordParam();

        if(param!=null){
            // The four placeholders are filled in order with userName, lenderName, address and
            // repayAmount; a null field prints as "null".
            String speeker= String.format("访客%s已到达债务人%s地址%s，欠款金额为%s元，现在开始进行作业"
                ,param.userName
                ,param.lenderName
                    ,param.address
                    ,param.repayAmount
            );
            vtext_speeker.setText(speeker);
        }

        EnumRecordAudioAidType type=RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        //是否为补录上门
        boolean isSupplement=(EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN==type);

        // The suffix goes on the object returned by deepCopy, not on param as fetched; a step name
        // "visit" becomes "visit_" followed by the step's getType() value.
        if(isSupplement && param!=null){
            param=param.deepCopy();
            param.stepName=param.stepName+"_"+ EnumRecordAudioStepName.STEP_RECORD_SHANGMEN.getType();
        }


        recordButtonController=new RecordPressButtonController(getActivity(),vrecordButton,vrecordHint);
        recordButtonController.setParamAidRecordAudio(param);
        recordButtonController.doRender();

        // On completion the compress dialog is started, and its Runnable switches to the commit
        // fragment with null arguments.
        recordButtonController.setCompleteListener(new OnMediaRecordCompleteListener() {
            @Override public void onComplete() {
                //跳转到提交界面
                CompressLoadingDialog dialog=new CompressLoadingDialog(getActivity(),new Runnable() {
                    @Override public void run() {
                        RecordAudioFragmentHelper.replaceRecordFragment(getActivity(),
                                EnumRecordAudioFragmentTag.FrontEndCommitFragment,null);
                    }
                });
                dialog.start();
            }
        });
    }

    /**
     * Forwards the raw result to EasyPermissions; the granted and denied callbacks below take no
     * action.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
    /**
     * Releases the recorder before the base teardown so the microphone is not held after the
     * fragment is gone.
     */
    @Override public void onDestroy() {
        recordButtonController.releaseMediaRecorder();
        super.onDestroy();
    }
}
