/*
 * Shows the receipt for a QR-code payment inside a host Activity, and can also save a snapshot of
 * that receipt as an image file. initViews must run first, because the later code uses the bound
 * view fields without null checks. getPayReceiptQueryRequest reads the launch parameters through
 * QrcodePaySuccessActivity.getParam and sends a receipt query through OKHttpUtils. It then fills
 * the text rows, hides any row with an empty value, shows the content and action buttons, and
 * loads the stamp image on a worker thread before it reports back. buildViewTicketDetail turns the
 * rendered receipt view into Base64 through VideoUtil, writes the decoded bytes to a temp file and
 * passes the result to an IBuildViewListener. Work from background threads reaches the views
 * through runOnUiThread, and most steps stop early when the activity is null or finishing.
 */
package com.quarivo.borrower.activity.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.CasePayReceiptQueryRequest;
import com.quarivo.dto.response.CasePayReceiptQueryResponse;
import com.quarivo.dto.response.body.CasePayReceiptQueryResponseBody;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.video.VideoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Response;

public class QrcodeTicketDetailController {

    /**
     * Host activity, used for the finishing checks and for posting work to the UI thread; it can
     * be null, so every use checks it first.
     */
    Activity activity;
    private TextView vskfhm;
    private TextView vskfzh;
    private TextView vskje;
    private TextView vfkfhm;
    private TextView vfkfzh;
    private TextView vzzlsh;
    private TextView vjysj;
    /**
     * Shows the stamp image; its laid-out size decides how far loadImage scales the downloaded
     * bitmap down.
     */
    private ImageView vwaterimage;
    private View vactionbuttons;
    private View vcontentWrapper;

