// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays added to it and the last map
// status, so tests can read what would have been drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus;

    BaiduMap() {
    }

    /** Adds an overlay: a Marker for MarkerOptions, a Polyline for PolylineOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    /** The last status given to animateMapStatus, or null if none yet. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** A read-only copy of the overlays currently on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }
}
