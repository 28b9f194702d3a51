/*
 * Shows a dialog where the user types the code shown in an image fetched from a URL, then hands
 * the trimmed text to a listener. The caller must call setGraphicUrl first, because
 * refreshGraphicCode returns at once while the URL is null. Nothing here loads the image when the
 * dialog opens; it loads only when refreshGraphicCode runs, including when the image or the
 * refresh view is tapped. Each load runs on a new thread behind a non-cancelable LoadingDialog,
 * and the bitmap update and the dismissal are posted back to the UI thread through the activity.
 */
package com.quarivo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarivo.R;
import com.quarivo.utils.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GraphicCodeDialog extends Dialog{

    /**
     * Used both to build the LoadingDialog and to post work to the UI thread; it is set only
     * through setGraphicUrl, so it stays null until then.
     */
    Activity activity;
    private RelativeLayout vgraphicbox;
    private EditText vsmscode;
    private ImageView vsender;
    private Button vcommit;
    private View vrefresher = null;
    private String graphicUrl = null;
    public interface  GraphicCodeCommitListener{
        void onCommit(String code);
    }
    GraphicCodeCommitListener commitListener = null;
    public GraphicCodeDialog(@NonNull Context context) {
        super(context);
        // Color 0 makes the window background transparent. The title feature has to be requested
        // before setContentView, or the framework throws.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_graphiccode);
        initViews();
    }

    public void setGraphicUrl(Activity activity,String graphicurl){
        this.graphicUrl = graphicurl;
        this.activity = activity;
    }

    public void setCommitListener(GraphicCodeCommitListener listener){
        this.commitListener = listener;
    }

    public void initViews(){
        vgraphicbox = findViewById(R.id.vgraphicbox);
        vsmscode = findViewById(R.id.vsmscode);
        vsender = findViewById(R.id.vsender);
        vcommit = findViewById(R.id.vcommit);
        vrefresher = findViewById(R.id.vrefresher);

        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so whitespace-only input counts as empty and is refused
                // with a toast, and the dialog stays open.
                String smsvalue = vsmscode.getText().toString().trim();
                if(smsvalue.length() == 0){
                    CommonUtils.toast("请输入图形码");
                    return ;
                }
                // The dialog is closed before the callback, so the listener runs with it already
                // gone; with no listener set, the entered code is dropped.
                dismiss();

                if( commitListener != null  ){
                    commitListener.onCommit(smsvalue);
                }
            }
        });
        vsender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                refreshGraphicCode();
            }
        });
        vrefresher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshGraphicCode();
            }
        });
    }

    public void refreshGraphicCode(){
        if( graphicUrl == null ){return;}
        // Taps outside and the back key cannot close it, so the user waits until the worker thread
        // posts its dismissal.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    URL pictureUrl = new URL(graphicUrl);
                    URLConnection urlc = pictureUrl.openConnection();
                    // Both limits are 10000 ms, so a dead host fails after about 10 s on connect
                    // and again on read.
                    urlc.setConnectTimeout(10000);
                    urlc.setReadTimeout(10000);
                    urlc.connect();
                    InputStream in = urlc.getInputStream();
                    final Bitmap bm;
                    try {
                        // decodeStream gives null when the bytes are not an image; the null check
                        // below then keeps the old picture.
                        bm = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Nothing is posted to an activity that is finishing or absent.
                    if(activity == null || activity.isFinishing()){ return ; }
                    if(bm != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be touched on the UI thread, hence the post
                                // through the activity.
                                vsender.setImageBitmap(bm);
                            }
                        });
                    }
                } catch (Throwable e){
                    // Every failure, network or decode, is only logged, and the current image
                    // stays in place.
                    e.printStackTrace();
                } finally {
                    // Always close the loading dialog while the activity is still alive
                    if(activity != null && !activity.isFinishing()){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
