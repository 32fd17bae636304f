// Stand-in for xUtils 2's BitmapUtils: display(ImageView, uri) hands the image over to Universal
// Image Loader. A plain file path is turned into a file:// uri; a uri with a scheme passes as is.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    public void display(ImageView imageView, String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        loader.displayImage(toUri(uri), imageView);
    }

    private static String toUri(String uri) {
        if (uri == null || uri.length() == 0 || uri.contains("://")) {
            return uri;
        }
        return "file://" + uri;
    }
}
