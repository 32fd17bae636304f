/*
 * Shows the details of one surface water site, whose id arrives as the "siteId" intent extra from
 * the list screen. On create, and on a tap of the right title button when a network is available,
 * postGetData starts a RequestAsyncTask with handler, the request type and an empty
 * SurfacewtsuteDetaileResponse. handler hides the progress dialog. On a success message marked
 * REFRESH, it fills the summary fields and column titles from process_response and replaces the
 * list rows with its items. The other outcome codes only hide the dialog, so the screen keeps its
 * earlier content. The left title button closes the screen.
 */
package com.miriria.environmentfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.mode.SurfacewtsuteDetaileResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class SurfacewtsuteDetaileActivity extends BaseActivity implements View.OnClickListener {

    private Button title_btn_L;
    private Button title_btn_R;
    private TextView T_text;

    private TextView address;
    private TextView type;
    private TextView pollutant;
    private TextView date;

    private ProgressDialogBar progressBar;
    /**
     * handler compares msg.arg1 with these values to choose between replacing rows (REFRESH) and
     * appending them (LOAD_MORE). This class only passes REFRESH.
     */
    private static final int REFRESH = 1, LOAD_MORE = 2;

    private ListView mSurfacewtsuteDetaileList;
    private View mHeadView;
    MyAdapter adapter;
    /**
     * This list object is shared with the adapter, which reads and mutates it directly.
     */
    List<SurfacewtsuteDetaileResponse.Items> mData;

    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surfacewtsutedetaile);
        setTranslucentStatus();
        // The dialog must exist before initView, because initView may call postGetData, which
        // shows it at once.
        progressBar = ProgressDialogBar.createDialog(this);
        initView();
    }

    public void initView() {

        title_btn_L = (Button) findViewById(R.id.title_btn_left);
        title_btn_R = (Button) findViewById(R.id.title_btn_right);
        T_text = (TextView) findViewById(R.id.title_text);

        T_text.setText("地表水详情");
        title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
        title_btn_R.setBackgroundResource(R.drawable.traffic_number_nav_icon);

        title_btn_L.setOnClickListener(this);
        title_btn_R.setOnClickListener(this);

        TextView textView1 = (TextView) findViewById(R.id.surfacewtsutedetail_textView1);
        TextView textView3 = (TextView) findViewById(R.id.surfacewtsutedetail_textView3);
        TextView textView5 = (TextView) findViewById(R.id.surfacewtsutedetail_textView5);

        textView1.setText("水质目标等级");
        textView3.setText("首要污染物    ");
        textView5.setText("更新时间        ");

        address = (TextView) findViewById(R.id.surfacewtsutedetail_address);
        type = (TextView) findViewById(R.id.surfacewtsutedetail_type);
        pollutant = (TextView) findViewById(R.id.surfacewtsutedetail_pollutant);
        date = (TextView) findViewById(R.id.surfacewtsutedetail_date);

        // The header row holds the column titles that setHeadData fills. This list sets no item
        // click handler, so the header offset matters only for display.
        mHeadView = getLayoutInflater().inflate(R.layout.airdetail_list_head, null);
        mSurfacewtsuteDetaileList = (ListView) findViewById(R.id.surfacewtsutedetail_list);
        mSurfacewtsuteDetaileList.addHeaderView(mHeadView);
        mData = new ArrayList<SurfacewtsuteDetaileResponse.Items>();
        adapter = new MyAdapter(SurfacewtsuteDetaileActivity.this, mData);
        mSurfacewtsuteDetaileList.setAdapter(adapter);
        mSurfacewtsuteDetaileList.setSelector(com.jalmebex.R.color.transparent);

        // Loads once on open, with REFRESH. Without a network nothing is requested and no
        // failure text is shown.
        if (hasNetWork()) {
            postGetData(HttpUrl.BaseUrl + "findSurfacewtsitedetail", REFRESH);
        }

    }

    private void setHeadData(SurfacewtsuteDetaileResponse.Process_response response) {

        TextView name = (TextView) findViewById(R.id.airdetaile_list_name);
        TextView concentration = (TextView) findViewById(R.id.airdetaile_list_concentration);
        TextView standard = (TextView) findViewById(R.id.airdetaile_list_standard);

        name.setText("检测因子");
        concentration.setText("浓度");
        standard.setText("达标情况");

        // The type arrives as a string and is parsed here. A null or non-numeric value throws
        // NumberFormatException out of handleMessage. A parsed 1 to 5 gives the grade label, for
        // example "2" gives "Ⅱ级", and anything else gives an empty label.
        int typeInt = Integer.parseInt(response.type);
        String strType = "";
        if (typeInt == 1) {
            strType = "Ⅰ级";
        } else if (typeInt == 2) {
            strType = "Ⅱ级";
        } else if (typeInt == 3) {
            strType = "Ⅲ级";
        } else if (typeInt == 4) {
            strType = "Ⅳ级";
        } else if (typeInt == 5) {
            strType = "Ⅴ级";
        }

        this.address.setText(response.address);
        this.type.setText(strType);
        // A null or empty pollutant shows "--", so the field never stays blank after a reply.
        if (response.pollutant != null && !response.pollutant.equals("")) {
            this.pollutant.setText(response.pollutant);
        } else {
            this.pollutant.setText("--");
        }

        this.date.setText(response.date);

    }

    /**
     * The dialog is shown before the task starts, and handler dismisses it on every outcome code
     * it handles.
     */
    private void postGetData(String url, int type) {
        setProgressBar(true);
        RequestAsyncTask postTask = new RequestAsyncTask(SurfacewtsuteDetaileActivity.this, handler, url);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        long time = date.getTime();

        nameValuePair.add(new BasicNameValuePair("citycode", "330800"));
        // getStringExtra returns null when the extra is missing, and that null is then sent as the
        // siteId value.
        nameValuePair.add(new BasicNameValuePair("siteId", getIntent().getStringExtra("siteId")));
        nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(SurfacewtsuteDetaileActivity.this)));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        // The empty response object is given to the task as the type to fill. handler casts
        // msg.obj back to SurfacewtsuteDetaileResponse.
        postTask.startAsyncTask(type, nameValuePair, new SurfacewtsuteDetaileResponse());

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setProgressBar(false);
            switch (msg.what) {
                case 0:
                    // Here msg.obj is the whole response, so the fields are reached through
                    // res.data, unlike the list fragment, which receives only data.
                    SurfacewtsuteDetaileResponse res = (SurfacewtsuteDetaileResponse) msg.obj;
                    if (msg.arg1 == LOAD_MORE) {
                        if (res.data.process_response.items != null && res.data.process_response.items.size() > 0) {
                            adapter.addData(res.data.process_response.items);
                        }
                    } else if (msg.arg1 == REFRESH) {
                        // The summary is filled even when items is empty, so a site with no factor
                        // rows still shows its address, grade and date.
                        if (res.data.process_response != null) {
                            setHeadData(res.data.process_response);
                        }
                        // Empty or missing items leave the previous rows in place instead of
                        // clearing them.
                        if (res.data.process_response != null && res.data.process_response.items != null && res.data.process_response.items.size() > 0) {

                            adapter.refreshData(res.data.process_response.items);

                        }
                    }
                    setProgressBar(false);

                    break;
                // Codes 1 and 2 only hide the dialog. Nothing on screen tells the user that
                // loading failed.
                case 1:
                    setProgressBar(false);
                    break;
                case 2:
                    // 加载错误
                    setProgressBar(false);
                    break;
            }
        }

    };

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<SurfacewtsuteDetaileResponse.Items> datalist;

        class ViewHolder {
            TextView name;
            TextView concentration;
            TextView standard;
        }

        public MyAdapter(Context context, List<SurfacewtsuteDetaileResponse.Items> data) {
            mInflater = LayoutInflater.from(context);
            datalist = data;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // A recycled view already carries its holder as a tag, so only a newly inflated row
            // needs the three findViewById lookups.
            ViewHolder holder = new ViewHolder();
            if (view == null) {

                view = mInflater.inflate(R.layout.airdetail_list_item, null);

                holder.name = (TextView) view.findViewById(R.id.airdetaile_list_item_name);
                holder.concentration = (TextView) view.findViewById(R.id.airdetaile_list_item_concentration);
                holder.standard = (TextView) view.findViewById(R.id.airdetaile_list_item_standard);

                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();

            }
            holder.name.setText(datalist.get(position).name);
            // The concentration column shows the item's nd field as is.
            holder.concentration.setText(datalist.get(position).nd);
            holder.standard.setText(datalist.get(position).standard);

            return view;
        }

        public void addData(ArrayList<SurfacewtsuteDetaileResponse.Items> data) {
            datalist.addAll(data);
            this.notifyDataSetChanged();
        }

        /**
         * Clearing before adding makes a repeated REFRESH from the right button replace the rows
         * rather than duplicate them.
         */
        public void refreshData(ArrayList<SurfacewtsuteDetaileResponse.Items> data) {
            datalist.clear();
            datalist.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            // The right title button reloads with the same URL and REFRESH, but only when a
            // network is available.
            case R.id.title_btn_right:
                if (hasNetWork())
                    postGetData(HttpUrl.BaseUrl + "findSurfacewtsitedetail", REFRESH);
                break;
            default:
                break;
        }

    }

    /**
     * The null check skips calls made before the dialog is created in onCreate.
     */
    private void setProgressBar(Boolean visiable) {
        if (progressBar == null) {
            return;
        }
        if (visiable) {
            progressBar.show();
        } else {
            progressBar.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only when one is set and not already recycled, and the field is
        // cleared afterward so it is not recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
