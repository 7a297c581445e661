/*
 * Screen that posts attendance sign-ins from three check boxes. Tapping sign-in runs addPeople
 * once for each checked box, each with its own fixed user and client id pair, so zero to three
 * independent request chains can start. Each chain posts a sign-in record, and only when the
 * parsed reply reports success does it post a second request to start attendance timing. Sign-out
 * sends nothing, and toggling a box only shows a toast.
 */
package cn.mr.venus;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignActivity extends BaseVenusActivity implements CompoundButton.OnCheckedChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initView();
	}

	/**
	 * Assigned in initView, so these stay null until onCreate has set the layout.
	 */
	private CheckBox cb1, cb2, cb3;

	private void initView() {
		initTitleBar("签到", true);
		cb1 = (CheckBox) findViewById(R.id.checkBox1);
		cb2 = (CheckBox) findViewById(R.id.checkBox2);
		cb3 = (CheckBox) findViewById(R.id.checkBox3);

		// The activity itself listens to all three boxes, which is why onCheckedChanged casts the
		// CompoundButton back to CheckBox.
		cb1.setOnCheckedChangeListener(this);
		cb2.setOnCheckedChangeListener(this);
		cb3.setOnCheckedChangeListener(this);

		findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These are separate ifs, not else-if, so with boxes 1 and 3 checked two separate
				// sign-in requests go out.
				if (cb1.isChecked()) {
					addPeople("da65fa8c-b31f-48c6-bde3-3614477cab4a", "bc9ef7dd-a68b-4974-a6df-2e98c6edeea0");
				}
				if (cb2.isChecked()) {
					// Boxes 1 and 2 share one client id, while box 3 uses a different one.
					addPeople("8d6fc1ee-8bdd-4624-8857-e244ebdba32b", "bc9ef7dd-a68b-4974-a6df-2e98c6edeea0");
				}
				if (cb3.isChecked()) {
					addPeople("a52b83b8-e406-43c6-8fcd-c46e17c821ec", "681282de-2a0a-4a6e-b1b6-27208542d60e");
				}
			}
		});

		findViewById(R.id.btn_sign_out).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sign-out sends no request and only shows a toast.
				ToastUtils.showStr("不支持");
			}
		});
	}

	/**
	 * 签到
	 * 
	 * @param userId
	 *            签到人
	 * @param clientId
	 *            客户
	 */
	private void addPeople(final String userId, final String clientId) {
		SignDto signDto = new SignDto();
		signDto.setClientId(clientId);
		signDto.setUserId(userId);
		Date curDate = new Date(System.currentTimeMillis());
		// The sign-in time is sent as text in the device's default time zone, as year-month-day
		// followed by 24-hour hours:minutes:seconds.
		signDto.setSignInTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curDate));
		GeoJsonPoint gps = new GeoJsonPoint();
		// Every sign-in carries this same fixed coordinate pair and address, because no location
		// is read here.
		gps.setCoordinates(new double[] { 118.773012, 31.975233 });
		GeoPoint geo = new GeoPoint();
		geo.setAddress("示例省示例市示例区示例路1号");
		geo.setGps(gps);
		signDto.setIsExceptionSignIn(0);
		signDto.setSignInGeo(geo);
		// userId and clientId travel both at the top level of the body and inside signInfo.
		Map<String, Object> signmap = new HashMap<String, Object>();
		signmap.put("userId", userId);
		signmap.put("clientId", clientId);
		signmap.put("signInfo", signDto);
		SendRequeUtil.getInstance().sendPostRequest("http://api.example/mobileSignMgmt/signInOut.do", signmap, new ReqSuccess() {
			@Override
			public void success(Object obj) {
				// The anonymous TypeToken subclass keeps the generic ResponseData<String> type
				// past erasure, so Gson can build the right object.
				Type type = new TypeToken<ResponseData<String>>() {
				}.getType();
				// obj is cast to String, so the callback must deliver the raw response body text.
				ResponseData<String> responseData = GsonUtils.getGson().fromJson((String) obj, type);
				// The server message is shown whether or not the sign-in succeeded.
				ToastUtils.showStr(responseData.getMessage());
				if (responseData.isSuccess()) {
					startAttendanceTime(userId, clientId);
				}
			}
		}, SignActivity.this, true);
	}

	/**
	 * 开始计时
	 * 
	 * @param userId
	 *            签到人
	 * @param clientId
	 *            客户
	 */
	private void startAttendanceTime(final String userId, final String clientId) {
		// The body holds just the two ids, and the reply content is ignored in favour of a fixed
		// toast.
		Map<String, Object> signmap = new HashMap<String, Object>();
		signmap.put("userId", userId);
		signmap.put("clientId", clientId);
		SendRequeUtil.getInstance().sendPostRequest("http://api.example/mobileAttendanceTimeMgmt/startAttendanceTime.do", signmap, new ReqSuccess() {
			@Override
			public void success(Object obj) {
				ToastUtils.showStr("开始计时");
			}
		}, SignActivity.this, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox cb = (CheckBox) buttonView;
		// Fires on every change, including programmatic setChecked, and shows the new state and
		// the box's label.
		Toast.makeText(getApplicationContext(), "获取的值:" + isChecked + "xxxxx" + cb.getText(), Toast.LENGTH_LONG).show();
	}

}
