/*
 * Shows a full-screen dialog with a dim background that loads one picture on a background thread
 * and displays it, optionally with repeated, rotated text drawn onto it. previewPhoto shows the
 * dialog and starts run on a new thread. run decodes either a local file or a URL and hands the
 * bitmap to the UI thread through the owning activity. When the parameter object carries text, a
 * one-shot layout listener measures the overlay before a tinted copy of the bitmap is drawn with
 * three rotated text lines. The bitmap on screen is kept so dismiss can recycle it, and
 * setParamAidPreviewPhoto must be called before previewPhoto because run reads it without a null
 * check.
 */
package com.quarivo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.dtovue.ParamAidPreviewPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements Runnable so the dialog instance itself is the body of the loader thread started by
 * previewPhoto.
 */
public class PreviewPhotoDialog extends Dialog implements Runnable {
    View vcontent;
    ImageView vimg;
    LinearLayout vwaterbox;
    TextView vempty;
    TextView vwaterhidden;
    HorizontalScrollView vwaterboxscroll;
    View vimgholder;
    ProgressBar vprogress;
    /**
     * Cast from the constructor context; every UI update goes through it, and updates are dropped
     * once it is finishing.
     */
    Activity activity;

    ParamAidPreviewPhoto paramAidPreviewPhoto = null;
    /**
     * The bitmap currently shown by the file path or by showPureWaters, assigned only on the UI
     * thread and recycled by dismiss.
     */
    Bitmap bitmapWaters = null;

