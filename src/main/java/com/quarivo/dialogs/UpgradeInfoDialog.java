/*
 * Builds a title-less dialog with a transparent window from the dialog_upgrade_info layout,
 * holding a hint text and confirm, cancel and close buttons. The view references are looked up
 * once in the constructor, and the setters later change only their text or visibility. Confirm
 * only forwards the click to the caller's listener and leaves the dialog open. Cancel dismisses
 * first and then forwards the click, and close only dismisses. The close button starts hidden.
 */
package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;

public class UpgradeInfoDialog extends Dialog {
    View vclose;
    View vcancel;
    TextView vhint,vcommit;

    View.OnClickListener onCommitListener;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * Overloads rather than overrides Dialog's own setOnCancelListener, because it takes a
     * View.OnClickListener. It fires only from the cancel button, never from a back-key or
     * outside-touch cancel.
     */
    View.OnClickListener onCancelListener;
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public UpgradeInfoDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_info);

        vclose = findViewById(R.id.vclose);
        vhint = findViewById(R.id.vhint);
        vcommit = findViewById(R.id.vcommit);
        vcancel = findViewById(R.id.vcancel);

        findViewById(R.id.vclose).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                UpgradeInfoDialog.this.dismiss();
            }
        });

        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(onCommitListener!=null) onCommitListener.onClick(v);
            }
        });

        findViewById(R.id.vcancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Because dismissal happens first, the listener runs with the dialog already
                // closing and does not need to dismiss it itself.
                UpgradeInfoDialog.this.dismiss();
                if(onCancelListener!=null) onCancelListener.onClick(v);
            }
        });

        setCloseButtonVisible(false);
    }

    public void setCloseButtonVisible(boolean visible){
        if(vclose==null) return;
        if(visible) {
            vclose.setVisibility(View.VISIBLE);
        }else {
            vclose.setVisibility(View.GONE);
        }
    }

    public void setContentHint(String hint){
        if(vhint==null) return;
        // A null hint becomes empty text, because the replace call below would throw on null.
        if(hint==null){
            hint = "";
        }

        // turn escaped "\n" sequences into real line breaks
        hint = hint.replace("\\n","\n");
        vhint.setText(hint);
    }

    public void setConfirmButtonText(String text){
        if(vcommit!=null) vcommit.setText(text);
    }

    public void setCancelButtonVisible(boolean visible) {
        if(visible){
            vcancel.setVisibility(View.VISIBLE);
        }else {
            vcancel.setVisibility(View.GONE);
        }
    }
}
