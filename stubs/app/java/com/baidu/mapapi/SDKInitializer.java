// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads a native map engine,
// which cannot run on the JVM, so here initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        // Nothing to load.
    }
}
