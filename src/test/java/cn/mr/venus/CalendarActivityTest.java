/*
 * Opens the date picker with a start-date intent, finds the pager's card for the current month,
 * collects its day cells and taps the enabled one labelled 15. It then confirms and checks that
 * the result intent carries that day as yyyy-MM-dd, along with the "com" extra it was given.
 * collect walks the card's view tree to find the cells.
 */
package cn.mr.venus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mr.venus.widget.calendarcard.CalendarCard;
import cn.mr.venus.widget.calendarcard.CheckableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Picking a date: the month's card shows 42 cells, and the day tapped comes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Test
    public void theDayTappedOnTheMonthsCardIsTheDateReturned() {
        // The "com" value is checked again in the result at the end, so the screen must hand it
        // back unchanged.
        Intent intent = new Intent().putExtra("dateType", "09:00").putExtra("com", "startDate");
        Activity screen = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        ViewGroup pages = (ViewGroup) screen.findViewById(R.id.vp_catv_calendar);
        CalendarCard thisMonth = null;
        // The pager can hold cards for other months too. The loop keeps the last card whose month
        // matches today's; if none matches, thisMonth stays null, nothing is collected and the 42
        // check fails.
        for (int i = 0; i < pages.getChildCount(); i++) {
            CalendarCard card = (CalendarCard) pages.getChildAt(i);
            if (card.getDateDisplay().get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                thisMonth = card;
            }
        }
        List<CheckableLayout> cells = new ArrayList<>();
        collect(thisMonth, cells);
        // The count is fixed whatever the month's length.
        assertEquals(42, cells.size());

        for (CheckableLayout cell : cells) {
            // The day number is read from each cell's first child. The enabled check keeps the tap
            // off a "15" in any disabled cell, and break stops at the first match.
            if (cell.isEnabled() && "15".equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                cell.performClick();
                break;
            }
        }
        screen.findViewById(R.id.btn_catv_sure).performClick();

        // The expected date is today with only the day changed, so it keeps this year and month
        // and sets the day to 15.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()),
                result.getStringExtra("dateTime"));
        assertEquals("startDate", result.getStringExtra("com"));
    }

    /**
     * A CheckableLayout is added without descending into it, so a cell's own children are never
     * counted as extra cells.
     */
    private static void collect(View view, List<CheckableLayout> cells) {
        if (view instanceof CheckableLayout) {
            cells.add((CheckableLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
