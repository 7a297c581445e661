/*
 * Shows one user's last known position on the map. onCreate builds the HTTP service around
 * mHandler, sets up the title bar and zoom buttons, creates the geocoder and then requests the
 * coordinate of the user id taken from the intent extra "context_value". The reply arrives on
 * mHandler as message 772 carrying a CoordPoint, and showUserLocation turns it into a marker. When
 * the point has no address, the marker is held in userMarkerOptions until the asynchronous
 * reverse-geocode reply reaches onRegeocodeSearched, which adds it with the found address as its
 * title.
 */
package cn.mr.venus.amap;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mr.venus.R;
import cn.mr.venus.geo.GeolocationHttpService;
import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.widget.CommonAMapAmsActionBar;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class AMapUserLocusActivity extends AMapBaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	// service
	private GeolocationHttpService geolocationHttpService;
	/**
	 * Created in initListener with this activity as its listener, so reverse-geocode replies come
	 * back to onRegeocodeSearched.
	 */
	private GeocodeSearch geocodeSearch;

	private String targetUserId;// 查询的目标用户id
	/**
	 * Shared between showUserLocation and onRegeocodeSearched; only the latest request's options
	 * are kept, so a newer coordinate replaces any that are still waiting for their address.
	 */
	private MarkerOptions userMarkerOptions;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and may touch the map.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 772 is acted on and other codes are ignored; obj must be a CoordPoint
			// or null, or the cast throws.
			switch (msg.what) {
			// 查询指定用户当前位置
			case 772:
				CoordPoint userCoord = (CoordPoint) msg.obj;
				showUserLocation(userCoord);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before the request because it creates geolocationHttpService, and
		// initListener must run before it so that geocodeSearch exists when the reply arrives.
		initData();
		initView();
		initListener();
		geolocationHttpService.findUserCoordinate(targetUserId);
	}

	private void initData() {
		geolocationHttpService = new GeolocationHttpService(this, mHandler);
		// The id is passed to findUserCoordinate as is, including null when the extra is absent.
		this.targetUserId = getIntent().getStringExtra("context_value");
	}

	private void initView() {
		mMapTitleBar.setTitle("定位");
		mMapTitleBar.setTitleSize(getResources().getDimension(
				R.dimen.title_size));
		mMapTitleBar.setHeaderBackground(R.color.head_blue);
		mMapTitleBar.setRightMenuVisible(View.INVISIBLE);
		// The location and zoom buttons come from a separate layout added to the footer; their
		// fields must be assigned here before initListener attaches click handlers.
		LinearLayout zoomLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_map_zoom_loc, null);
		mBtnCurLoc = (ImageButton) zoomLayout.findViewById(R.id.btn_map_loc);
		mBtnZoomUp = (ImageButton) zoomLayout
				.findViewById(R.id.btn_map_zoom_up);
		mBtnZoomDown = (ImageButton) zoomLayout
				.findViewById(R.id.btn_map_zoom_down);
		mLayoutRightFooter.addView(zoomLayout);
		mLayoutRightFooter.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		mMapTitleBar
				.setOnActionMenuClickedListener(new CommonAMapAmsActionBar.OnActionMenuClickedListener() {

					@Override
					public void eventOccured(int eventCode) {
						clickTitleAction(eventCode);
					}

				});
		mBtnCurLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentLocation();
			}
		});
		mBtnZoomUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomUp();
			}
		});
		mBtnZoomDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomDown();
			}
		});
	}

	/**
	 * 显示当前用户实时坐标
	 * 
	 * @param userCoord
	 */
	private void showUserLocation(CoordPoint userCoord) {
		// A longitude of exactly 0 counts as no position: a point at latitude 30, longitude 0
		// shows the toast instead of a marker.
		if (userCoord != null && userCoord.getLongitude() != 0) {
			LatLng lng = new LatLng(userCoord.getLatitude(),
					userCoord.getLongitude());
			userMarkerOptions = new MarkerOptions();
			userMarkerOptions.position(lng);
			userMarkerOptions.snippet("定位时间: " + userCoord.getTime());
			userMarkerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_map_person));
			userMarkerOptions.visible(true);
			// Without an address the marker is not added here; onRegeocodeSearched adds it once
			// the address is known, and the query uses a 1.0f radius with the "autonavi"
			// coordinate type.
			if (userCoord.getAddress() == null) {
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
						userCoord.getLatitude(), userCoord.getLongitude()),
						1.0f, "autonavi");
				// A failure to start the lookup is only logged, so no marker appears, although the
				// camera still moves.
				try {
					geocodeSearch.getFromLocationAsyn(query);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				userMarkerOptions.title(userCoord.getAddress());
				Marker userMarker = mAmap.addMarker(userMarkerOptions);
				userMarker.showInfoWindow();
			}

			// The camera moves in both branches, before any geocode reply has arrived.
			mAmap.moveCamera(CameraUpdateFactory.changeLatLng(lng));

		} else {
			Toast.makeText(this, "该人员没有位置信息", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 1000 adds the marker; any other code leaves the map without one, and
		// errors while reading the result are only logged.
		if (rCode == 1000) {
			try {
				String address = result.getRegeocodeAddress().getFormatAddress();
				userMarkerOptions.title(address);
				Marker userMarker = mAmap.addMarker(userMarkerOptions);
				userMarker.showInfoWindow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forward geocoding is not used by this screen, so this callback does nothing.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

}
