/*
 * Shows a date-and-time picker and returns the chosen value to the caller. The caller's intent
 * extras set which time parts are shown (am/pm, hour, minute), the initial time format, and
 * whether this is a finish time. When the picker reports a value, the activity returns it as a
 * result together with the caller's com extra and then closes.
 */
package cn.mr.venus;

import android.content.Intent;
import android.os.Bundle;

import cn.mr.venus.widget.datepicker.CalendarAndTimeView;

public class CalendarActivity extends BaseVenusActivity {

    private CalendarAndTimeView mCalendarAndTimeView;

    /**
     * This default reaches initTimePickView only when no extras arrive. When extras exist, it is
     * replaced by the dateType extra, which is null if that key is missing.
     */
    private String dateType = "18:00";
    // 是否是填写完成时间
    private boolean isFinishTime = false;
    // 下午 上午显示
    private boolean isShowAfternoon;
    // 时 显示
    private boolean isShowHour;
    // 分 显示
    private boolean isShowMinute;

    private String com;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initView();
    }

    private void initView() {
        initTitleBar("选择时间", true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFinishTime = extras.getBoolean("isFinishTime", false);
            isShowAfternoon = extras.getBoolean("isShowAfternoon", false);
            isShowHour = extras.getBoolean("isShowHour", false);
            isShowMinute = extras.getBoolean("isShowMinute", false);
            dateType = extras.getString("dateType");
            com = extras.getString("com");
        }

        mCalendarAndTimeView = (CalendarAndTimeView) findViewById(R.id.CalendarAndTimeView);
        mCalendarAndTimeView.initTimePickView(dateType);
        mCalendarAndTimeView.setShowAfternoon(isShowAfternoon);
        mCalendarAndTimeView.setShowHour(isShowHour);
        mCalendarAndTimeView.setShowMinute(isShowMinute);

        // When all three parts are hidden, the whole time picker is hidden and only the calendar
        // is left.
        if(!isShowAfternoon&&!isShowHour&&!isShowMinute) {
            mCalendarAndTimeView.setShowTimePick(false);
        }else {
            mCalendarAndTimeView.setShowTimePick(true);
        }

        if (isFinishTime) {// 结束时间
            mCalendarAndTimeView.updateHourMinute();
        }

        mCalendarAndTimeView.setCalendarAndTimeListenr(new CalendarAndTimeView.CalendarAndTimeListener() {
            @Override
            public void getCalendarAndTime(String ts) {
                // The com value received at start is returned unchanged alongside dateTime in the
                // RESULT_OK intent.
                Intent intent = new Intent();
                intent.putExtra("dateTime", ts);
                intent.putExtra("com", com);
                CalendarActivity.this.setResult(RESULT_OK, intent);
                CalendarActivity.this.finish();
            }
        });
    }

}
