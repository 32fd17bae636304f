// Stand-in for the Baidu trace SDK's LBSTraceClient: between startTrace and stopTrace it records the device
// positions Android's LocationManager reports; history queries answer from those records (kept for the
// process), never from a network. Callbacks come on the main looper and report success.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** Recorded points per "serviceId/entityName", shared by every client of the process. */
    private static final Map<String, List<double[]>> RECORDED = new HashMap<String, List<double[]>>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationListener recorder;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /** Gather and pack intervals and the protocol change nothing here: every position update is recorded. */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void setProtocolType(int protocolType) {
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        stopRecording();
        if (trace != null) {
            startRecording(key(trace.getServiceId(), trace.getEntityName()));
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTraceCallback(0, "success");
                }
            });
        }
    }

    /**
     * The trace argument is not used: this stops whatever this client was recording, whereas the
     * SDK stops the trace it is given.
     */
    public void stopTrace(Trace trace, final OnStopTraceListener listener) {
        stopRecording();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStopTraceSuccess();
                }
            });
        }
    }

    /**
     * Answers with the points recorded for the entity between startTime and endTime (seconds), one page of
     * pageSize from pageIndex 1, as {"status":0,"message":"success","entity_name","total","size","distance",
     * "points":[{"latitude","longitude","loc_time"}]}.
     */
    public void queryProcessedHistoryTrack(long serviceId, String entityName, int simpleReturn, int isProcessed,
            int startTime, int endTime, int pageSize, int pageIndex, final OnTrackListener listener) {
        if (listener == null) {
            return;
        }
        // simpleReturn and isProcessed are ignored, so the points come back as recorded whatever
        // they ask for, whereas the SDK's service uses isProcessed to return a corrected track;
        // nothing here ever calls onRequestFailedCallback, which the SDK uses for failed queries.
        List<double[]> inRange = new ArrayList<double[]>();
        synchronized (RECORDED) {
            List<double[]> points = RECORDED.get(key(serviceId, entityName));
            if (points != null) {
                for (double[] point : points) {
                    if (point[2] >= startTime && point[2] <= endTime) {
                        inRange.add(point);
                    }
                }
            }
        }
        double distance = 0;
        for (int i = 1; i < inRange.size(); i++) {
            distance += DistanceUtil.getDistance(new LatLng(inRange.get(i - 1)[0], inRange.get(i - 1)[1]),
                    new LatLng(inRange.get(i)[0], inRange.get(i)[1]));
        }
        int size = pageSize > 0 ? pageSize : inRange.size();
        int from = Math.max(0, (Math.max(1, pageIndex) - 1) * size);
        int to = Math.min(inRange.size(), from + size);
        final String answer;
        try {
            JSONArray page = new JSONArray();
            for (int i = from; i < to; i++) {
                double[] point = inRange.get(i);
                page.put(new JSONObject().put("latitude", point[0]).put("longitude", point[1])
                        .put("loc_time", (long) point[2]));
            }
            answer = new JSONObject().put("status", 0).put("message", "success")
                    .put("entity_name", entityName).put("total", inRange.size()).put("size", page.length())
                    .put("distance", distance).put("points", page).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryHistoryTrackCallback(answer);
            }
        });
    }

    public void onDestroy() {
        stopRecording();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static String key(long serviceId, String entityName) {
        return serviceId + "/" + entityName;
    }

    private void startRecording(final String key) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    record(key, last);
                    break;
                }
            } catch (RuntimeException e) {
                // No such provider, or no permission.
            }
        }
        recorder = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    record(key, location);
                }
            }
        };
        for (String provider : PROVIDERS) {
            try {
                manager.requestLocationUpdates(provider, 0L, 0f, recorder, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // No such provider, or no permission.
            }
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                manager.removeUpdates(recorder);
            } catch (RuntimeException e) {
                // Nothing was registered.
            }
        }
        recorder = null;
    }

    private static void record(String key, Location location) {
        long millis = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        synchronized (RECORDED) {
            List<double[]> points = RECORDED.get(key);
            if (points == null) {
                points = new ArrayList<double[]>();
                RECORDED.put(key, points);
            }
            points.add(new double[] {location.getLatitude(), location.getLongitude(), millis / 1000});
        }
    }
}
