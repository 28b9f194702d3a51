/*
 * Presents a full-screen dialog with three map choices and a cancel button, and reports the chosen
 * choice as an int id through OnMapSelectedListener. The constructor inflates the layout and then
 * calls initViews, which binds the rows and wires one shared click handler to all three.
 * setEnableItem hides or shows rows using the same ids. Every tap, including cancel, closes the
 * dialog, and only a row tap reaches the listener.
 */
package com.quarivo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quarivo.R;

public class MapChooserDialog extends Dialog {
    /**
     * Ids do not follow list order: Tencent is 2 and Gaode is 3. Listener callbacks and
     * setEnableItem use the same values.
     */
    public static final int ITEM_BAIDU = 1;
    public static final int ITEM_GAODE = 3;
    public static final int ITEM_TENCENT = 2;

    private RelativeLayout vcontent;// 内容区
    private RelativeLayout vMapBaidu;
    private RelativeLayout vMapGaode;
    private RelativeLayout vMapTencent;
    private View vMapCancel; // 取消按钮.

    // 选中的一项监听回调
    // 1-baidu
    // 2-腾讯
    // 3-高德
    public interface OnMapSelectedListener{
        void onItemSelected(int index);
    }

    /**
     * Null until setOnMapSelectedListener is called; a row tap without a listener still closes the
     * dialog.
     */
    OnMapSelectedListener onMapSelectedListener;

    public void initViews(){
        vcontent = findViewById(R.id.vcontent);
        vMapBaidu = findViewById(R.id.vMapBaidu);
        vMapGaode = findViewById(R.id.vMapGaode);
        vMapTencent = findViewById(R.id.vMapTencent);
        vMapCancel = findViewById(R.id.vMapCancel);
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the id is worked out, so the listener always runs with
                // the dialog already dismissed.
                dismiss();
                // -1 marks a view that matches no row; the handler is attached only to the three
                // rows, so each real tap resolves to 1, 2 or 3.
                int itemid = -1;
                if(view == vMapBaidu){itemid = ITEM_BAIDU;}
                if(view == vMapGaode){itemid = ITEM_GAODE;}
                if(view == vMapTencent){itemid = ITEM_TENCENT;}
                if( itemid != -1 ){
                    if(onMapSelectedListener != null){
                        onMapSelectedListener.onItemSelected(itemid);
                    }
                }
            }
        };
        vMapBaidu.setOnClickListener(itemClickListener);
        vMapGaode.setOnClickListener(itemClickListener);
        vMapTencent.setOnClickListener(itemClickListener);
        vMapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    public void setOnMapSelectedListener(OnMapSelectedListener listener){
        onMapSelectedListener = listener;
    }
    public void setEnableItem(int itemid,boolean enable){
        // An unknown id matches no branch and changes nothing. GONE, unlike INVISIBLE, leaves the
        // hidden row taking no space.
        if( itemid == ITEM_BAIDU ){ vMapBaidu.setVisibility( enable ? View.VISIBLE : View.GONE );}
        if( itemid == ITEM_GAODE ){ vMapGaode.setVisibility( enable ? View.VISIBLE : View.GONE ); }
        if( itemid == ITEM_TENCENT ){vMapTencent.setVisibility( enable ? View.VISIBLE : View.GONE );}
    }

    Activity activity;
    public MapChooserDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity)context;
        // Alpha 0x33 lays a faint black tint over the whole window.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.dialog_map_chooser);
        // -1 is MATCH_PARENT for both width and height, so the window covers the screen.
        getWindow().setLayout(-1,-1);
        initViews();
    }
}
