/*
 * Checks three helpers against known values: the MD5 signature that CommonUtils.sign builds from
 * an object's fields, the Base64 image that VideoUtil.compressImageFile must keep under a size in
 * KB, and the year-month prefix of CommonUtils.buildDatenowSerial.
 */
package com.quarivo.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request signature over an object's fields, the date serial in file names, and image compression. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CommonUtilsTest {

    /**
     * Holds one field of each kind the signature has to handle: a String, a boxed Integer, a boxed
     * Boolean left null and a primitive int set to zero.
     */
    static class Signed {
        String name = "a";
        Integer count = 3;
        Boolean paid = null;
        int page = 0;
    }

    @Test
    public void signCoversBoxedAndPrimitiveFieldsAndSkipsNulls() {
        // The expected plain text lists the fields as name=value pairs sorted by name and joined
        // with "&". The null paid is left out, while page=0 stays in because zero is a value. Both
        // sides go through makeMd5SignWords with the key "key".
        assertEquals(com.quarivo.utils.md5.Md5Signer.makeMd5SignWords("key", "count=3&name=a&page=0"),
                CommonUtils.sign(new Signed()));
    }

    @Test
    public void imageIsCompressedUnderTheAskedSize() {
        android.graphics.Bitmap noise = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the noise the same on every run, and random pixels make the image
        // hard to compress, so the size limit is really tested.
        java.util.Random r = new java.util.Random(3);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                noise.setPixel(x, y, 0xFF000000 | r.nextInt(0xFFFFFF));
            }
        }
        String base64 = com.quarivo.utils.video.VideoUtil.compressImageFile(noise, 40, 320, 480);
        // Integer division by 1024 rounds down, so any decoded length below 41 × 1024 = 41,984
        // bytes passes, for example 41,983 bytes, which gives 40.
        assertTrue(android.util.Base64.decode(base64, android.util.Base64.DEFAULT).length / 1024 <= 40);
    }

    @Test
    public void dateSerialHasTheCalendarMonthInTwoDigits() {
        Calendar before = Calendar.getInstance();
        String serial = CommonUtils.buildDatenowSerial();
        // Calendar.MONTH counts from 0, hence the +1: for March it gives 2, and the expected
        // prefix is the four-digit year followed by "03".
        assertEquals(String.format("%04d%02d", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1), serial.substring(0, 6));
        assertTrue(serial, serial.length() >= 16);
    }
}
