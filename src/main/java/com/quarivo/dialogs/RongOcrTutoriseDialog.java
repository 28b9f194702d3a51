/*
 * Shows a dialog with no title bar and a transparent window, with an example image and close and
 * confirm buttons. Confirm closes the dialog, then passes the click to the listener set by
 * setOnCommitListener. useIconFront and userIconBack switch the example image and record in
 * iconSide which of OCR_FRONT or OCR_BACK is shown.
 */
package com.quarivo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quarivo.R;

public class RongOcrTutoriseDialog extends Dialog{

    View.OnClickListener onCommitListener;

    ImageView vimg;
    public void setOnCommitListener(View.OnClickListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public RongOcrTutoriseDialog(@NonNull Context context) {
        super(context);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rongocr_tutorise);

        vimg= findViewById(R.id.vimg);

        findViewById(R.id.vclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongOcrTutoriseDialog.this.dismiss();
            }
        });
        findViewById(R.id.vcommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; with no listener set, confirm only closes.
                RongOcrTutoriseDialog.this.dismiss();
                if(onCommitListener!=null)onCommitListener.onClick(v);
            }
        });
    }
    /**
     * Starts at 0, equal to OCR_FRONT, while vimg shows the layout's own image until one of the
     * methods below is called.
     */
    int iconSide=0;
    public static final int OCR_FRONT=0;
    public static final int OCR_BACK=1;

    public void useIconFront() {
       iconSide=OCR_FRONT;
       vimg.setImageResource(R.drawable.popup_pic_example_a);
    }


    public void userIconBack() {
       iconSide=OCR_BACK;
       vimg.setImageResource(R.drawable.popup_pic_example_b);
    }
}
