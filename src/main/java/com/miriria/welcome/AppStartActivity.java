/*
 * Shows a full-screen splash layout that fades in, then waits 3 seconds more and opens
 * WelcomeActivity while the "First1" flag in the "config" preferences is true (its default), or
 * HomeActivity otherwise. When a network is available, onCreate starts two async posts whose
 * results come back through handler. One refreshes the token and version values kept in
 * SettingPreferences. The other asks for start pages; the first entry's image URL is downloaded on
 * a worker thread through getImage and readStream. connectHandler then sets the decoded bitmap as
 * the background of the startapp_bg view and fades it in. The request helper is not called from
 * this class.
 */
package com.miriria.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.NewTokenResponse;
import com.miriria.mode.StartPageResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.zhqz.HomeActivity;
import com.miriria.zhqz.R;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 开始启动界面
 */
public class AppStartActivity extends BaseActivity {
    private View view;
    private ImageView mLogo,mText;
    /**
     * animation fades the whole screen, and its end starts navigation; imageAnimation is a second
     * instance of the same alpha resource, so the downloaded image can fade on its own timing.
     */
    private Animation animation,imageAnimation;
    private ImageView mImageView;
    /**
     * Written by the download thread and read on the main thread by connectHandler; it stays null
     * when the download or decode fails.
     */
    private Bitmap mBitmap;
    /**
     * Set by handler from the start-page response before connectNet is started.
     */
    private String downurl;
    private SharedPreferences shared;
    /**
     * Read once in onCreate; this class never writes it back.
     */
    private boolean first1;
    SettingPreferences pf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = View.inflate(this, R.layout.start_app, null);
        setContentView(view);
        shared = new SharedConfig(this).GetConfig();
        // A missing key reads as true, so a fresh install goes to WelcomeActivity.
        first1 = shared.getBoolean("First1", true);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        // Background periods shorter than 60 000 ms (one minute) count as the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(1000 * 60);
        MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Must be created before postUpDataToken, which reads the stored token from pf.
        pf=new SettingPreferences(this);
        // Offline, neither request is sent and only the static layout is shown before navigation.
        if (hasNetWork()) {
            postUpDataToken();
            postGetStartPage();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        into();// 进入APP 将显示启动界面
    }
    /**
     * Created during construction on the main thread, so its messages are handled there. arg1 0 is
     * read as the token result (request type 0), and any other value as the start-page result
     * (type 1).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (msg.arg1 == 0) {
                        NewTokenResponse res = (NewTokenResponse) msg.obj;
                        pf.setTOKEN(res.data.newToken);
                        pf.setPrfNo(res.data.prfNo);
                        pf.setApkLink(res.data.apkLink);
                        pf.setVersionCode(res.data.versionCode);
                        pf.setVersionName(res.data.versionName);
                    }else {
                        StartPageResponse res = (StartPageResponse) msg.obj;
                        // Only the first entry's image is used; an empty list leaves the layout
                        // background unchanged.
                        if (!res.data.startpageList.isEmpty()) {
                            downurl=res.data.startpageList.get(0).image;
                            // Network I/O has to run off the main thread, so the download gets its
                            // own thread.
                            new Thread(connectNet).start();//启动图片下载线程
                        }
                    }
                    break;
                case 1:
                    if (msg.arg1 == 0) {
                        NewTokenResponse res = (NewTokenResponse) msg.obj;
                        // This case clears the stored login identity but still records the version
                        // and APK link from the response.
                        pf.setTOKEN("");
                        pf.setUNAME("");
                        pf.setPhotoUrl("");
                        pf.setPrfNo("");
                        pf.setApkLink(res.data.apkLink);
                        pf.setVersionCode(res.data.versionCode);
                        pf.setVersionName(res.data.versionName);
                    }else {
                        StartPageResponse obj = (StartPageResponse) msg.obj;
                    }
                    break;
                case 2:
                    // Clears only the name and photo; the token is kept.
                    pf.setUNAME("");
                    pf.setPhotoUrl("");
                    break;
            }
        }
    };
    private Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            try {
                byte[] data = getImage(downurl);
                if (data != null) {
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    Toast.makeText(AppStartActivity.this, "Image error!", Toast.LENGTH_SHORT).show();
                }
                // Sent after any download without an exception, even when decoding failed; if an
                // exception is thrown, nothing is sent and no image appears.
                connectHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @SuppressLint("NewApi")
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // decodeByteArray returns null for bytes it cannot decode, so this check covers both a
            // failed download and a bad image.
            if (mBitmap != null) {
                Drawable drawable = new BitmapDrawable(mBitmap);
                // setBackground exists from API level 16; the NewApi suppression on the field
                // turns off the lint check for it.
                mImageView.setBackground(drawable);
                mImageView.startAnimation(imageAnimation);
            }
        }
    };
    /**
     * 更新令牌及版本信息
     */
    private void postUpDataToken() {
        // Type 0 tells handler to treat the result as a NewTokenResponse.
        RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
                HttpUrl.BaseUrl + "user/getNewToken");
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        java.util.Date date=new java.util.Date();
        long time =date.getTime();
        nameValuePair.add(new BasicNameValuePair("token", pf.getTOKEN()));
        nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(AppStartActivity.this)));
        // The timestamp is the current time in epoch milliseconds.
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        postTask.startAsyncTask(0, nameValuePair, new NewTokenResponse());
    }
    /**
     * 获取启动页图片
     */
    private void postGetStartPage() {
        // Type 1 routes the result to the start-page branch; unlike the token request, no token is
        // sent.
        RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
                HttpUrl.BaseUrl + "findStartpage");
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        java.util.Date date=new java.util.Date();
        long time =date.getTime();
        nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(AppStartActivity.this)));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        postTask.startAsyncTask(1, nameValuePair, new StartPageResponse());
    }
    /**
     * 启动动画效果
     */
    private void into() {
        // connectHandler draws into this view, so the field has to be assigned here before a
        // downloaded image can be shown.
        mImageView= (ImageView) findViewById(R.id.startapp_bg);
        animation= AnimationUtils.loadAnimation(this, R.anim.alpha);
        imageAnimation= AnimationUtils.loadAnimation(this, R.anim.alpha);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The delay starts when the fade ends, so the splash lasts the animation's length
                // plus 3000 ms.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        if (first1) {
                            intent.setClass(AppStartActivity.this,
                                    WelcomeActivity.class);
                        } else {
                            intent.setClass(AppStartActivity.this,
                                    HomeActivity.class);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                }, 3000);
            }
        });
    }
    /**
     * Get image from network
     *
     * @param path
     *            The path of image
     * @return byte[]
     * @throws Exception
     */
    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect phase has a 5000 ms timeout. Any exception, including a malformed URL,
        // goes to the caller; connectNet catches and logs it.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        // Any status other than 200 returns null, which connectNet treats as a failed image.
        if (conn.getResponseCode() == 200) {
            return readStream(inStream);
        }
        return null;
    }
    /**
     * Copies the stream in reads of up to 1024 bytes until read returns -1. For example, 2500
     * bytes arrive in at least three chunks (1024, 1024, 452) and come back as one array. Closes
     * the input stream when done.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
    /**
     * Fetches a URL with GET and returns the body as UTF-8 text, or null after any exception.
     */
    public String request(String httpUrl) {
        String result=null;
        // 首先做一个URL的连接类对象，
        URL url = null;
        // 还有一个HttpURLConnection 连接对象
        HttpURLConnection connection = null;
        StringBuffer sbf=new StringBuffer();
        try {
            url = new URL(httpUrl);
            // 把url的对象赋到connection的连接里
            connection = (HttpURLConnection) url.openConnection();
            // 对connection进行设置
            connection.setRequestMethod("GET");
            connection.connect();
            // 取服务器返回的流，用InputStream读入
            InputStream is = connection.getInputStream();
            // 按UTF-8编码读取，避免中文乱码
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"));
            // 我们用StringBuffer读入
            String strRead = null;
            while ((strRead = reader.readLine()) != null) {
                sbf.append(strRead);
                // Each line gets "\r\n" appended, so line endings come out uniform: "a\nb" becomes
                // "a\r\nb\r\n".
                sbf.append("\r\n");
            }
            reader.close();
            result = sbf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
