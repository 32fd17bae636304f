// Stand-in for the Baidu map SDK's MapPoi: a point of interest tapped on the base map (the stand-in draws
// no base map, so none is ever reported).
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
