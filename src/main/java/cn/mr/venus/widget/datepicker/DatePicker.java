/*
 * A LinearLayout that shows a time picker of three wheels: hour (0–23), minutes in ten-minute
 * steps (0–5) and a two-entry half-day wheel. showSelectTimePicker must run first, since it
 * inflates the layout and creates the wheels the setters use. Wheel changes pass through one
 * listener into age, an "HH:M0" string, and into afternoon, and the getters read these back, with
 * fixed defaults while age has no colon.
 */
package cn.mr.venus.widget.datepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.UIUtils;

import com.orhanobut.logger.Logger;

import java.util.Calendar;

/**
 * 时间选择器 小时 分钟 上下午
 */
public class DatePicker extends LinearLayout {

    private View contentView;
    private WheelView hour;
    private WheelView afternoonVeiw;
    private WheelView minute;
    private String[] dateType;
    private int mCurHour;
    private int mCurMinute;
    private DateNumericAdapter hourAdapter;
    private DateNumericAdapter minuteAdapter;
    private String[] mDate;
    private String afternoon;
    /**
     * Current selection as "HH:MM" text: set by the caller, then rewritten by updateTime on each
     * hour or minute change.
     */
    private String age;
    private boolean isShowMinute;
    private boolean isShowHour;
    private boolean isShowAfternoon;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 选择时间
    public void showSelectTimePicker(String age) {
        // The layout is inflated only on the first call; later calls reuse the same wheels.
        if (contentView == null) {
            contentView = UIUtils.inflate(R.layout.picker_time);
            addView(contentView);
            hour = (WheelView) contentView.findViewById(R.id.dialog_time_hour);
            minute = (WheelView) contentView.findViewById(R.id.dialog_time_minute);
            afternoonVeiw = (WheelView) contentView.findViewById(R.id.dialog_time_last_afternoon);

        }
        Calendar calendar = Calendar.getInstance();
        this.age = age;
        // 滚轮变化监听
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The half-day wheel only updates afternoon; any other wheel rebuilds age from
                // both hour and minute.
                if (wheel == afternoonVeiw) {
                    updateAfternoon(afternoonVeiw);
                } else
                    updateTime(hour, minute);

            }

        };
        // Only text with a colon is parsed; otherwise the earlier mCurHour and mCurMinute stay.
        // Minutes are cut to their tens digit to match the minute wheel's index, so "08:47" gives
        // hour 8 and index 4. Non-numeric parts make parseInt throw.
        if (age != null && age.contains(":")) {
            String[] split = age.split(":");
            mCurHour = Integer.parseInt(split[0]);
            mCurMinute = Integer.parseInt(split[1]) /10;

        }
        dateType = UIUtils.getContext().getResources().getStringArray(R.array.date);
        // 时
        hourAdapter = new DateNumericAdapter(UIUtils.getContext(), 0, 23,
                calendar.get(Calendar.HOUR_OF_DAY));
        hourAdapter.setTextType(dateType[3]);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(mCurHour);
        hour.addChangingListener(listener);

        // 分（以十分钟为单位）
        minuteAdapter = new DateNumericAdapter(UIUtils.getContext(), 0, 5,
                calendar.get(Calendar.MINUTE));
        minuteAdapter.setTextType(dateType[4]);
        minute.setViewAdapter(minuteAdapter);
        minute.setCurrentItem(mCurMinute);
        minute.addChangingListener(listener);
        // 上下午
        mDate = new String[] {
                "上午", "下午"
        };
        // Each call resets the half-day choice to the first entry, matching setCurrentItem(0)
        // below.
        afternoon = mDate[0];

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(UIUtils.getContext(),
                mDate);
        adapter.setTextSize(UIUtils.dip2px(10.0));
        afternoonVeiw.setViewAdapter(adapter);
        afternoonVeiw.setCurrentItem(0);
        afternoonVeiw.setVisibleItems(3);
        afternoonVeiw.addChangingListener(listener);
    }
    /**
     * Needs showSelectTimePicker first, because hour and minute are null before it. Text without a
     * colon makes split[1] throw ArrayIndexOutOfBoundsException.
     */
    public void setFixedTime(String age){
        String[] split = age.split(":");
        mCurHour = Integer.parseInt(split[0]);
        mCurMinute = Integer.parseInt(split[1]) /10;
        hour.setCurrentItem(mCurHour);
        minute.setCurrentItem(mCurMinute);

    }

    // 从新选择上下午后改变数据
    private void updateAfternoon(WheelView wheel) {
        int currentItem = wheel.getCurrentItem();
        afternoon = mDate[currentItem];

    }

    private String hourss;
    private String minutess;

    /**
     * The hour is zero-padded to two digits and the minute index gets a trailing zero, since each
     * step is ten minutes: hour 7 and minute index 3 give "07:30".
     */
    public void updateTime(WheelView hourw, WheelView minute) {
        hourss = "";
        minutess = "";
        if (hourw.getCurrentItem()<=9){
            hourss = "0" + hourw.getCurrentItem();
        }else{
            hourss = hourw.getCurrentItem()+"";
        }
        if (minute.getCurrentItem()<=9){
            minutess = minute.getCurrentItem() + "0";
        }else{
            minutess = minute.getCurrentItem()+"";
        }
        age = hourss + ":" + minutess;
        Logger.d(age);
    }

    /**
     * Like the other two visibility setters, this needs the wheels made by showSelectTimePicker.
     */
    public void setIsShowAfternoon(boolean isShowAfternoon){
        this.isShowAfternoon = isShowAfternoon;
        afternoonVeiw.setVisibility(this.isShowAfternoon?View.VISIBLE:View.GONE);
    }
    public void setIsShowHour(boolean isShowHour){
        this.isShowHour = isShowHour;
        hour.setVisibility(this.isShowHour?View.VISIBLE:View.GONE);
    }
    public void setIsShowMinute(boolean isShowMinute){
        this.isShowMinute = isShowMinute;
        minute.setVisibility(this.isShowMinute?View.VISIBLE:View.GONE);
    }


    /**
     * Minutes are cut to a multiple of ten, so "14:57" returns "14:50"; the hour text is kept as
     * it stands. Without a colon in age, "09:30" is returned.
     */
    public String getHourAndMinute(){
        String s = "09:30";
        if (age != null && age.contains(":")) {
            String[] timesString = age.split(":");
            String hourss = timesString[0];
            int minutes = Integer.parseInt(timesString[1]) / 10;
            String minutess = minutes + "0";
            s = hourss + ":" + minutess;
        }
        return s;

    }
    public String getAfternoon(){
        return afternoon;

    }
    public String getHourss(){
        String s = "09";
        if (age != null && age.contains(":")) {
            String[] timesString = age.split(":");
            s = timesString[0];
        }
        return s;
    }
    /**
     * Minutes are cut to tens, so "05" gives "00"; "20" is returned when age has no colon.
     */
    public String getMinutess(){
        String s = "20";
        if (age != null && age.contains(":")) {
            String[] timesString = age.split(":");
            int minutes = Integer.parseInt(timesString[1]) / 10;
            s = minutes + "0";
        }
        return s;
    }

    /**
     * Numeric adapter with a converted text size and sans-serif typeface; it keeps the value given
     * at construction in currentValue and the last index whose text was asked for in currentItem.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        int currentItem;

        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(UIUtils.dip2px(10.0));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            this.currentItem = index;
            return super.getItemText(index);
        }
    }
}
