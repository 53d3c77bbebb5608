// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map this overlay is on; null before it is added and after it is removed. */
    BaiduMap map;

    Overlay() {
    }

    /** Takes this overlay off its map. Removing it again does nothing. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
