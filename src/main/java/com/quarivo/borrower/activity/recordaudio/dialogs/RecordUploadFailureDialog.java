/*
 * One-button failure dialog. Tapping the button dismisses it and then calls the listener given to
 * setOnCommitListener, if any. The message and button text are set as plain strings.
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

public class RecordUploadFailureDialog extends Dialog {

    TextView vhint;
    TextView vcommit;
    View.OnClickListener onCommitListener;

    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public RecordUploadFailureDialog(@NonNull Context context) {
        super(context);
        // Transparent background and no title. The title feature must be requested before
        // setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With cancelling off, the back key and outside touches leave the dialog open until the
        // button is tapped.
        setCancelable(false);
        setContentView(R.layout.dialog_record_upload_failure);

        vhint = findViewById(R.id.vhint);
        vcommit = findViewById(R.id.vcommit);

        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                if (onCommitListener != null) {
                    onCommitListener.onClick(v);
                }
            }
        });

    }

    /**
     * Does nothing if the layout has no view with this id.
     */
    public void setContentText(String text) {
        if (vhint != null) {
            vhint.setText(text);
        }

    }

    public void setCommitText(String text) {
        if (vcommit != null) {
            vcommit.setText(text);
        }

    }
}
