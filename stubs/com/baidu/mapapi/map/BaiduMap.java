// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, the map status (centre, zoom), the listeners,
// the shown info window, traffic and my-location settings in memory, and calls the listeners as the SDK
// would (a centre change reports start/change/finish on the main looper); no rendering.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final float DEFAULT_MIN_ZOOM = 3f;
    private static final float DEFAULT_MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();

    // The map opens on Beijing at city zoom until the app moves it.
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float minZoom = DEFAULT_MIN_ZOOM;
    private float maxZoom = DEFAULT_MAX_ZOOM;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnMapStatusChangeListener statusChangeListener;
    private volatile InfoWindow shownInfoWindow;
    private volatile boolean trafficEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        if (overlay instanceof Marker && ((Marker) overlay).getIcon() != null) {
            ((Marker) overlay).getIcon().attach(view.getContext());
        }
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        shownInfoWindow = null;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus now;
        boolean moved;
        synchronized (this) {
            MapStatus before = status;
            LatLng target = update.target != null ? update.target : before.target;
            float zoom = update.zoom != null ? clampZoom(update.zoom) : before.zoom;
            now = new MapStatus(target, zoom);
            status = now;
            moved = target.latitude != before.target.latitude || target.longitude != before.target.longitude;
        }
        if (moved) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnMapStatusChangeListener listener = statusChangeListener;
                    if (listener != null) {
                        listener.onMapStatusChangeStart(now);
                        listener.onMapStatusChange(now);
                        listener.onMapStatusChangeFinish(now);
                    }
                }
            });
        }
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** The two limits may come in either order. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        synchronized (this) {
            minZoom = Math.min(max, min);
            maxZoom = Math.max(max, min);
            status = new MapStatus(status.target, clampZoom(status.zoom));
        }
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        shownInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        shownInfoWindow = null;
    }

    /** Map type and the my-location layer only change what a real map draws; the stand-in draws nothing. */
    public void setMapType(int mapType) {
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    /** The map has nothing to load: the callback runs on the main looper after the current work. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Hands the callback, on the main looper, a bitmap of the MapView as drawn (at least 1x1). */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth();
                int height = view.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                        Bitmap.Config.ARGB_8888);
                if (width > 0 && height > 0) {
                    view.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    // ---- For tests: what the SDK would do on a tap, and the state kept. ----

    /** Taps the marker as the SDK would: the marker-click listener's answer, or false without one. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }

    /** Taps the map at the point as the SDK would. */
    public void performMapClick(LatLng point) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(point);
        }
    }

    /** The overlays on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public InfoWindow getShownInfoWindow() {
        return shownInfoWindow;
    }
}
