// Stand-in for the Baidu map SDK's BitmapDescriptor: an overlay image, either a drawable resource (decoded
// only when asked for, with the context of the map it is used on) or a bitmap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private Context context;
    private boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    BitmapDescriptor(Bitmap bitmap) {
        this.resourceId = 0;
        this.bitmap = bitmap;
    }

    /** Called when the descriptor is put on a map, so that a resource can be decoded later. */
    void attach(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** For tests: the image, or null once recycled or when a resource cannot be decoded. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && !recycled && resourceId != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return bitmap;
    }

    public synchronized void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        recycled = true;
    }
}
