/*
 * Turns a day picked in the calendar popup into the home screen's date range, then asks for the
 * assignment list to be re-filtered.
 */
package com.mirodor.classmate.teachercorrect.ui;

import android.os.Message;
import android.widget.CalendarView;

import java.util.GregorianCalendar;

final class DateChangeListener implements CalendarView.OnDateChangeListener {
    final HomeActivity activity;

    DateChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelectedDayChange(final CalendarView view, final int year, final int month, final int dayOfMonth) {
        // GregorianCalendar takes a zero-based month, as CalendarView passes it, and the result is
        // local midnight of that day.
        final long date = new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
        // Picking the same day again does nothing, and the popup stays open.
        if (activity.selectedDate != date) {
            activity.selectedDate = date;
            // The range ends at the next midnight. A month counts as 30 days, so rangeMonths 2
            // puts the start 60 days earlier. The 30L keeps the multiplication in long arithmetic.
            activity.rangeEnd = activity.selectedDate + 24 * 60 * 60 * 1000;
            activity.rangeStart = activity.rangeEnd - activity.rangeMonths * 30L * 24 * 60 * 60 * 1000;

            activity.calendarPopup.dismiss();

            final Message msg = new Message();
            msg.what = 10;
            activity.handler.sendMessage(msg);
        }
    }
}
