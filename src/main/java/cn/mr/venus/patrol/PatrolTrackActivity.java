/*
 * Shows a patrol task on an AMap map: the person's recorded track for the task's time window, and
 * the task's work targets as markers with a paged list beside them. onCreate wires the views, then
 * asks PatrolHttpService for the track and the first target page, and both replies come back
 * through mHandler. The search box works in one of two modes, picked by the spinner's item held in
 * searchFlag: work-target name search, answered by the service, or address search through AMap POI
 * search. Typing fills a suggestion dropdown from a shared MatrixCursor. Submitting, paging or
 * changing the status checkboxes reloads the list, using the shared fields startPos, queryName and
 * targetStatus.
 */
package cn.mr.venus.patrol;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.SystemConstant;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.geo.track.PersonTrackDto;
import cn.mr.venus.taskdetails.dto.PositionInfoDto;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.patrol.dto.PatrolTaskTargetDto;
import cn.mr.venus.utils.GsonUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 巡查轨迹
 */
public class PatrolTrackActivity extends BaseVenusActivity {

	/**
	 * 巡查地图
	 */
	private MapView mMapView;
	
	/**
	 * 巡查工作地图
	 */
	private AMap mAmap;
	
	/**
	 * 当前定位标记
	 */
	private Marker mCurLocationMarker;
	
	private Marker mCurTargetMarker;
	
	/**
	 * Built in initData with mHandler, so its replies arrive as messages on the main thread under
	 * the LIST_PATROL_TASK_TARGET_INFO and FIND_PERSON_TRACK_BY_DATE codes.
	 */
	private PatrolHttpService patrolHttpService;
	
	/**
	 * Parsed from the "context_value" intent extra; initView reads its finish rate right away, so
	 * initData must run first.
	 */
	private PatrolTaskDto patrolTaskDto;
	
	/**
	 * 工作目标布局
	 */
	private RelativeLayout mRlTargetLayout;
	
	/**
	 * 工作目标列表
	 */
	private ListView mLvTarget;
	
	/**
	 * The last target reply from the service. onSuggestionClick indexes it by dropdown position,
	 * because suggestion rows are built from it in the same order.
	 */
	private List<PatrolTaskTargetDto> listTarget;
	
	/**
	 * Maps a target name to its DTO so a list row can be turned back into coordinates. When two
	 * targets share a name, the later one in the page overwrites the earlier.
	 */
	private HashMap<String, PatrolTaskTargetDto> mapPatrolTargetCache;
	
	/**
	 * One entry per target in the current page, in list order. A null placeholder stands for a
	 * target that failed, so index i matches targetNames[i] and the ListView position.
	 */
	private List<Marker> listTargetMarker;
	
	/**
	 * 显示工作目标详情
	 */
	private ImageView mIvTargetShow;
	
	/**
	 * 关闭工作目标详情
	 */
	private ImageView mIvTargetClose;
	
	/**
	 * 工作目标条件搜索
	 */
	private SearchView mSearch;
	
	/**
	 * 工作目标条件选择
	 */
	private AppCompatSpinner mSpinner;
	
	/**
	 * 下一页
	 */
	private TextView mTvNext;
	
	/**
	 * 上一页
	 */
	private TextView mTvPrev;
	
	/**
	 * 未巡查工作目标
	 */
	private AppCompatCheckBox mCbTargetTodo;
	
	/**
	 * 已巡查工作目标
	 */
	private AppCompatCheckBox mCbTargetCompleted;
	
	/**
	 * 目标列表名称
	 */
	private String[] targetNames;
	
	/**
	 * 当前定位
	 */
	private ImageButton mBtnCurLoc;
	
	/**
	 * 左侧底部布局
	 */
	private LinearLayout mLayoutLeftFooter;
	
	/**
	 * 完成率
	 */
	private TextView mTvFinishRate;
	
	/**
	 * 放大地图
	 */
	private ImageButton mBtnZoomUp;
	
	/**
	 * 缩小地图
	 */
	private ImageButton mBtnZoomDown;
	
