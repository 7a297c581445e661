/*
 * Lets the user view, add or edit one address on the map. The intent extra "context_value" holds
 * JSON parsed into PointInfoDto, whose status picks the mode: 1 views, 0 adds and 2 edits. View
 * mode puts a marker at the stored coordinates, edit mode marks the stored point, and in add mode
 * a location fix from onLocationChanged marks the device position. In add and edit mode, each
 * finished camera move stores the map centre and reverse-geocodes it into tvCurAddress. The
 * confirm button then returns that address and a GeoJSON Point as JSON with result code 200.
 */
package cn.mr.venus.amap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mr.venus.R;
import cn.mr.venus.dto.BaiduBean;
import cn.mr.venus.dto.PointInfoBean;
import cn.mr.venus.dto.PointInfoDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加客户地址
 */
public class HtmLAddOrLookAddressActivity extends AMapFormCommonActivity {
	/** 指令0表示正常模式，1表示查看地址, 2表示修改地址 */
	private int status;
	/**
	 * Parsed from the intent extra and left null when the extra is empty.
	 */
	private PointInfoDto pointInfoDto;
	private LatLng currentLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		String json = getIntent().getStringExtra("context_value");
		// With empty input the screen only shows a toast and stops, so the spinner and setData are
		// skipped and pointInfoDto stays null.
		if (StringUtils.isEmpty(json)) {
			ToastUtils.showStr("传过来的地址信息不能为空");
			return;
		} else {
			pointInfoDto = GsonUtils.getGson().fromJson(json,
					PointInfoDto.class);
			// A status other than 0, 1 or 2 matches no branch: the title bar is not set and the
			// views keep their layout defaults.
			status = pointInfoDto.getStatus();
			if (status == 1) {
				initTitleBar("查看地址", true);
				rootSpinner.setVisibility(View.GONE);
				mBtnComfirm.setVisibility(View.GONE);
				llCurAddress.setVisibility(View.GONE);
				tvAddressHint.setVisibility(View.GONE);
			} else if (status == 0) {
				initTitleBar("添加地址", true);
				rootSpinner.setVisibility(View.VISIBLE);
				mBtnComfirm.setVisibility(View.VISIBLE);
				llCurAddress.setVisibility(View.VISIBLE);
			} else if (status == 2) {
				initTitleBar("修改地址", true);
				rootSpinner.setVisibility(View.VISIBLE);
				mBtnComfirm.setVisibility(View.VISIBLE);
				llCurAddress.setVisibility(View.VISIBLE);
			}
		}

