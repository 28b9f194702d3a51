/*
 * Two-button confirm dialog. The commit and cancel buttons each dismiss the dialog and then call
 * their own listener, which may be left null. Texts are set as plain strings after construction.
 */
package com.quarivo.borrower.activity.recordaudio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;

public class RecordRetryConfirmDialog extends Dialog {
    Activity activity = null;
    TextView vhint;
    TextView vcommit;
    TextView vcancel;
    View.OnClickListener onCommitListener;
    View.OnClickListener onCancelListener;

    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public RecordRetryConfirmDialog(@NonNull Context context) {
        super(context);
        // Transparent window background and no title bar. The feature request has to come before
        // setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // The back key and outside touches are ignored, so only the two buttons close the dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_record_retry_confirm);
        // The context must be an Activity. Any other Context makes this cast throw.
        this.activity = (Activity) context;

        vhint = findViewById(R.id.vhint);
        vcommit = findViewById(R.id.vcommit);
        vcancel = findViewById(R.id.vcancel);

        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener runs after dismiss and receives the tapped button as its view. It
                // is read at click time, so it may be set after construction.
                dismiss();
                if (onCommitListener != null) {
                    onCommitListener.onClick(v);
                }
            }
        });

        findViewById(R.id.vcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });
    }

    /**
     * Each text setter skips the update if its view was not found in the layout.
     */
    public void setContentText(String text) {
        if (vhint != null) {
            vhint.setText(text);
        }

    }

    public void setCancelText(String text) {
        if (vcancel != null) {
            vcancel.setText(text);
        }

    }

    public void setCommitText(String text) {
        if (vcommit != null) {
            vcommit.setText(text);
        }

    }
}
