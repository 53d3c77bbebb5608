// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes a BitmapDescriptor from a
// resource id without loading the image.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