		// 设置地址说明
		tvAddressHint.setText(pointInfoDto.getPointInfo().get(0).getAddress());
		// The spinner has a single entry; the two arrays are parallel because the adapter counts
		// images but reads names at the same position.
		int[] arrayImage = { R.drawable.address };
		String[] arrayName = { "地址" };
		SpinnerImageAdapter adapter = new SpinnerImageAdapter(arrayName,
				arrayImage, this);
		mSpinner.setAdapter(adapter);
		// The cancel button and the target icon are hidden in every mode.
		mBtnCancle.setVisibility(View.GONE);
		mIvTargetShow.setVisibility(View.GONE);
		// Runs last because it depends on status and pointInfoDto, which are set above.
		setData();
	}

	private void initListener() {
		// onCameraChangeFinish sends its lookups through this geocoder, and the replies go to
		// onRegeocodeSearched.
		mGeocodeSearch = new GeocodeSearch(this);
		mGeocodeSearch.setOnGeocodeSearchListener(this);
		mBtnComfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result JSON has two keys: "address", the trimmed text of tvCurAddress, and
				// "baidu", the GeoJSON point.
				Map<String, Object> data = new HashMap<String, Object>();
				GeoPoint geoPoint = new GeoPoint();
				GeoJsonPoint geoJsonPoint = new GeoJsonPoint();
				geoJsonPoint.setType("Point");
				double[] coordinates = new double[2];
				// currentLatLng is set in onCameraChangeFinish in add and edit mode. Until the map
				// settles the coordinates stay [0, 0].
				if (currentLatLng != null) {
					geoPoint.setAddress(tvCurAddress.getText().toString()
							.trim());
					// GeoJSON order is longitude first, so a centre at latitude 30.5, longitude
					// 114.3 becomes [114.3, 30.5].
					coordinates[0] = currentLatLng.longitude;
					coordinates[1] = currentLatLng.latitude;
				}
				geoJsonPoint.setCoordinates(coordinates);
				geoPoint.setBaidu(geoJsonPoint);
				// The address is read even when currentLatLng is null, so it can be the text
				// written by insertCurLocation.
				data.put("address", tvCurAddress.getText().toString().trim());
				data.put("baidu", geoJsonPoint);
				String result = GsonUtils.getGson().toJson(data);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("context_result", result);
				intent.putExtras(bundle);
				// The caller receives code 200 and the JSON under the bundle key "context_result".
				setResult(200, intent);
				finish();
			}
		});

	}

	/**
	 * 查看地址或者修改地址
	 */
	private void setData() {
		// Stored coordinates are read as [longitude, latitude], the same order the confirm button
		// writes.
		if (1 == status) {
			if (pointInfoDto != null) {
				// Only the first PointInfoBean is used, so the list must hold at least one
				// element.
				PointInfoBean point = pointInfoDto.getPointInfo().get(0);
				BaiduBean baidu = point.getBaidu();
				Double longitude = baidu.getCoordinates().get(0);
				Double latitude = baidu.getCoordinates().get(1);
				LatLng latLng = new LatLng(latitude, longitude);
				MarkerOptions options = new MarkerOptions();
				options.position(latLng);
				options.title(point.getAddress());
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_customer_marker));
				Marker marker = mAmap.addMarker(options);
				mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				marker.showInfoWindow();
			}
		} else if (2 == status) {
			if (pointInfoDto != null) {
				PointInfoBean point = pointInfoDto.getPointInfo().get(0);
				if (point != null) {
					BaiduBean baidu = point.getBaidu();
					Double longitude = baidu.getCoordinates().get(0);
					Double latitude = baidu.getCoordinates().get(1);
					LatLng latLng = new LatLng(latitude, longitude);
					insertCurLocation(latLng, point.getAddress());
				} else { // 该客户没有地址
					// A missing point falls back to initLoc instead of a stored position.
					initLoc();
				}
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The base class handles the reply first, and this screen then shows the address.
		super.onRegeocodeSearched(result, rCode);
		// Only code 1000 updates the text; exceptions are swallowed and the previous text stays.
		if (rCode == 1000) {
			try {
				String address = result.getRegeocodeAddress().getFormatAddress();
				tvCurAddress.setVisibility(View.VISIBLE);
				tvCurAddress.setText(address);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only the position at the end of a move matters, so intermediate camera changes are ignored.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// In add and edit mode the map centre is the chosen point. Each finished pan records it
		// and looks up its address.
		if (1 != status) {
			// The camera target is the map centre, which is what the user has panned to.
			currentLatLng = cameraPosition.target;
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
					currentLatLng.latitude, currentLatLng.longitude), 1.0f,
					"autonavi");
			mGeocodeSearch.getFromLocationAsyn(query);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only fixes with error code 0 are used; failed fixes change nothing.
		if (location != null && location.getErrorCode() == 0) {
			location.getAddress();
			insertCurLocation(new LatLng(location.getLatitude(),
					location.getLongitude()), location.getAddress());
		}
	}

	/**
	 * 插入当前位置
	 */
	private void insertCurLocation(LatLng curLatLng, String address) {
		// 插入自己位置
		MarkerOptions meoptions = new MarkerOptions();
		// Each call adds a new marker and leaves earlier ones on the map.
		meoptions.position(curLatLng);
		meoptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_my_location));
		mAmap.addMarker(meoptions);
		tvCurAddress.setText(address);
		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(curLatLng));
	}

}
