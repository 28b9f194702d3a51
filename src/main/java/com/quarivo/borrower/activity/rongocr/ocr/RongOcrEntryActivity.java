/*
 * Runs the identity-card capture flow as a series of screens that take turns in the single
 * R.id.vframe container: capture, recognised info, failure and success. Each step is swapped in by
 * a static helper that takes any Activity and does nothing unless it is this activity, so
 * fragments can call the helpers with their own getActivity(). None of the swaps adds a back-stack
 * entry, so each screen replaces the previous one, and Back leaves the activity rather than
 * returning to an earlier step.
 */
package com.quarivo.borrower.activity.rongocr.ocr;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.dto.response.body.OcrIdCardResponseBody;

public class RongOcrEntryActivity extends BaseActivity {

    private String authId = null;

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongocr);

        // Starts at the capture step, unless the activity is re-created and its fragment manager
        // brings back the step that was showing. The failure screen calls the same helper to start
        // the flow again.
        if (savedInstanceState == null) {
            replaceOcrIDcardFragment(this);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    /**
     * 更改fragment
     * @param activity
     */
    public static void replaceOcrIDcardFragment(Activity activity) {
        // The instanceof test also covers null: a detached fragment's getActivity() returns null,
        // and the call then does nothing.
        if (!(activity instanceof RongOcrEntryActivity)) {
            return;
        }
        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity) activity;

        // commit() schedules the swap instead of running it at once, and it must be called before
        // the activity saves its state, or the fragment manager throws IllegalStateException.
        rongOcrEntryActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vframe, new RongOcrIDcardFragment())
                .commit();
    }

    /**
     * 跳转至读取到信息界面
     * @param activity
     */
    public static void replaceOcrIDcardInfoFragment(Activity activity, OcrIdCardResponseBody ocrIdCardResponseBody, byte[] iconFrontString, byte[] iconBackString) {
        if (!(activity instanceof RongOcrEntryActivity)) {
            return;
        }

        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity) activity;

        // The recognition result and both raw image arrays are given to the new fragment through
        // setters before it is committed, so they are already in its fields when its views are
        // built.
        RongOcrIDcardInfoFragment fragment = new RongOcrIDcardInfoFragment();
        fragment.setOrcIdcardInfo(ocrIdCardResponseBody);
        fragment.setIconBackString(iconBackString);
        fragment.setIconFrontString(iconFrontString);

        rongOcrEntryActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vframe, fragment)
                .commit();
    }

    /**
     * 跳转至识别失败
     * @param activity
     * @param failureMsg
     */
    public static void replaceOcrIDcardFailureFragment(Activity activity, String failureMsg) {
        if (!(activity instanceof RongOcrEntryActivity)) {
            return;
        }
        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity) activity;

        // The message is set before commit, so the failure screen can read it when its
        // activity-created callback runs.
        RongOcrIDcardFailureFragment fragment = new RongOcrIDcardFailureFragment();
        fragment.setFailureReason(failureMsg);

        rongOcrEntryActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vframe, fragment)
                .commit();
    }
    /**
     * 跳转至识别成功
     * @param activity
     */
    public static void replaceOcrIDcardSuccessFragment(Activity activity) {
        if (!(activity instanceof RongOcrEntryActivity)) {
            return;
        }
        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity) activity;

        rongOcrEntryActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.vframe, new RongOcrIDcardSuccessFragment())
                .commit();
    }
}
