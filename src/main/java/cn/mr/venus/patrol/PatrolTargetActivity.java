/*
 * Shows patrol task targets as markers on an AMap map and lets one SearchView look up either
 * patrol targets or place addresses, depending on the spinner choice. onCreate reads the task
 * passed in the intent, builds the views, listeners and map, and then either shows that one task
 * or requests the first page of active tasks through PatrolHttpService. Replies arrive on
 * mHandler, which sends them to the suggestion dropdown while typing, or to the marker list and
 * map after a submit or a page change. Markers, list rows and mapPatrolTaskCache all use the
 * target name as their key, and tapping an info window opens PatrolEachActivity with that task.
 * Location fixes come in through the geo observer, which is registered in onCreate and removed in
 * onDestroy.
 */
package cn.mr.venus.patrol;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.GeolocationObserver;
import cn.mr.venus.geo.track.CoordPoint;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.patrol.dto.PatrolTaskTargetDto;
import cn.mr.venus.utils.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own map, info-window, marker, geocode and location listener; setupMap registers it
 * with the map for most of these callbacks.
 */
public class PatrolTargetActivity extends BaseVenusActivity implements GeocodeSearch.OnGeocodeSearchListener,AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,GeolocationObserver,LocationSource,AMap.OnMapClickListener,AMap.OnMarkerClickListener{
	public static final String INTENT_PATROL_TASK="patrol_task";
	/**
	 * Compared against the text of the spinner's selected item, so that entry must match this
	 * string exactly; any other selection is treated as an address search.
	 */
	public static final String SEARCH_FLAG_TARGET="工作目标";
	private static final String SEARCH_FLAG_ADDRESS="地址";
	private SearchView mSearch;
	private MapView mMapView;
	private AMap mAmap;
	private Marker mCurTargetMarker;
	private RelativeLayout mRlTargetLayout;
	private LinearLayout mLayoutLeftFooter;
	private AppCompatSpinner mSpinner;
	/**
	 * Null until the spinner reports a selection, and a null flag sends every search branch to the
	 * address path.
	 */
	private String searchFlag;
	private ListView mLvTarget;
	/**
	 * Built by the first call to showSuggestionContent and shared by both search modes;
	 * showAddressView does nothing while it is still null.
	 */
	private SimpleCursorAdapter poiCursorAdapter;
	/**
	 * Column names of the suggestion cursor; showAddressView reads the lat, lng, title and snippet
	 * columns back by name.
	 */
	private static final String SEARCH_COLUMN_LAT="lat";
	private static final String SEARCH_COLUMN_LNG="lng";
	private static final String SEARCH_COLUMN_TITLE="title";
	private static final String SEARCH_COLUMN_SNIPPET="snippet";
	private static final String SEARCH_COLUMN_REGION="region";
	private static final String SEARCH_COLUMN_ADDRESS="address";
	private Marker mLastAddressMarker;
	private ImageView mIvTargetClose,mIvTargetShow;
	/**
	 * One-based offset of the first record on the current page, moved by pageSize: 1, then 11,
	 * then 21 as the next button is pressed.
	 */
	private int startPos=1;
	private int pageSize=10;
	/**
	 * Set false when a page holds fewer than pageSize tasks; a page of exactly pageSize tasks
	 * leaves it true.
	 */
	private boolean isNextPage=true;
	private LocationSource.OnLocationChangedListener mLocationListener;
	private AMapLocation curLoc;
	private LatLonPoint latLonPoint;
	private Marker mCurLocationMarker;
	private GeocodeSearch mGeocodeSearch;
	/**
	 * Last submitted target query, reused by the page buttons; it stays null until the first
	 * submit and is passed on as is.
	 */
	private String queryName;
	private TextView mTvNext,mTvPrev;
	private PatrolHttpService patrolHttpService;
	private PatrolTaskDto patrolTaskDto;
	private TextView mTvFinishRate;
	/**
	 * Keyed by target name, so when two tasks share a name only the later one can be found from a
	 * marker title or list row.
	 */
	private HashMap<String,PatrolTaskDto> mapPatrolTaskCache;
	/**
	 * Single flag that tells mHandler whether the next reply fills the dropdown or the map, so
	 * each reply follows whichever request set it last.
	 */
	private boolean isSuggestion=false;
	private ImageButton mBtnCurLoc,mBtnZoomUp,mBtnZoomDown;
	/**
	 * Filled in the same order as listTargetMarker, so a list row index also picks out that row's
	 * marker.
	 */
	private List<String> listTargetName;
	private List<PatrolTaskDto> listPatrolTask;
	private List<Marker> listTargetMarker;
	/**
	 * Replaced in initData with the passed task's status, or 1 when no task was passed; statuses
	 * 0, 3, 4 and 5 show the finish rate.
	 */
	private int patrolStatus=-1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_target);
        initData();
        initView();
        initListener();
        setupMap();
        // The MapView must receive the activity's lifecycle calls; onResume, onPause and onDestroy
        // forward theirs as well.
        mMapView.onCreate(savedInstanceState);
        gInitApplication.addGeoObserver(this);
        // Runs last because it needs mTvFinishRate, the map and patrolHttpService, all of which
        // are created by the earlier calls.
        initTargetView();
    }
    
    private void initData(){
    	// The handler is a field initializer, so it already exists here; the service reports its
    	// results to it as messages.
    	patrolHttpService=new PatrolHttpService(PatrolTargetActivity.this,mHandler);
    	mapPatrolTaskCache=new HashMap<String,PatrolTaskDto>();
    	listTargetName=new ArrayList<String>();
    	listTargetMarker=new ArrayList<Marker>();
    	// Null when the activity is started without a task, and in that case the status falls back
    	// to 1.
    	patrolTaskDto=(PatrolTaskDto)this.getIntent().getSerializableExtra(INTENT_PATROL_TASK);
    	if(patrolTaskDto!=null){
    		patrolStatus=patrolTaskDto.getStatus();
    	}else{
    		patrolStatus=1;
    	}
    }
    
    private void initTargetView(){
    	// For these statuses patrolTaskDto cannot be null, because a missing task sets the status
    	// to 1; the one task is shown with its info window open and its finish rate.
    	if(patrolStatus==0||patrolStatus==3||patrolStatus==4||patrolStatus==5){
    		List<PatrolTaskDto> listTaskDto=new ArrayList<PatrolTaskDto>();
			listTaskDto.add(patrolTaskDto);
			showTargetView(listTaskDto,true);
			mTvFinishRate.setText("当前周期完成率："+patrolTaskDto.getFinishRate());
			mTvFinishRate.setVisibility(View.VISIBLE);
    	}else{
    		if(patrolTaskDto!=null){
    			List<PatrolTaskDto> listTaskDto=new ArrayList<PatrolTaskDto>();
    			listTaskDto.add(patrolTaskDto);
    			showTargetView(listTaskDto,true);
    		}else{
    			// With no task passed in, the first page of active tasks is requested without a
    			// name filter, and mHandler draws the reply.
    			searchTarget(startPos,null,false);
    		}
    		mTvFinishRate.setVisibility(View.GONE);
    	}
    }
    
    private void initView(){
    	initTitleBar("工作目标",true);
    	mSearch=(SearchView)this.findViewById(R.id.search_target);
    	mSpinner=(AppCompatSpinner)this.findViewById(R.id.spn_search_target_cond);
    	mMapView=(MapView)this.findViewById(R.id.map_target);
        mAmap=mMapView.getMap();
        mRlTargetLayout=(RelativeLayout)this.findViewById(R.id.rl_target_layout);
        mLvTarget=(ListView)this.findViewById(R.id.lv_target_list);
        mTvNext=(TextView)this.findViewById(R.id.tv_target_next_page);
        mTvPrev=(TextView)this.findViewById(R.id.tv_target_prev_page);
        mIvTargetClose=(ImageView)this.findViewById(R.id.iv_target_close);
        mIvTargetShow=(ImageView)this.findViewById(R.id.iv_target_show);
        mTvFinishRate=(TextView)this.findViewById(R.id.tv_patrol_finish_rate);
        mLayoutLeftFooter=(LinearLayout)this.findViewById(R.id.llayout_base_common_left_footer);
        // The built-in zoom buttons are turned off in setupMap, so these inflated location and
        // zoom buttons go into the left footer in their place.
        LinearLayout mLlayoutParent=(LinearLayout)this.getLayoutInflater().inflate(R.layout.layout_map_zoom_loc,null);
        mBtnCurLoc=(ImageButton)mLlayoutParent.findViewById(R.id.btn_map_loc);
        mBtnZoomUp=(ImageButton)mLlayoutParent.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown=(ImageButton)mLlayoutParent.findViewById(R.id.btn_map_zoom_down);
        mLayoutLeftFooter.addView(mLlayoutParent);
    }
    
    private void initListener(){
    	RelativeLayout mRlSearch=(RelativeLayout)this.findViewById(R.id.rl_search_target);
    	// Touching anywhere in the search bar expands the SearchView; returning false lets the
    	// touch reach the child views too.
    	mRlSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearch.setIconified(false);
				return false;
			}
		});
    	mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item's text, which the search listeners then compare with
                // SEARCH_FLAG_TARGET.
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
				// In target mode, suggestion row i was built from entry i of listPatrolTask, the
				// latest reply, so the position indexes that list directly.
				if(SEARCH_FLAG_TARGET.equals(searchFlag)){
					List<PatrolTaskDto> listTaskDto=new ArrayList<PatrolTaskDto>();
					listTaskDto.add(listPatrolTask.get(position));
					showTargetView(listTaskDto,true);
				}else{
					showAddressView(position);
				}
				// Returning false lets the SearchView also carry out its own handling of the
				// click.
				return false;
			}
		});
    	
    	mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A target submit resets paging to the first page and remembers the query for the
				// page buttons; an address submit only refills the dropdown with POI results.
				if(SEARCH_FLAG_TARGET.equals(searchFlag)){
					isSuggestion=false;
					queryName=query;
					startPos=1;
					searchTarget(startPos,query,false);
				}else{
					searchPoiByAddress(query);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each non-empty text change sends a request; target suggestions use the current
				// startPos, not page one.
				if(!TextUtils.isEmpty(newText)){
					if(SEARCH_FLAG_TARGET.equals(searchFlag)){
						isSuggestion=true;
						searchTarget(startPos,newText,true);
					}else{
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
				if(mRlTargetLayout.getVisibility()==View.VISIBLE){
					mRlTargetLayout.setVisibility(View.GONE);
					mLayoutLeftFooter.setVisibility(View.VISIBLE);
				}
			}
		});
    	
    	mTvNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isNextPage){
					// Moves to the next page, for example from startPos 1 to 11, and asks for the
					// map view instead of suggestions.
					startPos=startPos+pageSize;
					isSuggestion=false;
					searchTarget(startPos,queryName,false);
				}else{
					Toast.makeText(PatrolTargetActivity.this,"已经是最后一页",Toast.LENGTH_SHORT).show();
				}
				return false;
			}
    	});
    	
