/*
 * Reads EXIF metadata from an image file and prints selected tags to standard output without
 * returning anything. read just delegates to read2, which opens the file, parses it with
 * ExifInterface, closes the stream and then reads camera model and make, date and time, and GPS
 * latitude and longitude with their reference values. Any failure, including a missing file, is
 * only printed.
 */
package com.quarivo.utils.exif;

import android.support.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;

 public class ExifInterfaceHelper {
    public static void read(File filePath) {
        read2(filePath);
    }

    /**
     * @param filePath 读取图片的基本信息例子.
     */
    public static void read2(File filePath) {
        try {
            FileInputStream in = new FileInputStream(filePath);
            ExifInterface exifInterface;
            // The stream is parsed inside the constructor, so closing it in finally does not stop
            // the getAttribute calls below from working.
            try {
                exifInterface = new ExifInterface(in);
            } finally {
                in.close();
            }

            String TAG_FLASH = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            String TAG_ORIENTATION = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);


            String TAG_MODEL = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String TAG_MAKE = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            String TAG_DATETIME = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String TAG_GPS_LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String TAG_GPS_LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String TAG_GPS_LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String TAG_GPS_LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            // A tag absent from the image comes back as null and is printed as the text "null".
            System.out.println("获取的图片的资料为" + TAG_MODEL + "/" +TAG_MAKE + "/"+TAG_DATETIME + "/"+ TAG_GPS_LATITUDE + "/" + TAG_GPS_LONGITUDE + "/" + TAG_GPS_LATITUDE_REF
            + "/" + TAG_GPS_LONGITUDE_REF);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
