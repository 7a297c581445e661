/*
 * Combines a paged month calendar with the DatePicker time wheels and turns the pair into one
 * string for CalendarAndTimeListener. Cell taps overwrite selectedDate. The show setters keep four
 * flags that decide both the picker's visibility and whether the time is appended. The sure button
 * reads both parts only when pressed. initTimePickView must run before the wheels show a time,
 * since it builds them and stores the time that updateHourMinute returns to.
 */
package cn.mr.venus.widget.datepicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mr.venus.R;
import cn.mr.venus.widget.calendarcard.CardGridItem;
import cn.mr.venus.widget.calendarcard.CardPagerAdapter;
import cn.mr.venus.widget.calendarcard.OnCellItemClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month cards (this month first, later months by swiping) over the time wheels. A tapped day
 * becomes the chosen date (today until then); the sure button hands the listener
 * "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" when the time part or both its hour and minute wheels are
 * hidden.
 */
public class CalendarAndTimeView extends LinearLayout {

    private DatePicker mDatePicker;
    private Button mBtnSure;
    /**
     * Starts at the moment of construction; only its yyyy-MM-dd part is ever formatted, so the
     * clock time held here never reaches the listener.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Null until initTimePickView runs; updateHourMinute hands this same string back to the
     * picker.
     */
    private String time;
    private boolean isShowTimePick = true;
    private boolean isShowHour = true;
    private boolean isShowMinute = true;
    private boolean isShowAfternoon = true;
    private CalendarAndTimeListener mListener;

    public CalendarAndTimeView(Context context) {
        this(context, null);
    }

    public CalendarAndTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the layout's views to this LinearLayout, which is why the findViewById calls
        // below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_and_time, this, true);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_catv_calendar);
        mDatePicker = (DatePicker) findViewById(R.id.dp_catv_time);
        mBtnSure = (Button) findViewById(R.id.btn_catv_sure);
        CardPagerAdapter adapter = new CardPagerAdapter(context);
        adapter.setDefaultOnCellItemClick(new OnCellItemClick() {
            @Override
            public void onCellClick(View v, CardGridItem item) {
                selectedDate = item.getDate();
            }
        });
        viewPager.setAdapter(adapter);
        mBtnSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the press does nothing; the string is built only when someone
                // will receive it.
                if (mListener != null) {
                    mListener.getCalendarAndTime(getCalendarAndTime());
                }
            }
        });
    }

    private String getCalendarAndTime() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedDate.getTime());
        // Time is appended only if the time part is on and at least the hour or minute wheel is
        // shown. For example, with only the afternoon wheel shown the result is the bare date,
        // while a hidden hour with a shown minute still gives the date plus getHourAndMinute().
        return isShowTimePick && (isShowHour || isShowMinute) ? date + " " + mDatePicker.getHourAndMinute() : date;
    }

    /**
     * Builds the wheels and sets them to the given "HH:mm".
     */
    public void initTimePickView(String time) {
        this.time = time;
        mDatePicker.showSelectTimePicker(time);
    }

    /**
     * Puts the wheels back on the time given to initTimePickView.
     */
    public void updateHourMinute() {
        mDatePicker.setFixedTime(time);
    }

    public void setShowAfternoon(boolean isShow) {
        isShowAfternoon = isShow;
        mDatePicker.setIsShowAfternoon(isShow);
        updateTimePickVisibility();
    }

    public void setShowHour(boolean isShow) {
        isShowHour = isShow;
        mDatePicker.setIsShowHour(isShow);
        updateTimePickVisibility();
    }

    public void setShowMinute(boolean isShow) {
        isShowMinute = isShow;
        mDatePicker.setIsShowMinute(isShow);
        updateTimePickVisibility();
    }

    public void setShowTimePick(boolean isShow) {
        isShowTimePick = isShow;
        updateTimePickVisibility();
    }

    private void updateTimePickVisibility() {
        // The afternoon wheel alone keeps the picker visible, even though getCalendarAndTime then
        // leaves the time out.
        boolean anyWheel = isShowHour || isShowMinute || isShowAfternoon;
        mDatePicker.setVisibility(isShowTimePick && anyWheel ? VISIBLE : GONE);
    }

    public void setShowBtnSure(boolean isShow) {
        mBtnSure.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setCalendarAndTimeListenr(CalendarAndTimeListener listener) {
        this.mListener = listener;
    }

    public interface CalendarAndTimeListener {
        void getCalendarAndTime(String calendarAndTime);
    }
}
