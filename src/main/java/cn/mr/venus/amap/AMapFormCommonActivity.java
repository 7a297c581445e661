/*
 * Hosts an AMap map with a search bar whose mode comes from a spinner, and draws the work targets,
 * task regions, people, POIs and customer addresses that the search finds. Typing searches in
 * suggestion mode and submitting searches in direct mode. Results from systemHttpService arrive as
 * messages to mHandler, which passes them to the handleX methods. Those methods either rebuild
 * listSuggest into a cursor for the SearchView or draw markers and polygons at once; clicking a
 * suggestion reads the JSON kept in that cursor row and draws the object. Marker titles key
 * mapTaskTarget and personPositionDtoHashMap for the info windows, and the user's own position
 * comes from the shared GeolocationCache or, when that is empty, a one-shot location request.
 */
package cn.mr.venus.amap;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.transition.Scene;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.InitApplication;
import cn.mr.venus.R;
import cn.mr.venus.amap.dto.MapPersonPositionDto;
import cn.mr.venus.amap.dto.MobileWorkPlaceListDto;
import cn.mr.venus.amap.dto.SuggestContent;
import cn.mr.venus.amap.dto.TTGenValue;
import cn.mr.venus.amap.dto.TaskRegionDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.GeoJsonPoint;
import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.geo.GeolocationObserver;
import cn.mr.venus.http.SystemHttpService;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.LoggerUtils;
import cn.mr.venus.utils.StringUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要地图的表单，通用地图的
 */
