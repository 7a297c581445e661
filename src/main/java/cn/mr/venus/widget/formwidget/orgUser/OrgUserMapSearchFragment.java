/*
 * Shows a map on which the user can search for staff or for places and pick staff to add to a
 * shared selection. A spinner sets the search mode. Typed text goes either to an asynchronous POI
 * search or to TaskDetailService, whose answer returns through mHandler. Both paths fill a
 * cursor-backed suggestion list, and tapping a row either draws that person's marker or moves the
 * camera to the place. When camera movement finishes, the visible rectangle is posted to the
 * server, and the returned users are merged with OrgUserWidget.mSelectedMap, stored in
 * netWorkingUsrData and drawn as markers whose info window toggles the person's selection.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.amap.SpinnerImageAdapter;
import cn.mr.venus.amap.dto.GeoPolygonDto;
import cn.mr.venus.amap.dto.MapPersonPositionDto;
import cn.mr.venus.amap.dto.SuggestContent;
import cn.mr.venus.attendance.dto.OrgUsrNodeDto;
import cn.mr.venus.dto.PointDto;
import cn.mr.venus.http.ResponseData;
import cn.mr.venus.http.myRetrofit.HttpUtil;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.http.myRetrofit.utils.SendRequeUtil;
import cn.mr.venus.taskdetails.TaskDetailService;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.ImageUtils;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgUserMapSearchFragment extends BaseOrgUserTreeFragment implements LocationSource, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener {

    /**
     * Spinner labels that double as search-mode flags: searchCondition holds the selected spinner
     * item and is compared to these with equals, so the label text decides which search runs.
     */
    private static final String SEARCH_FLAG_USER = "员工";
    private static final String SEARCH_FLAG_ADDRESS = "地址";
    private AppCompatSpinner mAspSearchCondition;
    private EditText mEtSearchContent;
    private ListView mLvSearchContent;
    private MapView mMapView;
    private AMap mAmap;
    /**
     * Column names of the MatrixCursor built in showSuggestContent; the row-click handlers read
     * object_json back to rebuild the chosen person or POI.
     */
    private static final String SEARCH_COLUMN_TITLE = "title";
    private static final String SEARCH_COLUMN_SNIPPET = "snippet";
    private static final String SEARCH_COLUMN_OBJECT_JSON = "object_json";
    /**
     * Null until the spinner reports a selection; while it is null, typing starts no search and
     * row taps do nothing.
     */
    private String searchCondition;
    private SimpleCursorAdapter simpleCursorAdapter;
    /**
     * Data id of the person last picked from the suggestions; drawMapMarker keeps this person's
     * marker in personTopMarker so it can be raised above the others after each redraw.
     */
    private String personId;
    /**
     * Created on first use and afterwards cleared and refilled, not replaced.
     */
    private List<SuggestContent> listSuggest;
    /**
     * Set by the map in activate and cleared in deactivate; location fixes are passed on only
     * while it is non-null.
     */
    public LocationSource.OnLocationChangedListener mListener;
    public MyLocationListenner locationListensr = new MyLocationListenner();
    private AMapLocationClient aMapLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Marker whose info window was last built; the add button and map clicks hide its window
     * through this reference.
     */
    protected Marker mCurPersonMarker;
    private Marker personTopMarker;
    private TaskDetailService taskDetailService;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. Keys are user
     * data ids, which are also the marker titles, so getInfoContents can find the person behind a
     * tapped marker.
     */
    public static Map<String, OrgUsrNodeDto> netWorkingUsrData = new LinkedHashMap<>();

    @Override
    public int bindLayout() {
        return R.layout.fragment_org_user_map_search;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mAspSearchCondition = (AppCompatSpinner) view.findViewById(R.id.asp_foums_searchcondition);
        mEtSearchContent = (EditText) view.findViewById(R.id.et_foums_searchperson);
        mLvSearchContent = (ListView) view.findViewById(R.id.lv_foums_content);
        mMapView = (MapView) view.findViewById(R.id.map_foums_searchperson);
        // The map is configured first, then the saved state is handed to MapView.onCreate.
        initMapView();
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The service reports back by posting to mHandler; that field is initialised with the
        // instance, so it already exists here.
        taskDetailService = new TaskDetailService(getActivity(), mHandler);
        // Icons and labels are parallel arrays: position 0 is the address search, position 1 the
        // staff search.
        int[] icons = new int[]{R.drawable.address, R.drawable.person};
        String[] conditions = new String[]{SEARCH_FLAG_ADDRESS, SEARCH_FLAG_USER};
        SpinnerImageAdapter adapter = new SpinnerImageAdapter(conditions, icons, getActivity());
        mAspSearchCondition.setAdapter(adapter);
        // The host must be an OrgUserTreeActivity or this cast throws. With a task address the
        // camera opens there at zoom 16; otherwise a one-shot location fix is started and its
        // listener centres the map instead.
        PointDto pointDto = ((OrgUserTreeActivity) getActivity()).getTaskAddress();
        if (pointDto != null) {
            LatLng latLngCaso = new LatLng(pointDto.getLatitude(), pointDto.getLongitude());
            mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCaso, 16));
        } else {
            initLoc();
        }
    }

    @Override
    protected void initListener() {

        mAspSearchCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter returning the label string as the item, otherwise this
                // cast fails.
                searchCondition = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is hidden first; the cursor behind the tapped row is still read by
                // showPersonView or showAddressView.
                mLvSearchContent.setVisibility(View.GONE);
                if (SEARCH_FLAG_USER.equals(searchCondition)) {
                    showPersonView(position);
                } else if (SEARCH_FLAG_ADDRESS.equals(searchCondition)) {
                    showAddressView(position);
                }
            }
        });

        mEtSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the list but does not return, so a search is still started with
                // the empty keyword and its results may show the list again.
                String content = s.toString();
                if (StringUtils.isEmpty(content)) {
                    mLvSearchContent.setVisibility(View.GONE);
                }
                // Each change starts a new request; the list shows whichever result is handled
                // last.
                if (SEARCH_FLAG_USER.equals(searchCondition)) {
                    searchCandidate(content);
                } else if (SEARCH_FLAG_ADDRESS.equals(searchCondition)) {
                    searchAddress(content);
                }
            }
        });
    }

    /**
     * Fetches the AMap once and configures it: custom location icon, no zoom or location buttons,
     * this fragment as location source, info-window adapter and marker, map-click and camera
     * listener. Enabling my-location makes the map call activate, which stores mListener.
     */
    private void initMapView() {
        if (mAmap == null) {
            mAmap = mMapView.getMap();
        }
        // Transparent stroke and fill with zero width hide the accuracy circle, leaving only the
        // icon.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my_location));
        UiSettings uiSettings = mAmap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        mAmap.setMyLocationStyle(myLocationStyle);
        mAmap.setLocationSource(this);
        mAmap.setMyLocationEnabled(true);
        mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mAmap.setInfoWindowAdapter(this);
        mAmap.setOnMarkerClickListener(this);
        mAmap.setOnMapClickListener(this);
        mAmap.setOnCameraChangeListener(this);
    }

    /**
     * Builds the client only once, asking for a single high-accuracy fix with address lookup and
     * WiFi scanning and rejecting mock locations; later calls just start it again. deactivate
     * destroys and nulls the client, so the next call builds a fresh one.
     */
    private void initLoc() {
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getActivity());
            aMapLocationClient.setLocationListener(locationListensr);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            // One fix and then stop, so the map is centred once rather than following the device.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        aMapLocationClient.startLocation();
    }

    /**
     * Keyword-only POI query with empty type and city strings; the answer arrives later in the
     * listener below.
     */
    private void searchAddress(String keyWord) {
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", "");
        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Any status other than 1000, or a null result, is passed on as null, which hides
                // the suggestion list.
                ArrayList<PoiItem> listAll = (i == 1000 && poiResult != null) ? poiResult.getPois() : null;
                showAddressSuggest(listAll);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Rebuilds the OrgUsrNodeDto from the row's JSON and makes that person the only entry in
     * netWorkingUsrData and the only marker, centred at zoom 16. Any exception is printed and
     * swallowed, so the map may be left cleared but without the new marker.
     */
    private void showPersonView(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        try {
            Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
            cursor.getString(cursor
                    .getColumnIndex(SEARCH_COLUMN_TITLE));
            cursor.getString(cursor
                    .getColumnIndex(SEARCH_COLUMN_SNIPPET));
            String objectJson = cursor.getString(cursor
                    .getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
            OrgUsrNodeDto orgUsrNodeDto = GsonUtils.getGson().fromJson(objectJson, OrgUsrNodeDto.class);
            // Must be set before drawMapMarker so that call stores the new marker in
            // personTopMarker.
            personId = orgUsrNodeDto.getDataId();
            netWorkingUsrData.clear();
            netWorkingUsrData.put(orgUsrNodeDto.getDataId(), orgUsrNodeDto);
            // Removes the markers of the earlier view-range load before the single person is
            // drawn.
            mAmap.clear();
            drawMapMarker(orgUsrNodeDto, true);
            if (personTopMarker != null) {
                personTopMarker.setToTop();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the row's JSON into a PoiItem and moves the camera to it at zoom 16; no markers are
     * drawn here.
     */
    private void showAddressView(int position) {
        if (simpleCursorAdapter == null) {
            return;
        }
        Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
        cursor.getString(cursor.getColumnIndex(SEARCH_COLUMN_TITLE));
        cursor.getString(cursor
                .getColumnIndex(SEARCH_COLUMN_SNIPPET));
        String objectJson = cursor.getString(cursor
                .getColumnIndex(SEARCH_COLUMN_OBJECT_JSON));
        PoiItem poiItem = GsonUtils.getGson().fromJson(objectJson, PoiItem.class);
        // A POI without coordinates leaves the camera where it is.
        if (poiItem == null || poiItem.getLatLonPoint() == null) {
            cursor.close();
            return;
        }
        double latitude = poiItem.getLatLonPoint().getLatitude();
        double longitude = poiItem.getLatLonPoint().getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        cursor.close();
    }

    /**
     * Fills an info-window view with the org name (left at the layout default when null), the
     * person's name and a toggle button labelled add or cancel-add from dto.getSelected(). The
     * flag is read once when the window is built, and each click hides the window, so the next tap
     * on the marker rebuilds it with the new state.
     */
    public void renderPersonWindow(final OrgUsrNodeDto dto, View view) {
        TextView tvGroupName = (TextView) view.findViewById(R.id.tv_lmpp_groupname);
        if (dto.getOrgName() != null) {
            tvGroupName.setText(dto.getOrgName());
        }
        TextView tvName = (TextView) view.findViewById(R.id.tv_lmpp_name);
        tvName.setText(dto.getDataName());
        final TextView mBtnAddPerson = (TextView) view.findViewById(R.id.btn_lmpp_addperson);
        final boolean isSelected = dto.getSelected();
        if (isSelected) {
            mBtnAddPerson.setText("取消添加");
        } else {
            mBtnAddPerson.setText("添加");
        }
        mBtnAddPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deselecting removes the entry keyed by data id from the shared selection;
                // selecting stores this dto under that key. The activity is then told the new
                // state, which dto.getSelected() now returns.
                if (isSelected) {
                    mBtnAddPerson.setText("添加");
                    dto.setSelected(false);
                    OrgUserWidget.mSelectedMap.remove(dto.getDataId());
                    mCurPersonMarker.hideInfoWindow();
                } else {
                    mBtnAddPerson.setText("取消添加");
                    dto.setSelected(true);
                    OrgUserWidget.mSelectedMap.put(dto.getDataId(), dto);
                    mCurPersonMarker.hideInfoWindow();
                }
                ((OrgUserTreeActivity) getActivity()).updateSelectedOrgData();
                ((OrgUserTreeActivity) getActivity()).updateExitPerson(dto.getDataId(), dto.getSelected());
            }
        });
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view;
        OrgUsrNodeDto data = OrgUserWidget.mSelectedMap.get(marker.getTitle());
        if (data != null) {
            mCurPersonMarker = marker;
            view = UIUtils.inflate(R.layout.layout_mappersonposition);
            renderPersonWindow(data, view);
            return view;
        } else {
            data = netWorkingUsrData.get(marker.getTitle());
            mCurPersonMarker = marker;
            view = UIUtils.inflate(R.layout.layout_mappersonposition);
            renderPersonWindow(data, view);
            return view;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mCurPersonMarker != null) {
            mCurPersonMarker.hideInfoWindow();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        loadCandidateByAddress();
    }

    /**
     * Posts the visible area, as one closed ring of longitude-latitude pairs, under the parameter
     * "view". On success the map and netWorkingUsrData are cleared and one marker is drawn per
     * returned user. Users already in the selection are updated in place, so the selection and the
     * map share those objects; others get a new unselected node with data type 2 and canDelete
     * set.
     */
    private void loadCandidateByAddress() {
        HashMap<String, Object> params = HttpUtil.initBaseRequest();
        GeoPolygonDto dto = new GeoPolygonDto();
        dto.setCoordinates(getScreenLatLngRequest());
        params.put("view", GsonUtils.getGson().toJson(dto));
        SendRequeUtil.getInstance().sendPostRequest("http://app.example/location/mobile/coordinate/recentCoordQuery/listUsersByViewRange.do", params, new ReqSuccess() {
            @Override
            public void success(Object object) {
                Type type = new TypeToken<ResponseData<List<MapPersonPositionDto>>>() {
                }.getType();
                ResponseData<List<MapPersonPositionDto>> response = (ResponseData<List<MapPersonPositionDto>>) GsonUtils.getGson().fromJson((String) object, type);
                // The response list is used without a null check; an empty list leaves the map
                // cleared with no markers.
                List<MapPersonPositionDto> data = response.getData();
                mAmap.clear();
                netWorkingUsrData.clear();
                for (int i = 0; i < data.size(); i++) {
                    OrgUsrNodeDto da = OrgUserWidget.mSelectedMap.get(data.get(i).getUserId());
                    if (da != null) {
                        da.setLatitude(data.get(i).getLatitude());
                        da.setLongitude(data.get(i).getLongitude());
                        da.setOnlineStatus(data.get(i).getOnlineStatus());
                        // Status 0 gives grey, 1 gives blue; any other value leaves the existing
                        // colours untouched, or unset for a new node.
                        if (data.get(i).getOnlineStatus() == 0) {
                            da.setColor(R.color.map_gray);
                            da.setStrColor("#778899");
                        } else if (data.get(i).getOnlineStatus() == 1) {
                            da.setColor(R.color.map_blue);
                            da.setStrColor("#1E90FF");
                        }
                    } else {
                        da = new OrgUsrNodeDto();
                        da.setDataId(data.get(i).getUserId());
                        da.setDataCode(null);
                        da.setDataType(2);
                        da.setDataName(data.get(i).getUserName());
                        da.setDataLevel(null);
                        da.setOrgName(data.get(i).getOrgName());
                        da.setChildren(null);
                        da.setState(null);
                        da.setExpandable(null);
                        da.setSelected(false);
                        da.setName(null);
                        da.setDispatchDateStr(null);
                        da.setName(null);
                        if (data.get(i).getOnlineStatus() == 0) {
                            da.setColor(R.color.map_gray);
                            da.setStrColor("#778899");
                        } else if (data.get(i).getOnlineStatus() == 1) {
                            da.setColor(R.color.map_blue);
                            da.setStrColor("#1E90FF");
                        }
                        da.setCanDelete(true);
                        da.setDispatchDateStr(null);
                        da.setFromFront(false);
                        da.setLatitude(data.get(i).getLatitude());
                        da.setLongitude(data.get(i).getLongitude());
                        da.setOnlineStatus(data.get(i).getOnlineStatus());
                    }
                    // Stored under the same id that drawMapMarker uses as the marker title, which
                    // getInfoContents relies on.
                    netWorkingUsrData.put(da.getDataId(), da);
                    drawMapMarker(da, false);
                }

                // Raises the marker of the person picked from the suggestions above the others
                // drawn in this pass.
                if (personTopMarker != null) {
                    personTopMarker.setToTop();
                }
            }
        }, this, true);
    }


    /**
     * The matches arrive later in mHandler as LIST_USEER_POSITIONS_BY_NAME.
     */
    private void searchCandidate(String keyWord) {
        taskDetailService.listUserPositionsByName(keyWord);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map hands over its listener once my-location is enabled; fixes from
        // MyLocationListenner reach the map through it.
        mListener = listener;
    }

    @Override
    public void deactivate() {
        // Stops and destroys the location client and nulls it, so a later initLoc builds a fresh
        // one.
        mListener = null;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's lifecycle calls forwarded to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Also releases the location client if deactivate has not already done so.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
    }

    /**
     * Passes a fix with error code 0 to the map's location layer and centres the camera on it at
     * zoom 16; failed fixes, and fixes arriving after deactivate, are ignored.
     */
    public class MyLocationListenner implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (mListener != null && amapLocation != null) {
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(amapLocation);
                    mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 16));
                }
            }
        }
    }

    /**
     * Skips a user whose latitude or longitude is exactly 0.0, treating it as no position. The
     * marker title is the data id, and the 30 by 30 icon colour follows the online status; a
     * status other than 0 or 1 sets no icon, so the map's default marker is used.
     */
    public void drawMapMarker(OrgUsrNodeDto data, boolean isMoveCamera) {
        if (data.getLatitude() == 0.0 || data.getLongitude() == 0.0) {
            return;
        }
        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
        int onlineStatus = data.getOnlineStatus();
        String dataName = data.getDataName();
        // The marker label is the last two characters of the name; for a five-character name this
        // is substring(3, 5). A shorter name is shown whole, a missing one as empty.
        String strPerson = dataName == null ? "" : dataName.substring(Math.max(0, dataName.length() - 2));
        MarkerOptions markerOptions = new MarkerOptions();
        // Centres the icon on the position instead of hanging it above the point.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        markerOptions.title(data.getDataId());
        if (onlineStatus == 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getSingleColorBitmap(R.color.map_gray, strPerson, 30, 30, 15)));
        } else if (onlineStatus == 1) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getSingleColorBitmap(R.color.map_blue, strPerson, 30, 30, 15)));
        }
        // Only the marker of the person picked from the suggestions is kept, so it can be raised
        // later; the rest are not referenced.
        if (!StringUtils.isEmpty(personId) && personId.equals(data.getDataId())) {
            personTopMarker = mAmap.addMarker(markerOptions);
        } else {
            mAmap.addMarker(markerOptions);
        }
        // The single-person path passes true; the view-range redraw passes false so the camera
        // stays where the user left it.
        if (isMoveCamera) {
            mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    /**
     * Each node becomes a row with its name as title, an empty snippet and the node as JSON. A
     * null or empty list hides the list and keeps the previous adapter.
     */
    protected void showPersonSuggest(ArrayList<OrgUsrNodeDto> data) {
        if (data != null && data.size() > 0) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (int i = 0; i < data.size(); i++) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(data.get(i).getDataName());
                suggestContent.setSnippet("");
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(data.get(i)));
                listSuggest.add(suggestContent);
            }
            mLvSearchContent.setVisibility(View.VISIBLE);
            showSuggestContent(listSuggest);
        } else {
            mLvSearchContent.setVisibility(View.GONE);
        }
    }

    /**
     * Each POI becomes a row with its title, snippet and full JSON; a null or empty list hides the
     * list and keeps the previous adapter.
     */
    private void showAddressSuggest(List<PoiItem> allPoiItems) {
        if (allPoiItems != null && allPoiItems.size() > 0) {
            if (listSuggest != null) {
                listSuggest.clear();
            } else {
                listSuggest = new ArrayList<>();
            }
            for (PoiItem poiItem : allPoiItems) {
                SuggestContent suggestContent = new SuggestContent();
                suggestContent.setTitle(poiItem.getTitle());
                suggestContent.setSnippet(poiItem.getSnippet());
                suggestContent.setObjectJson(GsonUtils.getGson().toJson(poiItem));
                listSuggest.add(suggestContent);
            }
            mLvSearchContent.setVisibility(View.VISIBLE);
            showSuggestContent(listSuggest);
        } else {
            mLvSearchContent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh MatrixCursor and adapter on every call; only the title column is bound to
     * tv_result. The _id column that CursorAdapter needs gets the row index 0 to n-1, so a tapped
     * position equals its id.
     */
    public void showSuggestContent(List<SuggestContent> suggest) {
        String[] from = {SEARCH_COLUMN_TITLE};
        int[] to = {R.id.tv_result};
        String[] columuns = {"_id", SEARCH_COLUMN_TITLE, SEARCH_COLUMN_SNIPPET, SEARCH_COLUMN_OBJECT_JSON};
        MatrixCursor matrixCursor = new MatrixCursor(columuns);
        if (suggest != null) {
            for (int i = 0; i < suggest.size(); i++) {
                try {
                    SuggestContent sj = suggest.get(i);
                    // A failing row is printed and skipped, so later rows shift up by one.
                    Object[] d = new Object[]{i, sj.getTitle(), sj.getSnippet(), sj.getObjectJson()};
                    matrixCursor.addRow(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_search_result, matrixCursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mLvSearchContent.setAdapter(simpleCursorAdapter);
    }

    /**
     * Wraps the ring in an outer array of one, giving a [1][5][2] polygon with a single ring.
     */
    public double[][][] getScreenLatLngRequest() {
        double[][][] lats = new double[1][5][2];
        lats[0] = getScreenLatLng();
        return lats;
    }

    /**
     * Converts the map view's four corners to geographic points and returns them as a closed ring
     * top-left, top-right, bottom-right, bottom-left, top-left, each as [longitude, latitude].
     * location stays {0, 0}, so the corners are view-local pixels; a 1080 by 1600 view gives
     * (0,0), (1080,0), (1080,1600) and (0,1600). Without a map or view, five [0, 0] pairs come
     * back.
     */
    public double[][] getScreenLatLng() {
        double[][] lats = new double[5][2];
        if (mAmap != null && mMapView != null) {
            int[] location = new int[2];
            int width = mMapView.getWidth();
            int height = mMapView.getHeight();
            //获取每个点的坐标  
            Point leftTopPos = new Point();
            leftTopPos.x = location[0];
            leftTopPos.y = location[1];

            Point rightTopPos = new Point();
            rightTopPos.x = location[0] + width;
            rightTopPos.y = location[1];

            Point leftBottomPos = new Point();
            leftBottomPos.x = location[0];
            leftBottomPos.y = location[1] + height;

            Point rightBottomPos = new Point();
            rightBottomPos.x = location[0] + width;
            rightBottomPos.y = location[1] + height;

            // lb holds the top-left corner, rb top-right, le bottom-left and re bottom-right.
            LatLng lb = mAmap.getProjection().fromScreenLocation(leftTopPos);//屏幕坐标转地理坐标  
            LatLng rb = mAmap.getProjection().fromScreenLocation(rightTopPos);
            LatLng le = mAmap.getProjection().fromScreenLocation(leftBottomPos);
            LatLng re = mAmap.getProjection().fromScreenLocation(rightBottomPos);
            double[] a = new double[2];
            double[] b = new double[2];
            double[] c = new double[2];
            double[] d = new double[2];
            double[] e = new double[2];
            a[0] = lb.longitude;
            a[1] = lb.latitude;
            b[0] = rb.longitude;
            b[1] = rb.latitude;
            c[0] = re.longitude;
            c[1] = re.latitude;
            d[0] = le.longitude;
            d[1] = le.latitude;
            // Repeating the first point closes the ring, which is why the array has five points.
            e[0] = a[0];
            e[1] = a[1];
            lats[0] = a;
            lats[1] = b;
            lats[2] = c;
            lats[3] = d;
            lats[4] = e;
        }
        return lats;
    }

    @Override
    public void updateOrgData(String dataId, boolean isRemove) {
        super.updateOrgData(dataId, isRemove);
        OrgUsrNodeDto data = netWorkingUsrData.get(dataId);
        if (data != null) {
            data.setSelected(false);
        }
    }

    public void clearFocus() {
        // Also makes the field unfocusable, so it cannot take focus again until made focusable
        // elsewhere.
        mEtSearchContent.clearFocus();
        mEtSearchContent.setFocusable(false);
    }

    /**
     * Uses the looper of the thread that creates the fragment. Only the by-name search result is
     * handled; msg.obj must be a List of MapPersonPositionDto, and any exception is printed and
     * swallowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // result of listUserPositionsByName
            if (msg.what == TaskDetailService.LIST_USEER_POSITIONS_BY_NAME) {
                try {
                    List<MapPersonPositionDto> list = (List<MapPersonPositionDto>) msg.obj;
                    OrgUsrNodeDto data;
                    ArrayList<OrgUsrNodeDto> tempData = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Same merge rule as the view-range load: a selected person is updated in
                        // place, anyone else gets a new unselected node, but nothing is put into
                        // netWorkingUsrData or drawn here.
                        data = OrgUserWidget.mSelectedMap.get(list.get(i).getUserId());
                        if (data != null) {
                            data.setLatitude(list.get(i).getLatitude());
                            data.setLongitude(list.get(i).getLongitude());
                            data.setOnlineStatus(list.get(i).getOnlineStatus());
                            if (list.get(i).getOnlineStatus() == 0) {
                                data.setColor(R.color.map_gray);
                                data.setStrColor("#778899");
                            } else if (list.get(i).getOnlineStatus() == 1) {
                                data.setColor(R.color.map_blue);
                                data.setStrColor("#1E90FF");
                            }
                        } else {
                            data = new OrgUsrNodeDto();
                            data.setDataId(list.get(i).getUserId());
                            data.setDataCode(null);
                            data.setDataType(2);
                            data.setDataName(list.get(i).getUserName());
                            data.setDataLevel(null);
                            data.setOrgName(list.get(i).getOrgName());
                            data.setChildren(null);
                            data.setState(null);
                            data.setExpandable(null);
                            data.setSelected(false);
                            data.setName(null);
                            data.setDispatchDateStr(null);
                            data.setName(null);
                            if (list.get(i).getOnlineStatus() == 0) {
                                data.setColor(R.color.map_gray);
                                data.setStrColor("#778899");
                            } else if (list.get(i).getOnlineStatus() == 1) {
                                data.setColor(R.color.map_blue);
                                data.setStrColor("#1E90FF");
                            }
                            data.setCanDelete(true);
                            data.setDispatchDateStr(null);
                            data.setFromFront(false);
                            data.setLatitude(list.get(i).getLatitude());
                            data.setLongitude(list.get(i).getLongitude());
                            data.setOnlineStatus(list.get(i).getOnlineStatus());
                        }
                        tempData.add(data);
                    }
                    // The nodes go into the cursor as JSON, so a tapped row is later rebuilt as a
                    // copy, not as the object held in the selection.
                    showPersonSuggest(tempData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