mTvPrev.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Going back from 11 gives 1; at 1 a toast reports that this is already the first
				// page.
				if(startPos>1){
					startPos=startPos-pageSize;
					isSuggestion=false;
					searchTarget(startPos,queryName,false);
				}else{
					Toast.makeText(PatrolTargetActivity.this,"已经是第一页",Toast.LENGTH_SHORT).show();
				}
				return false;
			}
    	});
    	
    	mLvTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    			// The row position indexes both listTargetName and listTargetMarker, which
    			// showTargetView fills in the same order.
    			showTargetOnMap(position);
    			mLayoutLeftFooter.setVisibility(View.VISIBLE);
    		}
    	});
    
    	mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Re-centres on the application's last cached fix; nothing moves when the cached
    			// latitude is 0.
    			final GeolocationCache geolocationCache = gInitApplication
    					.getGeolocationCache();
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
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Unregistering stops updateLocation from being called on a destroyed activity and its
        // released map.
        gInitApplication.removeGeoObserver(this);
        mLocationListener=null;
    }
    
    @Override
	public View getInfoContents(Marker marker) {
    	// Remembers the marker so that onMapClick can hide its window; returns null for markers
    	// whose title is not a cached target name, such as the address and location markers.
    	this.mCurTargetMarker=marker;
		PatrolTaskDto dto=mapPatrolTaskCache.get(marker.getTitle());
    	View view=null;
    	if(dto!=null){
    		view = this.getLayoutInflater().inflate(R.layout.layout_target_marker, null);
    		renderTargetWindow(dto,view);
    	}
    	return view;
	}
    
    @Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
    
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only target markers open PatrolEachActivity; the task travels as Gson JSON under
		// "context_value", and REORDER_TO_FRONT brings an existing instance forward.
		PatrolTaskDto dto=mapPatrolTaskCache.get(marker.getTitle());
		if(dto!=null){
			Intent i=new Intent(PatrolTargetActivity.this,PatrolEachActivity.class);
			i.putExtra("context_value", new Gson().toJson(dto));
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}
    
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Opens the window explicitly; returning false also lets the map run its default
		// marker-click handling.
		marker.showInfoWindow();
		return false;
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		if(mCurTargetMarker!=null){
			mCurTargetMarker.hideInfoWindow();
		}
	}
	
	@Override
	public void updateLocation(GeolocationCache geolocation) {
		// A zero latitude or longitude counts as no fix and is ignored. The first valid fix
		// creates the marker and centres the map, while later fixes only move the marker.
		if(geolocation!=null&&geolocation.getLatitude()!=0&&geolocation.getLongitude()!=0){
			latLonPoint=new LatLonPoint(geolocation.getLatitude(), geolocation.getLongitude());
			curLoc=new AMapLocation(geolocation.getProvider());
			curLoc.setLongitude(geolocation.getLongitude());
			curLoc.setLatitude(geolocation.getLatitude());
			if(mCurLocationMarker==null){
				currentLocation(geolocation);
			}else{
				mCurLocationMarker.setPosition(new LatLng(geolocation.getLatitude(),geolocation.getLongitude()));
			}
		}
	}
	
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Kept until deactivate or onDestroy clears it.
		mLocationListener=listener;
	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mLocationListener=null;
	}
	
	/**
	 * 当前位置在地图上显示出来
	 */
	private void currentLocation(GeolocationCache geolocation) {
		// Here only a zero latitude counts as no fix; removing the old marker first keeps at most
		// one location marker on the map.
		if (geolocation != null&& geolocation.getLatitude() != 0) {
			LatLng currLatLng = new LatLng(geolocation.getLatitude(),geolocation.getLongitude());
			MarkerOptions markerOption = new MarkerOptions();
            
			markerOption.position(currLatLng);
			if (null != mCurLocationMarker) {
				mCurLocationMarker.remove();
			}
			mCurLocationMarker=mAmap.addMarker(markerOption);
			mAmap.moveCamera(CameraUpdateFactory.changeLatLng(currLatLng));
		}
	}
	
	/**
	 * 地图定位样式
	 */
	private void setupMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
	    // Transparent stroke and fill with zero width hide the accuracy circle around the location
	    // dot.
	    myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
	    myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
	    myLocationStyle.strokeWidth(0);
		if (mAmap != null) {
			mAmap.setMyLocationStyle(myLocationStyle);
			mAmap.getUiSettings().setZoomControlsEnabled(false);
			// Starting zoom of 16, which showTargetView changes to 14 whenever it shows a list.
			mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
			mAmap.setOnMapClickListener(this);
			mGeocodeSearch = new GeocodeSearch(this);
			mGeocodeSearch.setOnGeocodeSearchListener(this);
			mAmap.setInfoWindowAdapter(this);
			mAmap.setOnInfoWindowClickListener(this);
			mAmap.setOnMarkerClickListener(this);
		}
	}
	
	private void searchPoiByAddress(String address){
		// Empty category and city arguments leave the keyword as the only filter on the POI query.
		PoiSearch.Query query=new PoiSearch.Query(address, "", "");
		PoiSearch search=new PoiSearch(PatrolTargetActivity.this, query);
		search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				// A null result produces an empty cursor, which clears the dropdown.
				ArrayList<PoiItem> list=result!=null?result.getPois():null;
				showSuggestionContent(list,null);
			}
			
			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {
				
			}
		});
		search.searchPOIAsyn();
	}
	
    private void searchTarget(int startPos,String taskTargetName,boolean isSuggestion){
    	// Any search result is a list, so the finish rate, which belongs to a single task, is
    	// hidden.
    	patrolHttpService.queryActivePatrolTasks(1, startPos, taskTargetName,isSuggestion);
		mTvFinishRate.setVisibility(View.GONE);
    }
    
    private void searchHistoryTarget(int startPos,String taskType){
    	// Passes this screen's patrolStatus along with the paging offset.
    	patrolHttpService.queryHistoryPatrolTasks(1, startPos,taskType,this.patrolStatus);
    }
    
    public void renderTargetWindow(PatrolTaskDto currPatrol, View view) {
    	TextView mTvTargetName = (TextView) view.findViewById(R.id.tv_target_name);
		TextView mTvTargetRegion = (TextView) view.findViewById(R.id.tv_target_region);
		TextView mTvTargetAddress = (TextView) view.findViewById(R.id.tv_target_address);
		if(currPatrol!=null){
			PatrolTaskTargetDto target=currPatrol.getPatrolTaskTargetDto();
			// Each field is labelled and passed through StringUtils.toString before it is shown.
			mTvTargetName.setText("工作目标："+StringUtils.toString(target.getTaskTargetName()));
			mTvTargetRegion.setText("工作区域："+StringUtils.toString(target.getTaskRegionName()));
			mTvTargetAddress.setText("地址："+StringUtils.toString(target.getTaskTargetAddress()));
		}
    }
    
    private void showTargetView(List<PatrolTaskDto> listPatrol,boolean isShowTargetMarker){
    	if(listPatrol!=null){
    		// Clears names, cache and markers first so that the map and list hold only this page;
    		// for example 7 tasks turn paging off, while 10 leave it on.
    		listTargetName.clear();
    		mapPatrolTaskCache.clear();
    		removeTargetMarker();
			if(listPatrol.size()<pageSize){
				isNextPage=false;
			}else{
				isNextPage=true;
			}
    		Marker singleMarker=null;
    		LatLng latLng=null;
    		for(PatrolTaskDto each:listPatrol){
				try {
					each.getFinishRate();
					PatrolTaskTargetDto target=each.getPatrolTaskTargetDto();
					// Each task sits in its own try, so one with a missing target or coordinates
					// is logged and skipped; since put runs first, such a task can still end up in
					// the cache.
					mapPatrolTaskCache.put(target.getTaskTargetName(), each);
					CoordPoint coord=target.getCoordPoint();
					LatLng eachLatLng=new LatLng(coord.getLatitude(),coord.getLongitude());
					if(latLng==null){
						latLng=eachLatLng;
					}
					MarkerOptions markerOption = new MarkerOptions().position(eachLatLng).title(target.getTaskTargetName());
					// A target status string of "2" gets the ic_target_completed icon, and every
					// other value gets ic_target_todo.
					if("2".equals(target.getStatus())){
						markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_target_completed)));
					}else{
						markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_target_todo)));
					}
					singleMarker=mAmap.addMarker(markerOption);
					listTargetMarker.add(singleMarker);
					listTargetName.add(target.getTaskTargetName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    		
    		// Only one task with the flag set opens its window and centres at zoom 16; mHandler
    		// passes false, so even a one-item search reply only zooms out to 14.
    		if(listPatrol.size()==1&&isShowTargetMarker){
    			if(singleMarker!=null){
    				singleMarker.showInfoWindow();
    			}
    			if(latLng!=null){
    				mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    				mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
    			}
    		}else{
    			mAmap.moveCamera(CameraUpdateFactory.zoomTo(14));
    		}
		
    		// The list adapter is rebuilt from the names in marker order, so row positions line up
    		// with listTargetMarker.
    		String[] names=listTargetName.toArray(new String[]{});
			ArrayAdapter<String> apt=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,android.R.id.text1,names);
			this.mLvTarget.setAdapter(apt);
    	}
    }
    
    private void showAddressView(int position){
    	if(poiCursorAdapter==null){
    		return;
    	}
    	// The adapter returns its cursor already moved to that row, and the columns are read by
    	// name.
    	Cursor cursor=(Cursor)poiCursorAdapter.getItem(position);
    	String title=cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
    	String snippet=cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
    	double lat=cursor.getDouble(cursor.getColumnIndex(SEARCH_COLUMN_LAT));
    	double lng=cursor.getDouble(cursor.getColumnIndex(SEARCH_COLUMN_LNG));
    	LatLng latLng=new LatLng(lat, lng);
    	MarkerOptions markerOption = new MarkerOptions();
    	markerOption.position(latLng);
    	markerOption.snippet(snippet);
    	markerOption.title(title);
    	// Removing the previous address marker keeps only one on the map before the camera centres
    	// on the new one.
    	if(mLastAddressMarker!=null){
    		mLastAddressMarker.remove();
    	}
		mLastAddressMarker = mAmap.addMarker(markerOption);
		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		mLastAddressMarker.showInfoWindow();
    }
    
    private void showTargetOnMap(int position){
    	if(listTargetName!=null){
    		try{
    			// An index out of range or a name missing from the cache throws, and the exception
    			// is logged and ignored.
    			String taskTargetName=listTargetName.get(position);
        		PatrolTaskDto patrol=this.mapPatrolTaskCache.get(taskTargetName);
        		CoordPoint cp=patrol.getPatrolTaskTargetDto().getCoordPoint();
        		LatLng target=new LatLng(cp.getLatitude(),cp.getLongitude());
        		mAmap.moveCamera(CameraUpdateFactory.changeLatLng(target));
        		Marker typeMarker=listTargetMarker.get(position);
        		typeMarker.showInfoWindow();
        		// Hides the list panel so the chosen target is visible on the map.
        		if(mRlTargetLayout.getVisibility()==View.VISIBLE){
        			mRlTargetLayout.setVisibility(View.GONE);
        		}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    	}
    }
    
    private void removeTargetMarker(){
    	if(listTargetMarker!=null){
			for(Marker each:listTargetMarker){
				each.remove();
			}
			listTargetMarker.clear();
		}
    }
    
    private void showSuggestionContent(List<PoiItem> poiList,List<PatrolTaskDto> patrolList){
		// CursorAdapter needs an "_id" column, and the row index fills it.
		String[] columns={"_id",SEARCH_COLUMN_LAT,SEARCH_COLUMN_LNG,SEARCH_COLUMN_TITLE,SEARCH_COLUMN_SNIPPET,SEARCH_COLUMN_REGION,SEARCH_COLUMN_ADDRESS};
		MatrixCursor cursor=new MatrixCursor(columns);
		if(SEARCH_FLAG_TARGET.equals(searchFlag)){
			if(patrolList!=null){
				int size=patrolList.size();
				for(int i=0;i<size;i++){
					try {
						PatrolTaskTargetDto each=patrolList.get(i).getPatrolTaskTargetDto();
						// Target rows put the task target id in the snippet column and fill the
						// region and address columns.
						cursor.addRow(new Object[]{i,each.getCoordPoint().getLatitude(),each.getCoordPoint().getLongitude(),each.getTaskTargetName(),each.getTaskTargetId(),each.getTaskRegionName(),each.getTaskTargetAddress()});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			if(poiList!=null){
				int size=poiList.size();
				for(int i=0;i<size;i++){
					PoiItem each;
					try {
						each = poiList.get(i);
						// POI rows have no region or address, so those columns get empty strings.
						cursor.addRow(new Object[]{i,each.getLatLonPoint().getLatitude(),each.getLatLonPoint().getLongitude(),each.getTitle(),each.getSnippet(),"",""});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		String[] from={SEARCH_COLUMN_TITLE};
		int[] to={android.R.id.text1};
		// The adapter is created and attached to the SearchView once. Later calls swap in the
		// new cursor and close the old one.
		if(poiCursorAdapter==null){
			poiCursorAdapter = new SimpleCursorAdapter(PatrolTargetActivity.this,android.R.layout.simple_list_item_1, cursor, from, to, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);  
			this.mSearch.setSuggestionsAdapter(poiCursorAdapter);
		}
		poiCursorAdapter.changeCursor(cursor); 
	}
    
    private void trySetSearchRightIcon(){
    	this.mSearch.setIconifiedByDefault(false);
		this.mSearch.setSubmitButtonEnabled(true);
		
		//设置搜索图标
		int magId = mSearch.getContext().getResources().getIdentifier("android:id/search_go_btn", null, null);  
		ImageView magImage = (ImageView) mSearch.findViewById(magId);  
		if(magImage!=null){
			magImage.setImageResource(android.R.drawable.ic_menu_search); 
		}
	    
		int id = mSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);  
		EditText textView = (EditText)mSearch.findViewById(id);  
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may update views.
     */
    private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==PatrolHttpService.QUERY_PATROL_TASK){
				// For QUERY_PATROL_TASK the message object must be a List of PatrolTaskDto; it is
				// kept so that onSuggestionClick can index it later.
				listPatrolTask=(List<PatrolTaskDto>)msg.obj;
				if(isSuggestion){
					showSuggestionContent(null,listPatrolTask);
				}else{
					showTargetView(listPatrolTask,false);
				}
			}
		}
	};
}
