/*
 * Shows a list of surface water sites. Each time the page becomes visible, on a tap of the empty
 * layout, or on a call to updataFrag, it checks the network, shows a progress dialog and posts a
 * request on a background thread. That thread parses the reply and sends an outcome code to
 * handler. On the main thread, handler then replaces the adapter's rows, shows a no-data message,
 * or shows the network-failure layout. A tap on a data row opens SurfacewtsuteDetaileActivity with
 * that row's site id.
 */
package com.miriria.environmentfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriria.mode.SurfacewtsuteResponse;
import com.miriria.net.HttpRequest;
import com.miriria.util.JsonUtil;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class FindSurfacewtsuteFragment extends Fragment {

    /**
     * The same name goes to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the
     * two calls are paired by this string.
     */
    private final String mPageName = "FindSurfacewtsuteFragment";

    private View mEmptyLayout;
    private TextView tv_loading_failed;
    /**
     * One of these travels as arg1 of a success message. REFRESH replaces the rows and LOAD_MORE
     * appends them. This class only ever passes REFRESH.
     */
    private static final int REFRESH = 1, LOAD_MORE = 2;
    private TextView head_history_text;
    private ListView mSurfacewtsuteList;
    private View mHeadView;
    MyAdapter adapter;
    /**
     * Created empty in initView and handed to the adapter, which keeps that list object. handler
     * later assigns the reply's list to this field, and that does not change the rows the adapter
     * shows.
     */
    List<SurfacewtsuteResponse.Pionts> mData;
    /**
     * Created in onCreateView. setProgressBar ignores calls made while it is still null.
     */
    private ProgressDialogBar progressBar;

    private View view = null;
    Gson data = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must be inflated before initView runs, because initView finds its views
        // inside this root.
        view = inflater.inflate(R.layout.fragment_surfacewtsutelist, container, false);
        progressBar = ProgressDialogBar.createDialog(getActivity());
        initView();

        return view;
    }

    /**
     * Fragment当前状态是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page turns visible it reloads. Without a network it shows the failure
        // layout, once its view exists, instead of sending a request.
        if (isVisibleToUser) {
            if (hasNetWork()) {
                setProgressBar(true);
                postGetData(REFRESH);
            } else if (mEmptyLayout != null) {
                showLodingFail();
            }
        }
    }

    /**
     * Unlike setUserVisibleHint, the no-network branch calls showLodingFail without a null check,
     * so this needs onCreateView to have run first.
     */
    public void updataFrag() {
        if (hasNetWork()) {
            setProgressBar(true);
            postGetData(REFRESH);
        } else {
            showLodingFail();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);    //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {


        // The empty layout starts hidden. It is shown later both for "no data" and for network
        // failure, with different texts.
        mEmptyLayout = view.findViewById(R.id.layoutEmpty);
        mEmptyLayout.setVisibility(View.GONE);
        // Both text views are looked up once here, so handler and showLodingFail can rewrite them
        // without new lookups.
        head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
        tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);

        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetWork()) {
                    setProgressBar(true);

                    // A tap on the failure layout reloads the whole list.
                    postGetData(REFRESH);
                } else {
                    showLodingFail();
                }
            }
        });

        // The header is inflated without a parent and added as the list's first row, so every data
        // row sits one position below its adapter index.
        mHeadView = getActivity().getLayoutInflater().inflate(R.layout.airdetail_list_head, null);
        mSurfacewtsuteList = (ListView) view.findViewById(R.id.surfacewtsute_ListView);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mSurfacewtsuteList.addHeaderView(mHeadView);
        mData = new ArrayList<SurfacewtsuteResponse.Pionts>();
        // The adapter gets the same list object as mData at this point, and refreshData and
        // addData mutate that list in place.
        adapter = new MyAdapter(getActivity(), mData);
        mSurfacewtsuteList.setAdapter(adapter);
        mSurfacewtsuteList.setSelector(com.jalmebex.R.color.transparent);
        mSurfacewtsuteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row and has no site behind it. A data row at position
                // 3, for example, reads the adapter's row 2.
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), SurfacewtsuteDetaileActivity.class);
                    intent.putExtra("siteId", adapter.datalist.get(position - 1).id);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * The column title views belong to the header layout, so findViewById on the fragment root
     * finds them inside the header. The titles are set only after a REFRESH reply with at least
     * one row arrives.
     */
    private void setHeadData() {

        TextView name = (TextView) view.findViewById(R.id.airdetaile_list_name);
        TextView concentration = (TextView) view.findViewById(R.id.airdetaile_list_concentration);
        TextView standard = (TextView) view.findViewById(R.id.airdetaile_list_standard);

        name.setText("水站名称");
        concentration.setText("交界断面");
        standard.setText("水质类别");
    }

    public boolean hasNetWork() {
        return HttpRequest.isNetworkAvailable(getActivity());
    }

    /**
     * A null dialog is possible if setUserVisibleHint fires before onCreateView; such calls are
     * skipped.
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

    /**
     * Each call replaces this reference. A thread started earlier still runs, and its result still
     * reaches handler.
     */
    Thread myThread;

    /**
     * The request runs on its own thread because network I/O is not allowed on the main thread.
     * The result reaches the UI only through handler.
     */
    public void postGetData(final int type) {

        myThread = new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Date date = new Date();
                long time = date.getTime();

                // The city code is fixed. The time stamp is the current time in milliseconds since
                // the epoch, for example 1500000000000.
                nameValuePair.add(new BasicNameValuePair("citycode", "330800"));
                nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getActivity())));
                nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
                HttpClient httpsClient = MyApplication.getHttpsClient(getActivity());
                String resultStr = HttpRequest.httpForPostRequest(HttpUrl.BaseUrl + "findSurfacewtsite", nameValuePair, httpsClient, false);
                // A body with code 200 sends the data as what 0; another code sends what 1, and
                // no body or an unreadable one what 2.
                if (resultStr != null) {
                    // JsonUtil returning null counts as an unreadable body, which leads to what 2
                    // below.
                    SurfacewtsuteResponse response = JsonUtil.fromJson(resultStr, SurfacewtsuteResponse.class);
                    if (response != null && response.code == 200) {
                        Message message = new Message();
                        message.what = 0;
                        // Only the data part of the response is passed. handler casts it back to
                        // SurfacewtsuteData.
                        message.obj = response.data;
                        message.arg1 = type;
                        handler.sendMessage(message);

                    } else {
                        handler.sendEmptyMessage(response == null ? 2 : 1);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        myThread.start();

    }

    /**
     * Created with no Looper argument, this handler binds to the thread that builds the fragment,
     * so handleMessage can touch views there. The worker thread must never touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setProgressBar(false);
            switch (msg.what) {
                case 0:
                    mEmptyLayout.setVisibility(View.GONE);
                    SurfacewtsuteResponse.SurfacewtsuteData res = (SurfacewtsuteResponse.SurfacewtsuteData) msg.obj;
                    // Only the reply's site list is read here. The whole response is not kept.
                    mData = res.process_response.pionts;
                    if (msg.arg1 == LOAD_MORE) {
                        // An empty or missing list on LOAD_MORE adds nothing, and the rows already
                        // shown stay.
                        if (res.process_response.pionts != null && res.process_response.pionts.size() > 0) {
                            adapter.addData(res.process_response.pionts);
                        }
                    } else if (msg.arg1 == REFRESH) {
                        // An empty or missing list on REFRESH also leaves the old rows and header
                        // titles unchanged, although the empty layout was already hidden above.
                        if (res.process_response.pionts != null && res.process_response.pionts.size() > 0) {
                            setHeadData();
                            adapter.refreshData(res.process_response.pionts);

                        }
                    }
                    setProgressBar(false);

                    break;
                case 1:
                    // Code 1 means the server answered with a non-200 code. The retry hint is
                    // hidden and the no-data text shown, while the list rows are left as they
                    // were.
                    tv_loading_failed.setVisibility(View.INVISIBLE);
                    head_history_text.setText("没有数据！");
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    setProgressBar(false);
                    break;
                case 2:
                    // 加载错误
                    showLodingFail();
                    setProgressBar(false);
                    break;
            }
        }

    };

    /**
     * This needs the empty layout to exist, so it runs only after initView. It briefly shows the
     * dialog, which the posted task hides 2000 ms later through handler.
     */
    private void showLodingFail() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        setProgressBar(true);
        ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
        // The failure image is set on each call, replacing whatever image the layout held.
        tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
        head_history_text.setText("请检查网络连接");
        tv_loading_failed.setText("点击屏幕加载");
        mEmptyLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setProgressBar(false);

            }
        }, 2000);
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * The adapter holds the list passed in and does not copy it, so getCount and getView
         * always read that shared list.
         */
        private List<SurfacewtsuteResponse.Pionts> datalist;

        class ViewHolder {
            TextView address;
            TextView area;
            TextView type;
        }

        public MyAdapter(Context context, List<SurfacewtsuteResponse.Pionts> data) {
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

        /**
         * A recycled convertView already carries its ViewHolder as a tag. Only a freshly inflated
         * view needs the three findViewById lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.fragment_surfacewtsutelist_item, null);

                holder.address = (TextView) convertView.findViewById(R.id.surfacewtsutelistitem_address);
                holder.area = (TextView) convertView.findViewById(R.id.surfacewtsutelistitem_area);
                holder.type = (TextView) convertView.findViewById(R.id.surfacewtsutelistitem_type);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.address.setText(datalist.get(position).address);
            holder.area.setText(datalist.get(position).area);
            // Types 1 to 5 map to the Roman-numeral grade labels; type 3, for example, shows "Ⅲ级".
            // Any other value, including 0, leaves the text empty.
            String strType = "";
            int type = datalist.get(position).type;
            if (type == 1) {
                strType = "Ⅰ级";
            } else if (type == 2) {
                strType = "Ⅱ级";
            } else if (type == 3) {
                strType = "Ⅲ级";
            } else if (type == 4) {
                strType = "Ⅳ级";
            } else if (type == 5) {
                strType = "Ⅴ级";
            }
            holder.type.setText(strType);
            return convertView;
        }

        /**
         * This appends to the shared list. notifyDataSetChanged must follow any change, and it has
         * to run on the main thread, as it does from handler.
         */
        public void addData(ArrayList<SurfacewtsuteResponse.Pionts> data) {
            datalist.addAll(data);
            this.notifyDataSetChanged();
        }

        /**
         * The list is cleared first, so a REFRESH replaces all rows instead of adding duplicates.
         */
        public void refreshData(ArrayList<SurfacewtsuteResponse.Pionts> data) {
            datalist.clear();
            datalist.addAll(data);
            this.notifyDataSetChanged();
        }
    }

}
