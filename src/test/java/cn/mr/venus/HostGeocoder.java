package cn.mr.venus;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, as the host answers it (use with @Config(shadows = HostGeocoder.class)):
 * the address line a test gives, for any point; none until one is given.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    private static String line;

    public static void answer(String addressLine) {
        line = addressLine;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (line != null) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            found.add(address);
        }
        return found;
    }
}
