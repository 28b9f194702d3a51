package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.constants.ConstErrors;

/**
 * Back and outside touches cannot cancel it, so the caller must call dismiss.
 */
public class LoadingDialog extends Dialog {
    TextView vprogress_title;
    public LoadingDialog(@NonNull Context context) {
        super(context);
        // requestFeature must run before setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        vprogress_title = findViewById(R.id.vprogress_title);

        setProgressTitle(ConstErrors.LOADING.getMsg());
    }

    /**
     * Closes the dialog only while its window is still attached, as after its page was left; a
     * window already torn down is left alone.
     */
    public void dismissIfAttached(){
        if (getWindow().getDecorView().isAttachedToWindow()) {
            dismiss();
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public LoadingDialog setProgressTitle(String title){
        vprogress_title.setText(title);
        return this;
    }
}