public class AMapFormCommonActivity extends BaseVenusActivity implements GeocodeSearch.OnGeocodeSearchListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, GeolocationObserver, LocationSource, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerDragListener, AMap.OnMapTouchListener, AMapLocationListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Spinner items are compared to these strings with equals, so an item's text must match one
     * exactly for its mode to run. Any other item does nothing on text change or submit, and on a
     * suggestion click it falls through to the address branch.
     */
    protected static final String SEARCH_FLAG_TARGET = "工作目标";
    protected static final String SEARCH_FLAG_REGION = "工作区域";
    protected static final String SEARCH_FLAG_ADDRESS = "地址";
    protected static final String SEARCH_FLAG_CUSTOMER_ADDRESS = "客户地点";
    protected static final String SEARCH_FLAG_USER = "人员";

    /**
     * Column names of the MatrixCursor built in showSuggestContent. The showXBySearch methods read
     * rows back by these same names, and object_json carries the whole object serialized with
     * Gson.
     */
    private static final String SEARCH_COLUMN_TITLE = "title";
    private static final String SEARCH_COLUMN_SNIPPET = "snippet";
    private static final String SEARCH_COLUMN_OBJECT_JSON = "object_json";
    /**
     * Must receive onCreate, onResume, onPause and onDestroy from the activity, which the
     * lifecycle methods below forward to it.
     */
    protected MapView mMapView;

    protected SearchView mSearch;
    protected Spinner mSpinner;
    protected AMap mAmap;
    protected GeocodeSearch mGeocodeSearch;
    /**
     * Keyed by target name, the same string each target marker gets as its title, so
     * getInfoContents can find a marker's target. A later target with the same name replaces the
     * earlier entry.
     */
    protected Map<String, TTGenValue> mapTaskTarget;
    protected ListView mLvTarget;
    /**
     * Holds the last target list delivered in the FIND_TARGET_BY_NAME_AND_VIEW case and is
     * replaced on each such response.
     */
    protected List<TTGenValue> listTargetValue;
    protected ImageButton mBtnCurLoc, mBtnZoomUp, mBtnZoomDown;

    protected Button mBtnComfirm, mBtnCancle;

    /**
     * Markers of the last batch drawn by showTargetView(List). removeTargetMarker clears exactly
     * these, not the single marker added by showTargetView(TTGenValue).
     */
    private List<Marker> listTargetMarker;
    protected LinearLayout mLayoutLeftFooter;
    protected LinearLayout llPageNext;
    protected RelativeLayout mRlTargetLayout;
    protected ImageView mIvTargetClose;
    protected ImageView mIvTargetShow;
    protected TextView mTvFinishRate;
    protected TextView mTvPrev, mTvNext, mTvHouXuanRen;
    protected ImageView centerLoaction;
    protected View llCurAddress;
    protected TextView tvCurAddress;
    protected TextView tvAddressHint;
    protected View llDesAddress;
    protected View rootSpinner;

    /**
     * Marker whose target info window was last built or shown; onMapClick hides its window.
     */
    protected Marker mCurTargetMarker;
    /**
     * Person marker whose info window getInfoContents built most recently.
     */
    protected Marker mCurPersonMarker;
    /**
     * The single own-position marker. loctionOwnAddress and addCenterPoint both remove it before
     * adding a replacement, so at most one exists at a time.
     */
    protected Marker mCurLocationMarker;
    /**
     * The single customer-address marker, replaced on each customer suggestion click.
     */
    protected Marker mLastAddressMarker;

    protected cn.mr.venus.http.SystemHttpService systemHttpService;
    /**
     * Listener handed over by the map through activate and dropped again in deactivate and
     * onDestroy.
     */
    protected OnLocationChangedListener mLocationListener;
    /**
     * Person data keyed by user id, which is also the title of each person marker, so
     * getInfoContents can map a marker back to its person.
     */
    protected HashMap<String, MapPersonPositionDto> personPositionDtoHashMap;
    /**
     * Maps a user id to whether that person was passed in through the intent extra. True draws the
     * red icon; false or a missing entry draws the blue one.
     */
    protected HashMap<String, Boolean> isAddHashMap;
    /**
     * People parsed from the intent extra by webToAndroidData. It is rebuilt only when that extra
     * is non-empty.
     */
    protected List<MapPersonPositionDto> listSelected;
    protected List<TTGenValue> listTargetSelected;
    protected List<MapPersonPositionDto> listMapPersonPosition;
    /**
     * Written by updateLocation, together with curLoc, from each cache fix with non-zero
     * coordinates.
     */
    private LatLonPoint latLonPoint;
    /**
     * Set when a request is sent, true on a text change and false on a submit. It is read when a
     * target, region or person reply arrives, so the latest query action decides whether that
     * reply becomes suggestions or map objects.
     */
    private boolean isSuggestion = true;
    /**
     * Text of the chosen spinner item. It stays null until the spinner reports a selection, and in
     * that state a suggestion click takes the address branch.
     */
    private String searchFlag;
    /**
     * Buffer reused by every showXSuggest method: it is cleared, refilled and then copied into a
     * new cursor, so later changes to it do not alter rows already on screen.
     */
    private List<SuggestContent> listSuggest;
    /**
     * Adapter over the latest suggestion cursor. It is null until the first suggestions arrive,
     * and until then every suggestion-click handler returns early.
     */
    private SimpleCursorAdapter simpleCursorAdapter;
    private GeolocationCache geo;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMapLocation curLoc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_common);
        mMapView = (MapView) findViewById(R.id.map_target);
        // The MapView gets onCreate with the saved state before initView calls getMap on it, and
        // setContentView runs first so findViewById can find the view.
        mMapView.onCreate(savedInstanceState);

        // Order matters: initData creates systemHttpService and the collections the listeners use,
        // initView assigns mAmap, and setupMap needs that mAmap to attach the map listeners.
        initData();
        initView();
        initListener();

        setupMap();
        // Registers for GeolocationCache updates, which arrive through updateLocation; onDestroy
        // removes the registration.
        gInitApplication.addGeoObserver(this);
    }

    private void initData() {
        // mHandler is a field initializer, so it already exists when the service is built here;
        // the service is given it, and handleMessage switches on SystemHttpService result codes.
        systemHttpService = new cn.mr.venus.http.SystemHttpService(
                AMapFormCommonActivity.this, mHandler);
        listTargetMarker = new ArrayList<Marker>();
        mapTaskTarget = new HashMap<>();
        listTargetValue = new ArrayList<>();
        personPositionDtoHashMap = new HashMap<>();
        isAddHashMap = new HashMap<>();
        listSelected = new ArrayList<>();
    }

    private void initView() {
        mSearch = (SearchView) findViewById(R.id.search_target);
        mSpinner = (Spinner) findViewById(R.id.spn_search_target_cond);
        try {
            // Looks up the platform id of the SearchView's text field and sets its threshold to 0,
            // which AutoCompleteTextView treats as 1, so suggestions can show after the first
            // character. If the lookup or the cast fails, the exception is printed and the default
            // threshold stays.
            int id = mSearch.getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView textView = (AutoCompleteTextView) mSearch
                    .findViewById(id);
            textView.setThreshold(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mAmap is assigned here, after mMapView.onCreate has run in onCreate, and setupMap
        // depends on it being set.
        mAmap = mMapView.getMap();
        mRlTargetLayout = (RelativeLayout) findViewById(R.id.rl_target_layout);
        mLvTarget = (ListView) findViewById(R.id.lv_target_list);
        mTvNext = (TextView) findViewById(R.id.tv_target_next_page);
        mTvPrev = (TextView) findViewById(R.id.tv_target_prev_page);
        tvAddressHint = (TextView) findViewById(R.id.tv_address_text);
        mIvTargetClose = (ImageView) findViewById(R.id.iv_target_close);
        mIvTargetShow = (ImageView) findViewById(R.id.iv_target_show);
        mTvFinishRate = (TextView) findViewById(R.id.tv_patrol_finish_rate);

        mLayoutLeftFooter = (LinearLayout) findViewById(R.id.llayout_base_common_left_footer);
        // The zoom and locate buttons come from a separate layout that is inflated without a
        // parent and then added to the left footer; setupMap turns off the map's own zoom
        // controls.
        LinearLayout llayout_mapfunc = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_map_zoom_loc,
                null);
        mBtnCurLoc = (ImageButton) llayout_mapfunc.findViewById(R.id.btn_map_loc);
        mBtnZoomUp = (ImageButton) llayout_mapfunc.findViewById(R.id.btn_map_zoom_up);
        mBtnZoomDown = (ImageButton) llayout_mapfunc.findViewById(R.id.btn_map_zoom_down);
        mLayoutLeftFooter.addView(llayout_mapfunc);

        llPageNext = (LinearLayout) findViewById(R.id.ll_target_pagi);

        mTvHouXuanRen = (TextView) findViewById(R.id.tv_aac_houxuanren);
        mBtnComfirm = (Button) findViewById(R.id.btn_aac_confirm);
        mBtnCancle = (Button) findViewById(R.id.btn_aac_cancle);

        centerLoaction = (ImageView) findViewById(R.id.iv_center_location);
        tvCurAddress = (TextView) findViewById(R.id.tv_cur_address);
        llCurAddress = findViewById(R.id.ll_current_postion);
        // The current-address row starts hidden.
        llCurAddress.setVisibility(View.GONE);
        llDesAddress = findViewById(R.id.ll_des_address);

        rootSpinner = findViewById(R.id.ll_Spinner_root);
    }

    private void initListener() {
        // Registers this activity as the loader callbacks for id 0; onLoadFinished swaps a
        // finished cursor into simpleCursorAdapter.
        getLoaderManager().initLoader(0, null, this);
        RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_search_target);
        // Touching anywhere on the search bar expands the SearchView; returning false lets the
        // touch carry on to the child views.
        rlSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearch.setIconified(false);
                return false;
            }
        });
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The mode is the chosen item's string. Old suggestions are cleared so a new mode
                // starts empty, but the adapter's current cursor keeps its rows until new results
                // replace it.
                searchFlag = (String) adapterView.getItemAtPosition(position);
                Logger.d("searchFlag = " + searchFlag);
                if (listSuggest != null) {
                    listSuggest.clear();
                }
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
                // Routes the clicked row to the draw method for the current mode; the final branch
                // also catches a null or unknown mode. Returning true marks the click as handled,
                // so SearchView skips its default action.
                if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
                    showTargetViewBySearch(position);
                } else if (SEARCH_FLAG_REGION.equals(searchFlag)) {
                    showRegionViewBySearch(position);
                } else if (SEARCH_FLAG_USER.equals(searchFlag)) {
                    showPersonViewBySearch(position);
                } else if (SEARCH_FLAG_CUSTOMER_ADDRESS.equals(searchFlag)) {
                    addCustomerMarkerByClickSuggetion(position);
                } else {
                    showAddressView(position);
                }
                return true;
            }
        });
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored. Otherwise direct mode is set before the request
                // goes out, so the reply is drawn on the map instead of listed.
                if (StringUtils.isEmpty(query)) {
                    return true;
                }
                isSuggestion = false;
                if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
                    searchTarget(query, null, false);
                } else if (SEARCH_FLAG_REGION.equals(searchFlag)) {
                    searchRegion(query, null, false);
                } else if (SEARCH_FLAG_USER.equals(searchFlag)) {
                    searchCandidate(query, null, false);
                } else if (SEARCH_FLAG_CUSTOMER_ADDRESS.equals(searchFlag)) {
                    loadAllCustomerAddress(query);
                } else if (SEARCH_FLAG_ADDRESS.equals(searchFlag)) {
                    // In address mode a submit still yields suggestions, because the POI callback
                    // passes its results to showAddressSuggest whatever isSuggestion holds.
                    searchPoiByAddress(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every non-empty edit starts a search in suggestion mode. Clearing the text sends
                // nothing, so the previous suggestions stay as they are.
                if (StringUtils.isEmpty(newText)) {
                    return true;
                }
                isSuggestion = true;
                if (SEARCH_FLAG_TARGET.equals(searchFlag)) {
                    searchTarget(newText, null, true);
                } else if (SEARCH_FLAG_REGION.equals(searchFlag)) {
                    searchRegion(newText, null, true);
                } else if (SEARCH_FLAG_USER.equals(searchFlag)) {
                    searchCandidate(newText, null, true);
                } else if (SEARCH_FLAG_CUSTOMER_ADDRESS.equals(searchFlag)) {
                    Logger.e(newText);
                    loadAllCustomerAddress(newText);
                } else if (SEARCH_FLAG_ADDRESS.equals(searchFlag)) {
                    searchPoiByAddress(newText);
                }
                return true;
            }
        });
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        mSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        mIvTargetShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the target panel hides the footer that holds the zoom and locate
                // buttons, and closing the panel swaps them back, so these two handlers keep only
                // one of the two visible.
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
                return false;
            }
        });
        mTvPrev.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mLvTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // An item click only restores the footer; the panel keeps its current visibility.
                mLayoutLeftFooter.setVisibility(View.VISIBLE);
            }
        });
        mBtnCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared cache is read on each click so the newest fix is used;
                // currentLocation starts a fresh location request when the cache has no latitude.
                geo = gInitApplication.getGeolocationCache();
                currentLocation(geo);
            }
        });
        mBtnZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveCamera applies the one-level zoom step at once, without animation.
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
        // Forwards the activity lifecycle to the MapView, as onPause and onDestroy do below.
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
        // Stops cache updates to this activity, drops the map's location listener and releases the
        // location client if initLoc ever created one.
        mMapView.onDestroy();
        gInitApplication.removeGeoObserver(this);
        mLocationListener = null;
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public Scene getContentScene() {
        return super.getContentScene();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default window frame and fill it with the view
        // from getInfoContents.
        return null;
    }


    @Override
    public View getInfoContents(Marker marker) {
        // The marker title is looked up in both maps. A target-name match renders the target
        // layout and a user-id match renders the person layout; if a title matches both, the
        // person view replaces the target one, and a title in neither map gives null.
        TTGenValue ttGenValue = mapTaskTarget.get(marker.getTitle());
        View infoContent = null;
        if (ttGenValue != null) {
            mCurTargetMarker = marker;
            infoContent = getLayoutInflater().inflate(
                    R.layout.layout_form_target_marker, null);
            renderTargetWindow(ttGenValue, infoContent);
        }

        MapPersonPositionDto mapPersonPositionDto = personPositionDtoHashMap.get(marker.getTitle());
        if (mapPersonPositionDto != null) {
            mCurPersonMarker = marker;
            LayoutInflater inflater = LayoutInflater.from(this);
            infoContent = inflater.inflate(R.layout.layout_mappersonposition, null);
            renderPersonWindow(mapPersonPositionDto, infoContent);
        }
        return infoContent;
    }


    /**
     * Does nothing in this class, so the person layout appears exactly as inflated unless a
     * subclass overrides this method.
     */
    protected void renderPersonWindow(MapPersonPositionDto mapPersonPositionDto, View infoContent) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so only the info window opens and the map skips its
        // default marker-click handling.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only the current target marker's window is hidden; person and address windows stay open.
        if (mCurTargetMarker != null) {
            mCurTargetMarker.hideInfoWindow();
        }
    }

    /**
     * 实现GeolocationObserver观察者里面的update方法实现自动更新地图
     */
    @Override
    public void updateLocation(GeolocationCache cache) {
        // Both coordinates must be non-zero, so a cache still at (0,0) is ignored. A valid fix is
        // stored and then drawn through currentLocation, which takes its cache branch.
        if (cache != null && cache.getLatitude() != 0 && cache.getLongitude() != 0) {
            latLonPoint = new LatLonPoint(cache.getLatitude(), cache.getLongitude());
            curLoc = new AMapLocation(cache.getProvider());
            curLoc.setLongitude(cache.getLongitude());
            curLoc.setLatitude(cache.getLatitude());
            currentLocation(cache);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener so the location layer can be fed; deactivate clears it.
        mLocationListener = onLocationChangedListener;

    }

    @Override
    public void deactivate() {
        mLocationListener = null;
    }

    //用户当前位置
    protected void currentLocation(GeolocationCache cache) {
        //判断是否有缓存的经纬度，没有则重新定位
        if (cache != null && cache.getLatitude() != 0) {
            // Only the latitude is tested: a cache holding latitude 31.2 and longitude 0 is still
            // drawn at (31.2, 0), while latitude 0 starts initLoc instead.
            loctionOwnAddress(cache.getLatitude(), cache.getLongitude());
        } else {
            initLoc();
        }

    }

    protected void addCenterPoint(LatLng atLng, String title, String snippet, boolean isShowTitle) {
        // A null position does nothing. Otherwise the previous own-position marker is removed, so
        // this method and loctionOwnAddress share one marker slot; title and snippet are set only
        // when isShowTitle is true and each value is non-null.
        if (atLng != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(atLng);
            markerOptions.draggable(false);
            markerOptions.visible(true);
            if (isShowTitle) {
                if (snippet != null) {
                    markerOptions.snippet(snippet);
                }
                if (title != null) {
                    markerOptions.title(title);
                }
            }
            if (null != mCurLocationMarker) {
                mCurLocationMarker.remove();
            }
            mCurLocationMarker = mAmap.addMarker(markerOptions);
        }
    }

    //设置地图样式
    private void setupMap() {
        // A zero stroke width and fully transparent stroke and fill hide the accuracy circle,
        // leaving only the custom icon.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeWidth(0);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location);
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        if (mAmap != null) {
            mAmap.setMyLocationStyle(myLocationStyle);
            mAmap.setMyLocationEnabled(true);
            mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            UiSettings uiSettings = mAmap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // The map starts at zoom 16, and the zoom buttons step from there.
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
            mAmap.setOnMapClickListener(this);
            // The geocoder and all map listeners are wired only when mAmap exists; with a null
            // map, mGeocodeSearch stays null.
            mGeocodeSearch = new GeocodeSearch(this);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
            mAmap.setInfoWindowAdapter(this);
            mAmap.setOnInfoWindowClickListener(this);
            mAmap.setOnMarkerClickListener(this);
            mAmap.setOnMarkerDragListener(this);
            mAmap.setOnCameraChangeListener(this);

        }
    }


    public double[][][] getScreenLatLngRequest() {
        // Wraps the single ring from getScreenLatLng as the only ring of a GeoJSON-style polygon
        // with shape [1][5][2]. The inner 5x2 array allocated here is replaced by that ring.
        double[][][] result = new double[1][5][2];
        double[][] item = getScreenLatLng();
        result[0] = item;
        return result;
    }

    /**
     * Returns the visible map area as a closed ring of five [longitude, latitude] pairs: top-left,
     * top-right, bottom-right, bottom-left, then top-left again so the ring is closed. Before the
     * map exists it returns a new 5x2 array of zeros. Example: a view sized 1080x1600 samples its
     * own pixels (0,0), (1080,0), (1080,1600) and (0,1600), wherever it sits on screen.
     */
    public double[][] getScreenLatLng() {
        double[][] result = new double[5][2];
        // 如果地图没有生成，直接返回
        if (mAmap == null || mMapView == null) {
            return result;
        }

        // Width and height are 0 before layout, and in that case all four corners map to the same
        // coordinate.
        int width = mMapView.getWidth();//获取组件宽度
        int height = mMapView.getHeight();//获取组件高度

        Point point1 = new Point();
        point1.x = 0;
        point1.y = 0;
        Point point2 = new Point();
        point2.x = width;
        point2.y = 0;
        Point point3 = new Point();
        point3.x = 0;
        point3.y = height;
        Point point4 = new Point();
        point4.x = width;
        point4.y = height;

        // The projection converts view pixels to coordinates for the current camera, so the result
        // changes with every pan or zoom.
        LatLng point1LatLng = mAmap.getProjection().fromScreenLocation(point1);
        LatLng point2LatLng = mAmap.getProjection().fromScreenLocation(point2);
        LatLng point3LatLng = mAmap.getProjection().fromScreenLocation(point3);
        LatLng point4LatLng = mAmap.getProjection().fromScreenLocation(point4);

        // Each pair is stored longitude first, the GeoJSON order.
        double[] latlngArr1 = new double[]{point1LatLng.longitude,point1LatLng.latitude};
        double[] latlngArr2 = new double[]{point2LatLng.longitude,point2LatLng.latitude};
        double[] latlngArr3 = new double[]{point3LatLng.longitude,point3LatLng.latitude};
        double[] latlngArr4 = new double[]{point4LatLng.longitude,point4LatLng.latitude};
        // 按顺时针顺序组成闭合多边形
        result[0] = latlngArr1;
        result[1] = latlngArr2;
        // point4 (bottom-right) is placed before point3 (bottom-left) so the ring walks around the
        // rectangle instead of crossing it diagonally.
        result[2] = latlngArr4;
        result[3] = latlngArr3;
        result[4] = latlngArr1;
        return result;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    private void searchPoiByAddress(String s) {
        // Keyword-only POI query with empty type and city; results arrive asynchronously in
        // onPoiSearched.
        PoiSearch.Query query = new PoiSearch.Query(s, "", "");
        PoiSearch poiSearch = new PoiSearch(this, query);
        PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A null result reaches showAddressSuggest as null, which leaves the current
                // suggestions unchanged.
                ArrayList<PoiItem> listPoi = poiResult != null ? poiResult.getPois() : null;
                showAddressSuggest(listPoi);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        };
        poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        poiSearch.searchPOIAsyn();
    }


    /**
     * Empty in this class; the search listeners in this class call loadAllCustomerAddress rather
     * than this method.
     */
    protected void searchCustomerAddress(String query, double[][][] polygon, boolean isSuggestion) {
    }


    /**
     * 搜索工作目标
     */
    protected void searchTarget(String query, double[][][] polygon, boolean isSuggestion) {
        // The mHandler case FIND_TARGET_BY_NAME_AND_VIEW passes a List<TTGenValue> to
        // handleTarget, where isSuggestion picks suggestions or markers.
        systemHttpService.findTargetByNameAndView(query, polygon, isSuggestion);
    }

    protected void searchRegion(String query, double[][][] polygon, boolean isSuggestion) {
        systemHttpService.findRegionByNameAndView(query, polygon, isSuggestion);
    }

    protected void searchCandidate(String query, int[][][] polygon, boolean isSuggestion) {
        // The mHandler case LISTUSERSBYNAME_SUCCESS passes a non-null person list to handlePerson.
        systemHttpService
                .listUsersByName(query, (double[][][]) null, isSuggestion);
    }


    public List<MapPersonPositionDto> webToAndroidData(List<MapPersonPositionDto> list) {
        // Every user in the incoming list starts unmarked; only ids that also appear in the intent
        // extra are set to true below.
        for (MapPersonPositionDto mp : list) {
            isAddHashMap.put(mp.getUserId(), false);
        }
        // The extra is a JSON array of objects, each with a name and a data object holding dataId.
        // For example, [{"name":"A","data":{"dataId":"u1"}}] with incoming users u1 and u2 ends
        // with u1 true and u2 false.
        String strValue = getIntent().getStringExtra("context_value");
        Logger.d("Html传过来的msg = " + strValue);
        try {
            if (!strValue.isEmpty()) {
                JSONArray array = new JSONArray(strValue);
                // The selection is rebuilt from scratch each time the extra is non-empty, so ids
                // from an earlier call do not linger.
                listSelected.clear();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        MapPersonPositionDto postiondayi = new MapPersonPositionDto();
                        JSONObject jsonOne = array.getJSONObject(i);
                        JSONObject object = jsonOne.getJSONObject("data");
                        postiondayi.setUserId(object.getString("dataId"));
                        postiondayi.setUserName(jsonOne.getString("name"));
                        listSelected.add(postiondayi);
                    }
                }
            }
            // Each selected id is compared with every incoming user, so a selected id that is not
            // in the list changes nothing.
            if (listSelected.size() > 0) {
                for (MapPersonPositionDto shaixuan : listSelected) {
                    for (MapPersonPositionDto dayishu : list) {
                        if (dayishu.getUserId().equals(shaixuan.getUserId())) {
                            isAddHashMap.remove(dayishu.getUserId());
                            isAddHashMap.put(dayishu.getUserId(), true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return list;
        }
        // Returns the same list it was given; the method's work is the flags in isAddHashMap and
        // the contents of listSelected.
        return list;
    }

    public void drawMapMarker() {
        // Each person is stored for info windows even if no marker is drawn. People at zero
        // coordinates are skipped, and so are people already on screen as a marker whose snippet
        // is their user id.
        if (listMapPersonPosition != null && listMapPersonPosition.size() > 0) {
            for (MapPersonPositionDto mapPersonPositionDto : listMapPersonPosition) {
                personPositionDtoHashMap.put(mapPersonPositionDto.getUserId(), mapPersonPositionDto);
                mAmap.setOnMarkerClickListener(this);
                mAmap.setInfoWindowAdapter(this);
                if (mapPersonPositionDto.getLatitude() != 0 && mapPersonPositionDto.getLongitude() != 0) {
                    if (!judgeCandidateIsHava(mapPersonPositionDto)) {
                        LatLng mylocation = new LatLng(mapPersonPositionDto.getLatitude(), mapPersonPositionDto.getLongitude());
                        // An entry exists for each user here because the handler calls
                        // webToAndroidData on this same list before drawMapMarker, and that method
                        // puts a flag for every member.
                        boolean r = isAddHashMap.get(mapPersonPositionDto.getUserId());
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.anchor(0.5f, 0.5f);
                        markerOption.position(mylocation);
                        // The title feeds getInfoContents, and the snippet holds the user id so
                        // judgeCandidateIsHava can recognize this marker on later calls.
                        markerOption.title(mapPersonPositionDto.getUserId());
                        markerOption.snippet(mapPersonPositionDto.getUserId());
                        if (r) {
                            Logger.d("已经添加");
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_person_red));
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_person_blue));
                        }
                        mAmap.addMarker(markerOption);
                    }
                }
            }
        }
    }

    /**
     * Built during construction of the activity with that thread's Looper, so handleMessage runs
     * on that thread. Each case catches its own exceptions, prints them and drops that reply.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SystemHttpService.LISTUSERSBYNAME_SUCCESS:
                    try {
                        List<MapPersonPositionDto> listPerson = (List<MapPersonPositionDto>) msg.obj;
                        if (listPerson != null) {
                            handlePerson(listPerson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SystemHttpService.LISTUSERSBYVIEWRANG_SUCCESS:
                    try {
                        // Flags are set from the intent before drawing, because drawMapMarker
                        // reads them for the icon colour.
                        listMapPersonPosition = webToAndroidData((List<MapPersonPositionDto>) msg.obj);
                        drawMapMarker();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SystemHttpService.FIND_REGION_BY_NAME_AND_VIEW:
                    try {
                        List<TaskRegionDto> listRegion = (List<TaskRegionDto>) msg.obj;
                        handleRegion(listRegion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SystemHttpService.FIND_TARGET_BY_NAME_AND_VIEW:
                    try {
                        List<TTGenValue> listTarget = (List<TTGenValue>) msg.obj;
                        handleTarget(listTarget);
                        // Assigned only after handleTarget returns without throwing; if rendering
                        // fails, the previous list stays.
                        listTargetValue = listTarget;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //地址搜索
                case 8450:
                    try {
                        List<MobileWorkPlaceListDto> listCustomerAddress = (List<MobileWorkPlaceListDto>) msg.obj;
                        // The results become suggestions and the source list is then cleared. The
                        // suggestions already hold copies of each address's text, id and JSON, so
                        // they are not affected.
                        if (listCustomerAddress != null) {
                            handleCustomerAddressBySerach(listCustomerAddress);
                            listCustomerAddress.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SystemHttpService.FIND_VIEWABLE_CUSTOMER_ADDRESS:
                    try {
                        List<MobileWorkPlaceListDto> listCustomerAddress = (List<MobileWorkPlaceListDto>) msg.obj;
                        // Null or empty lists are not passed on to handleCustomerAddress.
                        if (listCustomerAddress != null && listCustomerAddress.size() > 0) {
                            handleCustomerAddress(listCustomerAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    protected void handleCustomerAddressBySerach(List<MobileWorkPlaceListDto> listCustomerAddress) {
        if (listCustomerAddress != null) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (MobileWorkPlaceListDto address : listCustomerAddress) {
                SuggestContent suggestContent = new SuggestContent();
                // The title is the address text and the snippet is the record's dataId. The JSON
                // holds only the address object, which addCustomerMarkerByClickSuggetion later
                // reads back as a PointDto.
                suggestContent.setTitle(address.getAddress().getAddress());
                suggestContent.setSnippet(address.getDataId());
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(address.getAddress()));
                listSuggest.add(suggestContent);
            }
            showSuggestContent(listSuggest);
        }
    }

    /**
     * Does nothing in this class; it receives non-empty lists from the
     * FIND_VIEWABLE_CUSTOMER_ADDRESS case.
     */
    protected void handleCustomerAddress(List<MobileWorkPlaceListDto> listCustomerAddress) {

    }

    /**
     * Called with the query text in customer-address mode on both edits and submits; it does
     * nothing in this class.
     */
    protected void loadAllCustomerAddress(String key) {

    }


    protected void handlePerson(List<MapPersonPositionDto> listPerson) {
        Logger.d(listPerson);
        // Suggestion mode lists the names. Direct mode draws every person and recentres on each in
        // turn, so the camera ends on the last one.
        if (isSuggestion) {
            showPersonSuggest(listPerson);
        } else {
            for (MapPersonPositionDto mapPersonPositionDto : listPerson) {
                showPersonView(mapPersonPositionDto);
            }
        }
    }

    protected void showPersonView(MapPersonPositionDto mapPersonPositionDto) {
        // Stored by user id even when the coordinates are zero and no marker is drawn, so the data
        // is still available to getInfoContents.
        personPositionDtoHashMap.put(mapPersonPositionDto.getUserId(), mapPersonPositionDto);
        mAmap.setOnMarkerClickListener(this);
        mAmap.setInfoWindowAdapter(this);
        if (mapPersonPositionDto.getLatitude() != 0 && mapPersonPositionDto.getLongitude() != 0) {


            LatLng mylocation = new LatLng(mapPersonPositionDto.getLatitude(), mapPersonPositionDto.getLongitude());
            // A missing flag entry counts as unselected and gives the blue icon.
            boolean r = Boolean.TRUE.equals(isAddHashMap.get(mapPersonPositionDto.getUserId()));
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.anchor(0.5f, 0.5f);
            markerOption.position(mylocation);
            // No snippet is set, so judgeCandidateIsHava does not match this marker.
            markerOption.title(mapPersonPositionDto.getUserId());
            if (r) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_person_red));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_person_blue));
            }
            mAmap.addMarker(markerOption);
            mAmap.moveCamera(CameraUpdateFactory.changeLatLng(mylocation));
        }
    }

    /**
     * The add button is always hidden on this screen. A target without a geo point shows an empty
     * address.
     */
    public void renderTargetWindow(TTGenValue gen, View view) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_target_name);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_target_address);
        Button btnAddTarget = (Button) view.findViewById(R.id.btn_add_target);
        btnAddTarget.setVisibility(View.GONE);
        if (gen != null) {
            tvName.setText("工作目标名称：" + StringUtils.toString(gen.getName()));
            tvAddress.setText("工作目标地址：" + (gen.getGeo() != null ? StringUtils.toString(gen.getGeo().getAddress()) : ""));
        }
    }


    private void handleRegion(List<TaskRegionDto> listRegion) {
        // A null list is ignored. Otherwise isSuggestion, as it stands when the reply arrives,
        // decides between suggestions and one polygon set per region.
        if (listRegion != null) {
            if (isSuggestion) {
                showRegionSuggest(listRegion);
            } else {
                for (TaskRegionDto taskRegionDto : listRegion) {
                    showRegionView(taskRegionDto);
                }
            }
        }
    }

    private void handleTarget(List<TTGenValue> listTarget) {
        if (listTarget != null) {
            if (isSuggestion) {
                showTargetSuggest(listTarget);
            } else {
                // Markers are drawn first, so checkTargetSelected sees the new batch already on
                // the map.
                showTargetView(listTarget);
                // 设置已经选中的标记
                checkTargetSelected(listTarget);
            }
        }
    }

    /**
     * Called after a direct-mode target batch is drawn; it does nothing in this class.
     */
    protected void checkTargetSelected(List<TTGenValue> targets) {
    }

    private void showAddressView(int position) {
        // Each suggestion-click handler reads the row at the clicked position from the adapter's
        // current cursor. The rows follow the order of listSuggest, so the position selects the
        // matching suggestion.
        if (simpleCursorAdapter == null) {
            return;
        }
        Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
        String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
        String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
        String json = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
        // The JSON was written by showAddressSuggest from a PoiItem. Only the camera moves here;
        // no marker is added.
        PoiItem poiItem = GsonUtils.getGson().fromJson(json, PoiItem.class);
        double latitude = poiItem.getLatLonPoint().getLatitude();
        double longitude = poiItem.getLatLonPoint().getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

    }

    protected void addCustomerMarkerByClickSuggetion(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
        String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
        String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
        String json = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
        // Reads back the address JSON stored by handleCustomerAddressBySerach, as a PointDto.
        PointDto poiItem = GsonUtils.getGson().fromJson(json, PointDto.class);
        double latitude = poiItem.getLatitude();
        double longitude = poiItem.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.snippet(snippet).title(title);
        // Only one customer marker is kept: the previous one is removed before the new one is
        // added.
        if (mLastAddressMarker != null) {
            mLastAddressMarker.remove();
        }
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_marker));
        mLastAddressMarker = mAmap.addMarker(markerOption);
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        // Hides any info window on the new marker, so only the icon shows after the camera moves.
        mLastAddressMarker.hideInfoWindow();
    }


    protected void showTargetViewBySearch(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
        String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
        String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
        String json = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
        // The JSON was written by showTargetSuggest; the single target is drawn with its info
        // window open.
        TTGenValue value = GsonUtils.getGson().fromJson(json, TTGenValue.class);
        showTargetView(value);
    }


    protected void showTargetView(List<TTGenValue> listTarget) {
        if (listTarget != null) {
            // The previous batch is removed first, so a new search replaces the target markers
            // instead of adding to them. Markers from single-target views are not in that batch
            // and stay on the map.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            removeTargetMarker();
            for (TTGenValue gen : listTarget) {
                // Coordinates default to 0, so a target with no getBaidu() point, or whose point
                // throws while being read, is still drawn at (0,0).
                double latitude = 0;
                double longitude = 0;
                try {
                    GeoPoint geoPoint = gen.getGeo();
                    if (geoPoint != null && geoPoint.getBaidu() != null) {
                        GeoJsonPoint point = geoPoint.getBaidu();
                        // GeoJSON order is [longitude, latitude]: coordinates [116.40, 39.90] give
                        // LatLng(39.90, 116.40).
                        latitude = point.getCoordinates()[1];
                        longitude = point.getCoordinates()[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LatLng atLng = new LatLng(latitude, longitude);
                builder.include(atLng);
                MarkerOptions options = new MarkerOptions();
                if (isTargetSelected(gen)) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_selected)));
                } else {
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_todo)));
                }
                options.title(gen.getName());
                options.snippet(gen.getDescription());
                options.position(atLng);
                Marker marker = mAmap.addMarker(options);
                listTargetMarker.add(marker);
                // Keyed by name to match the marker title for getInfoContents.
                mapTaskTarget.put(gen.getName(), gen);
            }

        }
    }

    /**
     * 判断该目标是否为选中的目标
     */
    protected boolean isTargetSelected(TTGenValue gen) {
        // Matches by id using gen.getId().equals, so each target needs a non-null id. When
        // listTargetSelected is null, every target counts as unselected.
        if (listTargetSelected != null) {
            for (TTGenValue v : listTargetSelected) {
                if (gen.getId().equals(v.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showTargetView(TTGenValue gen) {
        LoggerUtils.d("tag", "显示工作目标");
        double latitude = 0;
        double longitude = 0;
        try {
            GeoPoint geoPoint = gen.getGeo();
            if (geoPoint != null && geoPoint.getBaidu() != null) {
                GeoJsonPoint point = geoPoint.getBaidu();
                latitude = point.getCoordinates()[1];
                longitude = point.getCoordinates()[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng atLng = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions();
        options.title(gen.getName()).snippet(gen.getDescription()).position(atLng);
        if (isTargetSelected(gen)) {
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_selected)));
        } else {
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_todo)));
        }
        mapTaskTarget.put(gen.getName(), gen);
        // This marker is not added to listTargetMarker, so removeTargetMarker leaves it.
        // mCurTargetMarker now refers to it, so a map click hides its window.
        mCurTargetMarker = mAmap.addMarker(options);
        mCurTargetMarker.showInfoWindow();
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(atLng));
    }

    protected void showRegionViewBySearch(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        // Bad JSON or a failed draw is printed, and the click is otherwise ignored.
        try {
            Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
            String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
            String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
            String json = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
            TaskRegionDto dto = GsonUtils.getGson().fromJson(json, TaskRegionDto.class);
            showRegionView(dto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPersonViewBySearch(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        try {
            Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
            String title = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
            String snippet = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_SNIPPET));
            String json = cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
            MapPersonPositionDto mapPersonPositionDto = GsonUtils.getGson().fromJson(json, MapPersonPositionDto.class);
            showPersonView(mapPersonPositionDto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRegionView(TaskRegionDto dto) {
        // Coordinates are [ring][point][longitude, latitude], and each ring becomes its own
        // polygon.
        double[][][] coors = dto.getGeo().getBaidu().getCoordinates();
        int size = coors.length;
        if (size >= 1) {
            for (int i = 0; i < size; i++) {
                List<LatLng> listPoint = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (double points[] : coors[i]) {
                    LatLng atLng = new LatLng(points[1], points[0]);
                    builder.include(atLng);
                    listPoint.add(atLng);
                }
                PolygonOptions options = new PolygonOptions();
                options.addAll(listPoint);
                // Alpha 50 out of 255 keeps the dark outline and the red fill translucent over the
                // map.
                options.strokeWidth(15).strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(50, 250, 1, 1));
                mAmap.addPolygon(options);
                // The camera fits each ring's bounds in turn with 20 pixels of padding, so with
                // two rings it ends on the second. Polygons are only ever added here, so each
                // region view adds to those already drawn.
                mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 20));
            }
        }
    }

    protected void removeTargetMarker() {
        // Removes each tracked marker from the map and empties the list, so the next batch starts
        // clean.
        if (listTargetMarker != null) {
            for (Marker marker : listTargetMarker) {
                marker.remove();
            }
            listTargetMarker.clear();
        }
    }

    public void showAddressSuggest(List<PoiItem> listSearchedResult) {
        // A null list leaves listSuggest and the suggestions on screen as they were, the same rule
        // the other showXSuggest methods follow.
        if (listSearchedResult != null) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (PoiItem poi : listSearchedResult) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(poi.getTitle());
                suggestContent.setSnippet(poi.getSnippet());
                // The whole PoiItem is serialized so that showAddressView can rebuild it and read
                // its point.
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(poi));
                listSuggest.add(suggestContent);
            }
            showSuggestContent(listSuggest);
        }
    }

    public void showTargetSuggest(List<TTGenValue> listTarget) {
        if (listTarget != null) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (TTGenValue gen : listTarget) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(gen.getName());
                suggestContent.setSnippet(gen.getDescription());
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(gen));
                listSuggest.add(suggestContent);
            }
            showSuggestContent(listSuggest);
        }

    }

    public void showRegionSuggest(List<TaskRegionDto> listRegion) {
        if (listRegion != null) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (TaskRegionDto regionDto : listRegion) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(regionDto.getName());
                suggestContent.setSnippet(regionDto.getDescription());
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(regionDto));
                listSuggest.add(suggestContent);
            }
            showSuggestContent(listSuggest);
        }
    }

    protected void showPersonSuggest(List<MapPersonPositionDto> listPerson) {
        if (listPerson != null) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (MapPersonPositionDto personDto : listPerson) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(personDto.getUserName());
                // People get an empty snippet; their full record goes into the JSON for
                // showPersonViewBySearch.
                suggestContent.setSnippet("");
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(personDto));
                listSuggest.add(suggestContent);
            }
            showSuggestContent(listSuggest);
        }
    }

    public void showSuggestContent(List<SuggestContent> listSuggest) {
        Logger.d(listSuggest);
        // CursorAdapter needs an _id column; the list index goes there for each row.
        String[] columNames = new String[]{BaseColumns._ID,
                SEARCH_COLUMN_TITLE, SEARCH_COLUMN_SNIPPET, SEARCH_COLUMN_OBJECT_JSON};
        MatrixCursor cursor = new MatrixCursor(columNames);
        if (listSuggest != null) {
            for (int i = 0; i < listSuggest.size(); i++) {
                try {
                    SuggestContent sc = listSuggest.get(i);
                    Object[] temp = {Integer.valueOf(i), sc.getTitle(), sc.getSnippet(),
                            sc.getObjectJson()};
                    cursor.addRow(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        String[] from = {SEARCH_COLUMN_TITLE};
        int[] to = {R.id.tv_result};
        // Each call builds a fresh cursor and a new adapter that replace the previous ones; only
        // the title column is displayed, in tv_result.
        simpleCursorAdapter = new SimpleCursorAdapter(this,
                R.layout.item_search_result, cursor, from, to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mSearch.setSuggestionsAdapter(simpleCursorAdapter);

    }

    private void trySetSearchRightIcon() {
        // Keeps the SearchView expanded with a submit button, and if the platform go button is
        // found by its id, gives it the menu search icon.
        mSearch.setIconifiedByDefault(false);
        mSearch.setSubmitButtonEnabled(true);

        int gobtnid = mSearch.getContext().getResources()
                .getIdentifier("android:id/search_go_btn", null, null);
        ImageView gobtn = (ImageView) mSearch.findViewById(gobtnid);
        if (gobtn != null) {
            gobtn.setImageResource(android.R.drawable.ic_menu_search);
        }

        int textId = mSearch.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        EditText edit = (EditText) mSearch.findViewById(textId);

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 拖动地图结束，打印当前屏幕范围
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The logged JSON has the shape
        // [[[lng0,lat0],[lng1,lat1],[lng2,lat2],[lng3,lat3],[lng0,lat0]]], with the top-left
        // corner repeated at the end.
        LoggerUtils.i("AMapFormCommon", "camera finish " + GsonUtils.getGson().toJson(getScreenLatLngRequest()));

    }

    private boolean judgeCandidateIsHava(MapPersonPositionDto dto) {
        // Checks only the markers the map reports for the current screen, matching each marker's
        // snippet against the user id.
        List<Marker> listMarker = mAmap.getMapScreenMarkers();
        for (int o = 0; o < listMarker.size(); o++) {
            if (dto.getUserId().equals(listMarker.get(o).getSnippet())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.d("onLoadFinished");
        simpleCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 初始化定位
     */
    public void initLoc() {
        // A client built earlier is restarted instead of being recreated. It was configured to
        // locate once, so each start yields a single callback to onLocationChanged.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
            return;
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);

        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);

        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 高德定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means success: the fix is drawn and written into the application's
            // GeolocationCache with its address. Any other code is only logged, and the map is
            // left unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                String address = aMapLocation.getAddress();
                loctionOwnAddress(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                //将地址存入缓存
                geo = InitApplication.getContext().getGeolocationCache();
                if (geo != null) {
                    geo.setLatitude(aMapLocation.getLatitude());
                    geo.setLongitude(aMapLocation.getLongitude());
                    geo.setAddress(aMapLocation.getAddress());
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location ReqError, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    //地图上绘制当前位置标记
    protected void loctionOwnAddress(double lat, double log) {
        // Replaces the single own-position marker, drawn with the custom icon, and recentres the
        // camera without changing the zoom.
        LatLng atLng = new LatLng(lat, log);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(atLng);
        if (null != mCurLocationMarker) {
            mCurLocationMarker.remove();
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
        mCurLocationMarker = mAmap.addMarker(markerOptions);
        mAmap.moveCamera(CameraUpdateFactory.changeLatLng(atLng));
    }
}
