package cn.mr.venus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.AMapCameraInfo;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileProjection;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IProjection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's map as the host shows it (use with @Config(shadows = HostMap.class)): the map SDK's
 * engine is native and draws nothing here, so the host keeps what the screen would show: where
 * the camera is, moved by the app or panned by the user (each move ends in the settle the app's
 * camera listener hears, as on a device), which place each point of the screen shows, and the
 * markers and lines the app drew; a user's tap on a marker reaches the app's own marker listener.
 */
@Implements(value = AMap.class, isInAndroidSdk = false)
public class HostMap {

    /** The map engine's world: 2^28 pixels around, Web Mercator. */
    private static final double WORLD = 268435456.0;

    @RealObject
    private AMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private AMap.OnCameraChangeListener listener;
    private AMap.OnMarkerClickListener markerListener;

    /** The user pans the map there: the map shows that place and the app hears the camera settle. */
    public static void pan(AMap map, double latitude, double longitude) {
        HostMap host = Shadow.extract(map);
        host.camera = new CameraPosition(new LatLng(latitude, longitude), host.camera.zoom, 0, 0);
        host.listener.onCameraChangeFinish(host.camera);
    }

    /** The markers the map shows, on the screen or not. */
    public static List<Marker> markers(AMap map) {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : ((HostMap) Shadow.extract(map)).markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** The user taps the marker of that title. */
    public static void tap(AMap map, String title) {
        for (Marker marker : markers(map)) {
            if (title.equals(marker.getTitle())) {
                ((HostMap) Shadow.extract(map)).markerListener.onMarkerClick(marker);
                return;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The lines the app drew on the map. */
    public static List<Polyline> lines(AMap map) {
        return ((HostMap) Shadow.extract(map)).lines;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = reflector(Real.class, map).addMarker(options);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected void clear(boolean keepMyLocation) {
        reflector(Real.class, map).clear(keepMyLocation);
        markers.clear();
        lines.clear();
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        reflector(Real.class, map).setOnMarkerClickListener(listener);
        markerListener = listener;
    }

    @Implementation
    protected Polyline addPolyline(PolylineOptions options) {
        Polyline line = reflector(Real.class, map).addPolyline(options);
        lines.add(line);
        return line;
    }

    /** The markers drawn and not removed that lie on the screen. */
    @Implementation
    protected List<Marker> getMapScreenMarkers() {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        LatLng topLeft = at(new Point(0, 0));
        LatLng bottomRight = at(new Point(screen.widthPixels, screen.heightPixels));
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            LatLng place = marker.getPosition();
            if (!marker.isRemoved() && place.latitude <= topLeft.latitude && place.latitude >= bottomRight.latitude
                    && place.longitude >= topLeft.longitude && place.longitude <= bottomRight.longitude) {
                shown.add(marker);
            }
        }
        return shown;
    }

    @Implementation
    protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        AbstractCameraUpdateMessage move = update.getCameraUpdateFactoryDelegate();
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (move.cameraPosition != null) {
            target = move.cameraPosition.target;
            zoom = move.cameraPosition.zoom;
        } else if (move.geoPoint != null) {
            target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * move.geoPoint.y / WORLD)))),
                    move.geoPoint.x / WORLD * 360 - 180);
        } else if (move.bounds != null) {
            target = new LatLng((move.bounds.northeast.latitude + move.bounds.southwest.latitude) / 2,
                    (move.bounds.northeast.longitude + move.bounds.southwest.longitude) / 2);
        } else if (!Float.isNaN(move.zoom)) {
            zoom = move.zoom;
        } else if ("zoomBy".equals(String.valueOf(move.nowType))) {
            zoom += move.amount;
        }
        final CameraPosition settled = new CameraPosition(target, zoom, 0, 0);
        camera = settled;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraChangeFinish(settled);
                }
            }
        });
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The place a point of the screen shows: the camera's target at the screen's centre, at the camera's scale. */
    private LatLng at(Point point) {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        return new LatLng(camera.target.latitude - (point.y - screen.heightPixels / 2.0) * degreesPerPixel
                * Math.cos(Math.toRadians(camera.target.latitude)),
                camera.target.longitude + (point.x - screen.widthPixels / 2.0) * degreesPerPixel);
    }

    @Implementation
    protected Projection getProjection() {
        return new Projection(new IProjection() {
            @Override
            public LatLng fromScreenLocation(Point point) {
                return at(point);
            }

            @Override
            public Point toScreenLocation(LatLng latLng) {
                return null;
            }

            @Override
            public PointF toMapLocation(LatLng latLng) {
                return null;
            }

            @Override
            public VisibleRegion getVisibleRegion() {
                return null;
            }

            @Override
            public float toMapLenWithWin(int length) {
                return 0;
            }

            @Override
            public TileProjection fromBoundsToTile(LatLngBounds bounds, int i, int j) {
                return null;
            }

            @Override
            public LatLngBounds getMapBounds(LatLng latLng, float zoom) {
                return null;
            }

            @Override
            public AMapCameraInfo getCameraInfo() {
                return null;
            }

            @Override
            public float calculateMapZoomer(LatLng latLng, int i) {
                return 0;
            }
        });
    }

    @ForType(AMap.class)
    interface Real {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        Polyline addPolyline(PolylineOptions options);

        @Direct
        void clear(boolean keepMyLocation);

        @Direct
        void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);
    }
}
