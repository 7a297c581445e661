/*
 * Shows an AlertDialog with a date picker and a 24-hour time picker, and passes the chosen value
 * to a listener when the positive button is pressed. The initial value is parsed from initDateTime
 * with the pattern yyyy年MM月dd日 HH:mm, falling back to the current time. Both picker callbacks
 * rebuild mDate and its formatted text dateTime and show that text as the dialog title, so these
 * fields hold the latest pick. The listener is read only at the moment the button is pressed, so
 * it can be set before or after the dialog is shown.
 */
package cn.mr.venus.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import cn.mr.venus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  日期时间选择控件 使用方法：
 * <p/>
 * 根据上下文和初始时间 初始化控件
 * DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
 * ActivityCalendar.this, date);
 */
public class DateTimePickDialogUtil implements
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private String initDateTime;
	private Activity activity;
	private OnEditTextClickListener onEditTextClickListener;

	/**
	 * 日期格式化
	 */
	private SimpleDateFormat mDateFormat;


	/**
	 * 记录用户选择的时
	 */
	private int mHour;

	/**
	 * 记录用户选择的分
	 */
	private int mMinute;

	private String dateTime;
	/**
	 * 记录用户选择的时间
	 */
	private Date mDate;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		mDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	}

	/**
	 * The time listener is registered only after hour and minute are set, so setting them here
	 * does not trigger onTimeChanged.
	 */
	public void init(DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(initDateTime)) {
			try {
				// An empty or unparsable initDateTime leaves the calendar at the current time.
				calendar.setTime(mDateFormat.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		mDate = calendar.getTime();
		dateTime = mDateFormat.format(mDate);
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				this);

		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);


		timePicker.setOnTimeChangedListener(this);
	}

	@SuppressLint("NewApi")
	public AlertDialog dateTimePicKDialog() {
		ScrollView dateTimeLayout = (ScrollView) activity
				.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.timepicker);
		init(datePicker, timePicker);

		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		// The title starts as the raw initDateTime string and is replaced by the formatted pick
		// after the first change.
		ad = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (onEditTextClickListener != null) {
							onEditTextClickListener.onEditTextClick(dateTime,mDate);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		return ad;
	}

	public void setOnEditTextClickListener(OnEditTextClickListener onEditTextClickListener) {
		this.onEditTextClickListener = onEditTextClickListener;
	}


	public interface OnEditTextClickListener{
		void onEditTextClick(String dateTime,Date date);
	}
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		// The date comes from datePicker because this callback carries only the time.
		// Calendar.getInstance keeps the current seconds and milliseconds: mDate carries them, but
		// dateTime hides them.
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), mHour, mMinute);
		mDate = calendar.getTime();
		dateTime = mDateFormat.format(mDate);
		ad.setTitle(dateTime);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Uses the stored mHour and mMinute because this callback carries only the date.
		// monthOfYear is zero-based, matching Calendar.
		calendar.set(year, monthOfYear, dayOfMonth, mHour, mMinute);
		mDate = calendar.getTime();
		dateTime = mDateFormat.format(mDate);
		ad.setTitle(dateTime);
	}
}