	/**
	 * 开始位置
	 */
	private int startPos = 1;
	
	/**
	 * 每页最大条数
	 */
	private int pageSize = 10;
	
	/**
	 * 查询巡查目标
	 */
	private String queryName;
	
	/**
	 * Compared with the spinner's selected item. Any other value, including null before a
	 * selection, sends queries to address search.
	 */
	public static final String SEARCH_FLAG_TARGET = "工作目标";
	
	private static final String SEARCH_FLAG_ADDRESS = "地址";
	
	/**
	 * 查询条件
	 */
	private String searchFlag;
	
	/**
	 * 是否下一页
	 */
	private boolean isNextPage = true;
	
	/**
	 * 是否联想搜索
	 */
	private boolean isSuggestion = false;
	
	/**
	 * Created on the first suggestion result and registered once with the SearchView. Later
	 * results only swap in a new cursor.
	 */
	private SimpleCursorAdapter poiCursorAdapter;
	
	/**
	 * Kept so each picked address replaces the previous address marker instead of piling up
	 * markers.
	 */
	private Marker mLastAddressMarker;
	
	/**
	 * 巡检工作目标查询状态 0、全部 1、未巡查 2、已巡查
	 */
	private int targetStatus = 0;

	// 地址联想结果
	private static final String SEARCH_COLUMN_ADDRESS = "address";
	private static final String SEARCH_COLUMN_REGION = "region";
	private static final String SEARCH_COLUMN_LAT = "lat";
	private static final String SEARCH_COLUMN_LNG = "lng";
	private static final String SEARCH_COLUMN_TITLE = "title";
	private static final String SEARCH_COLUMN_SNIPPET = "snippet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: data before views (initView reads patrolTaskDto), views before
		// listeners and setupMap (both use the found views and mAmap).
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_track);
		initData();
		initView();
		initListener();
		setupMap();
		mMapView.onCreate(savedInstanceState);
		// At start the isSuggestion field is false. So although true is passed here, the reply is
		// routed to showTargetView and fills the list. queryName is still null, so the first page
		// uses no name filter.
		findPatrolTaskTrack();
		searchTarget(queryName, true);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mapPatrolTargetCache = new HashMap<>();
		listTargetMarker = new ArrayList<Marker>();
		patrolHttpService = new PatrolHttpService(this, mHandler);
		String contextValue = getIntent().getStringExtra("context_value");
		patrolTaskDto = GsonUtils.getGson().fromJson(contextValue, PatrolTaskDto.class);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// The title and the checkbox labels are built from SystemConstant terms.
		initTitleBar(SystemConstant.TERM_PATROL + "轨迹", true);
		mSearch = (SearchView) findViewById(R.id.search_target);
		mSpinner = (AppCompatSpinner) findViewById(R.id.spn_search_target_cond);
		mMapView = (MapView) findViewById(R.id.map_line);
		mAmap = mMapView.getMap();
		mRlTargetLayout = (RelativeLayout) findViewById(R.id.rl_target_layout);
		mLvTarget = (ListView) findViewById(R.id.lv_target_list);
		
		mTvNext = (TextView) findViewById(R.id.tv_target_next_page);
		mTvPrev = (TextView) findViewById(R.id.tv_target_prev_page); 
		
		mIvTargetClose = (ImageView) findViewById(R.id.iv_target_close);
		mIvTargetShow = (ImageView) findViewById(R.id.iv_target_show);
		
		mCbTargetTodo = (AppCompatCheckBox) findViewById(R.id.cb_patrol_target_todo);
		mCbTargetCompleted = (AppCompatCheckBox) findViewById(R.id.cb_patrol_target_completed);
		mCbTargetTodo.setText("未" + SystemConstant.TERM_PATROL + SystemConstant.TERM_WORKOBJ);
		mCbTargetCompleted.setText("已" + SystemConstant.TERM_PATROL + SystemConstant.TERM_WORKOBJ);
		
		mTvFinishRate = (TextView) findViewById(R.id.tv_patrol_finish_rate);
		mTvFinishRate.setText("当前周期完成率：" + patrolTaskDto.getFinishRate());
		mTvFinishRate.setVisibility(View.VISIBLE);
		
		mLayoutLeftFooter = (LinearLayout) findViewById(R.id.llayout_base_common_left_footer);
		// The zoom and locate buttons are inflated from their own layout and added to the footer,
		// which replaces the map's built-in zoom controls turned off in setupMap.
		LinearLayout llayout =  (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc, null);
		mBtnCurLoc = (ImageButton) llayout.findViewById(R.id.btn_map_loc);
		mBtnZoomUp = (ImageButton) llayout.findViewById(R.id.btn_map_zoom_up);
		mBtnZoomDown = (ImageButton) llayout.findViewById(R.id.btn_map_zoom_down);
		mLayoutLeftFooter.addView(llayout);
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_search_target);
		// A touch anywhere on the search row expands the SearchView. Returning false lets the
		// touch still reach the view underneath.
		rlSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearch.setIconified(false);
				return false;
			}
		});
		
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				searchFlag = (String) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mSearch.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
            	// In target mode the clicked row is shown as a one-item page with isSuggestion
            	// true, which centers on it and opens its info window. Because 1 is below
            	// pageSize, isNextPage becomes false.
            	if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
            		List<PatrolTaskTargetDto> listSuggestion = new ArrayList<>();
            		listSuggestion.add(listTarget.get(position));
            		showTargetView(listSuggestion,true);
            	} else {
            		showAddressView(position);
            	}
                return false;
            }
        });
		
		mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted name becomes the paging filter in queryName, and paging restarts at
				// the first row. Clearing isSuggestion makes the reply fill the list rather than
				// the dropdown.
				if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
					isSuggestion = false;
					queryName = query; // 查询的名称
					startPos = 1;
					searchTarget(query, false);
				} else {
					searchPoiByAddress(query);
				}
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// An empty query is ignored. Otherwise each change fetches suggestions: in target
				// mode the field is set to true so mHandler sends the reply to the dropdown.
				if (!TextUtils.isEmpty(newText)) {
					if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
						isSuggestion = true;
						searchTarget(newText, true);
					} else {
						searchPoiByAddress(newText);
					}
				}
				return false;
			}
		});
		
		mIvTargetShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRlTargetLayout.setVisibility(View.VISIBLE);
				mLayoutLeftFooter.setVisibility(View.GONE);
			}
		});
		
		mIvTargetClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRlTargetLayout.getVisibility() == View.VISIBLE) {
					mRlTargetLayout.setVisibility(View.GONE);
					mLayoutLeftFooter.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mTvNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// startPos is a 1-based row offset that moves by pageSize, e.g. 1 → 11 → 21.
				// isNextPage was set from the last reply, which was short when fewer than pageSize
				// rows came back.
				if (isNextPage) {
					startPos += pageSize;
					searchTarget(queryName, false);
				} else {
					Toast.makeText(PatrolTrackActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		
		mTvPrev.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Guarding on startPos > 1 keeps the offset from going below 1 when stepping back,
				// e.g. 11 → 1.
				if (startPos > 1) {
					startPos -= pageSize;
					searchTarget(queryName, false);
				} else {
					Toast.makeText(PatrolTrackActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
		
		mCbTargetTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two checkboxes map to targetStatus as follows: both checked or both
                // unchecked → 0 (all), only to-do → 1, only completed → 2. The completed box's
                // listener below uses the same table.
                if (isChecked) {
                	if (mCbTargetCompleted.isChecked()) {
                		targetStatus = 0;
                	} else {
                		targetStatus = 1;
                	}
                } else {
                	if (mCbTargetCompleted.isChecked()) {
                		targetStatus = 2;
                	} else {
                		targetStatus = 0;
                	}
                }
                // A new status filter changes the result set, so paging restarts at row 1.
                startPos = 1;
                searchTarget(queryName, false);
            }
        });
		
		mCbTargetCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	if (mCbTargetTodo.isChecked()) {
                		targetStatus = 0;
                	} else {
                		targetStatus = 2;
                	}
                } else {
                	if (mCbTargetTodo.isChecked()) {
                		targetStatus = 1;
                	} else {
                		targetStatus = 0;
                	}
                }
                startPos = 1;
                searchTarget(queryName, false);
            }
        });
		
		
		mLvTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showTargetOnMap hides the target panel, so the footer is shown again, as the
				// close button does.
				showTargetOnMap(position);
				mLayoutLeftFooter.setVisibility(View.VISIBLE);
			}
		});
		
		mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeolocationCache geolocationCache = gInitApplication.getGeolocationCache();
				currentLocation(geolocationCache);
			}
		});

		mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAmap.moveCamera(CameraUpdateFactory.zoomIn());
			}
		});

		mBtnZoomDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAmap.moveCamera(CameraUpdateFactory.zoomOut());
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view is sent the activity lifecycle calls, as AMap's MapView requires.
		mMapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	/**
	 * 当前定位
	 */
	private void currentLocation(GeolocationCache geolocationCache) {
		// A latitude of 0 counts as no cached fix, and nothing is drawn. Otherwise the old
		// location marker is removed first, so at most one stays on the map.
		if (geolocationCache != null && geolocationCache.getLatitude() != 0) {
			LatLng latLng = new LatLng(geolocationCache.getLatitude(), geolocationCache.getLongitude());
			MarkerOptions markerOptions = new MarkerOptions();  
			markerOptions.position(latLng);
			if(mCurLocationMarker != null){
				mCurLocationMarker.remove();
			}
			mCurLocationMarker = mAmap.addMarker(markerOptions);
			mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		}
	}

	
	/**
	 * 设置地图
	 */
	private void setupMap() {
		if (mAmap != null) {
			// The built-in zoom controls are turned off because the footer adds its own zoom
			// buttons. The start zoom is 16.
			mAmap.getUiSettings().setZoomControlsEnabled(false); 
			mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
	}
	
	/**
	 * 查询巡查时间段内的轨迹
	 */
	private void findPatrolTaskTrack() {
		if (patrolTaskDto != null) {
			String startTime = patrolTaskDto.getStartTime();
			String finishTime = patrolTaskDto.getFinishTime();
			// Requests the track between the task's start and finish times. The reply arrives in
			// mHandler as FIND_PERSON_TRACK_BY_DATE.
			patrolHttpService.findPersonTrackByDate(startTime, finishTime, 2);
		}
	}
	
	/**
	 * 显示巡查轨迹
	 * @param personTrackDto
	 */
	private void showPatrolTrack(PersonTrackDto personTrackDto) {
		if (personTrackDto != null) {
			List<PositionInfoDto> posInfoList = personTrackDto.getTrack();
			if(posInfoList != null) {
				// Each segment adds 1 if it drew something and 0 if not. For example, three
				// segments with one empty give flag 2, so no toast. The toast appears only when no
				// segment of this track drew anything.
				int flag = 0;
				for(PositionInfoDto positionInfo : posInfoList) {
					int result = showSubsectionLine(positionInfo.getPoint(), positionInfo.getType());
					flag += result;
				}
				if(flag == 0) {
					Toast.makeText(this, SystemConstant.TERM_PATROL + "单没有查询到轨迹", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 显示线，有内容显示时返回1，否则返回0
	 * @param listPoint
	 */
	private int showSubsectionLine(List<CoordPoint> listPoint,int type) {
		// A null or empty segment draws nothing and returns 0. A single point becomes a marker and
		// counts as drawn.
		if (listPoint != null && listPoint.size() > 0) {
			if(listPoint.size() == 1) {
				showLinePoint(listPoint.get(0), type);
				return 1;
			} else {
				List<LatLng> latLngs = new ArrayList<>();
				for (CoordPoint coordPoint : listPoint) {
					// Points with longitude 0 are dropped from the line. If all are dropped, an
					// empty polyline is still added, but the method returns 0.
					if(coordPoint.getLongitude() != 0) {
						LatLng latLng = new LatLng(coordPoint.getLatitude(), coordPoint.getLongitude());
						latLngs.add(latLng);
					}
				}
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.addAll(latLngs);
				polylineOptions.width(6);
				// Types 1, 2 and 3 pick the normal, no-network and no-GPS colors, and no-GPS is
				// also dotted. Any other type uses the normal color.
				if(1 == type) {
					polylineOptions.color(getResources().getColor(R.color.person_track_normal));
				} else if(2 == type) {
					polylineOptions.color(getResources().getColor(R.color.person_track_nonetwork));
				} else if(3 == type) {
					polylineOptions.color(getResources().getColor(R.color.person_track_nogps));
					polylineOptions.setDottedLine(true);
				} else {
					polylineOptions.color(getResources().getColor(R.color.person_track_normal));
				}
				mAmap.addPolyline(polylineOptions);
				if (latLngs.size() > 0) {
					// The camera centers on the middle kept point, e.g. 5 points → index 2, at
					// zoom 13. Every segment moves the camera, so the last one drawn decides the
					// final view.
					LatLng calculate = latLngs.get(latLngs.size() / 2);
					mAmap.moveCamera(CameraUpdateFactory.changeLatLng(calculate));
					mAmap.moveCamera(CameraUpdateFactory.zoomTo(13));
					return 1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 画图
	 * @param coordPoint
	 */
	private void showLinePoint(CoordPoint coordPoint,int type) {
		if (coordPoint != null) {
			LatLng latLng = new LatLng(coordPoint.getLatitude(), coordPoint.getLongitude());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			// The marker icon follows the same type split as line colors: 2 is no-network, 3 is
			// no-GPS, and anything else is normal.
			if(2 == type) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person_point_nonetwork)));  
			} else if(3 == type) {
				markerOptions.icon( BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(PatrolTrackActivity.this.getResources(), R.drawable.person_point_nogps)));  
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person_point_normal)));  
			}
			mAmap.addMarker(markerOptions);
		}
	}
	
	/**
	 * 查询目标
	 * @param name
	 * @param isSuggestion
	 */
	private void searchTarget(String name, boolean isSuggestion) {
		// Only a false argument resets the field. A true argument leaves the field as the caller
		// set it, so an initial load stays routed to the list.
		if (!isSuggestion) {
			this.isSuggestion = false;
		}
		// The current status filter and page offset are sent with every request, so the checkbox
		// and paging handlers only need to update those fields first.
		patrolHttpService.listPatrolTaskTargetInfo(patrolTaskDto,targetStatus,startPos,name,isSuggestion);
	}
	
	/**
	 * 根据地址查询POI
	 * @param query
	 */
	private void searchPoiByAddress(String query) {
		PoiSearch.Query poi = new PoiSearch.Query(query, "", "");//第一个参数表示查询条件，第二参数表示POI搜索类型，这里POI类型传空字符串按照默认获取，第三个参数表示城市区号
		PoiSearch poiSearch = new PoiSearch(this, poi);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(PoiResult poiResult, int resultCode) {
				 // Starts one asynchronous POI search per call, so each keystroke in address mode
				 // sends its own request. A null result gives an empty suggestion cursor, and
				 // resultCode is not checked.
				 ArrayList<PoiItem> pois = poiResult != null ? poiResult.getPois() : null;
				 showSuggestionContent(pois,null);
			}
			
			@Override
			public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
			}
		});
		
		poiSearch.searchPOIAsyn();//异步搜索
	}
	
	// 接收处理消息
		private Handler mHandler = new Handler() {
			// The casts of msg.obj are unchecked, so they rely on the service sending a target
			// list for one code and a track list for the other.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PatrolHttpService.LIST_PATROL_TASK_TARGET_INFO: // 工作目标列表
					// Stored before routing, so a later suggestion click can look up the clicked
					// entry by position.
					listTarget = (List<PatrolTaskTargetDto>) msg.obj;
					if (isSuggestion) {
						showSuggestionContent(null, listTarget);
					} else {
						showTargetView(listTarget,false);
					}
					break;
				case PatrolHttpService.FIND_PERSON_TRACK_BY_DATE: // 人员轨迹列表
					List<PersonTrackDto> listPerson = (List<PersonTrackDto>) msg.obj;
					if(listPerson != null) {
						// Each person track is drawn on its own, so with several tracks the "no
						// track" toast can appear once for each empty one.
						for(PersonTrackDto dto : listPerson) {
							showPatrolTrack(dto);
						}
					}
					break;
				}
			}
		};
	
	/**
	 * 显示目标信息
	 * @param list
	 * @param isSuggestion
	 */
	private void showTargetView(List<PatrolTaskTargetDto> list, boolean isSuggestion) {
		// A null reply leaves the current markers and list as they are. An empty list clears both
		// and sets isNextPage to false.
		if (list == null) {
			return;
		}
		int size = list.size();
		if (size < pageSize) {
			isNextPage = false;
		} else {
			isNextPage = true;
		}
		targetNames = new String[size];
		// The previous page's cache entries and markers are dropped before the new page is drawn,
		// so the map shows only this page's targets.
		mapPatrolTargetCache.clear();
		removeTargetMarker();
		LatLng firstLatlng = null;
		Marker addMarker = null;
		for (int i = 0; i < size; i++) {
			// Each target is handled on its own, and a failing one is skipped. It keeps a null
			// placeholder in listTargetMarker, so list positions still line up with targetNames.
			try {
				PatrolTaskTargetDto patrolTaskTargetDto = list.get(i);
				targetNames[i] = patrolTaskTargetDto.getTaskTargetName();
				mapPatrolTargetCache.put(patrolTaskTargetDto.getTaskTargetName(), patrolTaskTargetDto);
				LatLng latLng = new LatLng(patrolTaskTargetDto.getCoordPoint().getLatitude(), 
						patrolTaskTargetDto.getCoordPoint().getLongitude());
				if (firstLatlng == null) {
					firstLatlng = latLng;
				}
				MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.title(patrolTaskTargetDto.getTaskTargetName());
				// 状态"2"表示已完成
				if ("2".equals(patrolTaskTargetDto.getStatus())) {
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_completed)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_todo)));
				}
				addMarker = mAmap.addMarker(markerOptions);
				listTargetMarker.add(addMarker);
			} catch (Exception e) {
				listTargetMarker.add(null);
				e.printStackTrace();
			}
		}
		
		mLvTarget.setAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1,
				android.R.id.text1,
				targetNames));
		
		// In suggestion mode with at least one placed target, the camera centers on the first
		// target at zoom 16 and opens the info window of addMarker, the last marker placed; for a
		// one-item page these are the same target. Otherwise only the zoom is set, to 14, and the
		// camera is not moved.
		if (!(firstLatlng == null) && isSuggestion) {
			mAmap.moveCamera(CameraUpdateFactory.changeLatLng(firstLatlng));
			mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
			addMarker.showInfoWindow();
		} else {
			mAmap.moveCamera(CameraUpdateFactory.zoomTo(14));
		}
	}
	
	/**
	 * 显示地址信息
	 * @param position
	 */
	private void showAddressView(int position) {
		if (poiCursorAdapter == null) {
			return;
		}
		// The position indexes the adapter's current cursor, whose columns were filled in
		// showSuggestionContent. For target rows, the snippet column holds the target id.
		Cursor cursor = (Cursor) poiCursorAdapter.getItem(position);
		String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
		String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
		double lat = cursor.getDouble(cursor.getColumnIndex(SEARCH_COLUMN_LAT));
		double lng = cursor.getDouble(cursor.getColumnIndex(SEARCH_COLUMN_LNG));
		LatLng latLng = new LatLng(lat, lng);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.snippet(snippet);
		markerOptions.title(title);
		// The previous address marker is removed, so only the latest picked address is marked.
		if (mLastAddressMarker != null) {
			mLastAddressMarker.remove();
		}
		mLastAddressMarker = mAmap.addMarker(markerOptions);
		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		mLastAddressMarker.showInfoWindow();
	}
	
	/**
	 * 地图上显示工作目标
	 * @param position
	 */
	private void showTargetOnMap(int position) {
		if (targetNames != null) {
			try {
				// The row's name leads to the DTO through the cache, and the same position picks
				// the marker from the aligned marker list. A null placeholder or missing entry
				// throws inside the try, so nothing after it runs, including hiding the panel.
				PatrolTaskTargetDto patrolTaskTargetDto = mapPatrolTargetCache.get(targetNames[position]);
				CoordPoint coordPoint = patrolTaskTargetDto.getCoordPoint();
				LatLng latLng = new LatLng(coordPoint.getLatitude(), coordPoint.getLongitude());
				mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				listTargetMarker.get(position).showInfoWindow();
				if (mRlTargetLayout.getVisibility() == View.VISIBLE) {
					mRlTargetLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 移除标记
	 */
	private void removeTargetMarker() {
		// Null placeholders from failed targets are skipped. The list is then emptied so the next
		// page starts from index 0.
		if (listTargetMarker != null) {
			for (Marker marker : listTargetMarker) {
				if (marker != null) {
					marker.remove();
				}
			}
			listTargetMarker.clear();
		}
	}
	
	/**
	 * 显示提示信息
	 * @param pois
	 * @param listSuggestion
	 */
	private void showSuggestionContent(List<PoiItem> pois, List<PatrolTaskTargetDto> listSuggestion) {
		// The _id column is the row id CursorAdapter needs. The other columns are read back by
		// name in showAddressView.
		String[] columns = {
				BaseColumns._ID,
				SEARCH_COLUMN_LAT,
				SEARCH_COLUMN_LNG,
				SEARCH_COLUMN_TITLE,
				SEARCH_COLUMN_SNIPPET,
				SEARCH_COLUMN_REGION,
				SEARCH_COLUMN_ADDRESS};
		MatrixCursor cursor = new MatrixCursor(columns);
		// Which list becomes rows depends on searchFlag, not on which argument is non-null; each
		// caller passes null for the list of the other mode.
		if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
			if (listSuggestion != null) {
				int size = listSuggestion.size();
				for (int i = 0; i < size; i++) {
					try {
						PatrolTaskTargetDto patrolTaskTargetDto = listSuggestion.get(i);
						// Target rows put the target id in the snippet column and fill region and
						// address. A row whose DTO throws, for example with no coordinate, is left
						// out.
						Object[] array = new Object[] {
								i, 
								patrolTaskTargetDto.getCoordPoint().getLatitude(), 
								patrolTaskTargetDto.getCoordPoint().getLongitude(),
								patrolTaskTargetDto.getTaskTargetName(),
								patrolTaskTargetDto.getTaskTargetId(),
								patrolTaskTargetDto.getTaskRegionName(), 
								patrolTaskTargetDto.getTaskTargetAddress()};
						cursor.addRow(array);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (pois != null) {
				int size = pois.size();
				for (int i = 0; i < size; i++) {
					try {
						// POI rows have no region or address, so those columns get empty strings.
						Object[] array = new Object[] {
								i, 
								pois.get(i).getLatLonPoint().getLatitude(),
								pois.get(i).getLatLonPoint().getLongitude(),
								pois.get(i).getTitle(),
								pois.get(i).getSnippet(),
								"",
								""};
						cursor.addRow(array);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 适配器
		String[] from = new String[] {SEARCH_COLUMN_TITLE};
		int[] to = new int[] {android.R.id.text1};
		// The adapter is created and registered with the SearchView only once. Every later call,
		// including this first one, swaps in the newly built cursor.
		if (poiCursorAdapter == null) {
			poiCursorAdapter = new SimpleCursorAdapter(
					this, 
					android.R.layout.simple_list_item_1,
					cursor,
					from,
					to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			mSearch.setSuggestionsAdapter(poiCursorAdapter);
		}
		poiCursorAdapter.swapCursor(cursor); 
	}
}
