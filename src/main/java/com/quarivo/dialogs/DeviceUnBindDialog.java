/*
 * Modal notice whose fixed hint says the account already has two bound devices, with commit and
 * cancel buttons that dismiss and then call their optional listeners. The hint is set once in the
 * constructor, and there are no text setters. Back key and outside taps are disabled.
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

public class DeviceUnBindDialog extends Dialog {

    TextView vhint;

    TextView vcommit;
    /**
     * Typed as View, so the cancel control can be any view, and its text is never changed here.
     */
    View vcancel;
    View.OnClickListener onCommitListener, onCancelListener;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
    /**
     * Overload of Dialog.setOnCancelListener that takes a View.OnClickListener; it fires only from
     * the cancel button.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
    public DeviceUnBindDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_unbind_device);

        vhint= findViewById(R.id.vhint);
        vcommit= findViewById(R.id.vcommit);
        vcancel= findViewById(R.id.vcancel);
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                DeviceUnBindDialog.this.dismiss();
                if(onCommitListener != null) {
                    onCommitListener.onClick(view);
                }
            }
        });
        findViewById(R.id.vcancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                DeviceUnBindDialog.this.dismiss();
                if(onCancelListener != null) {
                    onCancelListener.onClick(view);
                }
            }
        });
        // The hint contains no tags, so Html.fromHtml yields text without spans.
        vhint.setText(Html.fromHtml("当前账号已绑定两台信任设备，无法正常登录。如需更换绑定设备点击申请解绑，前往提交申请并联系当地服务商。"));

    }

}