    public QrcodeTicketDetailController(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Binds every view field. The receipt wrapper is shown at once, but the action buttons stay
     * hidden until a valid receipt arrives.
     */
    public void initViews(View view) {
        vskfhm = view.findViewById(R.id.vskfhm);
        vskfzh = view.findViewById(R.id.vskfzh);
        vskje = view.findViewById(R.id.vskje);
        vfkfhm = view.findViewById(R.id.vfkfhm);
        vfkfzh = view.findViewById(R.id.vfkfzh);
        vzzlsh = view.findViewById(R.id.vzzlsh);
        vjysj = view.findViewById(R.id.vjysj);
        vwaterimage = view.findViewById(R.id.vwaterimage);
        vactionbuttons = view.findViewById(R.id.vactionbuttons);
        vcontentWrapper = view.findViewById(R.id.vqrcode_ticket_detail);

        vcontentWrapper.setVisibility(View.VISIBLE);
        vactionbuttons.setVisibility(View.GONE);
    }

    /**
     * Posts the change to the UI thread because network and worker callbacks may call this from
     * other threads; it does nothing once the activity is gone or finishing.
     */
    private void changeContentWrapperVisible(final boolean isVisible) {
        if (this.activity == null) {
            return;
        }
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vcontentWrapper != null) {
                    vcontentWrapper.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * contentResult gets the raw JSON as soon as a valid receipt arrives, before the stamp image
     * loads. okHttpResult gets onSuccess(json) only after the stamp image attempt ends, or
     * onFailure(null) for missing parameters, a bad reply, a network failure or a vanished
     * activity.
     */
    public void getPayReceiptQueryRequest(@Nullable final IOkHttpResult contentResult, @Nullable final IOkHttpResult okHttpResult) {
        IntentQrcodePaySuccess param = QrcodePaySuccessActivity.getParam(getActivity());
        // Without launch parameters no request is sent and no loading dialog is shown; the content
        // is hidden and the caller is told it failed.
        if (param == null) {
            changeContentWrapperVisible(false);

            if (okHttpResult != null) {
                okHttpResult.onFailure(null);
            }
            return;
        }

        // Starts from the cached base header and replaces its token and user id with the ones
        // carried in the launch parameters.
        BaseHeader header = CacheManager.me().buildBaseHeader();
        header.token = param.getToken();
        header.userId = param.getUserId();

        CasePayReceiptQueryRequest dto = new CasePayReceiptQueryRequest();
        dto.assignId = param.getAssignId();
        dto.orderId = param.getOrderId();
        dto.userId = param.getUserId();

        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();

        OKHttpUtils.getPayReceiptQueryRequest(header, dto, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable final String json) {
                // If the activity is gone, the caller is told it failed and no view is touched.
                if (getActivity() == null) {
                    if (okHttpResult != null) {
                        okHttpResult.onFailure(null);
                    }
                    return;
                }
                if (getActivity().isFinishing()) {
                    if (okHttpResult != null) {
                        okHttpResult.onFailure(null);
                    }
                    return;
                }
                loading.dismiss();

                CasePayReceiptQueryResponse entity = OKHttpUtils.fromJson(json, CasePayReceiptQueryResponse.class);
                // A reply that is not JSON, or has no body, is a failure with the network message.
                if (entity != null && entity.success && entity.data != null) {
                    if (contentResult != null) {
                        contentResult.onSuccess(json);
                    }

                    CasePayReceiptQueryResponseBody data = entity.data;

                    vskfhm.setText(data.payeeName);
                    vskfzh.setText(data.payeeAccount);
                    // The currency suffix is always added, so this row is never hidden by
                    // hideViewEmptyOrNull; a null amount shows as "null(人民币)".
                    vskje.setText(data.amount + "(人民币)");
                    vfkfhm.setText(data.payerName);
                    vfkfzh.setText(data.payerAccount);
                    vzzlsh.setText(data.orderId);
                    vjysj.setText(data.payDate);

                    // Each empty field hides its whole row, so the receipt shows only the data the
                    // server sent.
                    hideViewEmptyOrNull(vskfhm);
                    hideViewEmptyOrNull(vskfzh);
                    hideViewEmptyOrNull(vskje);
                    hideViewEmptyOrNull(vfkfhm);
                    hideViewEmptyOrNull(vfkfzh);
                    hideViewEmptyOrNull(vzzlsh);
                    hideViewEmptyOrNull(vjysj);

                    changeContentWrapperVisible(true);
                    vactionbuttons.setVisibility(View.VISIBLE);

                    // The receipt counts as loaded whether or not the stamp downloads: both
                    // branches below pass the same JSON to okHttpResult.onSuccess.
                    loadImage(data.stampUrl, new IOkHttpResult() {
                        @Override
                        public void onSuccess(@Nullable String s) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (getActivity().isFinishing()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (okHttpResult != null) {
                                        okHttpResult.onSuccess(json);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(@Nullable Response response) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (okHttpResult != null) {
                                        okHttpResult.onSuccess(json);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A null entity means the reply could not be parsed, so the generic network
                    // message is shown; otherwise the server's own message is shown.
                    changeContentWrapperVisible(false);

                    CommonUtils.toast(entity != null ? entity.message : ConstErrors.ENETWORK.getMsg());

                    if (okHttpResult != null) {
                        okHttpResult.onFailure(null);
                    }
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                // Unlike the success path, this returns without calling okHttpResult when the
                // activity is gone or finishing.
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                loading.dismiss();
                changeContentWrapperVisible(false);

                if (okHttpResult != null) {
                    okHttpResult.onFailure(null);
                }
            }
        });
    }

    /**
     * Lowercasing makes "NULL" and "Null" match as well. The parent is hidden rather than the
     * TextView, which assumes each value sits in its own row container that is a ViewGroup.
     */
    private void hideViewEmptyOrNull(TextView view) {
        String text = view.getText().toString().toLowerCase();
        if (text.length() == 0 || text.equals("null")) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads, scales and shows the image on a new thread. Any exception, including a null or
     * malformed URL, ends in onFailure(null), and success is reported only after the bitmap is set
     * on the UI thread.
     */
    private void loadImage(final String url, final IOkHttpResult okHttpResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("图片链接地址为" + url);
                    // Each download goes to a new temp file named after the current time in
                    // milliseconds, under "wfimage".
                    File file = FileManager.newTempFile("wfimage", System.currentTimeMillis() + ".png");
                    URL downUrl = new URL(url);
                    byte[] temp = new byte[1024];// buffer for portion of data from connection

                    InputStream downUIs = downUrl.openStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        int value = 0;
                        // Copies the stream in chunks of up to 1024 bytes until read returns -1 at
                        // the end of the stream.
                        while ((value = downUIs.read(temp)) != -1) {
                            fos.write(temp, 0, value);
                        }
                        fos.flush();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        downUIs.close();
                    }

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;// 通过这个值使BitmapFactory.decodeFile()方法只返回该图片的一些信息，而不是真正的返回该图片。
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    options.inJustDecodeBounds = false;

                    final int bitmapWidth = options.outWidth;
                    final int bitmapHeight = options.outHeight;
                    final int viewWidth = vwaterimage.getWidth();
                    final int viewHeight = vwaterimage.getHeight();
                    // Example: an 800x1200 image in a 200x300 view gives (4 + 4) / 2 = 4, so it
                    // decodes at 200x300. A 300x300 image in a 400x400 view gives 0, which
                    // BitmapFactory treats as 1, so it decodes at full size. If the view is not
                    // laid out yet, a width of 0 makes the division throw, and the catch turns
                    // that into a failure.
                    final int sampleSize = (bitmapWidth / viewWidth + bitmapHeight / viewHeight) / 2;// 计算出图片大小与控件大小的比率
                    options.inSampleSize = sampleSize;

                    final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);// 取得缩小后的图片
                    // If the activity went away during decoding, the bitmap is recycled at once to
                    // free its memory instead of being shown.
                    if (getActivity() == null) {
                        if (bm != null) {
                            if (!bm.isRecycled()) {
                                bm.recycle();
                            }
                        }
                        if (okHttpResult != null) {
                            okHttpResult.onFailure(null);
                        }
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        if (bm != null) {
                            if (!bm.isRecycled()) {
                                bm.recycle();
                            }
                        }
                        if (okHttpResult != null) {
                            okHttpResult.onFailure(null);
                        }
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vwaterimage.setImageBitmap(bm);// 用缩小后的图片代替原图显示
                            if (okHttpResult != null) {
                                okHttpResult.onSuccess(null);
                            }
                        }
                    });
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                    if (okHttpResult != null) {
                        okHttpResult.onFailure(null);
                    }
                }
            }
        }).start();
    }

    /**
     * Snapshots the receipt view to a file on a worker thread. The listener is called on that
     * worker thread, with the bitmap and file only when the file was written and with (null, null)
     * otherwise. hasLoading decides whether a loading dialog covers the work.
     */
    public void buildViewTicketDetail(final View view, final boolean hasLoading, final IBuildViewListener listener) {
        final View vrooter = view.findViewById(R.id.vqrcode_ticket_detail);
        // Turns on the drawing cache so that getDrawingCache below returns a bitmap of what the
        // view currently shows.
        vrooter.setDrawingCacheEnabled(true);

        final LoadingDialog loading = new LoadingDialog(getActivity());
        if (hasLoading) {
            loading.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = vrooter.getDrawingCache();
                    String base64Str = null;

                    try {
                        // A failure here leaves base64Str null, so no file is written and the
                        // listener gets (null, null).
                        base64Str = VideoUtil.compressImageFile(bitmap, 40, 320, 480);
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }

                    File savedFile = null;
                    if (base64Str != null && base64Str.length() > 0) {
                        // Decodes the Base64 back to image bytes and writes them to a new temp
                        // file under "/DCIM", named after the current time in milliseconds.
                        byte[] b = Base64.decode(base64Str, Base64.DEFAULT);
                        File file = FileManager.newTempFile("/DCIM", System.currentTimeMillis() + ".png");

                        try {
                            // The byte stream only passes the decoded bytes on to the file;
                            // savedFile is set only after both streams close without error.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            baos.write(b, 0, b.length);
                            FileOutputStream out = new FileOutputStream(file);
                            baos.writeTo(out);
                            out.close();
                            baos.close();
                            savedFile = file;
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }
                    }

                    // The bitmap passed on is the uncompressed drawing cache, while the file holds
                    // the compressed copy.
                    if (savedFile != null) {
                        if (listener != null) {
                            listener.onFinished(bitmap, savedFile);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFinished(null, null);
                        }
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                    if (listener != null) {
                        listener.onFinished(null, null);
                    }
                } finally {
                    // Dismisses the dialog only if one was shown and the activity is still alive.
                    // The return in the finally block just ends run, because the listener has
                    // already been called by then.
                    if (hasLoading) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Gets the snapshot result from buildViewTicketDetail on a background thread, so an
     * implementation must post any view changes to the UI thread itself.
     */
    public static interface IBuildViewListener {
        void onFinished(Bitmap bitmap, File file);
    }

}
