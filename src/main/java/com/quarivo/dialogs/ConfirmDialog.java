/*
 * General confirm dialog with an image, hint text and a confirm button, plus a close button that
 * is hidden by default. The constructor inflates the layout and wires both buttons. Callers then
 * fill it through the setters and register the confirm callback. It keeps the default cancel
 * behaviour, so the back key and outside touches also close it.
 */
package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.R;

public class ConfirmDialog extends Dialog {
    ImageView vimg;

    View vclose;

    TextView vhint;

    TextView vcommit;
    View.OnClickListener onCommitListener;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
    public ConfirmDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confirm);

        vimg= findViewById(R.id.vimg);
        vclose = findViewById(R.id.vclose);
        vhint= findViewById(R.id.vhint);
        vcommit= findViewById(R.id.vcommit);
        // Close only dismisses and never calls onCommitListener.
        findViewById(R.id.vclose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                ConfirmDialog.this.dismiss();
            }
        });
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View view) {
                // Dismissed before the listener runs; with no listener, the button just closes the
                // dialog.
                ConfirmDialog.this.dismiss();
                if(onCommitListener != null) {
                    onCommitListener.onClick(view);
                }
            }
        });
        // Hidden by default; call setCloseButtonVisible(true) after construction to show it.
        setCloseButtonVisible(false);
    }

    public void setContentImage(int resId) {
        vimg.setImageResource(resId);
    }
    public void setCloseButtonVisible(boolean isVisible) {
        // Returns silently if the layout has no vclose view.
        if(vclose == null) {
            return;
        }
        if(isVisible) {
            vclose.setVisibility(View.VISIBLE);
        }
        else {
            // GONE removes it from the layout instead of leaving blank space.
            vclose.setVisibility(View.GONE);
        }
    }
    public void setContentHint(String hintString) {
        if(vhint == null) {
            return ;
        }
        vhint.setText(hintString);

    }

    public void setConfirmButtonText(String confirmText) {
        if(vcommit != null) {
            vcommit.setText(confirmText);
        }
    }

}
