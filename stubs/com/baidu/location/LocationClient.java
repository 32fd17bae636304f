// Stand-in for the Baidu location SDK's LocationClient: reports the device position that Android's
// LocationManager knows (set by a Robolectric run) to its listeners on the main looper; no network service.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Location lastFix;

    /** Each update the LocationManager sends while started is delivered. */
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastFix = location;
                deliver(location);
            }
        }
    };

    /** Every scanSpan ms the newest known fix is delivered again. */
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location known = lastKnown();
            if (known != null && (lastFix == null || known.getTime() >= lastFix.getTime())) {
                lastFix = known;
            }
            // Each rescan with no fix yet passes silently here too, where the Baidu SDK would
            // report a failed locType every scan span.
            if (lastFix != null) {
                deliver(lastFix);
            }
            mainHandler.postDelayed(this, option.getScanSpan());
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final Location known = lastKnown();
        // When no provider knows a position, no listener is called. The Baidu SDK instead calls
        // onReceiveLocation with a BDLocation whose locType names the failure.
        if (known != null) {
            lastFix = known;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(known);
                }
            });
        }
        LocationManager manager = locationManager();
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // No such provider, or no permission: that provider gives no updates.
                }
            }
        }
        if (option.getScanSpan() >= 1000) {
            mainHandler.postDelayed(rescan, option.getScanSpan());
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        LocationManager manager = locationManager();
        if (manager != null) {
            try {
                manager.removeUpdates(updates);
            } catch (RuntimeException e) {
                // Nothing was registered.
            }
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS provider's last known location, else the network provider's, else null. */
    private Location lastKnown() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (RuntimeException e) {
                // No such provider, or no permission.
            }
        }
        return null;
    }

    private void deliver(Location location) {
        if (!started || listeners.isEmpty()) {
            return;
        }
        BDLocation fix = toBDLocation(location);
        for (BDLocationListener listener : listeners) {
            if (!started) {
                return;
            }
            listener.onReceiveLocation(fix);
        }
    }

    private BDLocation toBDLocation(Location location) {
        long millis = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
                location.hasAccuracy(), location.getAccuracy(),
                location.hasBearing() ? location.getBearing() : 0f, time, type);
        // The address parts come from Android's Geocoder, or from the fix's extras, rather than
        // from Baidu's reverse-geocoding service, so they are often null where the SDK would fill
        // them.
        if (option.isNeedAddress()) {
            fillAddress(fix);
            if (fix.city == null && location.getExtras() != null) {
                // No geocoder answer (as under Robolectric): city and address from the fix's extras.
                fix.city = location.getExtras().getString("city");
                fix.addrStr = location.getExtras().getString("address");
            }
        }
        return fix;
    }

    /** Address parts from android's Geocoder when it has an answer; otherwise they stay null. */
    @SuppressWarnings("deprecation")
    private void fillAddress(BDLocation fix) {
        try {
            if (!Geocoder.isPresent()) {
                return;
            }
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address address = found.get(0);
            fix.city = address.getLocality();
            fix.street = address.getThoroughfare();
            fix.streetNumber = address.getSubThoroughfare();
            StringBuilder text = new StringBuilder();
            String[] parts = {address.getCountryName(), address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare()};
            for (String part : parts) {
                if (part != null) {
                    text.append(part);
                }
            }
            if (text.length() == 0 && address.getMaxAddressLineIndex() >= 0) {
                text.append(address.getAddressLine(0));
            }
            fix.addrStr = text.length() == 0 ? null : text.toString();
        } catch (Exception e) {
            // No geocoder answer: the address stays empty.
        }
    }
}
