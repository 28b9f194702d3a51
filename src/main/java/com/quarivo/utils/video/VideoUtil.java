/*
 * Helpers for video capture and for turning images into Base64 text. startRecordMP4 starts the
 * system camera to record into a path, such as one built by getOutputMP4MediaFile. Images are
 * decoded, with subsampling for large files, by getSmallBitmap and calculateInSampleSize. The
 * compressImageFile pair then encodes them: files over 1 MB are re-encoded as JPEG at falling
 * quality until they fit a KB limit, and smaller files keep their raw bytes. getFileAvailable
 * supplies the size used for both 1 MB checks.
 */
package com.quarivo.utils.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.Toast;

import com.quarivo.borrower.network.FileManager;
import com.quarivo.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description : 视频
 */
public class VideoUtil {
    /**
     * Only builds the File object in the public DCIM folder; the video file itself is not created.
     * It returns null after a toast when storage is not mounted or FileManager reports too little
     * space, so callers must check for null.
     */
    public static File getOutputMP4MediaFile(Activity context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 检查sd卡剩余空间
            if (FileManager.isSpaceNotEnough()) {
                CommonUtils.toast("存储空间不充足,请先保留足够的空间再来使用");
            } else {
                // 保存到SD卡
                File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // Names resolve only to the second, so two calls within the same second return the
                // same path.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timeStamp = timeStampFormat.format(new Date());
                return new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        } else {
            Toast.makeText(context, "请检查SDCard！", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * timeMsLimit is a millisecond count as text; it is divided by 1000 because the camera reads
     * whole seconds, so "15000" gives 15 and "999" gives 0. Non-integer text throws
     * NumberFormatException before the camera starts. The result returns through onActivityResult
     * with requestCode.
     */
    public static void startRecordMP4(Activity context, int requestCode, String outputFilePath, String timeMsLimit) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri fileUri = Uri.fromFile(new File(outputFilePath));

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); //打开相机的Intent
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);                 //录像保存的位置
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Integer.parseInt(timeMsLimit) / 1000); //限制录像长度, 相机按秒读取int
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); //降低拍摄的视频质量
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 41246720); //限制录像大小
                    context.startActivityForResult(intent, requestCode);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); //打开相机的Intent

                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    File file = new File(outputFilePath);
                    Uri fileProviderUri = FileProvider.getUriForFile(context, "com.rkxd.quarivo.fileProvider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);                 //录像保存的位置
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Integer.parseInt(timeMsLimit) / 1000); //限制录像长度, 相机按秒读取int
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); //降低拍摄的视频质量
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 41246720); //限制录像大小
                    context.startActivityForResult(intent, requestCode);
                }

    }
    public static void startPlayMp4(Activity activity, int requestCode, String filePath) {
    }


    /**
     * 获取本地文件视频的缩略图
     * **/
    public static Bitmap createVideoThumbnail(String filePath){
        // The retriever is released in finally on every path. Only IllegalArgumentException, such
        // as from a bad path, becomes a null result; other runtime errors still propagate.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With OPTION_CLOSEST_SYNC at time 0 this takes the first key frame; it may be null.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Divides each source side by its target with integer division and averages the two. For
     * example, width 4000 and height 3000 toward 1000x1000 give (3 + 4) / 2 = 3. A target of 0
     * throws ArithmeticException, and results below 1 become 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 计算出实际宽高和目标宽高的比率
        final int heightRatio = height / reqHeight;
        final int widthRatio = width / reqWidth;
        // 取宽高比率的平均值作为inSampleSize，不小于1
        int inSampleSize = (heightRatio + widthRatio) / 2;
        return inSampleSize < 1 ? 1 : inSampleSize;
    }

    /**
     * 根据路径获得图片信息并按比例压缩，返回bitmap
     */
    public static Bitmap getSmallBitmap(String filePath, int targetWidth, int targetHeight){
        Bitmap bitmap ;
        BitmapFactory.Options options = new BitmapFactory.Options();
        long fileSize = getFileAvailable(filePath);
        // Only files over 1 MB get the bounds-only pass and subsampling. Smaller files, and paths
        // for which getFileAvailable returns 0, are decoded at full size with default options.
        if(fileSize > 1024*1024){//1MB以上
            // 只解码出outWidth, outHeight， 获取宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 计算采样比率
        options.inSampleSize = calculateInSampleSize(options,targetWidth,targetHeight);

        // 使用上面计算的采样比率再次解码
        options.inJustDecodeBounds = false;
        }
        bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * Returns the JPEG bytes as Base64 with default flags, which insert line breaks. It returns
     * null if anything throws, including for a null sourceBitmap. The source bitmap is not
     * recycled here.
     */
    public static String compressImageFile(Bitmap sourceBitmap, int maxKBSize, int targetWidth, int targetHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.outWidth = sourceBitmap.getWidth();
            options.outHeight = sourceBitmap.getHeight();

            // 计算采样比率
            options.inSampleSize = calculateInSampleSize(options,targetWidth,targetHeight);

            options.inJustDecodeBounds = false;
            Bitmap cropBitmap = sourceBitmap;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int optionsInt = 100;
            // Quality goes 100, 90, 80 and so on while the integer KB count exceeds maxKBSize, so
            // anything under maxKBSize + 1 KB stops the loop. Below 0, compress throws and the
            // catch returns null.
            cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            /* 控制质量 , 最新一次压缩后的数据 */
            while (baos.toByteArray().length / 1024 > maxKBSize) { // 压缩后图片大于maxKBSize则继续压缩
                baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
                optionsInt -= 10;// 图片质量每次减少10
                cropBitmap.compress(Bitmap.CompressFormat.JPEG, optionsInt, baos); // 质量压缩方法，把压缩后的数据存放到baos中
            }

            String baseStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            return baseStr;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 将图片转换成Base64字符串，1MB以上的图片先进行质量压缩
     */
    public static String compressImageFile(String pathName, int maxKBSize,int targetWidth, int targetHeight){
        Bitmap bitmap = null;
        try {
            // Decoded for every file, though only the over-1 MB branch uses it; the finally block
            // recycles it after the result string is built.
            bitmap = getSmallBitmap(pathName,targetWidth,targetHeight);
            if(getFileAvailable(pathName) > 1024*1024){//1MB以上
                // If decoding failed, bitmap is null, and the inner call catches the resulting
                // exception and returns null.
                String result = compressImageFile(bitmap,maxKBSize, targetWidth, targetHeight);
            return result;
            }else {
                // Files of 1 MB or less are encoded byte for byte and keep their original format
                // rather than becoming JPEG.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                try {
                    FileInputStream is = new FileInputStream(pathName);
                    int l = 0;
                    while ((l = is.read(buffer)) >= 0) {
                        baos.write(buffer, 0, l);
                    }
                    is.close();
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
                String baseStr = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

                return baseStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns FileInputStream.available(), which for a freshly opened local file is its whole
     * unread length as an int. A missing or unreadable file gives 0, which callers treat as a
     * small file.
     */
    public static long getFileAvailable(String path){
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(path));
            int available = inputStream.available();
            inputStream.close();
            return available;
        } catch (IOException e) {
            e.printStackTrace();
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }
}
