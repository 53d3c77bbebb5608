// Stand-in for the Baidu map SDK's MapView: a plain View that draws nothing and owns one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the same map every time. */
    public BaiduMap getMap() {
        return map;
    }
}
