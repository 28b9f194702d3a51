/*
 * Shows a full-screen picker listing previously recorded audio files and reports the one the user
 * chooses. The constructor builds the window and the list once. Each show() starts a fresh
 * background query whose results reach the adapter on the UI thread, so reopening picks up newly
 * stored recordings. Confirming dismisses the dialog and passes the adapter's selected record to
 * the registered listener, and dismiss() also stops any audio the adapter is playing.
 */
package com.quarivo.borrower.activity.recordaudio.backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.dialogs.LoadingDialog;

import java.util.List;

/*
 *
 *              后台录音
 *              已经录制好的录音
 * */
public class BackEndRecordChooseFragmentDialog extends Dialog {

    @Nullable
    private LinearLayout vactionbuttons;

    @Nullable
    private LinearLayout vbackbox;

    @Nullable
    private RecyclerView vrecyclerview;

    @Nullable
    private TextView vtitle;

    @Nullable
    private TextView vcommit;

    @Nullable
    private ImageView vbackicon;

    @Nullable
    private TextView vbacktext;

    /**
     * Looks up the header, list and confirm views from the content layout, so it must run after
     * setContentView; the back box only closes the dialog.
     */
    public void initViews() {
        vbackbox = findViewById(R.id.vbackbox);

        vbackicon = findViewById(R.id.vbackicon);

        vbacktext = findViewById(R.id.vbacktext);

        vtitle = findViewById(R.id.vtitle);

        vactionbuttons = findViewById(R.id.vactionbuttons);

        vrecyclerview = findViewById(R.id.vrecyclerview);

        vcommit = findViewById(R.id.vcommit);

        vcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also stops adapter playback through the overridden dismiss();
                // the listener is optional, so with none set the selection is simply dropped.
                dismiss();
                if (null != onItemSelectedListener) {
                    onItemSelectedListener.onSelected(adapter.getSelectedItem());
                }
            }
        });

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        vtitle.setText("选择录音");
    }

    @Nullable
    SingleChooseRecordAdapter adapter;

    /**
     * Builds the adapter from the activity field, so the constructor must assign that field before
     * calling here; the list is vertical with a 1-pixel divider drawn in light gray.
     */
    private void initRecyclerView() {
        adapter = new SingleChooseRecordAdapter(activity, vrecyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        final DividerItemDecoration decor = new DividerItemDecoration(getContext(), manager.getOrientation()) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Replaces whatever offsets the superclass computed, reserving exactly 1 pixel
                // below every item for the divider.
                outRect.set(0, 0, 0, 1);
            }
        };
        final Drawable dr = new ColorDrawable(Color.parseColor("#f2f2f2"));
        decor.setDrawable(dr);
        vrecyclerview.setAdapter(adapter);
        vrecyclerview.setLayoutManager(manager);
        vrecyclerview.addItemDecoration(decor);
    }

    @Nullable
    OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Nullable
    Object selectedItem;

    @Nullable
    Activity activity;

    public BackEndRecordChooseFragmentDialog(@NonNull Context context) {
        this(context, 0);
    }

    public BackEndRecordChooseFragmentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException; the activity hosts the loading dialog and receives the UI-thread
        // results.
        this.activity = (Activity) context;
        // Window features must be requested before setContentView or Android throws; the layout is
        // then bound before the views and list are set up, and the window is stretched last.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_recordaudio_backend_choose);
        initViews();
        initRecyclerView();
        changeFullScreen();
    }

    @Override
    public void show() {
        super.show();
        asyncLoadFile();
    }

    /**
     * Overrides the dialog window's wrap-size layout with MATCH_PARENT in both directions and
     * removes decor padding, so the white content fills the screen.
     */
    private void changeFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    private void asyncLoadFile() {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread so the file query does not block the UI.
                final List<FileRecordBean> beans = RecordAudioFileManager.doQueryBeansBaifang(RecordAudioFragmentHelper.getOriginRecordParam());
                // Results are posted back only while the activity is alive; dismissing the loading
                // dialog and updating the adapter must happen on the UI thread.
                if (null != activity && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            adapter.setFileList(beans);
                        }
                    });
                }
            }
        }).start();

    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping playback here covers both the back box and the confirm button, since both go
        // through dismiss().
        if (null != adapter) {
            adapter.doStopMediaPlay();
        }
    }

    public interface OnItemSelectedListener {
        void onSelected(FileRecordBean fileRecord);
    }

}
