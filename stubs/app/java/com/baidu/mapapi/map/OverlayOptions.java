// Stand-in for the Baidu map SDK's OverlayOptions: describes an overlay before it is added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /** Builds the overlay these options describe. */
    abstract Overlay createOverlay();
}
