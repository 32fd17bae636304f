/*
 * Activity base that routes network replies the same way the request fragment does. Requests
 * register their client under its hashCode and are passed to the shared DanRequestManager with the
 * activity as the client. Replies are then handed back by request code or by hash code. The class
 * also wraps the shared image loader for view-bound, listener-based and blocking loads, and logs
 * under the subclass's simple name.
 */
package com.jalmebex.base;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.jalmebex.manager.DanRequestManager;
import com.jalmebex.manager.DanUilManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * 基础的Fragment Activity
 * 
 */
public abstract class DanRequestFragmentActivity extends FragmentActivity
        implements DanIClient, DanIRequestManager {

    /**
     * Live requests keyed by hashCode; a second client with the same hash replaces the first, and
     * onStop clears them all.
     */
    private SparseArray<DanIClient> mClients = new SparseArray<DanIClient>();

    @Override
    public boolean attach(DanIClient client) {
        mClients.put(client.hashCode(), client);
        return true;
    }

    @Override
    public boolean detach(int ClientHashCode) {
        mClients.delete(ClientHashCode);
        return true;
    }

    @Override
    public boolean dealRequest(DanIClient requestClient, Message msg) {

        // Registering before forwarding means a reply delivered during the forwarding call still
        // finds its client.
        attach(requestClient);
        DanRequestManager requestManager = DanRequestManager.getDataManager();
        return requestManager.dealRequest(this, msg);

    }

    @Override
    public boolean dealRespond(int clientHashCode, Message msg) {
        // An unknown hash code returns false and the message is not delivered.
        DanIClient client = mClients.get(clientHashCode);
        if (client == null) {
            return false;
        } else {
            return client.handleMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object object = msg.obj;
        // A null or non-DanResponse obj is refused with false; a response is delivered only when
        // its request code matches the hashCode of an attached client.
        if (object != null && DanResponse.class.isInstance(object)) {
            DanResponse lResponse = (DanResponse) object;
            int requestCode = lResponse.getRequestCode();
            DanIClient client = mClients.get(requestCode);
            if (client == null) {
                return false;
            } else {
                detach(object.hashCode());
                return client.handleMessage(msg);
            }
        } else {
            return false;
        }

    }

    @Override
    protected void onStop() {
        // Leaves the global manager by this activity's hashCode and drops every client, so replies
        // arriving after onStop return false.
        DanRequestManager.getDataManager().detach(hashCode());
        mClients.clear();
        super.onStop();
    }

    // ====universal image loader===
    public void loadImage(String uri, ImageView imageView) {
        // An empty uri or a missing view loads nothing.
        if (TextUtils.isEmpty(uri) || imageView == null) {
            return;
        }
        ImageLoader imageLoader = DanUilManager.getLoader();
        DisplayImageOptions displayImageOptions = DanUilManager.getOption();
        imageLoader.displayImage(uri, imageView, displayImageOptions,
                DanUilManager.sAnimateFirstDisplayListener);
    }

    public void loadImage(String uri, ImageView imageView,
            ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        if (TextUtils.isEmpty(uri) || imageView == null) {
            return;
        }
        ImageLoader imageLoader = DanUilManager.getLoader();
        DisplayImageOptions displayImageOptions = DanUilManager.getOption();
        // The caller's listeners are used in place of the shared first-display listener.
        imageLoader.displayImage(uri, imageView, displayImageOptions, listener, progressListener);
    }

    /**
     * Blocks the calling thread until the image is decoded with the shared options, so it is meant
     * for background threads.
     */
    public Bitmap loadImage(String uri) {
        ImageLoader imageLoader = DanUilManager.getLoader();
        DisplayImageOptions displayImageOptions = DanUilManager.getOption();
        return imageLoader.loadImageSync(uri, displayImageOptions);
    }

    /**
     * Loads without a target view and without the DanUilManager options; the bitmap reaches only
     * the listener, and the uri is not checked.
     */
    public void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoader imageLoader = DanUilManager.getLoader();
        imageLoader.loadImage(uri, listener);
    }

     // 本地方法
     public void myLog(int number) {
         // Logs the number as its decimal text.
         myLog(String.valueOf(number));
     }
    
     public void myLog(String msg) {
         // The tag is the runtime subclass's simple name; concatenating with an empty string turns
         // a null msg into the text null.
         Log.e(getClassName(), "" + msg);
     }
    
     public String getClassName() {
         return this.getClass().getSimpleName();
     }

}
