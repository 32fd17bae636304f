/*
 * Shows a list of parking lots near a position passed in through the launching intent's extras.
 * onCreate reads the longitude, latitude and address, then either reuses FindCarPortActivity1's
 * list or starts MyAsyncTask to query the nearby search service. The task parses the JSON reply
 * into the carPorts field on a worker thread. onPostExecute then posts a code to myHandler, which
 * on the main thread hides the progress dialog and either binds a CarPortInfoAdapter to the list
 * or shows a toast. The progress dialog is shown before either path and hidden on each of them.
 */
package com.miriria.carport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.miriria.base.BaseActivity;
import com.miriria.net.HttpRequest;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.miriria.zhqz.lbs.LbsSearchUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.miriria.net.HttpUrl;

/**
 * Silences the lint warning about myHandler being a non-static inner Handler that keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class FindCarPortResultActivity1 extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView locationTv;
    private double longitude;
    private double latitude;
    private String locationStr;
    /**
     * Built latitude first, as LatLng expects, from the two extras, and handed to both adapter
     * constructions as the origin point.
     */
    private LatLng fromLocation;
    //停车场信息数据对象集合
    private ArrayList<CarPortInfo> carPorts;

    private ProgressDialogBar progressBar;
    /**
     * A single Message instance that onPostExecute sends after setting only its what code.
     */
    protected Message msg = new Message();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findcarportresult);
        setTranslucentStatus();
        locationTv = (TextView) findViewById(R.id.findcarport_currentlocationTv);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.backImg).setOnClickListener(this);
        findViewById(R.id.findcarportImg).setOnClickListener(this);
        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // longitude or latitude reads as 0.0 and a missing addr as null.
        longitude = this.getIntent().getExtras().getDouble("longitude");
        latitude = this.getIntent().getExtras().getDouble("latitude");
        locationStr = this.getIntent().getExtras().getString("addr");
        locationTv.setText(locationStr);
        fromLocation = new LatLng(latitude, longitude);
        // The dialog is created before setProgressBar(true), because setProgressBar does nothing
        // while progressBar is null.
        progressBar = ProgressDialogBar.createDialog(FindCarPortResultActivity1.this);
        setProgressBar(true);
        // A list already held by FindCarPortActivity1 is shown directly; the nearby search runs
        // only when that list is null or empty.
        if (FindCarPortActivity1.carPorts != null && FindCarPortActivity1.carPorts.size() > 0) {
            CarPortInfoAdapter carportAdapter = new CarPortInfoAdapter(FindCarPortActivity1.carPorts, locationStr, FindCarPortResultActivity1.this.getApplicationContext(), fromLocation);
            listView.setAdapter(carportAdapter);
            carportAdapter.notifyDataSetChanged();
            setProgressBar(false);
        } else {
            // The query puts longitude before latitude in the location parameter, so longitude
            // 116.4 and latitude 39.9 give location=116.4,39.9.
            new MyAsyncTask(HttpUrl.LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=82928&location=" + longitude + "," + latitude, myHandler).execute("carportdetaillist");
        }
    }

    /**
     * Created during field initialisation on the thread that constructs the activity, the main
     * thread, so handleMessage may touch views. Code 10 means carPorts holds entries, 1 means the
     * search found none, and 2 shows a network-error toast.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setProgressBar(false);
            switch (msg.what) {
                case 10:
                    // Reads the carPorts field that doInBackground filled; AsyncTask finishes
                    // doInBackground before onPostExecute posts this message.
                    CarPortInfoAdapter carportAdapter = new CarPortInfoAdapter(FindCarPortResultActivity1.this.carPorts, FindCarPortResultActivity1.this.locationStr, FindCarPortResultActivity1.this.getApplicationContext(), fromLocation);
                    listView.setAdapter(carportAdapter);
                    carportAdapter.notifyDataSetChanged();
                    setProgressBar(false);
                    break;
                case 2:
                    Toast.makeText(FindCarPortResultActivity1.this, "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(FindCarPortResultActivity1.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                onBackPressed();
                break;
            // Opens the search screen again, then calls onBackPressed to leave this result screen.
            case R.id.findcarportImg:
                Intent intent = new Intent();
                intent.setClass(this, FindCarPortActivity1.class);
                this.startActivity(intent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The null check lets this be called before the dialog exists; true shows it, false dismisses
     * it.
     */
    private void setProgressBar(Boolean visiable) {
        if (progressBar != null) {
            if (visiable) {
                progressBar.show();
            } else {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Runs one GET request on a worker thread, fills the activity's carPorts field, and reports
     * the outcome to mHandler from the main thread.
     */
    class MyAsyncTask extends AsyncTask<String, Void, Void> {

        private String url;

        private Handler mHandler;

        public MyAsyncTask(String url, Handler mHandler) {
            this.url = url;
            this.mHandler = mHandler;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The response passes through decodeUnicode before parsing; a null result skips
            // parsing and leaves carPorts as it was, which is null on the first run.
            String data = LbsSearchUtil.decodeUnicode(HttpRequest.httpForGetRequest(url, false));
            try {
                if (data != null) {
                    JSONObject jsonObject = new JSONObject(data);
                    // A fresh list replaces any earlier one before the total check. A reply with
                    // total 0 therefore leaves an empty list, and a JSONException part way through
                    // keeps the entries parsed so far.
                    carPorts = new ArrayList<CarPortInfo>();
                    if (jsonObject.getInt("total") > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("contents");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CarPortInfo carPortInfo = new CarPortInfo();
                            JSONObject object = jsonArray.optJSONObject(i);
                            carPortInfo.setTitle(object.getString("title"));
                            carPortInfo.setC_available(object.getInt("C_AVAILABLE"));
                            carPortInfo.setC_fullstate(object.getString("C_FULLSTATE"));
                            carPortInfo.setC_status(object.getString("C_STATUS"));
                            carPortInfo.setC_discription(object.getString("C_DISCRIPTION"));
                            carPortInfo.setDistance(object.getDouble("distance"));
                            // location is a two-element array ordered longitude then latitude, the
                            // same order as the query.
                            carPortInfo.setLongitude(object.getJSONArray("location").getDouble(0));
                            carPortInfo.setLatitude(object.getJSONArray("location").getDouble(1));
                            // An entry is skipped when the list already holds one that
                            // CarPortInfo.equals reports as equal.
                            if (!carPorts.contains(carPortInfo))
                                carPorts.add(carPortInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A non-empty list sends code 10; a null or empty list sends code 1.
            if (carPorts != null && carPorts.size() > 0) {
                msg.what = 10;
                mHandler.sendMessage(msg);
            } else {
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    }
}
