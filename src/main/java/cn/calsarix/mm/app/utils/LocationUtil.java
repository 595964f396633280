package cn.calsarix.mm.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where the phone is, from the platform's last known locations (the app asks for the location permission at start).
 */
public class LocationUtil {
    private static final LocationUtil instance = new LocationUtil();

    public static LocationUtil getInstance() {
        return instance;
    }

    /**
     * @return the newest last known location of the enabled providers, null when none has one
     */
    @SuppressLint("MissingPermission")
    public Location getLocations(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * @return the city the phone is in, null when unknown
     */
    public String getCity(Context context) {
        return getCity(context, getLocations(context));
    }

    /**
     * @return the city of the location by the platform's geocoder, null when the location or its city is unknown
     */
    public String getCity(Context context, Location location) {
        if (location == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
