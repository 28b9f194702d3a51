/*
 * Full-screen chooser offering camera photo, album photo and video recording, which reports the
 * choice as one of the ITEM_* codes. The constructor sets the dimmed window and layout, and then
 * initViews finds the rows and wires one shared click listener. setEnableItem hides rows, and
 * setOnItemSelectedListener registers the receiver. Both rely on the views found by initViews,
 * which the constructor runs before returning.
 */
package com.quarivo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quarivo.R;

public class AttachmentChooserDialog extends Dialog {

    public static final int ITEM_PHOTO_CAMERA = 0;//拍照
    public static final int ITEM_PHOTO_CHOOSER = 1;//选择照片
    public static final int ITEM_VIDEO_RECORD = 2;//录制视频

    /**
     * Receives the chosen ITEM_* code; while it is null, picking a row only closes the dialog.
     */
    OnItemSelectedListener onMapSelectedListener;
    public interface OnItemSelectedListener {
        void onItemSelected(int item);
    }
    Activity activity;
    private RelativeLayout vcontent, vPhotoCamara, vPhotoChooser, vVideoRecord;
    private View vcancel;

    public void initViews() {

        vcontent = findViewById(R.id.vcontent);
        vPhotoCamara = findViewById(R.id.vPhotoCamara);
        vPhotoChooser = findViewById(R.id.vPhotoChooser);
        vVideoRecord = findViewById(R.id.vVideoRecord);
        vcancel = findViewById(R.id.vcancel);

        View.OnClickListener clickItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachmentChooserDialog.this.dismiss();
                // Starts at -1, and each test overwrites it only on a match; for example, a click
                // on vPhotoChooser yields 1. Any other view stays -1 and nothing is reported.
                int item = -1;
                item = (view == vPhotoCamara) ? ITEM_PHOTO_CAMERA : item;
                item = (view ==vPhotoChooser) ? ITEM_PHOTO_CHOOSER : item;
                item = (view ==vVideoRecord) ? ITEM_VIDEO_RECORD : item;
                if((item != -1) && onMapSelectedListener != null) {
                    onMapSelectedListener.onItemSelected(item);
                }
            }
        };

        vPhotoCamara.setOnClickListener(clickItemListener);
        vPhotoChooser.setOnClickListener(clickItemListener);
        vVideoRecord.setOnClickListener(clickItemListener);

        // Cancel only dismisses and makes no callback.
        vcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AttachmentChooserDialog.this.dismiss();
            }
        });

    }
    public void setOnItemSelectedListener(OnItemSelectedListener onMapSelectedListener) {
        this.onMapSelectedListener = onMapSelectedListener;
    }
    /**
     * Hidden rows use GONE, so they take no layout space; an unknown item code changes nothing.
     */
    public void setEnableItem(int item, boolean isEnable) {
        if(item == ITEM_PHOTO_CAMERA) {
            vPhotoCamara.setVisibility(isEnable? View.VISIBLE:View.GONE);
        }
        if(item == ITEM_PHOTO_CHOOSER) {
            vPhotoChooser.setVisibility(isEnable? View.VISIBLE:View.GONE);
        }
        if(item == ITEM_VIDEO_RECORD) {
            vVideoRecord.setVisibility(isEnable? View.VISIBLE:View.GONE);
        }
    }
    public AttachmentChooserDialog(@NonNull Context context) {
        super(context);
        this.activity = (Activity)context;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_attachment_chooser);
        // Makes the window fill the screen so that the #33000000 backing dims everything behind
        // the rows.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews needs the inflated content, so it runs last.
        initViews();
    }

}
