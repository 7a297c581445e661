/*
 * Shows one patrol task's recorded path on a Gaode map. The task is parsed from the base
 * fragment's interactData in onCreate, and the track is drawn once when the view is built. The
 * fragment's lifecycle calls are forwarded to the MapView, which needs them to run and to free its
 * resources.
 */
package cn.mr.venus.patrol.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mr.venus.R;
import cn.mr.venus.geo.GeolocationCache;
import cn.mr.venus.patrol.PatrolBaseFragment;
import cn.mr.venus.patrol.dto.PatrolTaskDto;
import cn.mr.venus.utils.GsonUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of a running line patrol: the track recorded on this device for the patrol task given by
 * setInteractData (PatrolTaskDto JSON), drawn as a line ending in a marker where it stands now.
 */
public class PatrolAmapFragment extends PatrolBaseFragment {

    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parse failure is only logged and leaves patrolTask as it was, so the map then
            // shows no track.
            patrolTask = GsonUtils.getGson().fromJson(interactData, PatrolTaskDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patrol_amap, container, false);
        mMapView = (MapView) view.findViewById(R.id.mv_patrol_amap);
        // The MapView must receive onCreate with the saved state before getMap is used below and
        // before the later lifecycle calls.
        mMapView.onCreate(savedInstanceState);
        if (patrolTask != null) {
            // Drawn only here, so points recorded afterwards appear only when the view is created
            // again.
            showTrack(mMapView.getMap());
        }
        return view;
    }

    private void showTrack(AMap aMap) {
        // Reads every stored location for this task id and keeps the order the query returns.
        List<GeolocationCache> track = gInitApplication.getPatrolLocDBHelper().queryByBuzId(patrolTask.getId());
        List<LatLng> points = new ArrayList<>();
        for (GeolocationCache cache : track) {
            points.add(new LatLng(cache.getLatitude(), cache.getLongitude()));
        }
        // With no points there is no line, no marker and no camera move, so the map keeps its
        // default view.
        if (points.isEmpty()) {
            return;
        }
        aMap.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.BLUE));
        // The marker and camera go to the last point of the query result; zoom level 16 is used
        // for the camera.
        LatLng last = points.get(points.size() - 1);
        aMap.addMarker(new MarkerOptions().position(last));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 16));
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Guarded because a fragment's state can be saved when its view was never created.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is destroyed together with the view, not with the fragment, matching where it
        // was created.
        mMapView.onDestroy();
    }
}
