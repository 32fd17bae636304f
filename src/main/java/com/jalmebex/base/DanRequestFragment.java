/*
 * Fragment that acts both as a client and as a local request manager. dealRequest registers the
 * requesting client under its hashCode and forwards the message to the shared DanRequestManager,
 * naming this fragment as the client. Replies come back through handleMessage, which picks a
 * registered client by the response's request code, or through dealRespond, which looks the client
 * up by hash code. onStop ends both registrations, so replies that arrive later find no client.
 */
package com.jalmebex.base;

import android.os.Message;
import android.support.v4.app.Fragment;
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

public class DanRequestFragment extends Fragment implements DanIClient, DanIRequestManager {

    /**
     * Clients keyed by hashCode; attaching a client whose hash is already present replaces the
     * earlier entry.
     */
    private SparseArray<DanIClient> mClients = new SparseArray<DanIClient>();
    private static final String TAG = "BaseRequestFragment";
    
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

        // The client is registered before the request goes out, so a reply delivered during the
        // forwarding call still finds it.
        attach(requestClient);
        DanRequestManager requestManager = DanRequestManager.getDataManager();
        return requestManager.dealRequest(this,msg);
    }

    @Override
    public boolean dealRespond(int clientHashCode, Message msg) {
        DanIClient client = mClients.get(clientHashCode);
        // An unknown or already detached hash code returns false and the message is dropped.
        if (client == null) {
            return false;
        } else {
            return client.handleMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object object = msg.obj;
        // Any obj that is not a DanResponse, including null, is refused with false.
        if (DanResponse.class.isInstance(object)){
            DanResponse lResponse = (DanResponse) object;
            int requestCode = lResponse.getRequestCode();
            // Delivery happens only when the response's request code equals the hashCode of a
            // client attached here.
            DanIClient client=mClients.get(requestCode);
            if(client==null){
                return false;
            } else {
                return client.handleMessage(msg);
            }
        } else {
            return false;
        }
    }

    @Override
    public void onStop() {
        // Removes this fragment from the global manager by its own hashCode, then forgets all
        // clients, so a reply after onStop reaches no request.
        DanRequestManager.getDataManager().detach(hashCode());
        mClients.clear();
        super.onStop();
    }

    
    
    //本地方法
    public void myLog(String msg){
       
        Log.e(TAG, "Fragment的日志："+msg);
    }
    
    //====universal image loader===
    public void loadImage(String uri,ImageView imageView) {
        // An empty or null uri, or no target view, returns without starting a load.
        if(TextUtils.isEmpty(uri)||imageView==null){
            return;
        }
        ImageLoader imageLoader = DanUilManager.getLoader();
        DisplayImageOptions displayImageOptions = DanUilManager.getOption();
        // The loader, the options and the first-display listener are shared instances from
        // DanUilManager.
        imageLoader.displayImage(uri, imageView, displayImageOptions,DanUilManager.sAnimateFirstDisplayListener);
    }
    
    public void loadImage(String uri,ImageView imageView,ImageLoadingListener listener,ImageLoadingProgressListener progressListener) {
        if(TextUtils.isEmpty(uri)||imageView==null){
            return;
        }
        ImageLoader imageLoader = DanUilManager.getLoader();
        DisplayImageOptions displayImageOptions = DanUilManager.getOption();
        // The caller's listeners take the place of the shared first-display listener.
        imageLoader.displayImage(uri, imageView, displayImageOptions,listener,progressListener);
    }
    
    

}
