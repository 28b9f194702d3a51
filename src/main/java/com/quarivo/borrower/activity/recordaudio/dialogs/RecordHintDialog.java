/*
 * One-button notice dialog whose message and button label are parsed as HTML. Tapping the button
 * closes the dialog and then calls the listener set through setOnCommitListener, if there is one.
 */
package com.quarivo.borrower.activity.recordaudio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;

public class RecordHintDialog extends Dialog {

    TextView vhint;
    TextView vcommit;
    View.OnClickListener onCommitListener;

    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public RecordHintDialog(@NonNull Context context) {
        super(context);
        // Colour 0 is fully transparent, so only the layout's own background shows. The no-title
        // feature is requested before setContentView, as the window requires.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a touch outside closes the dialog, so the button is the only
        // way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_record_hint);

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

    public void setContentText(String text) {
        if (vhint != null) {
            vhint.setText(Html.fromHtml(text));
        }

    }

    public void setCommitText(String text) {
        if (vcommit != null) {
            vcommit.setText(Html.fromHtml(text));
        }

    }
}
