/*
 * Feeds ChatBaseAdapter rows whose dates come from AppUtils.formatTimestamp and checks that rows
 * from the same day share a header id while a row from another day gets a new one. It also checks
 * that the text after "%%" is the zero-padded time and that the header reads day, full month name
 * and year.
 */
package com.evmevik.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** formatTimestamp's text as the chat list reads it: time after "%%", one date header per day. */
@RunWith(RobolectricTestRunner.class)
public class ChatDateHeaderTest {

    /**
     * Calendar.set keeps the current seconds and milliseconds, which change neither the day nor
     * the minute. The message id "m" + day + hour gives "m19", "m123" and "m128" for the three
     * rows here.
     */
    private static RightTextRow row(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute);
        return new RightTextRow(new MessageObject("7@host", "Ann", "hi", null, AppUtils.formatTimestamp(c.getTimeInMillis()),
                null, "m" + day + hour, 0, 0, 0, 0, 0, 0f, 0, MessageObject.MessageType.TEXT.ordinal(), ""));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void headersShowTheDayAndItsMonthAndTheRowShowsTheTime() {
        List rows = new ArrayList();
        rows.add(row(2024, Calendar.DECEMBER, 1, 9, 5));
        rows.add(row(2024, Calendar.DECEMBER, 1, 23, 59));
        rows.add(row(2024, Calendar.JANUARY, 12, 8, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatBaseAdapter adapter = new ChatBaseAdapter(activity, rows);

        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Hour 9 and minute 5 come out padded as "09:05".
        assertEquals("09:05", ((RightTextRow) rows.get(0)).getDate().split("%%")[1]);
        TextView header = (TextView) adapter.getHeaderView(0, null, new FrameLayout(activity)).findViewById(R.id.text1);
        // The day is padded to two digits, and the month name comes from the default locale's
        // DateFormatSymbols.
        assertEquals("01 " + new DateFormatSymbols().getMonths()[Calendar.DECEMBER] + " 2024", header.getText().toString());
    }
}
