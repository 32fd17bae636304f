/*
 * Lists the user's own feedback posts in a pull-to-refresh list, fetched 15 per page from the
 * findMyFeedback endpoint. postGetCommunicationData sends a request with the token, page and
 * timestamp, and the reply arrives on handler. On success, handler replaces the rows (REFRESH) or
 * appends them (LOAD_MORE) through the adapter and advances page; on failure it shows the
 * network-failure layout. Each row shows the post's time, state, address, text, counts, up to
 * three pictures and a government reply. Tapping a row icon praises the post (local update first,
 * addPraise request one second later), opens the reply screen or opens the image browser.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.CitiyAboutMeInfo;
import com.miriria.mode.CitiyAboutMeResponse;
import com.miriria.mode.ImageBean;
import com.miriria.net.RequestAsyncTask;
import com.miriria.net.TimtPoint;
import com.miriria.view.ImageBrowserActivity;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.Colorspan;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.manager.DanUilManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 我的互动记录列表
 *
 */
public class CitiyAboutMeActivity extends BaseActivity {

    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private CitiyAboutMeTreatedAdapter adapter;
    /**
     * The adapter holds this same list instance, so refreshData and addData change it in place; it
     * starts empty and is filled only through the adapter.
     */
    private List<CitiyAboutMeInfo> mList;
    /**
     * Key under which MyApplication stores this screen's last-updated label; it is read back in
     * initView and written on every pull.
     */
    String key = "CitiyAboutMeActivity";
    /**
     * Request types passed to startAsyncTask and compared against msg.arg1 in handler: REFRESH
     * replaces the rows, LOAD_MORE appends them.
     */
    private final static int REFRESH = 1;
    private final static int LOAD_MORE = 2;
    /**
     * Next page number to request. postGetCommunicationData resets it to 1 for REFRESH and handler
     * adds one after each successful reply, so a refresh fetches page 1 and leaves page at 2 for
     * the next pull-up.
     */
    private int page = 1;
    private ProgressDialogBar progressBar;
    /**
     * One layout serves both the empty result and the network failure; whichever path shows it
     * rewrites its text, and tapping it retries a REFRESH.
     */
    private View mEmptyLayout;
    private TextView head_history_text;
    private TextView tv_loading_failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citiy_about_me);
        initView();
    }

    /**
     * Receives list replies. msg.what 0 is treated as success, with msg.obj cast to
     * CitiyAboutMeResponse; any other value shows the failure layout and leaves the rows already
     * shown untouched.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CitiyAboutMeResponse result = (CitiyAboutMeResponse) msg.obj;
                // Null or empty data on a pull-up keeps the current rows and only shows the
                // data_full toast.
                if (msg.arg1 == LOAD_MORE) {
                    if (result.data != null && result.data.size() > 0) {
                        adapter.addData(result.data);
                    } else {
                        Toast.makeText(CitiyAboutMeActivity.this,
                                getResources().getString(R.string.data_full),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.arg1 == REFRESH) {
                    // An empty first page removes no rows: the old rows stay in the adapter while
                    // the empty layout is shown, with its retry hint hidden and the no-records
                    // message set.
                    if (result.data != null && result.data.size() > 0) {
                        mEmptyLayout.setVisibility(View.GONE);
                        adapter.refreshData(result.data);
                    } else {
                        tv_loading_failed.setVisibility(View.INVISIBLE);
                        head_history_text.setText("您没有发布互动记录哦！");
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                // These steps run for both types, even when data was empty, so page advances on
                // every successful reply. For example, a refresh (page 1) followed by an empty
                // pull-up (page 2) leaves page at 3.
                setProgressBar(false);
                mPullToRefreshListView.onRefreshComplete();
                page++;
            } else {
                // The pull header or footer must still be closed here, otherwise the list would
                // stay in its refreshing state.
                showLodingFail();
                mPullToRefreshListView.onRefreshComplete();
            }
        };
    };

    /**
     * Receives addPraise replies. Only msg.what 2 is acted on, with a network-error toast. The
     * praise count was already raised locally before the request, so no outcome here changes the
     * list.
     */
    private Handler praiseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    Toast.makeText(CitiyAboutMeActivity.this, "网络异常，请检查网络",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * Wires the views, the adapter and the pull listener, then makes the first REFRESH request, or
     * shows the failure layout when hasNetWork reports no connection.
     */
    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullDownView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        mEmptyLayout = findViewById(R.id.layoutEmpty);
        mEmptyLayout.setVisibility(View.GONE);
        head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
        tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
        mEmptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetWork()) {
                    postGetCommunicationData(
                            HttpUrl.BaseUrl + "user/hd/findMyFeedback", REFRESH);
                } else {
                    showLodingFail();
                }
            }
        });
        progressBar = ProgressDialogBar.createDialog(this);
        mList = new ArrayList<CitiyAboutMeInfo>();
        // The adapter gets the activity's mList itself, so both names see every change made
        // through refreshData and addData.
        adapter = new CitiyAboutMeTreatedAdapter(CitiyAboutMeActivity.this, mList);
        mListView.setAdapter(adapter);
        // Restores the label saved under key by an earlier pull, so the header shows when this
        // screen was last refreshed.
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                MyApplication.getInstance().getLabel(key));
        // BOTH enables both pull-down and pull-up. The getLoadingLayoutProxy(false, true) calls
        // that follow change only the end (footer) labels, so the pull-up texts read as load-more
        // while the header keeps its defaults.
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        // 下拉事件监听器
        mPullToRefreshListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Formats the current time as date plus time with abbreviated fields. It
                        // is shown and stored under key before the request starts, so the label
                        // changes even if the request then fails.
                        String label = DateUtils.formatDateTime(
                                CitiyAboutMeActivity.this.getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        MyApplication.getInstance().setLabel(
                                CitiyAboutMeActivity.this.key, label);

                        // When isHeadViewShowing is true the pull is a pull-down and restarts from
                        // page 1; otherwise the pull came from the footer and the next page is
                        // appended.
                        if (refreshView.isHeadViewShowing()) {
                            // 下拉事件
                            postGetCommunicationData(
                                    HttpUrl.BaseUrl + "user/hd/findMyFeedback", REFRESH);
                        } else {
                            // 上拉事件
                            postGetCommunicationData(
                                    HttpUrl.BaseUrl + "user/hd/findMyFeedback", LOAD_MORE);
                        }
                    }
                });


        if (hasNetWork()) {
            postGetCommunicationData(
                    HttpUrl.BaseUrl + "user/hd/findMyFeedback", REFRESH);
        } else {
            showLodingFail();
        }

    }

    /**
     * Switches the shared empty layout to its network-failure look: it shows the layout, swaps in
     * the failure image and retry texts, and briefly shows the progress dialog. The runnable is
     * queued on handler and dismisses the dialog after 1000 ms; it does not pass through
     * handleMessage.
     */
    private void showLodingFail() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        setProgressBar(true);
        ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
        tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
        head_history_text.setText("请检查网络连接");
        tv_loading_failed.setText("点击屏幕加载");
        mEmptyLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressBar(false);
            }
        }, 1000);
    }

    /**
     * 设置加载页&隐藏加载页
     */
    private void setProgressBar(Boolean visiable) {
        // The null check makes calls harmless before initView creates the dialog; a null Boolean
        // argument would still throw when it is unboxed.
        if (progressBar != null) {
            if (visiable) {
                progressBar.show();
            } else {
                progressBar.dismiss();
            }

        }
    }

    /**
     * Sends a praise for one feedback item with the saved token, the item's feedbackId and the
     * current time in milliseconds; the reply goes to praiseHandler and is parsed as a plain
     * BaseResponse.
     */
    private void postGetZan(String url, String feedbackId) {
        RequestAsyncTask postTask = new RequestAsyncTask(this, praiseHandler, url);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        SettingPreferences sp = new SettingPreferences(this);
        Date date = new Date();
        long time = date.getTime();
        nameValuePair.add(new BasicNameValuePair("token", sp.getTOKEN()));
        nameValuePair.add(new BasicNameValuePair("feedbackId", feedbackId));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String
                .valueOf(time)));
        postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
    }

    /**
     * Adapter over the activity's mList. Rows are recycled through a ViewHolder kept in each
     * view's tag; the holder and layout fields only carry values between the steps of the current
     * getView call.
     */
    private class CitiyAboutMeTreatedAdapter extends BaseAdapter {
        private View layout = null;
        private Context mContext;
        private ViewHolder holder;
        private List<CitiyAboutMeInfo> mList;
        private MyListener myListener;

        class ViewHolder {
            TextView tv_dateTime;
            TextView tv_state;
            TextView tv_addr;
            TextView tv_content;
            TextView tv_praiseNum;
            TextView tv_feedbackNum;
            TextView mTv_relytitle;
            LinearLayout view;
            TextView tv_govComment;//市政府

            /**
             * iv_image2 triggers a praise and iv_image3 opens the reply screen; iv_image4 to
             * iv_image6 show up to three pictures and open the browser at index 0, 1 or 2.
             */
            ImageView iv_image2, iv_image3, iv_image4, iv_image5,
                    iv_image6;
        }

        public CitiyAboutMeTreatedAdapter(Context context,
                                          List<CitiyAboutMeInfo> data) {
            mContext = context;
            mList = data;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * getItem and getItemId return fixed values; getView and the listener read rows from mList
         * by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Replaces all rows with data and is called for a non-empty REFRESH reply; data must not
         * be null, since addAll would throw.
         */
        public void refreshData(ArrayList<CitiyAboutMeInfo> data) {
            mList.clear();
            mList.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Appends a page after the existing rows; handler calls it only for a non-empty LOAD_MORE
         * reply.
         */
        public void addData(ArrayList<CitiyAboutMeInfo> data) {
            mList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and all its views are looked up once; recycled rows take the
            // holder from the tag, so these lookups run only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                layout = LayoutInflater.from(mContext).inflate(
                        R.layout.citiy_treated_item, null);

                holder.tv_dateTime = (TextView) layout
                        .findViewById(R.id.tv_dateTime);
                holder.tv_state = (TextView) layout
                        .findViewById(R.id.tv_state);
                holder.tv_addr = (TextView) layout
                        .findViewById(R.id.tv_addr);
                holder.tv_content = (TextView) layout
                        .findViewById(R.id.tv_content);
                holder.tv_praiseNum = (TextView) layout
                        .findViewById(R.id.tv_praiseNum);
                holder.tv_feedbackNum = (TextView) layout
                        .findViewById(R.id.tv_feedbackNum);
                holder.mTv_relytitle = (TextView) layout
                        .findViewById(R.id.tv_relytitle);
                holder.view = (LinearLayout) layout
                        .findViewById(R.id.rely_isshow_layout);
                // This field is looked up with the same id as mTv_relytitle, so both fields refer
                // to one TextView, and handled rows overwrite its text with the government
                // comment.
                holder.tv_govComment = (TextView) layout
                        .findViewById(R.id.tv_relytitle);

                holder.iv_image2 = (ImageView) layout
                        .findViewById(R.id.iv_image2);
                holder.iv_image3 = (ImageView) layout
                        .findViewById(R.id.iv_image3);
                holder.iv_image4 = (ImageView) layout
                        .findViewById(R.id.iv_image4);
                holder.iv_image5 = (ImageView) layout
                        .findViewById(R.id.iv_image5);
                holder.iv_image6 = (ImageView) layout
                        .findViewById(R.id.iv_image6);

                // Passes the range 0 to 3 and a yellow color to Colorspan for the title view; this
                // runs only when the row is first created.
                Colorspan.textviewcolor(holder.mTv_relytitle, 0, 3,
                        Color.parseColor("#fec039"));
                layout.setTag(holder);
            } else {
                layout = convertView;
                holder = (ViewHolder) layout.getTag();
            }
            CitiyAboutMeInfo info = mList.get(position);
            // 设置按钮的监听事件
            myListener = new MyListener(position, mList, holder);
            holder.iv_image2.setOnClickListener(myListener);
            holder.iv_image3.setOnClickListener(myListener);
            holder.iv_image4.setOnClickListener(myListener);
            holder.iv_image5.setOnClickListener(myListener);
            holder.iv_image6.setOnClickListener(myListener);

            // info.dateTime is converted through TimtPoint.toTimestamp and Long.valueOf and shown
            // as the time elapsed since then.
            holder.tv_dateTime.setText(TimtPoint.getTimeElapse(Long
                    .valueOf(TimtPoint.toTimestamp(info.dateTime))));
            holder.tv_state.setText(info.state);
            // Only rows whose state equals the handled text show the reply block with the
            // government comment. Other rows hide it, which also clears what a recycled row
            // showed. A null state would throw here.
            if (info.state.equals("已处理")) {
                holder.view.setVisibility(View.VISIBLE);
                holder.tv_govComment.setText("市政府：" + info.govComment);
                Colorspan
                        .textviewcolor(holder.tv_govComment, 0, 3,
                                Color.parseColor("#eb6100"));
            } else {
                holder.view.setVisibility(View.GONE);
            }
            holder.tv_addr.setText(info.address);
            holder.tv_content.setText(info.content);
            holder.tv_praiseNum.setText("+" + info.praiseNum);
            holder.tv_feedbackNum.setText("+" + info.commentNum);

            // Shows one picture slot per image URL, in order, and hides the rest; for example, two
            // images fill iv_image4 and iv_image5 and hide iv_image6. Lists longer than three
            // match no branch, so the slots keep whatever the recycled row last had.
            if (info.images.size() == 0) {
                holder.iv_image4.setVisibility(View.GONE);
                holder.iv_image5.setVisibility(View.GONE);
                holder.iv_image6.setVisibility(View.GONE);
            } else if (info.images.size() == 1) {
                holder.iv_image4.setVisibility(View.VISIBLE);
                holder.iv_image5.setVisibility(View.GONE);
                holder.iv_image6.setVisibility(View.GONE);
                DanUilManager.getLoader().displayImage(
                        info.images.get(0),
                        holder.iv_image4,
                        DanUilManager.getOption());
            } else if (info.images.size() == 2) {
                holder.iv_image4.setVisibility(View.VISIBLE);
                holder.iv_image5.setVisibility(View.VISIBLE);
                holder.iv_image6.setVisibility(View.GONE);
                DanUilManager.getLoader().displayImage(
                        info.images.get(0),
                        holder.iv_image4,
                        DanUilManager.getOption());
                DanUilManager.getLoader().displayImage(
                        info.images.get(1),
                        holder.iv_image5,
                        DanUilManager.getOption());
            } else if (info.images.size() == 3) {
                holder.iv_image4.setVisibility(View.VISIBLE);
                holder.iv_image5.setVisibility(View.VISIBLE);
                holder.iv_image6.setVisibility(View.VISIBLE);
                DanUilManager.getLoader().displayImage(
                        info.images.get(0),
                        holder.iv_image4,
                        DanUilManager.getOption());
                DanUilManager.getLoader().displayImage(
                        info.images.get(1),
                        holder.iv_image5,
                        DanUilManager.getOption());
                DanUilManager.getLoader().displayImage(
                        info.images.get(2),
                        holder.iv_image6,
                        DanUilManager.getOption());
            }
            // The praise state is set again on every bind because views are recycled. A praised
            // row gets the pressed icon and a green count and is made unclickable; an unpraised
            // row is reset to normal and clickable.
            if (mList.get(position).isZhan == true) {
                holder.iv_image2
                        .setBackgroundResource(R.drawable.comment_top_press);
                holder.tv_praiseNum
                        .setTextColor(getResources().getColor(
                                R.color.color_4cd864));
                holder.iv_image2.setClickable(false);
            } else {
                holder.iv_image2
                        .setBackgroundResource(R.drawable.comment_top);
                holder.tv_praiseNum
                        .setTextColor(getResources().getColor(
                                R.color.color_9595));
                holder.iv_image2.setClickable(true);
            }
            return layout;
        }

        /**
         * Click handler for one row's image views. It keeps the list and holder from the bind that
         * created it and reads the row's data at click time.
         */
        private class MyListener implements OnClickListener {
            int mPosition;
            private List<CitiyAboutMeInfo> mListdata;
            private ViewHolder mHolder;

            public MyListener(int inPosition, List<CitiyAboutMeInfo> mList,
                              ViewHolder holder) {
                mPosition = inPosition;
                this.mListdata = mList;
                this.mHolder = holder;
            }

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The praise is applied locally first. The icon is disabled, isZhan marks the
                    // row so later binds keep it disabled, and the count is parsed, raised by one
                    // and shown, so "4" becomes "+5". A praiseNum that is not an integer makes
                    // parseInt throw.
                    case R.id.iv_image2:
                        v.setClickable(false);
                        mListdata.get(mPosition).isZhan = true;
                        getEnterAnimator(v).start();
                        v.setBackground(getResources().getDrawable(
                                R.drawable.content_nav_dianzan_pre));
                        mHolder.tv_praiseNum.setTextColor(getResources()
                                .getColor(R.color.color_4cd864));
                        mListdata.get(mPosition).praiseNum = String.valueOf(Integer.parseInt(mListdata.get(mPosition).praiseNum) + 1);
                        mHolder.tv_praiseNum.setText("+"
                                + mListdata.get(mPosition).praiseNum);
                        // The addPraise request is posted 1000 ms later on a new Handler;
                        // feedbackId is read when the runnable runs, from the same list position.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                postGetZan(
                                        HttpUrl.BaseUrl + "user/hd/addPraise",
                                        mListdata.get(mPosition).feedbackId);
                            }
                        }, 1000);

                        break;
                    // Opens the reply screen for this row and passes its feedbackId.
                    case R.id.iv_image3:
                        Intent intent = new Intent(CitiyAboutMeActivity.this,
                                CommunicationRelyActivity.class);
                        intent.putExtra("feedbackId",
                                mListdata.get(mPosition).feedbackId);
                        startActivity(intent);
                        break;
                    // The three picture cases differ only in the start index. Each passes all of
                    // the row's images as ImageBean entries, and position 0, 1 or 2 matches the
                    // slot that was tapped.
                    case R.id.iv_image4:
                        Intent intent1 = new Intent(CitiyAboutMeActivity.this,
                                ImageBrowserActivity.class);
                        List<ImageBean> imagesList = new ArrayList<ImageBean>();
                        imagesList.clear();
                        for (int i = 0; i < mListdata.get(mPosition).images
                                .size(); i++) {
                            imagesList.add(new ImageBean(mListdata
                                    .get(mPosition).images.get(i)));
                        }

                        // ArrayList implements Serializable, so this cast always succeeds.
                        intent1.putExtra("images", (Serializable) imagesList);
                        intent1.putExtra("position", 0);
                        startActivity(intent1);
                        break;
                    case R.id.iv_image5:
                        Intent intent2 = new Intent(CitiyAboutMeActivity.this,
                                ImageBrowserActivity.class);
                        List<ImageBean> imagesList1 = new ArrayList<ImageBean>();
                        imagesList1.clear();
                        for (int i = 0; i < mListdata.get(mPosition).images
                                .size(); i++) {
                            imagesList1.add(new ImageBean(mListdata
                                    .get(mPosition).images.get(i)));
                        }

                        intent2.putExtra("images", (Serializable) imagesList1);
                        intent2.putExtra("position", 1);
                        startActivity(intent2);
                        break;
                    case R.id.iv_image6:
                        Intent intent3 = new Intent(CitiyAboutMeActivity.this,
                                ImageBrowserActivity.class);
                        List<ImageBean> imagesList2 = new ArrayList<ImageBean>();
                        imagesList2.clear();
                        for (int i = 0; i < mListdata.get(mPosition).images
                                .size(); i++) {
                            imagesList2.add(new ImageBean(mListdata
                                    .get(mPosition).images.get(i)));
                        }

                        intent3.putExtra("images", (Serializable) imagesList2);
                        intent3.putExtra("position", 2);
                        startActivity(intent3);
                        break;

                }
            }
        }
    }

    /**
     * Builds and starts a list request with the saved token, pageNo, a fixed pageSize of 15 and
     * the current time. type is passed to startAsyncTask, and handler reads msg.arg1 to tell a
     * refresh from a load-more.
     */
    private void postGetCommunicationData(String url, final int type) {
        RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
        SettingPreferences spf = new SettingPreferences(this);
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        long time = date.getTime();
        nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
        // page is reset before it is added to the request, so every REFRESH fetches page 1;
        // LOAD_MORE sends the page left by the last successful reply.
        if (type == REFRESH) {
            page = 1;
        }
        nameValuePair.add(new BasicNameValuePair("pageNo", "" + page));
        nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String
                .valueOf(time)));
        postTask.startAsyncTask(type, nameValuePair,
                new CitiyAboutMeResponse());
        // The dialog is shown after the task starts. handler dismisses it on success; on failure,
        // the delayed runnable in showLodingFail dismisses it.
        setProgressBar(true);
    }
}