    public PreviewPhotoDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#33000000"));
        getWindow().setBackgroundDrawable(colorDrawable);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.dialog_photo_preview);

        // Called after setContentView so the window fills the screen over the dimmed background.
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        vcontent = findViewById(R.id.vcontent);
        vimg = findViewById(R.id.vimg);
        vwaterbox = findViewById(R.id.vwaterbox);
        vempty = findViewById(R.id.vempty);
        vwaterhidden = findViewById(R.id.vwaterhidden);
        vwaterboxscroll = findViewById(R.id.vwaterboxscroll);
        vimgholder = findViewById(R.id.vimgholder);
        vprogress = findViewById(R.id.vprogress);

        // Tapping the backdrop, the image or the text overlay all close the dialog.
        View.OnClickListener disListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewPhotoDialog.this.dismiss();
            }
        };
        vcontent.setOnClickListener(disListener);
        vimg.setOnClickListener(disListener);
        vwaterbox.setOnClickListener(disListener);
    }

    public void setParamAidPreviewPhoto(ParamAidPreviewPhoto paramAidPreviewPhoto) {
        this.paramAidPreviewPhoto = paramAidPreviewPhoto;
    }

    /**
     * 预览图片
     */
    public void previewPhoto() {
        // show comes first because run stops without decoding a downloaded image when the dialog
        // is not showing.
        show();
        new Thread(this).start();
    }

    /**
     * 隐藏加载框
     */
    private void dismissLoadingDialog() {
        // May be called from any thread, since the visibility change is posted to the UI thread;
        // any exception while posting is swallowed.
        try {
            if (this.activity != null && !this.activity.isFinishing()) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vprogress != null) vprogress.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void run() {
        // Only the URL branch uses src; the file branch returns before it is needed.
        final String src = paramAidPreviewPhoto.url;

        // 如果是file加载
        if (paramAidPreviewPhoto.file != null) {
            File file = paramAidPreviewPhoto.file;
            // The first decode only fills outWidth and outHeight, without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
            // Averages the width ratio against 320 and the height ratio against 480, with integer
            // division; for example, 1280x1920 gives (4 + 4) / 2 = 4, while 300x400 gives 0 and is
            // raised to 1 on the next line.
            options.inSampleSize = (options.outWidth / 320 + options.outHeight / 480) / 2;
            if (options.inSampleSize <= 0) options.inSampleSize = 1;
            final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // showEmptyView also hides the progress bar, so the call below hides it a second time.
            if (bm == null) {
                showEmptyView();
            } else {
                // The file branch shows the bitmap as is, with no text overlay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vimg.setImageBitmap(bm);
                        bitmapWaters = bm;
                    }
                });
            }
            dismissLoadingDialog();
            return;
        }

        InputStream inpStr = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first connection is used only to read the image bounds, with 3 second timeouts.
            URLConnection conn = new URL(src).openConnection();
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            conn.connect();

            inpStr = conn.getInputStream();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inpStr, null, options);
            // Non-positive bounds mean the stream was not a decodable image; the finally block
            // still closes inpStr.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                showEmptyView();
                return;
            }

            //读取byte采样
            try {
                // A second connection is opened because the bounds decode consumed the first
                // stream; its longer read timeout allows for the full download.
                conn = new URL(src).openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(3000);
                conn.connect();
                inputStream = conn.getInputStream();
                // The whole body is buffered in memory so decodeByteArray can work on it; the
                // helper closes the stream itself.
                final byte[] bytes = inputStream2ByteArr(inputStream);
                options.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Target size comes from the image holder view, whose size is read here on the
                // worker thread.
                options.inSampleSize = calculateInSampleSize(options, vimgholder.getWidth(), vimgholder.getHeight());

                //显示图片
                if (!isShowing()) return;
                // copy with true returns a mutable bitmap in the same RGB_565 config.
                final Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options).copy(Bitmap.Config.RGB_565, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showPureWaters runs on the UI thread and only draws text if the
                        // parameters carry any.
                        if (bm != null) showPureWaters(bm);
                        else showEmptyView();
                    }
                });

            } catch (Throwable t) {
                // Any failure in the second download or the decode shows the empty view instead of
                // the image.
                showEmptyView();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

        } catch (Throwable e) {
            // Reached on URL, connection or bounds-read failures.
            e.printStackTrace();
            showEmptyView();
        } finally {
            if (inpStr != null) {
                try {
                    inpStr.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * 获得文件的byte[]
     */
    private static byte[] inputStream2ByteArr(InputStream inputStream) throws IOException {
        // Copies in 1 KB chunks until read returns -1, then closes the given stream, so the
        // caller's later close is a repeat.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int byteCount = 0;
        while ((byteCount = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, byteCount);
        }
        inputStream.close();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 计算放大倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) { // Raw height and width of image
        // Example: a 4000x3000 image for a 1080x1920 holder gives height ratio round(1.56) = 2 and
        // width ratio round(3.70) = 4. The smaller, 2, is kept because 12,000,000 / 4 = 3,000,000
        // is under the cap of 1080 * 1920 * 2 = 4,147,200.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits within both requested sides is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio keeps at least one side near or above its requested length.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the factor one step at a time until the decoded pixel count is at most twice
            // the requested pixel count.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }


    /**
     * 显示失败视图
     */
    private void showEmptyView() {
        // Safe to call from the worker thread: the visibility change is posted, and the progress
        // bar is hidden as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vempty != null) vempty.setVisibility(View.VISIBLE);
            }
        });
        dismissLoadingDialog();
    }

    private void showWaters(final Bitmap bm) {
        if (vimg == null) return;
        if (vwaterbox == null || vwaterhidden == null || vwaterboxscroll == null) return;
        if (!isShowing()) return;
        final String _waters = paramAidPreviewPhoto.waters;
        if (_waters == null || _waters.length() == 0) {
            vimg.setImageBitmap(bm);
            return;
        }
        final String waters = _waters.replaceAll(paramAidPreviewPhoto.separator, " ");
        vwaterbox.setVisibility(View.VISIBLE);

        vwaterhidden.setText(waters);
        vwaterbox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vwaterbox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    vwaterbox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int tmpWaterboxWidth = vwaterhidden.getWidth();
                int tmpWaterboxHeight = vwaterhidden.getHeight();
                if (tmpWaterboxWidth == 0) tmpWaterboxWidth = (int) (vwaterhidden.getTextSize() * 20);
                vwaterhidden.setVisibility(View.INVISIBLE);
                vwaterbox.setVisibility(View.INVISIBLE);

                final float pivotX = vimg.getPivotX();
                final float pivotY = vimg.getPivotY();
                RotateAnimation ra = new RotateAnimation(0, -30, pivotX, pivotY);
                ra.setDuration(0);
                ra.setFillAfter(true);
                vwaterbox.startAnimation(ra);

                int rowsCounts = 0;
                for (int height = -1; height <= vimgholder.getHeight() + tmpWaterboxHeight; ) {
                    height += tmpWaterboxHeight;
                    rowsCounts++;
                    System.out.println("系统共进行了" + height);
                    final LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    for (int width = -1; width < vimgholder.getWidth() + tmpWaterboxWidth; ) {
                        width += tmpWaterboxWidth;

                        TextView textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vwaterhidden.getTextSize());
                        textView.setText(waters);
                        textView.setTextColor(vwaterhidden.getTextColors());
                        textView.setGravity(Gravity.LEFT);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(100, 10, 0, 0);
                        linearLayout.addView(textView, params);
                    }

                    LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsLine.setMargins(1, rowsCounts == 1 ? 10 : 100, 0, 0);
                    vwaterbox.addView(linearLayout, paramsLine);
                }

                vwaterboxscroll.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            vwaterboxscroll.buildDrawingCache();
                            Bitmap bitmap = vwaterboxscroll.getDrawingCache();

                            //图片源
                            bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                            int maxLineWidth = (int) Math.sqrt(bm.getWidth() * bm.getWidth() + bm.getHeight() * bm.getHeight());
                            String thisWaters = waters + "          ";
                            Paint paint = new Paint();
                            paint.setColor(Color.RED);
                            paint.setTextSize(vwaterhidden.getTextSize());
                            for (int i = 0; i < 10; i++) {
                                int width = (int) paint.measureText(thisWaters);
                                if (width < maxLineWidth) thisWaters += waters + "          ";
                            }

                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(bm, new Matrix(), null);
                            canvas.save();
                            canvas.rotate(-30, pivotX, pivotY);
                            canvas.drawText(thisWaters, 0, bm.getHeight() / 8, paint);
                            canvas.drawText(waters, bm.getWidth() / 2, bm.getHeight() / 2, paint);
                            canvas.drawText(waters, bm.getWidth() / 2, bm.getHeight() * 7 / 8, paint);
                            canvas.restore();

                            vimg.setImageBitmap(bitmap);
                            return;
                        } catch (Throwable t) {
                            //ignore
                        }
                        vimg.setImageBitmap(bm);
                    }
                });

                dismissLoadingDialog();
            }
        });
    }

    /**
     * Runs on the UI thread from run. It returns early if views are missing or the dialog has
     * closed; without text it shows the plain bitmap and hides the progress bar.
     */
    private void showPureWaters(final Bitmap bm) {
        if (vimg == null) return;
        if (vwaterbox == null || vwaterhidden == null || vwaterboxscroll == null) return;
        if (!isShowing()) return;
        final String _waters = paramAidPreviewPhoto.waters;
        if (_waters == null || _waters.length() == 0) {
            vimg.setImageBitmap(bm);
            bitmapWaters = bm;
            dismissLoadingDialog();
            return;
        }
        // replaceAll treats separator as a regular expression, so each match becomes a space.
        final String waters = _waters.replaceAll(paramAidPreviewPhoto.separator, " ");
        // The overlay is made visible and given the text so the next layout pass measures it.
        vwaterbox.setVisibility(View.VISIBLE);

        vwaterhidden.setText(waters);
        vwaterbox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener first makes it run only once; older platforms use the
                    // earlier method name.
                    vwaterbox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    vwaterbox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Measures the visible overlay box rather than the hidden label; a zero width
                // falls back to the height.
                int tmpWaterboxWidth = vwaterbox.getWidth();
                int tmpWaterboxHeight = vwaterbox.getHeight();
                if (tmpWaterboxWidth == 0) tmpWaterboxWidth = tmpWaterboxHeight;
                // The overlay views are hidden again because the text is drawn into the bitmap
                // instead.
                vwaterhidden.setVisibility(View.INVISIBLE);
                vwaterbox.setVisibility(View.INVISIBLE);

                // The image view's pivot, in view coordinates, is reused as the rotation centre on
                // the bitmap's canvas.
                final float pivotX = vimg.getPivotX();
                final float pivotY = vimg.getPivotY();
                final int waterboxWidth = tmpWaterboxWidth;

                // Drawing is posted so it runs after the current layout callback returns.
                vwaterboxscroll.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            vwaterboxscroll.buildDrawingCache();
                            Bitmap bitmap = vwaterboxscroll.getDrawingCache();

                            //图片源
                            bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());

                            // Diagonal length; a 600x800 bitmap gives 1000.
                            int maxLineWidth = (int) Math.sqrt(bm.getWidth() * bm.getWidth() + bm.getHeight() * bm.getHeight());

                            // Ten spaces separate each repeat of the text.
                            String thisWaters = waters + "          ";
                            Paint paint = new Paint();
                            // White with a low alpha, so the text lets the picture show through.
                            paint.setColor(Color.parseColor("#3EFFFFFF"));//#FFFFFF白色RGB ,#3E半透明

                            //动态获取字体大小
                            float changeRadio = 1;
                            // Average of height and width over the overlay width; a 1000x800
                            // bitmap with a 400 px overlay gives (2 + 2.5) / 2 = 2.25, so 20 px
                            // text becomes 45 px.
                            if (waterboxWidth > 0) changeRadio = (1.0f * bm.getHeight() / waterboxWidth + 1.0f * bm.getWidth() / waterboxWidth) / 2;//平均倍率
                            paint.setTextSize(vwaterhidden.getTextSize() * changeRadio);

                            // The loop always runs ten times but appends only while the line is
                            // shorter than twice the diagonal, so the line holds at most eleven
                            // copies.
                            for (int i = 0; i < 10; i++) {
                                int width = (int) paint.measureText(thisWaters);
                                //内容超过图片内容二倍。截至
                                if (width < maxLineWidth * 2) thisWaters += waters + "          ";
                            }

                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawBitmap(bm, new Matrix(), null);
                            canvas.save();

                            //背景颜色
                            canvas.drawColor(Color.parseColor("#33000000"));

                            canvas.restore();
                            canvas.save();
                            // Rotates 30 degrees counterclockwise about the pivot, then draws the
                            // line at one eighth, one half and seven eighths of the height; the
                            // last two start at the horizontal middle.
                            canvas.rotate(-30, pivotX, pivotY);
                            canvas.drawText(thisWaters, 0, bm.getHeight() / 8, paint);
                            canvas.drawText(thisWaters, bm.getWidth() / 2, bm.getHeight() / 2, paint);
                            canvas.drawText(thisWaters, bm.getWidth() / 2, bm.getHeight() * 7 / 8, paint);
                            canvas.restore();

                            vimg.setImageBitmap(bitmap);
                            // Tracking the new bitmap lets dismiss recycle it.
                            bitmapWaters = bitmap;
                            return;
                        } catch (Throwable t) {
                            //ignore
                        }
                        // Any drawing failure falls back to the plain decoded bitmap.
                        vimg.setImageBitmap(bm);
                        bitmapWaters = bm;
                    }
                });

                // The progress bar is hidden as soon as drawing is posted, before it runs.
                dismissLoadingDialog();
            }
        });
    }

    private void runOnUiThread(Runnable run) {
        // Work is dropped without notice when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) activity.runOnUiThread(run);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Recycles the shown bitmap only after the dialog is closed.
        recycleBitmapWaters();
    }

    /**
     * 回收对象
     */
    private void recycleBitmapWaters() {
        try {
            // The recycled check and the reset to null make a second dismiss do nothing.
            if (this.bitmapWaters != null && !this.bitmapWaters.isRecycled()) {
                this.bitmapWaters.recycle();
                this.bitmapWaters = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
