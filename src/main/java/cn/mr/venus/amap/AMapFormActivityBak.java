/*
 * Lets the user pick or view a location on an AMap map and returns the chosen point as GeoJSON to
 * the calling activity. The launching intent's "context_value" JSON decides the mode: a "Point"
 * draws a draggable marker, and a "Polygon" draws a read-only outline. Map taps, marker drags and
 * taps on search-result rows all send a reverse-geocode query. onRegeocodeSearched then updates
 * selectedPoint and selectedAddress and redraws the marker. The confirm button serialises
 * selectedPoint with Gson into the result. onCreate must build the views and geocoder in
 * setBaseView before initListener and initLocation use them.
 */
package cn.mr.venus.amap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.R;
import cn.mr.venus.dao.GpsTrailTableDao;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.widget.CommonAMapAmsActionBar.OnActionMenuClickedListener;
import cn.mr.venus.widget.SearchEditText;
import cn.mr.venus.widget.SearchEditText.OnEditTextChangeListenter;

import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图上面坐标点的选择
 */
public class AMapFormActivityBak extends AMapBaseActivity
		implements OnClickListener, OnMarkerDragListener, OnGeocodeSearchListener {
	/**
	 * Bundle key under which the confirm button stores the Gson-serialised GeoPoint.
	 */
	public static final String POINTJSONDATA = "context_result";
	/**
	 * Passed to setResult as the result code, in place of RESULT_OK.
	 */
	public static final int MAPSELECTPOINT = 200;
	private static final String POINTINFO = "pointInfo";
	private static final String TIMER_FLAG_ONLINE_TIME = "online_time";

	protected StorageDBHelper bStorageDBHelper;

	/**
	 * Per the map-click comment, "1" means concluded, "0" saved and "" unsaved; map taps and
	 * confirm act only when this is non-null and not "1".
	 */
	private String status = null;// 是否保存定位
	private String selectedAddress = "";// 当前位置
	private String resType;
	/**
	 * Stays null until a geocode callback succeeds, and confirm does nothing while it is null.
	 */
	private LatLng selectedPoint;

	private LinearLayout ll_locus_info_card;
	private LinearLayout near_environment_card;
	private TextView btn_locus_ok;
	private ListView list_near;
	private TextView txt_time;
	private TextView txt_distance;
	private Marker marker;
	private LinearLayout show_near;
	private RelativeLayout rlayout_near_quit_or_ok;
	private TextView txt_near_hide;

	private LinearLayout llayout_map_search;
	private LinearLayout llayout_map_rooview;
	private SearchEditText edt_search_input_address;

	private ImageButton mBtnCurLoc;// 当前位置按钮
	private ImageButton mBtnZoomUp;// 地图放大按钮
	private ImageButton mBtnZoomDown;// 地图缩小按钮

	/**
	 * Each successful POI search replaces this reference with the result's list; row clicks index
	 * into it by position, so it must match the adapter currently on list_near.
	 */
	private List<PoiItem> list_poi = new ArrayList<PoiItem>();
	/**
	 * Reset to 1 on each search-text change and reused as the page number for the drag-end nearby
	 * search.
	 */
	private int page = 1;
	private int totalPage = 0;
	public GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView and setBaseView create the views, buttons and geocoderSearch that initListener
		// and the locate callback dereference, so they must run first.
		initView();
		setBaseView();
		// Clears cached GPS trail rows that the DAO treats as overdue relative to today's date.
		GpsTrailTableDao.getInstance().deleteOverdueGpsCache(CommonUtil.getTodayDate());
		bStorageDBHelper = StorageDBHelper.getInstance(this);
		initListener();

		// pointLat and pointLng come from the base activity. The marker added here is not
		// draggable; once the reverse geocode returns, onRegeocodeSearched clears the map and puts
		// a draggable marker at the same spot.
		locateFinishedListener = new LoactionFinshedListener() {
			@Override
			public void locateFinish() {
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(pointLat, pointLng));
				markerOption.draggable(false);// 设置Marker不可拖动
				markerOption.visible(true);
				mAmap.addMarker(markerOption);
				// 定位地图中心
				mAmap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(pointLat, pointLng)));
				// 用经纬度查地址
				LatLonPoint latLonPoint = new LatLonPoint(pointLat, pointLng);
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1f, GeocodeSearch.AMAP);
				geocoderSearch.getFromLocationAsyn(query);
			}
		};
		// Runs last so the listeners and geocoder already exist when a marker or polygon is drawn,
		// or when currentLocation() is the fallback.
		initLocation();
	}

	/**
	 * 初始化位置
	 */
	private void initLocation() {
		// The "context_value" extra is a precondition: without it context_info is null and the
		// JSON parsing below cannot run.
		Intent context = getIntent();
		String context_info = context.getStringExtra("context_value");
		context_info.equals("isLocus");
		try {
			// Expected shape, e.g. {"type":"Point","status":"0","pointInfo":"{...}"}. A missing
			// "type" or "status" makes getString throw, which falls through to currentLocation().
			// Any type other than Point or Polygon draws nothing.
			JSONObject pointJson = new JSONObject(context_info);
			resType = pointJson.getString("type");
			status = pointJson.getString("status");
			if (resType != null && resType.equals("Point")) {
				String pointInfo;
				pointInfo = pointJson.getString(POINTINFO);
				getPointData(pointInfo);
			} else if (resType != null && resType.equals("Polygon")) {
				String pointInfo;
				pointInfo = pointJson.getString(POINTINFO);
				Log.v("---------------point", pointInfo);
				getPointsData(pointInfo);

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			currentLocation();
		}

	}

	/**
	 * pointInfo holds a JSON string whose "baidu" field is itself a JSON string containing GeoJSON
	 * coordinates in [lng, lat] order. For example, [116.4, 39.9] becomes LatLng(39.9, 116.4).
	 * "address" is required, and parse errors are only printed.
	 */
	private void getPointData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String baiduPoint = json.getString("baidu");
			String address = json.getString("address");
			JSONObject baidupoint = new JSONObject(baiduPoint);
			JSONArray coordinates = baidupoint.getJSONArray("coordinates");
			if (coordinates != null) {
				double lat = coordinates.getDouble(1);
				double lng = coordinates.getDouble(0);
				addMarker(new LatLng(lat, lng), address);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads only the first ring (coordinates[0]) of a GeoJSON polygon, where each vertex is [lng,
	 * lat], and clears the map before drawing so just this polygon remains.
	 */
	private void getPointsData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String baiduPoint = json.getString("baidu");
			JSONObject baidupoint = new JSONObject(baiduPoint);
			JSONArray coordinates = baidupoint.getJSONArray("coordinates");
			Log.v("---------------point1", coordinates.toString());
			if (coordinates != null) {
				JSONArray array = coordinates.getJSONArray(0);
				List<LatLng> points = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					double lng = array.getJSONArray(i).getDouble(0);
					double lat = array.getJSONArray(i).getDouble(1);
					LatLng l = new LatLng(lat, lng);
					points.add(l);
				}

				PolygonOptions polygonOptions = new PolygonOptions().addAll(points).strokeWidth(5)
						.strokeColor(0xaa00ff00).fillColor(0xaaffff00);
				mAmap.clear();
				mAmap.addPolygon(polygonOptions);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 设置Marker
	 */
	private void addMarker(LatLng point, String address) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.draggable(true);// 设置Marker可拖动
		markerOption.title("当前位置");
		markerOption.snippet(address);
		markerOption.visible(true);
		marker = mAmap.addMarker(markerOption);
		if (!"".equals(address)) {
			marker.showInfoWindow();// 设置默认显示一个infowinfow
		}
		// 移动镜头到当前的视角。
		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(point));
	}

	private void initListener() {
		edt_search_input_address.setOnEditTextChangeListenter(new OnEditTextChangeListenter() {

			@Override
			public void onEdidtTextChange(CharSequence text, int start, int before, int count) {
				// A new search text always restarts at page 1, with no category or city filter and
				// 10 results per page.
				page = 1;
				PoiSearch.Query query = new PoiSearch.Query(text.toString(), "", "");
				query.setPageSize(10);
				query.setPageNum(page);
				PoiSearch poiSearch = new PoiSearch(AMapFormActivityBak.this, query);
				poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {

					@Override
					public void onPoiSearched(PoiResult result, int rCode) {
						// 1000 is the only code treated as success; any other code shows the "no
						// result" toast and leaves the list unchanged.
						if (rCode == 1000) {
							list_poi.clear();
							list_poi = result.getPois();

							result.getSearchSuggestionCitys();
							if (null != list_poi && list_poi.size() > 0) {
								NearPoiAdapter adapter = new NearPoiAdapter(list_poi, AMapFormActivityBak.this);
								list_near.setAdapter(adapter);
								near_environment_card.setVisibility(View.VISIBLE);
							} else {
								// An empty result clears the list view, while list_poi keeps the
								// empty result so later row clicks find nothing.
								list_near.setAdapter(null);
							}

						} else {

							Toast.makeText(AMapFormActivityBak.this, "未找到结果!", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onPoiItemSearched(PoiItem item, int rCode) {
					}
				});
				poiSearch.searchPOIAsyn();
			}
		});

		list_near.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a row does not move the marker directly: it reverse-geocodes the POI's
				// coordinates, and onRegeocodeSearched draws the marker and sets selectedPoint.
				if (list_poi.size() > 0) {
					mAmap.clear();
					LatLonPoint latLonPoint = list_poi.get(position).getLatLonPoint();
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1f, GeocodeSearch.AMAP);
					geocoderSearch.getFromLocationAsyn(query);
				}

			}
		});
		mAmap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// 已结论的不能重新定位,"1"已结论，""未保存,"0"已保存
				if ("Polygon".equals(resType)) {

				} else {
					// Each accepted tap clears the map, including any marker, and relies on the
					// reverse-geocode callback to redraw it at the tapped position.
					if (null != status && !"1".equals(status)) {
						mAmap.clear();
						RegeocodeQuery query = new RegeocodeQuery(
								new LatLonPoint(latLng.latitude, latLng.longitude), 1f, GeocodeSearch.AMAP);
						geocoderSearch.getFromLocationAsyn(query);
					}
				}

			}
		});
		mBtnCurLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				currentLocation();
			}
		});
		mBtnZoomUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				zoomUp();
			}
		});
		mBtnZoomDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				zoomDown();

			}
		});
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm needs an editable status and a selected point, and it returns a result
				// only in Point mode; otherwise the tap does nothing and the activity stays open.
				if (null != status && null != selectedPoint && !"1".equals(status)) {
					if (resType.equals("Point")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						GeoPoint geoPoint = new GeoPoint();
						geoPoint.setAddress(selectedAddress);
						GeoJsonPoint posPoint = new GeoJsonPoint();
						posPoint.setType("Point");
						// Stored in GeoJSON [lng, lat] order, the same order getPointData reads,
						// so the result can be passed back in as pointInfo.
						double[] point = { selectedPoint.longitude, selectedPoint.latitude };
						posPoint.setCoordinates(point);
						geoPoint.setBaidu(posPoint);
						Gson gson = new Gson();
						bundle.putString(POINTJSONDATA, gson.toJson(geoPoint));
						intent.putExtras(bundle);
						setResult(MAPSELECTPOINT, intent);
						finish();
					}

				}
			}
		});
	}

	/**
	 * The search bar is added to mLayoutInfoView and the result list to mLayoutFooterView before
	 * findViewById runs, because the activity lookup only finds views already attached. Both
	 * containers are then hidden.
	 */
	private void setBaseView() {
		llayout_map_search = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_near_search, null);

		llayout_map_search.setGravity(Gravity.CENTER);
		llayout_map_search.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayoutInfoView.addView(llayout_map_search);

		edt_search_input_address = (SearchEditText) findViewById(R.id.edt_search_input_address);
		llayout_map_rooview = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_resloc_resinfo, null);
		llayout_map_rooview.setGravity(Gravity.BOTTOM);
		llayout_map_rooview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayoutFooterView.addView(llayout_map_rooview);

		near_environment_card = (LinearLayout) findViewById(R.id.near_environment_card);
		list_near = (ListView) findViewById(R.id.list_near);
		show_near = (LinearLayout) findViewById(R.id.show_near);
		rlayout_near_quit_or_ok = (RelativeLayout) findViewById(R.id.rlayout_near_quit_or_ok);
		txt_near_hide = (TextView) findViewById(R.id.txt_near_hide);
		txt_near_hide.setOnClickListener(this);
		mAmap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器

		// 经纬度与地址互查
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc, null);
		mBtnCurLoc = (ImageButton) layout.findViewById(R.id.btn_map_loc);
		mBtnZoomUp = (ImageButton) layout.findViewById(R.id.btn_map_zoom_up);
		mBtnZoomDown = (ImageButton) layout.findViewById(R.id.btn_map_zoom_down);
		mLayoutLeftFooter.addView(layout);
		// This cast needs mLayoutLeftFooter's parent to be a RelativeLayout, so the zoom and
		// locate buttons can be pinned to its bottom.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutLeftFooter.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayoutLeftFooter.setLayoutParams(lp);
		mOptLocation.setVisibility(View.GONE);
		mLayoutRightFooter.setVisibility(View.GONE);
		mOptMapLayer.setVisibility(View.GONE);
		mLayoutInfoView.setVisibility(View.GONE);
		mLayoutFooterView.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void initView() {
		mMapTitleBar.setTitle("地图");
		mMapTitleBar.setTitleSize(getResources().getDimension(R.dimen.title_size));
		mMapTitleBar.setHeaderBackground(R.color.head_blue);
		mMapTitleBar.setRightMenuVisible(View.INVISIBLE);
		mMapTitleBar.setOnActionMenuClickedListener(new OnActionMenuClickedListener() {
			@Override
			public void eventOccured(int action) {
				clickTitleAction(action);
			}
		});
	}

	@Override
	public void onMarkerDrag(Marker draggedMarker) {
		marker.hideInfoWindow();
	}

	@Override
	public void onMarkerDragEnd(Marker draggedMarker) {
		LatLng latLng = draggedMarker.getPosition();
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 1f,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);

		PoiSearch.Query query2 = new PoiSearch.Query("大厦", "", "");
		query2.setPageSize(10);
		query2.setPageNum(page);
		PoiSearch poiSearch = new PoiSearch(AMapFormActivityBak.this, query2);
		poiSearch.setBound(new SearchBound(
				new LatLonPoint(draggedMarker.getPosition().latitude, draggedMarker.getPosition().longitude), 400));
		poiSearch.setOnPoiSearchListener(new OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 1000) {
					list_poi.clear();

					list_poi = result.getPois();

					result.getSearchSuggestionCitys();
					if (null != list_poi && list_poi.size() > 0) {
						NearPoiAdapter adapter = new NearPoiAdapter(list_poi, AMapFormActivityBak.this);
						list_near.setAdapter(adapter);
						near_environment_card.setVisibility(View.VISIBLE);
					} else {
						list_near.setAdapter(null);
					}
				} else {

					Toast.makeText(AMapFormActivityBak.this, "未找到结果!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem item, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onMarkerDragStart(Marker draggedMarker) {
		marker.hideInfoWindow();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 1000) {
			try {
				// 查询经纬度返回的格式化地址
				selectedAddress = result.getGeocodeAddressList().get(0).getFormatAddress();
				// 根据地址标记经纬度，返回的定位地址
				selectedPoint = new LatLng(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(),
						result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude());
				mAmap.clear();
				addMarker(selectedPoint, "");// 在地图上添加标记
				Toast.makeText(AMapFormActivityBak.this, selectedAddress, Toast.LENGTH_LONG).show();
			} catch (Exception e) {

				Toast.makeText(AMapFormActivityBak.this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();

			}

		} else {
			Toast.makeText(AMapFormActivityBak.this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 1000) {
			try {
				selectedAddress = result.getRegeocodeAddress().getFormatAddress();
				LatLng p = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),
						result.getRegeocodeQuery().getPoint().getLongitude());
				selectedPoint = p;
				mAmap.clear();
				addMarker(p, selectedAddress);// 在地图上添加标记
			} catch (Exception e) {
				Toast.makeText(AMapFormActivityBak.this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
				selectedAddress = "";
			}

		} else {
			Toast.makeText(AMapFormActivityBak.this, "抱歉无法获取地址信息，请重新选择！", Toast.LENGTH_LONG).show();
			selectedAddress = "";
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.txt_near_hide) {
			if (show_near.getVisibility() == View.VISIBLE) {
				show_near.setVisibility(View.GONE);
				rlayout_near_quit_or_ok.setVisibility(View.GONE);
				txt_near_hide.setText("展开");
			} else {
				show_near.setVisibility(View.VISIBLE);
				rlayout_near_quit_or_ok.setVisibility(View.VISIBLE);
				txt_near_hide.setText("收起");
			}

		} else if (v.getId() == R.id.txt_locus_quit) {
			near_environment_card.setVisibility(View.GONE);
		} else if (v.getId() == R.id.txt_locus_ok) {
			near_environment_card.setVisibility(View.GONE);

		}
	}

}
