/*
 * Three-choice dialog with commit, cancel and not-now buttons. Each button dismisses the dialog
 * first and then calls its own listener if one was set. Listeners are read at click time, so the
 * setters can be called before or after show. The text setters write plain strings and do nothing
 * when the matching view is missing from the layout.
 */
package com.quarivo.borrower.activity.recordaudio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;

public class RecordUploadConfirmDialog extends Dialog {

    TextView vhint;
    TextView vcommit;
    TextView vcancel;
    TextView vcommit_notnow;

    View.OnClickListener onCommitListener;
    View.OnClickListener onCancelListener;
    View.OnClickListener onCommitNotnowListener;

    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnCommitNotnowListener(View.OnClickListener onCommitNotnowListener) {
        this.onCommitNotnowListener = onCommitNotnowListener;
    }

    public RecordUploadConfirmDialog(@NonNull Context context) {
        super(context);
        // A transparent background leaves the look to the layout. The no-title request must come
        // before setContentView, or the window rejects it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Cancelling by back key or outside touch is off, so one of the three buttons must close
        // the dialog.
        setCancelable(false);
        setContentView(R.layout.dialog_record_upload_confirm);

        vhint = findViewById(R.id.vhint);
        vcommit = findViewById(R.id.vcommit);
        vcancel = findViewById(R.id.vcancel);
        vcommit_notnow = findViewById(R.id.vcommit_notnow);

        // The view handed to the listener is the tapped commit button.
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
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
        // The not-now button follows the same dismiss-then-notify order as the other two, with its
        // own listener.
        findViewById(R.id.vcommit_notnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (onCommitNotnowListener != null) {
                    onCommitNotnowListener.onClick(v);
                }
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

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

    public void setCommitNotnowText(String text) {
        if (vcommit_notnow != null) {
            vcommit_notnow.setText(text);
        }

    }
}
