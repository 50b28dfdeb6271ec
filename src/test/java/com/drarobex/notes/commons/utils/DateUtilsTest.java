/*
 * Checks DateUtils, and NoteUtils' card time, against a device zone set to UTC or against the real
 * clock, with past times built one second beyond each edge so the result cannot slip across it.
 */
package com.drarobex.notes.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server times are IST text; what the app sends and shows is in the device zone. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    @Test
    public void istServerTimeIsReadAndWrittenInTheDeviceZone() {
        // With the device on UTC, the IST offset of +05:30 shows plainly: 21:05 IST reads back as
        // 15:35.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Date date = DateUtils.parseIstDate("2024-02-05 21:05:00");
        assertEquals("2024-02-05 15:35:00", DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        // Text in any other layout gives null rather than throwing.
        assertNull(DateUtils.parseIstDate("05/02/2024"));
        assertEquals("5 Feb 2024, 3:35 PM", DateUtils.formatDateTime("2024-02-05 21:05:00"));
        assertEquals("", DateUtils.formatDate((Date) null, "H:mm"));
        assertEquals("GMT+00:00", DateUtils.getGmtZoneAbbreviation());
    }

    @Test
    public void elapsedAndRelativeDays() {
        // Two hours and one second ago counts as 120 whole minutes.
        Date twoHoursAgo = new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2) - 1000);
        assertEquals(120, DateUtils.elapsedSince(twoHoursAgo, TimeUnit.MINUTES));
        assertTrue(DateUtils.isYesterday(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))));
    }

    /** A note's time on its card: each bucket from its lower edge in minutes. */
    @Test
    public void chatTimeBuckets() {
        String[] shown = {"Just Now", "5 mins ago", "1 hrs ago", "23 hrs ago", "Yesterday"};
        int[] minutes = {4, 5, 60, 1439, 1440};
        for (int i = 0; i < minutes.length; i++) {
            // One second past each edge: 5 minutes and 1 second reads "5 mins ago", while 1439
            // minutes, just under a day, reads 23 hours.
            Date at = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes[i]) - 1000);
            assertEquals(shown[i], com.drarobex.notes.commons.database.model.NoteUtils.getChatDisplayableTime(at));
        }
    }
}
