package cn.mr.venus;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The map as the host shows it (use with @Config(shadows = HostMap.class)): the map draws its
 * markers with GL, which the host has not, so this keeps the markers the app puts on each map,
 * and a user's tap on one reaches the app's own marker listener.
 */
@Implements(AMap.class)
public class HostMap {

    @RealObject
    private AMap map;
    private final List<Marker> markers = new ArrayList<>();
    private AMap.OnMarkerClickListener listener;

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
    }

    @Implementation
    protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        reflector(Real.class, map).setOnMarkerClickListener(listener);
        this.listener = listener;
    }

    /** The markers the map shows. */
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
                ((HostMap) Shadow.extract(map)).listener.onMarkerClick(marker);
                return;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @ForType(AMap.class)
    interface Real {
        @Direct
        Marker addMarker(MarkerOptions options);

        @Direct
        void clear(boolean keepMyLocation);

        @Direct
        void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);
    }
}
