/*
 * Static helpers used across the app: date parsing and formatting, distance between coordinates, a
 * client-to-server clock offset, writing text to a file on external storage, dictionary lookups,
 * keyboard control, fixed limits, and maps that tie string keys to screens, fragments and icons.
 * diffTime writes the clock offset into StorageDBHelper under the key diff_time, and checkTime
 * reads it back. Until diffTime has run once with a server date, checkTime returns plain device
 * time. Both lock the same constant string, so a read of the offset never overlaps its
 * replacement. getTerm likewise reads a JSON map stored under system_term.
 */
package cn.mr.venus.utils;

import android.content.Context;
import android.location.Location;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.mr.venus.R;
import cn.mr.venus.attendance.AttendanceMainActivity;
import cn.mr.venus.dto.ImageResDto;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.main.HomeFragment;
import cn.mr.venus.main.MineFragment;
import cn.mr.venus.main.NearFragment;
import cn.mr.venus.main.ShopActivity;
import cn.mr.venus.main.contacts.ContactsAndOrgFragment;
import cn.mr.venus.main.message.MessageActivity;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;
import cn.mr.venus.task.CompletedTaskListActivity;
import cn.mr.venus.task.LaunchTaskActivity;
import cn.mr.venus.task.LaunchTaskListActivity;
import cn.mr.venus.task.UnDoTaskListActivity;
import cn.mr.venus.taskdetails.TaskDetailActivity;
import cn.mr.venus.taskdetails.dto.MobileTaskListDto;
import cn.mr.venus.taskdetails.dto.TaskCandidateRespDto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {
	
	/** 格式化日期 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses with the shared StringUtils.dateFormat. On a ParseException it prints the trace and
	 * returns the current time, so a caller cannot tell a failed parse from the present moment.
	 */
	public static Date parseCalendar(String stringToDate) {
		Date date = new Date();
		try {
			date = StringUtils.dateFormat.parse(stringToDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 计算两点间的距离
	 * 
	 * @return
	 */
	public static float getDistance(double startLon, double startLat,
			double endLon, double endLat) {

		float[] result = new float[1];

		// Location.distanceBetween takes latitude before longitude, so the arguments are reordered
		// from this method's lon/lat order. The distance in meters lands in result[0].
		Location.distanceBetween(startLat, startLon, endLat, endLon, result);
		return result[0];

	}

	/** 时间差值 */
	private static final String DIFF_TIME = "diff_time";

	/**
	 * 计算客户端与服务端时间差值
	 * 
	 * @param context
	 * @param serverDate
	 * @return
	 */
	public static long diffTime(Context context, Date serverDate) {
		long diffTime = 0L;
		// Locks the DIFF_TIME string, the same monitor checkTime uses, so the stored offset is
		// never read while it is being replaced.
		synchronized (DIFF_TIME) {
			if (serverDate != null) {
				Date clientDate = new Date();
				// The offset is positive when the server is ahead: a server time of 10:00:05
				// against a client time of 10:00:00 gives 5000 ms. A null serverDate stores
				// nothing and returns 0.
				diffTime = serverDate.getTime() - clientDate.getTime();
				StorageDBHelper helper = StorageDBHelper
						.getInstance(context);

				StorageValue storageValue = new StorageValue();
				storageValue.setFormat("normal");
				storageValue.setParam(DIFF_TIME);
				storageValue.setValue(String.valueOf(diffTime));
				// Saved under the diff_time key so that checkTime can apply it later.
				helper.save(storageValue);
			}

		}
		return diffTime;

	}

	/**
	 * 获取服务器同步后系统系统时间
	 */
	public static Date checkTime(Context context) {
		Date date = new Date();
		synchronized (DIFF_TIME) {
			if (context != null) {
				StorageValue query = StorageDBHelper
						.getInstance(context).query(DIFF_TIME);
				// With no stored row, or a null context, the plain device time is returned. The
				// stored value must parse as a long.
				if (query != null) {

					long diffTime = Long.parseLong(query.getValue());
					// With 5000 stored, the result is device time plus five seconds.
					date.setTime(date.getTime() + diffTime);
				}
			}
		}
		return date;

	}

	/**
	 * 把内容保存到文件 fileName 文件名 content 文件内容 isAppend true 结尾追加 false 开始追加
	 * 
	 */
	public static void saveFileToView(String fileName, String content,
			boolean isAppend) {

		// The file path is relative to the external storage root. Missing parent directories are
		// created before the file is opened.
		File sdCardDir = Environment.getExternalStorageDirectory();

		File saveFile = new File(sdCardDir, fileName);

		// 创建
		if (!saveFile.exists()) {
			saveFile.getParentFile().mkdirs();
		}

		try {

			// With isAppend false any existing file is truncated; with true the content is
			// appended. Each call writes the content, then the platform line separator, using the
			// default charset.
			FileOutputStream outStream = new FileOutputStream(saveFile, isAppend);
			try {
				// 写入数据
				outStream.write(content.getBytes());
				outStream.write(System.getProperty("line.separator").getBytes());
				outStream.flush();
			} finally {
				// 关闭文件流
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			// Failures are only printed, so the caller gets no signal.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将任何形式对象转换为String，如果参数为NULL，则返回空字符串
	 * @param object
	 * @return
	 */
	public static String toString(Object object){
		return object == null ? "" : object.toString();
	}

	/**
	 * 根据数值返回保留三位小数点的数值
	 * @param number 被判断的数
	 * @return 返回字符串
	 */
	public static String getDataWithThreeDecimals(double number){
		DecimalFormat decimalFormat;
		// Values above 1 use #.000, so 2.5 gives 2.500. Values up to and including 1 use 0.000 to
		// keep the leading zero: 0.5 gives 0.500, where #.000 would give .500.
		if(number > 1){
			decimalFormat=new DecimalFormat("#.000");
		}else{
			decimalFormat=new DecimalFormat("0.000");
		}

		return decimalFormat.format(number);
	}

	/**
	 * 根据字符串格式
	 * @param start 日期字符串
	 * @param end 日期字符串
	 * @return
	 * @throws ParseException
	 */
	public static  long getCoordinatesTimeDiff(String start,String end) throws ParseException {
		// Both strings must match yyyy-MM-dd HH:mm:ss, or a ParseException reaches the caller. Two
		// times 1 min 30 s apart give 90. An end before the start gives a negative count.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		Date startDate = dateFormat.parse(start);
		Date endDate = dateFormat.parse(end);
		return (endDate.getTime() - startDate.getTime()) / 1000;//时间差：单位秒
	}

	/**
	 * 获取当前日期
	 * @return 返回的日期格式：2017-01-11
	 */
	public static  String getTodayDate(){
		// A new formatter is built on each call rather than shared.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		String todayDate = formatter.format(curDate);
		return todayDate;
	}

	/**
	 * 根据text取出dic对应的value
	 * @param text 为String
	 * @return
	 */
	public static Integer valueDic (String text,List<MobileDictRecordDto> dictRecordDtos){
		Integer value = null;
		// Scans the whole list, so when several records share a description the last one wins.
		// Returns null when none matches. text must be non-null because equals is called on it.
		for(MobileDictRecordDto dto:dictRecordDtos){
			if(text.equals(dto.getDescription())){
				value = dto.getValue();
				}
			}
		return value;
	}

	/**
	 * 根据key取出dic对应的value
	 * @param key  为Integer型
	 * @return
	 */
	public static String textDic(Integer key,List<MobileDictRecordDto> dictRecordDtos){
		String value = "";
		// Returns the description of the last record whose value matches key, or an empty string
		// when none does.
		for(MobileDictRecordDto dto:dictRecordDtos){
				if(key == (dto.getValue())){
					value = dto.getDescription();
				}
			}
		return value;

	}

	/**
	 * 隐藏软键盘
	 * @param view
	 */
	public static void hindKeyboard(View view){
		// Uses the application context from UIUtils, so any view attached to a window works. Flag
		// 0 adds no extra hide conditions.
		InputMethodManager imm=(InputMethodManager)UIUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	/**
	 * 隐藏键盘 or 打开键盘  ，判断条件先不写了
	 */
	public static void hintOrOpenBoard(){
		InputMethodManager imm=(InputMethodManager)UIUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, showing it when hidden and hiding it when
		// shown. Nothing happens when isActive reports false.
		if(imm.isActive()){
			// 如果开启
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 毫秒转时分秒
	 * @param msString 时差毫米
	 * @param code 类型，1 00:00,其他 00'00"
	 * @return
	 */
	public static String formatDuring(String msString,int code) {
		// The input is parsed as a double and truncated, so "125000.7" counts as 125000 ms. The
		// modulo drops hours: 3725000 ms gives 2 minutes 5 seconds, the same as 125000.
		long mss = (long) Double.parseDouble(msString);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		//如果为零分零秒，返回1秒
		if(seconds==0&&minutes==0){
			seconds =1;
		}
		String time = "";
		// Seconds are not zero-padded. 125000 ms gives 2:5 with code 1, and 2'5" with any other
		// code.
		if(code == 1){
			time = minutes + ":" + seconds;
		}else{
			time = minutes + "'" + seconds + "\"";
		}
		return time;
	}

	/**
	 * 获取所有术语
	 * @return 返回术语Map
	 */
	public static Map<String,String> getTerm(){
		Map<String,String> termMap = new HashMap<String, String>();
		Gson gson = GsonUtils.getGson();

		StorageDBHelper helper = StorageDBHelper.getInstance(UIUtils.getContext());
		// If no system_term row exists, system_term is null. The resulting NullPointerException is
		// caught below, and the empty map is returned.
		StorageValue system_term = helper.query("system_term");

		String json = "";
		try {
			json = system_term.getValue();
			//术语Map
			Type type = new TypeToken<Map<String, String>>() {}.getType();
			// The stored JSON must be an object of string to string. Any exception leaves the
			// empty map created above.
			termMap = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return termMap;
	}

	/**
	 * 取得当前周的起始时间
	 * @return 返回数组，0 为起始时间，1为结束时间
	 */
	public static String[] getCurrentMonSun() throws ParseException {
		SimpleDateFormat dateFormat = StringUtils.dateFormat;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// Calendar numbers Sunday 1 and Monday 2. On a Sunday the offset below would be +1 and
		// jump to the next Monday. Stepping back to Saturday (7) keeps Sunday in the week that
		// began six days earlier.
		if(Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)){
			cal.add(Calendar.DATE, -1);
		}
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
		// Moves back to Monday: Wednesday (4) adds 2 - 4 = -2 days, and Saturday adds -5.
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day_of_week);

		String startTime = dateFormat.format(cal.getTime());
		// Only the text before the first space of the shared format is kept, and the times are
		// pinned to the start and end of the day.
		String[] startStrings = startTime.split(" ");
		String[] result = new String[2];
		result[0] = startStrings[0] + " 00:00:00";//0 为起始时间

		// Monday plus six days is that week's Sunday.
		cal.add(Calendar.DATE, 6);

		String endTime = dateFormat.format(cal.getTime());
		String[] endStrings = endTime.split(" ");
		result[1] = endStrings[0] + " 23:59:59";//1为结束时间

		return result;
	}

	/**
	 * 取得日期的起始时间与结束
	 * @param data 日期
	 * @return 返回数组，0 为起始时间，1为结束时间
	 * @throws ParseException
	 */
	public static String[] getStartEndTime(Date data) throws ParseException {
		SimpleDateFormat dateFormat = StringUtils.dateFormat;
		String nowData = dateFormat.format(data);
		String[] result = new String[2];
		// Same split as getCurrentMonSun: the date part of data is paired with the first and last
		// second of that day.
		String[] dataStrings = nowData.split(" ");
		result[0] = dataStrings[0] + " 00:00:00";//0 为起始时间
		result[1] = dataStrings[0] + " 23:59:59";//1为结束时间
		return result;
	}
	/**
	 * 获取照片最大数
	 *
	 * @return
	 */
	public static int getPhotoMaxNumber() {
		return 9;
	}
	/**
	 * 获取录找的最大时间
	 *
	 * @return
	 */
	public static float getRecordoMaxTimes() {
		return 120;
	}
	/**
	 * 获取录像的最大时间，单位豪秒
	 *
	 * @return
	 */
	public static int getVedioMaxTimes() {
		// The value is in milliseconds, so this is ten seconds.
		return 10000;
	}
	/**
	 * 设置范围的最大值,单位米
	 *
	 * @return
	 */
	public static double getRangeMax() {
		return 500;
	}
	/**
	 * 设置任务抄送人,创建任务时最大可选人数
	 *
	 * @return
	 */
	public static int getTaskmouleMmaxCcAmount() {
		return 5;
	}


	/**
	 * 获取当前在候选人权限中的候选人信息
	 * @param detailDto
	 * @return
	 */
	public static TaskCandidateRespDto getCurrentCandidateInfo(MobileTaskListDto detailDto) {
		List<TaskCandidateRespDto> candidates = detailDto.getCandidates();
		// The current user's id is read before the null check, so user info must be available even
		// when there are no candidates.
		String userId = UIUtils.getContext().getUserInfo().getUserId();
		TaskCandidateRespDto dto = null;
		if (candidates == null) {
			return null;
		}
		// Returns the first candidate whose userId equals the current user's. Returns null when
		// the list is null or nothing matches.
		for(TaskCandidateRespDto candidateDto:candidates){
			if(userId.equals(candidateDto.getUserId())){
				dto=candidateDto;
				return dto;
			}
		}
		return dto;
	}

	/**
	 * 设置页面key对应的页面
	 *
	 * @return
	 */
	public static Map<String, Object> setPageByPageKey() {
		// Builds a fresh map on each call. getPageByPageKey keeps the first result in pageMap.
		Map<String, Object> pageMap = new HashMap<String, Object>();

		pageMap.put("pushNotificationToTaskDetail", TaskDetailActivity.class);//推送设为已读页面
		return pageMap;

	}

	/**
	 * Filled on first use by getPageByPageKey and reused afterwards.
	 */
	private static Map<String, Object> pageMap;

	/**
	 * 通过页面key，获取其对应的页面
	 *
	 * @param pageKey
	 * @return 返回页面对应的对象
	 */
	public static Object getPageByPageKey(String pageKey) {
		if (null == pageMap) {
			pageMap = setPageByPageKey();
		}
		// An unknown key gives null.
		return pageMap.get(pageKey);
	}


	/**
	 * 导航菜单（包括功能菜单（主要指“...”））map
	 * 格式：<key,class类名>
	 *
	 * @return
	 */
	public static Map<String, Object> getPermissionInfo() {
		// Each call builds a new map with new fragment instances. Values are of mixed kinds:
		// Activity classes, Fragment instances, ImageResDto icon pairs, and null for
		// SUSPENDED_MENU_ADD. Callers must check each value's type before using it.
		Map<String, Object> functionMap = new HashMap<String, Object>();
		//顶部详细菜单功能
		functionMap.put("HOME_TOP_MENU_MESSAGE", MessageActivity.class);//消息
		functionMap.put("HOME_TOP_MENU_SIGN", AttendanceMainActivity.class);//签到

		//主页图标内详细功能关联功能页面对象
		functionMap.put("HOME_IMP_MENU_UNDO_TASK", UnDoTaskListActivity.class);
		functionMap.put("HOME_IMP_MENU_FINISH_TASK", CompletedTaskListActivity.class);
		functionMap.put("HOME_IMP_MENU_LAUNCH_TASK", LaunchTaskListActivity.class);
		//底部五个图标关联功能页面对象
		functionMap.put("FRAME_BOTTOM_MENU_HOME", new HomeFragment());
		functionMap.put("FRAME_BOTTOM_MENU_NEARBY", new NearFragment());
		functionMap.put("FRAME_BOTTOM_MENU_SHOP", ShopActivity.class);
		functionMap.put("FRAME_BOTTOM_MENU_CONTACTS", new ContactsAndOrgFragment());
		functionMap.put("FRAME_BOTTOM_MENU_MINE", new MineFragment());

		//悬浮按钮图标功能对应页面
		functionMap.put("SUSPENDED_MENU_ADD", null);
		functionMap.put("SUSPENDED_MENU_ADD_LAUNCH", LaunchTaskActivity.class);


		//顶部菜单图标对应图标
		functionMap.put("HOME_TOP_MENU_ICON_MESSAGE", new ImageResDto(R.drawable.home_message,R.drawable.home_message));
		functionMap.put("HOME_TOP_MENU_ICON_SIGN", new ImageResDto(R.drawable.home_sign, R.drawable.home_sign));

		//底部五个图标关联图标对象
		functionMap.put("FRAME_BOTTOM_MENU_ICON_HOME", new ImageResDto(R.drawable.home_checked,R.drawable.home_uncheck));
		functionMap.put("FRAME_BOTTOM_MENU_ICON_NEARBY", new ImageResDto(R.drawable.nearby_checked,R.drawable.nearby_uncheck));
		functionMap.put("FRAME_BOTTOM_MENU_ICON_SHOP", new ImageResDto(R.drawable.shop_checked,R.drawable.shop_uncheck));
		functionMap.put("FRAME_BOTTOM_MENU_ICON_CONTACTS", new ImageResDto(R.drawable.maillist_checked,R.drawable.maillist_uncheck));
		functionMap.put("FRAME_BOTTOM_MENU_ICON_MINE", new ImageResDto(R.drawable.my_checked,R.drawable.my_uncheck));
		//悬浮按钮图标对应图标
		functionMap.put("SUSPENDED_MENU_ICON_ADD", new ImageResDto(R.mipmap.home_add,R.mipmap.home_add));
		functionMap.put("SUSPENDED_MENU_ADD_ICON_LAUNCH", new ImageResDto(R.mipmap.home_add,R.mipmap.home_add));
		return functionMap;
	}

}
