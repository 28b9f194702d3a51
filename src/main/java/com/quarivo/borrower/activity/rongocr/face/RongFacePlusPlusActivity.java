/*
 * Shows one face-recognition step at a time in the R.id.vframe container: the video capture
 * fragment first, then a success or failure notice. The static replace methods let those fragments
 * move between steps. Each method does nothing unless it is given this activity, and each one
 * replaces whatever fragment vframe currently holds.
 */
package com.quarivo.borrower.activity.rongocr.face;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarivo.BaseActivity;
import com.quarivo.R;

/**
 * son: RongOcrVedioFragment,RongLiveFaceSuccessFragment,RongLiveFaceFailureFragment
 */
public class RongFacePlusPlusActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongocr);
        // The video fragment is the first one shown; a re-created activity keeps the screen its
        // fragment manager brings back.
        if (savedInstanceState == null) {
            replaceOcrVedioFragment(this);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    /**
     * 替换为录像Fragment
     */
    public static void replaceOcrVedioFragment(Activity activity) {
        // Ignores any other activity, so a fragment hosted elsewhere, or a detached one passing
        // null, triggers nothing.
        if (!(activity instanceof RongFacePlusPlusActivity)) {
            return;
        }

        ((RongFacePlusPlusActivity) activity)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, new RongOcrVedioFragment())
                .commit();
    }

    /**
     * 替换为失败通告Fragment
     */
    public static void replaceOcrVedioFailureFragment(Activity activity, String failureReason) {
        if (!(activity instanceof RongFacePlusPlusActivity)) {
            return;
        }

        // The reason is set before the commit, so the failure fragment already has it when it
        // first fills its text.
        RongLiveFaceFailureFragment fragment = new RongLiveFaceFailureFragment();
        fragment.setFailureReason(failureReason);
        ((RongFacePlusPlusActivity) activity)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, fragment)
                .commit();
    }

    /**
     * 替换为成功通告Fragment
     */
    public static void replaceOcrVedioSuccessFragment(Activity activity) {
        if (!(activity instanceof RongFacePlusPlusActivity)) {
            return;
        }

        ((RongFacePlusPlusActivity) activity)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, new RongLiveFaceSuccessFragment())
                .commit();
    }

}
