// Stand-in for the BGAQRCode scanner library (cn.bingoogolapple.qrcode): the scanner view. There is no camera here:
// the "camera frame" is the image file named by the Java system property quarivo.qrcode.image
// (absent => nothing is ever scanned). Each start of recognition (startSpot / startSpotAndShowRect)
// decodes that image once on a background thread and, when a code is found, calls the delegate's
// onScanQRCodeSuccess on the main thread, unless recognition was stopped in between.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    /** 设置项: 代替相机画面的二维码图片路径 */
    public static final String PROPERTY_IMAGE = "quarivo.qrcode.image";

    private static final String TAG = "QRCodeView";

    public interface Delegate {
        /**
         * 处理扫描结果
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 摄像头环境亮度发生变化
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * 处理打开相机出错
         */
        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean showScanRect;
    /** Bumped on every start and stop of recognition; a decode only reports for its own round. */
    private int spotRound;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * 打开摄像头开始预览(此处没有摄像头, 只记下状态)
     */
    public void startCamera() {
        cameraStarted = true;
    }

    /**
     * 关闭摄像头预览, 并停止识别
     */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        cameraStarted = false;
    }

    public void changeToScanQRCodeStyle() {
    }

    public void startSpotAndShowRect() {
        showScanRect = true;
        scanBoxView.setVisibility(VISIBLE);
        startSpot();
    }

    /**
     * 开始识别: 识别一次设置项指定的图片
     */
    public void startSpot() {
        spotting = true;
        final int round = ++spotRound;
        final String path = System.getProperty(PROPERTY_IMAGE);
        if (path == null || path.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decodeImageFile(path);
                if (result == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!spotting || round != spotRound || delegate == null) {
                            return;
                        }
                        delegate.onScanQRCodeSuccess(result);
                    }
                });
            }
        }, "qrcode-spot").start();
    }

    public void stopSpot() {
        spotting = false;
        spotRound++;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        showScanRect = false;
        scanBoxView.setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private String decodeImageFile(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Log.w(TAG, "cannot read image " + path);
                return null;
            }
            return processBitmapData(bitmap);
        } catch (Exception e) {
            Log.w(TAG, "decode failed: " + e);
            return null;
        }
    }

    /**
     * 识别图片中的码, 没有识别到时返回 null
     */
    protected abstract String processBitmapData(Bitmap bitmap);
}
