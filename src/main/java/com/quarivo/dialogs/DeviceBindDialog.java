/*
 * Modal prompt asking the user to bind the device, with cancel and commit buttons that each
 * dismiss and then call their optional listener. The constructor sets a default HTML hint with a
 * colored span. setContentText, setCancelText and setCommitText can replace the texts afterwards.
 * Back key and outside taps are disabled, so one of the two buttons must be used.
 */
package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarivo.R;

public class DeviceBindDialog extends Dialog {

    TextView vhint;

    TextView vcancel, vcommit;
    /**
     * Both are optional and read at click time, so they can be set after construction.
     */
    View.OnClickListener onCommitListener, onCancelListener;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
    /**
     * Overloads, rather than overrides, Dialog.setOnCancelListener: this one takes a
     * View.OnClickListener and fires only from the cancel button.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
    public DeviceBindDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_bind_device);

        vhint= findViewById(R.id.vhint);
        vcommit= findViewById(R.id.vcommit);
        vcancel= findViewById(R.id.vcancel);
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Dismiss first, then call back.
                DeviceBindDialog.this.dismiss();
                if(onCommitListener != null) {
                    onCommitListener.onClick(view);
                }
            }
        });
        findViewById(R.id.vcancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                DeviceBindDialog.this.dismiss();
                if(onCancelListener != null) {
                    onCancelListener.onClick(view);
                }
            }
        });

        // The default hint is built as HTML so that the bracketed part shows in the font color;
        // Html.fromHtml turns the tags into spans.
        StringBuilder sb = new StringBuilder();
        sb.append("为保障访客账号安全，现需要访客对设备绑定后才能正常进行作业");
        sb.append("<font color=\"#ff5252\">");
        sb.append("（最多绑定两台）");
        sb.append("</font>");
        sb.append("，点击按钮前往绑定。");
        vhint.setText(Html.fromHtml(sb.toString()));
    }
    /**
     * Sets plain text, replacing the HTML default and its colored span; any tags in hintString are
     * shown literally.
     */
    public void setContentText(String hintString) {
        if(vhint != null) {
            vhint.setText(hintString);
        }

    }
    public void setCancelText(String cancelString) {
        if(vcancel != null) {
            vcancel.setText(cancelString);
        }
    }
    public void setCommitText(String commitString) {
        if(vcommit != null) {
            vcommit.setText(commitString);
        }
    }
}
