package com.quarivo.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request signature over an object's fields, and the date serial in file names. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    static class Signed {
        String name = "a";
        Integer count = 3;
        Boolean paid = null;
        int page = 0;
    }

    @Test
    public void signCoversBoxedAndPrimitiveFieldsAndSkipsNulls() {
        assertEquals(com.quarivo.utils.md5.Md5Signer.makeMd5SignWords("key", "count=3&name=a&page=0"),
                CommonUtils.sign(new Signed()));
    }

    @Test
    public void dateSerialHasTheCalendarMonthInTwoDigits() {
        Calendar before = Calendar.getInstance();
        String serial = CommonUtils.buildDatenowSerial();
        assertEquals(String.format("%04d%02d", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1), serial.substring(0, 6));
        assertTrue(serial, serial.length() >= 16);
    }
}
