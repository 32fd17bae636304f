/*
 * Application subclass that starts the Baidu map SDK and registers SDKReceiver for its two error
 * broadcasts. It then initializes the request, network, toast and image managers in init. It also
 * holds helpers used across the app: string storage in the "config" preferences, and version
 * lookup for the package com.miriria.zhqz. Other helpers are an update dialog that starts
 * UpdateService, GPS-to-Baidu coordinate conversion, a reader for route coordinate files, a lazily
 * built HTTPS client and a generic async post. sInstance is set in the constructor and
 * mAppSslInstance in onCreate; getInstance returns the latter. Activities registered with
 * addActivity are all finished by exit.
 */
package com.miriria.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.miriria.net.HttpClientSslHelper;
import com.miriria.net.RequestAsyncTask;
import com.miriria.service.UpdateService;
import com.jalmebex.custom.MyToast;
import com.jalmebex.manager.DanRequestManager;
import com.jalmebex.manager.DanUilManager;
import com.jalmebex.utils.DanNetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

/**
 * 全局变量
 */
public class MyApplication extends Application {
    /**
     * Grows only through addActivity; no method here removes entries, and exit finishes each one.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private SDKReceiver mReceiver;
    private static final String LTAG = MyApplication.class.getSimpleName();
    private static DisplayMetrics dm = new DisplayMetrics();
    private String SDPATH;
    private SharedPreferences shared;
    private static HttpClient mHttpsClient;//HttpsClient
    public static MyApplication sInstance=null;
    private static MyApplication mAppSslInstance;// HttpsSingleton
    public static Map<String, Long> timeMap;// map键值对
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this application object from here on.
        mAppSslInstance = this;// HttpsSingleton
        // Must run before any Baidu map component is used.
        SDKInitializer.initialize(this);
        shared = new SharedConfig(this).GetConfig();
        IntentFilter iFilter = new IntentFilter();
        // These action strings must match the ones SDKReceiver compares against.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        init();// 初始化框架
    }
    /**
     * 初始化框架
     */
    private void init() {
        DanRequestManager.init(getApplicationContext());
        DanNetUtil.init(this);
        MyToast.initSingleTone(getApplicationContext());
        DanUilManager.init(getApplicationContext());
    }
    public MyApplication(){
        super();
        // Runs when the system constructs the application, before onCreate.
        sInstance=this;
    }
    public static DisplayMetrics getDisplayMetrics() {
        return dm;
    }
    public void closeReceiver() {
        unregisterReceiver(mReceiver);
    }
    public static MyApplication getInstance() {
        if (mAppSslInstance == null) {
            mAppSslInstance = new MyApplication();
        }
        return mAppSslInstance;
    }
    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ends the process after the finish calls, so no activity outlives this call.
        System.exit(0);
    }
    /**
     * 获取存储值
     */
    public String getLabel(String key) {
        // Returns "" when the key has never been stored.
        return shared.getString(key, "");
    }
    /**
     * 存储key值
     */
    public void setLabel(String key, String value) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    /**
     * 获取App版本名称
     */
    public String getAppVersionName(Context context) {
        // Looks up the fixed package name rather than the caller's own package. Returns "" when
        // the lookup fails or the version name is empty.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.miriria.zhqz", 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * 比较版本号
     */
    public boolean upDateApp(Context context, String code) {
        // versionCode stays 0 if the lookup fails, so any positive code then counts as newer. For
        // example, installed 12 with code "13" gives true, and "12" gives false. A null or
        // non-numeric code makes Integer.valueOf throw NumberFormatException to the caller.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.miriria.zhqz", 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionCode < Integer.valueOf(code)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 版本更新
     */
    public void upDateAlert(final Context context, final String downurl,String msg,final String appname,final int type) {
        // The update button passes app_name, downurl and type as extras to UpdateService.
        // startService is called on the application, not on the passed context.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("版本更新").setMessage("发现新版本,建议立即更新使用.\n"+msg)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent updateIntent = new Intent(context, UpdateService.class);
                        updateIntent.putExtra("app_name", appname);
                        updateIntent.putExtra("downurl", downurl);
                        updateIntent.putExtra("type", type);
                        startService(updateIntent);
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }
    /**
     * 停止更新版本的服务
     */
    public void stopService(Context context) {
        Intent it = new Intent(context, UpdateService.class);
        // Calls the inherited stopService(Intent) overload, not this method again, because the
        // parameter type differs.
        stopService(it);
    }
    /**
     * 坐标转换成百度坐标
     */
    public LatLng GpsToBaidu(LatLng busLatlng) {
        // Converts a GPS coordinate into Baidu's coordinate system so that it lines up on Baidu
        // maps.
        CoordinateConverter c = new CoordinateConverter();
        c.coord(busLatlng);
        c.from(CoordinateConverter.CoordType.GPS);
        return c.convert();
    }
    /**
     * 读取指定路线上的坐标信息
     */
    public List<HashMap<String, String>> read(String fileName) {
        // Reads the file at external storage + "//zhqz/" + fileName, one "lat,lng" pair per line.
        // For example, "30.5,114.3" becomes {latitude=30.5, longitude=114.3}. Returns an empty
        // list for an empty file. Returns null when storage is not mounted, or when any line lacks
        // a comma, because split then has no index 1 and the exception is caught.
        SDPATH = Environment.getExternalStorageDirectory().getPath();
        List<HashMap<String, String>> dataLocationList = new ArrayList<HashMap<String, String>>();
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断SD卡是否已挂载
                File file = new File(SDPATH + "//zhqz/" + fileName);
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;
                StringBuilder sb = new StringBuilder("");
                while ((line = br.readLine()) != null) {
                    if (sb != null) {
                        // Clearing the builder leaves it holding only the current line.
                        sb.delete(0, sb.length());
                    }
                    sb.append(line);
                    String myLocation = sb.toString();
                    HashMap<String, String> itemHashMap = new HashMap<String, String>();
                    itemHashMap.put("latitude", myLocation.split(",")[0]);
                    itemHashMap.put("longitude", myLocation.split(",")[1]);
                    dataLocationList.add(itemHashMap);
                }
                return dataLocationList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    // 构造广播监听类，监听 SDK key 验证以及网络异常广播
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Log.d(LTAG, "无效的 SDK key!");// 百度地图SDK密钥验证失败
            } else if (s.equals("network error")) {
                Log.d(LTAG, "网络出错");// 网络异常 请连接网络
            }
        }
    }
    /**
     * 获取HttpsClient
     */
    public static HttpClient getHttpsClient(Context mContext) {
        // Built on first call and then reused by every caller for the life of the process.
        if(mHttpsClient==null){
            mHttpsClient= HttpClientSslHelper.getSslHttpClient(mContext);
        }
        return mHttpsClient;
    }
    /**
     * Same request pattern as AppStartActivity; the parsed result is delivered to the passed
     * handler.
     */
    public void HttpPostGetData(Context context, Handler handler, String url, List<NameValuePair> nameValuePair,
                                int type, Object parserObj) {
        RequestAsyncTask postTask = new RequestAsyncTask(context, handler, url);// 根据URL来生成RequestAsyncTask

        /**
         * 开始启动 task 并给 task 设置 nameValuePair参数 type参数
         * type表示当前任务的类型，回调时可据此判断是哪个请求；parserObj
         * 负责解析服务器返回的json
         */
        postTask.startAsyncTask(type, nameValuePair, parserObj);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
