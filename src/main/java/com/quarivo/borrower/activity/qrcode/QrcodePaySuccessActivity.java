/*
 * Shows the outcome of a code payment and hosts the follow-up screens, which replace one another
 * in a single frame. onCreate reads the IntentQrcodePaySuccess extra and picks the first fragment
 * from its EnumQrcodeOperator. Fragments can read the same extra through the static getParam and
 * switch screens through replaceStatusFragment or replaceTicketCommitFragment. Choosing an
 * attachment in the dialog routes to camera, gallery or video controllers that are created on
 * first use. Their activity and permission results come back through this activity, and the file
 * paths they produce are passed on to the success fragment.
 */
package com.quarivo.borrower.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidCameraPhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidChoosePhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidVideoRecord;
import com.quarivo.borrower.activity.adaptivecontrollers.IHandleAudioVideoListener;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.AttachmentChooserDialog;
import com.quarivo.dtovue.ParamAidCameraPhoto;
import com.quarivo.dtovue.ParamAidChoosePhoto;
import com.quarivo.dtovue.ParamAidVideoRecord;

import java.util.List;

/**
 * 扫码支付结果状态
 */
public class QrcodePaySuccessActivity extends BaseActivity
        implements AttachmentChooserDialog.OnItemSelectedListener, IHandleAudioVideoListener{
    /**
     * Payment details from the launching intent. It is null when the extra is missing, and then no
     * fragment is shown.
     */
    IntentQrcodePaySuccess param = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_paysuccess);
        Intent intent = getIntent();
        if(intent.hasExtra(KEY_QRCODE_PAYSUCCESS_PAGE)){
            param = (IntentQrcodePaySuccess) intent.getSerializableExtra(KEY_QRCODE_PAYSUCCESS_PAGE);
        }
        // Both checks keep an absent extra or an unset state away from the fragment switch, and
        // the frame then stays empty.
        if(param != null && param.getEnumQrcodeOperator() != null){
            replaceStatusFragment(param.getEnumQrcodeOperator());
        }
    }

    public IntentQrcodePaySuccess getParam() {
        return param;
    }

    /**
     * Lets a fragment fetch the parameters from its host. It returns null for a null activity or
     * for an activity of any other type.
     */
    static IntentQrcodePaySuccess getParam(Activity activity){
        if(activity == null){
            return null;
        }
        if(activity instanceof QrcodePaySuccessActivity){
            return((QrcodePaySuccessActivity)activity).getParam();
        }
        return null;
    }
    @Override
    public void initViews() {
        super.initViews();

    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    private void replaceQrcodeFragmentFailure(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QrcodeFragmentFailure qrcodeFragmentFailure = new QrcodeFragmentFailure();
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved. The cost is that the change can be lost if the activity is recreated. The other
        // replace methods below commit the same way.
        fragmentTransaction.replace(R.id.vframe, qrcodeFragmentFailure).commitAllowingStateLoss();
    }
    private void replaceQrcodeFragmentProcess(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QrcodeFragmentProcess qrcodeFragmentProcess = new QrcodeFragmentProcess();
        fragmentTransaction.replace(R.id.vframe, qrcodeFragmentProcess).commitAllowingStateLoss();
    }
    private void replaceQrcodeFragmentSuccess(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QrcodeFragmentSuccess qrcodeFragmentSuccess = new QrcodeFragmentSuccess();
        fragmentTransaction.replace(R.id.vframe, qrcodeFragmentSuccess).commitAllowingStateLoss();
    }
    private void replaceQrcodeFragmentTicketCommitResult(boolean hasNotWaters){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QrcodeFragmentTicketCommitResult qrcodeFragmentTicketCommitResult = new QrcodeFragmentTicketCommitResult();
        // The flag is set on the new fragment before the transaction is committed, so it is
        // already in place when the fragment is attached.
        qrcodeFragmentTicketCommitResult.setHasNotWaters(hasNotWaters);
        fragmentTransaction.replace(R.id.vframe, qrcodeFragmentTicketCommitResult).commitAllowingStateLoss();
    }
    private void replaceQrcodeFragmentTicketDetail(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        QrcodeFragmentTicketDetail qrcodeFragmentTicketDetail = new QrcodeFragmentTicketDetail();
        fragmentTransaction.replace(R.id.vframe, qrcodeFragmentTicketDetail).commitAllowingStateLoss();

    }

    /**
     * Returns the success fragment only when it is the sole fragment in the manager. When another
     * fragment is shown, or more than one exists, it returns null, and the media callbacks below
     * drop their path.
     */
    private QrcodeFragmentSuccess getCacheSuccessFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> vFragment = fragmentManager.getFragments();
        if(vFragment != null && vFragment.size() == 1 && vFragment.get(0) instanceof QrcodeFragmentSuccess){
            QrcodeFragmentSuccess qrcodeFragmentSuccess = (QrcodeFragmentSuccess)vFragment.get(0);
            return qrcodeFragmentSuccess;
        }
        return null;
    }

    /**
     * Each enum value maps to one fragment. ST_TICKET_COMMIT_RESULT always passes true, while
     * replaceTicketCommitFragment lets the caller choose the flag. An unmatched value leaves the
     * current fragment in place.
     */
    public void replaceStatusFragment(EnumQrcodeOperator enumQrcodeOperator){
        if(EnumQrcodeOperator.ST_FAILURE == enumQrcodeOperator){
            replaceQrcodeFragmentFailure();
        }else if(EnumQrcodeOperator.ST_PROCESS == enumQrcodeOperator){
            replaceQrcodeFragmentProcess();
        }else if(EnumQrcodeOperator.ST_SUCESS == enumQrcodeOperator){
            replaceQrcodeFragmentSuccess();
        }else if(EnumQrcodeOperator.ST_TICKET_COMMIT_RESULT == enumQrcodeOperator){
            replaceQrcodeFragmentTicketCommitResult(true);
        }else if(EnumQrcodeOperator.ST_TICKET_DETAIL == enumQrcodeOperator){
            replaceQrcodeFragmentTicketDetail();
        }

    }

    public void replaceTicketCommitFragment(boolean hasNotWaters){
        replaceQrcodeFragmentTicketCommitResult(hasNotWaters);
    }


    /**
     * Created on first use and then kept, so the same controller that started a capture also
     * receives its activity and permission results.
     */
    ControllerAidCameraPhoto controllerAidCameraPhoto;
    ControllerAidChoosePhoto controllerAidChoosePhoto;
    ControllerAidVideoRecord controllerAidVideoRecord;

    @Override
    public void onItemSelected(int pos) {
        // Each branch builds a parameter object, sets its tag, serialises it to JSON and hands it
        // to its controller together with the page constant for that action.
        if (pos == AttachmentChooserDialog.ITEM_PHOTO_CAMERA) {
            if(controllerAidCameraPhoto == null){
                controllerAidCameraPhoto = new ControllerAidCameraPhoto(this);
            }

            ParamAidCameraPhoto paramAidCameraPhoto = new ParamAidCameraPhoto();
            paramAidCameraPhoto.tag = "1";
            String json = OKHttpUtils.newGson().toJson(paramAidCameraPhoto);

            controllerAidCameraPhoto.receive(ConstVuePage.AID_003_CAMERA_PHOTO, json);

        } else if (pos == AttachmentChooserDialog.ITEM_PHOTO_CHOOSER) {
            if(controllerAidChoosePhoto == null){
                controllerAidChoosePhoto = new ControllerAidChoosePhoto(this);
            }

            ParamAidChoosePhoto paramAidChoosePhoto = new ParamAidChoosePhoto();
            paramAidChoosePhoto.tag = "1";
            String json = OKHttpUtils.newGson().toJson(paramAidChoosePhoto);


            controllerAidChoosePhoto.receive(ConstVuePage.AID_015_CHOOSE_PHOTO, json);

        } else if (pos == AttachmentChooserDialog.ITEM_VIDEO_RECORD) {
            if(controllerAidVideoRecord == null){
                controllerAidVideoRecord = new ControllerAidVideoRecord(this);
            }

            ParamAidVideoRecord paramAidVideoRecord = new ParamAidVideoRecord();
            paramAidVideoRecord.tag = "2";
            String json = OKHttpUtils.newGson().toJson(paramAidVideoRecord);


            controllerAidVideoRecord.receive(ConstVuePage.AID_004_VIDEO_RECORD, json);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code. They are ignored when the matching controller was
        // never created, as happens in a new instance after the activity is recreated.
        if (requestCode == RC_PERMISSION_AID_RECORD) {
            if(controllerAidVideoRecord != null){
                controllerAidVideoRecord.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == RC_PERMISSION_AID_CAMERA_PHOTO) {
            if(controllerAidCameraPhoto != null){
                controllerAidCameraPhoto.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == RC_PERMISSION_AID_CHOOSE_PHOTO) {
            if(controllerAidChoosePhoto != null){
                controllerAidChoosePhoto.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // 拍照(3)、录像(4)控制器申请权限的结果交回给它们(相册不申请权限)
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == RC_PERMISSION_AID_CAMERA_PHOTO && controllerAidCameraPhoto != null) {
            controllerAidCameraPhoto.onPermissionsGranted(requestCode, perms);
        } else if (requestCode == RC_PERMISSION_AID_RECORD && controllerAidVideoRecord != null) {
            controllerAidVideoRecord.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onHandleCameraPhoto(String localPath) {
        // The path reaches the screen only while the success fragment is the sole fragment shown;
        // otherwise it is discarded. The same holds for the gallery and video callbacks below.
        QrcodeFragmentSuccess qrcodeFragmentSuccess = getCacheSuccessFragment();
        if(qrcodeFragmentSuccess != null){
            qrcodeFragmentSuccess.onHandleCameraPhoto(localPath);
        }
    }

    @Override
    public void onHandleChoosePhoto(String localPath) {
        QrcodeFragmentSuccess qrcodeFragmentSuccess = getCacheSuccessFragment();
        if(qrcodeFragmentSuccess != null){
            qrcodeFragmentSuccess.onHandleChoosePhoto(localPath);
        }
    }

    @Override
    public void onHandleVideoRecord(String localPath) {
        QrcodeFragmentSuccess qrcodeFragmentSuccess = getCacheSuccessFragment();
        if(qrcodeFragmentSuccess != null){
            qrcodeFragmentSuccess.onHandleVideoRecord(localPath);
        }
    }

    @Override
    public void finish() {
        // Only delegates to the superclass. Because the back key is blocked below, calls to finish
        // are the way this screen closes.
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so this screen cannot be left with the hardware back button; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
