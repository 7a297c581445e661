/*
 * Shows a task's location on a Gaode map with a marker and the address text. The navigate button
 * opens NavigationSelectDialog, handing it the point and the address. The address comes as a
 * Serializable intent extra, and the map's lifecycle is forwarded from the activity.
 */
package cn.mr.venus.taskdetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.dto.PointDto;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Where a task is ("address", a PointDto) on the map, titled with the task ("taskTitle"); the
 * navigate button offers the Gaode and Baidu map apps to drive there.
 */
public class TaskNavigationActivity extends BaseVenusActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_navigation);
        initTitleBar(getIntent().getStringExtra("taskTitle"), true);
        final PointDto address = (PointDto) getIntent().getSerializableExtra("address");
        mMapView = (MapView) findViewById(R.id.mv_task_navigation);
        // Called before the null check so that onResume, onPause and onDestroy, which always use
        // mMapView, work even when no address was passed.
        mMapView.onCreate(savedInstanceState);
        // Without an address the screen shows an empty map, and the navigate button gets no
        // listener.
        if (address == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_task_navigation_address)).setText(address.getAddress());
        // Final so the click listener can pass the same point to the dialog.
        final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        AMap aMap = mMapView.getMap();
        aMap.addMarker(new MarkerOptions().position(latLng).title(address.getAddress()));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        findViewById(R.id.btn_task_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationSelectDialog dialog = new NavigationSelectDialog(TaskNavigationActivity.this);
                dialog.setCurrentPosition(latLng);
                // A missing address text is sent to the dialog as an empty string rather than
                // null.
                dialog.setCurrentAddress(address.getAddress() == null ? "" : address.getAddress());
                dialog.show();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
