/*
 * Launch screen: onCreate shows a full-screen image, then either opens IntroduceFirstActivity when
 * CacheSharePreference reports a first launch, or calls forwardHome. forwardHome schedules
 * forwardHomeTask on the main-thread Handler three seconds later and clears a temporary image
 * folder when storage permission is granted. The task opens HomeNoLoginActivity and finishes the
 * splash; its isForwardHomePage flag makes repeated forwardHome calls, such as from
 * onPermissionsGranted, start home only once.
 */
package com.quarivo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quarivo.borrower.activity.HomeNoLoginActivity;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.utils.LogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        vsplash=findViewById(R.id.vsplash);

        // On first launch this opens the guide instead and finishes the splash.
        if (CacheSharePreference.isFirstLaunch(this)) {
            Intent intent = new Intent(this, IntroduceFirstActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            forwardHome();
        }
    }

    /**
     * 1,延时三秒跳转到主界面
     * 2,清除临时图片缓存
     */
    private void forwardHome() {

        // Posting comes before the cleanup, so an exception there cannot stop navigation; 3000 is
        // the delay in milliseconds.
        uihd.postDelayed(forwardHomeTask,3000);

        try{
            if(EasyPermissions.hasPermissions(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // Only direct children are deleted; delete() leaves a non-empty subfolder in
                // place, and if listFiles returns null the loop throws into the catch below.
                File tempDir=FileManager.newTempFile("wfimage","");
                if(tempDir.exists() && tempDir.isDirectory()){
                    File [] tempFiles=tempDir.listFiles();
                    for(File file:tempFiles){
                        file.delete();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ImageView vsplash;

    boolean isSplashDownloaded=false;

    AtomicBoolean isForwardHomePage=new AtomicBoolean(false);

    /**
     * Created when the activity is constructed on the main thread, so posted tasks run on the main
     * looper and the check-then-set on isForwardHomePage is not raced.
     */
    Handler uihd=new Handler();
    Runnable forwardHomeTask=new Runnable() {
        @Override
        public void run() {
            //只跳进一次
            if(isForwardHomePage.get()){
                return;
            }
            isForwardHomePage.set(true);
            Intent intent = new Intent(getBaseContext(), HomeNoLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        LogUtil.d("授权通过"+perms);
        // Schedules a second delayed task if forwardHome already ran; the flag in forwardHomeTask
        // keeps home from opening twice.
        forwardHome();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        LogUtil.d("授权拒绝"+perms);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so the splash cannot be skipped or closed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
