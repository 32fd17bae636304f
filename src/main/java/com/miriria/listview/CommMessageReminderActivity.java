/*
 * Shows the user's message reminders in a pull-to-refresh list, fetched page by page from the
 * findMyMessage endpoint. onCreate builds the views and sends a first REFRESH request; pulling the
 * header sends REFRESH again and pulling the footer sends LOAD_MORE. postGetSocial starts a
 * RequestAsyncTask that reports back through the handler field, whose what value separates success
 * from failure and whose arg1 is compared with the request kind. The page field is shared between
 * the request builder, which resets it on refresh, and the handler, which advances it after each
 * successful reply.
 */
package com.miriria.listview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.adapter.CommMessageAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.CommAboutMessageInfo;
import com.miriria.mode.CommAboutMessageResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/********************************************************************
 * 通用消息提醒 ,回复，简单的点赞，关注提醒
 *
 ******************************************************/
public class CommMessageReminderActivity extends BaseActivity {


    /**
     * Key under which MyApplication stores the last-updated label, so the pull header shows the
     * previous refresh time when the screen is opened again.
     */
    String key = "CommMessageReminderActivity";
    private TextView tv_loading_failed; // 点击页面加载
    private TextView head_history_text; // 没有历史记录了
    private View mEmptyLayout;
    private ProgressDialogBar progressBar;
    /**
     * Starts at 1 and is not limited by the number of pages the server has: an empty LOAD_MORE
     * reply still advances it.
     */
    private int page = 1;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ArrayList<CommAboutMessageInfo> mList;
    private CommMessageAdapter adapter;

    /**
     * Request kinds passed to postGetSocial as status and checked against msg.arg1 in the handler.
     */
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_message_reminder);
        setTranslucentStatus();
        initView();

        if (hasNetWork()) {
            postGetSocial(HttpUrl.BaseUrl + "user/hd/findMyMessage", REFRESH); // 首检请求
        } else {
           showLodingFail();
        }
    }

    /*********************************
     * initView()
     **************************************/
    private void initView() {

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("消息");

        Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
        Button title_btn_R = (Button) findViewById(R.id.title_btn_right);

        title_btn_R.setVisibility(View.INVISIBLE);
        title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);

        progressBar = ProgressDialogBar.createDialog(this);
        mEmptyLayout = findViewById(R.id.layoutEmpty);
        mEmptyLayout.setVisibility(View.GONE);

        title_btn_L.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        mEmptyLayout = findViewById(R.id.layoutEmpty);
        mEmptyLayout.setVisibility(View.GONE);
        head_history_text = (TextView) mEmptyLayout
                .findViewById(R.id.head_history_text);
        tv_loading_failed = (TextView) mEmptyLayout
                .findViewById(R.id.tv_loading_failed);

        // Tapping the empty or failure layout retries from the first page.
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasNetWork()) {
                    postGetSocial(HttpUrl.BaseUrl + "user/hd/findMyMessage", REFRESH);
                } else {
                   showLodingFail();
                }
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullDownView1);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(com.jalmebex.R.color.transparent);

        mList = new ArrayList<CommAboutMessageInfo>();
        adapter = new CommMessageAdapter(this, mList);
        mListView.setAdapter(adapter);

        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                MyApplication.getInstance().getLabel(key));

        // BOTH allows pulling from the top and from the bottom. Only the bottom proxy (false,
        // true) gets the load-more labels; the top keeps the library defaults plus the stored
        // last-updated label.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel(getString(R.string.pull_to_load));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.loading));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getString(R.string.release_to_load));

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Each pull, from either end, records the current date and time as the new
                        // last-updated label and saves it under key.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);

                        MyApplication.getInstance().setLabel(key, label);

                        if (hasNetWork()) {
                            // A visible header means the pull came from the top, so the list
                            // restarts at page 1; otherwise the footer was pulled and the next
                            // page is appended.
                            if (refreshView.isHeadViewShowing()) {

                                postGetSocial(HttpUrl.BaseUrl + "user/hd/findMyMessage", REFRESH);
                            } else {
                                postGetSocial(HttpUrl.BaseUrl + "user/hd/findMyMessage", LOAD_MORE);
                            }

                        } else {
                           showLodingFail();
                           // No request is sent in this branch, so the handler will never stop the
                           // pull indicator and it is stopped here instead.
                           mPullToRefreshListView.onRefreshComplete();
                        }

                    }
                });

    }

    /**********************************
     * setProgressBar()
     *************************************/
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
    * Shows the network-failure state in the empty layout and flashes the progress dialog for one
    * second, dismissing it through a delayed post on the handler.
    */
   private void showLodingFail(){
       mEmptyLayout.setVisibility(View.VISIBLE);
       setProgressBar(true);
       ImageView tem_history_image = (ImageView) mEmptyLayout
               .findViewById(R.id.tem_history_image);
       tem_history_image.setImageDrawable(getResources().getDrawable(
               R.drawable.def_wangluolianjieshibai));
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
     * 方法描述：handler接受处理网络请求返回的数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // A what value of 0 is the success case, with the parsed response in obj; any other
            // value is handled like a lost connection.
            if(msg.what == 0) {
                CommAboutMessageResponse response = (CommAboutMessageResponse) msg.obj;
                if (msg.arg1 == LOAD_MORE) {

                    // An empty page on load-more keeps the current rows and only shows the
                    // data-full toast.
                    if (response.data != null && response.data.size() > 0) {
                        adapter.addData(response.data);
                    } else {
                        Toast.makeText(CommMessageReminderActivity.this,
                                getResources().getString(R.string.data_full),
                                Toast.LENGTH_SHORT).show();

                    }
                } else if (msg.arg1 == REFRESH) {
                    if (response.data != null && response.data.size() > 0) {
                        mEmptyLayout.setVisibility(View.GONE);
                        adapter.refreshData(response.data);
                    } else {
                        // An empty first page shows the empty layout with a no-messages text and
                        // hides the tap-to-load hint that showLodingFail would otherwise set.
                        tv_loading_failed.setVisibility(View.INVISIBLE);
                        head_history_text.setText("还没有消息记录哦！");
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                setProgressBar(false);
                mPullToRefreshListView.onRefreshComplete();
                // For example, a refresh sends pageNo 1 and, on success, page becomes 2, so the
                // next footer pull asks for page 2.
                ++page;
            }else{
                showLodingFail();
                mPullToRefreshListView.onRefreshComplete();
            }
        }

    };

    /*********************************
     * postGetSocial()
     ***********************************/
    private void postGetSocial(String url, int status) {


            // The task is given the handler so that its reply is processed by the handleMessage
            // code above.
            RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);


            SettingPreferences spf = new SettingPreferences(this);
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            Date date = new Date();

            long time = date.getTime();

            if (status == REFRESH) {
                page = 1;
            }

            // Each request carries the stored token, the page number, a fixed page size of 15 and
            // the current time in milliseconds.
            nameValuePair.add(new BasicNameValuePair("token", spf.getTOKEN()));
            nameValuePair.add(new BasicNameValuePair("pageNo", String
                    .valueOf(page)));
            nameValuePair.add(new BasicNameValuePair("pageSize", String
                    .valueOf(15)));
            nameValuePair
                    .add(new BasicNameValuePair("timeStamp", String.valueOf(time)));

            postTask.startAsyncTask(status, nameValuePair, new CommAboutMessageResponse());
            // The progress dialog opened here is closed by the handler on success, or one second
            // after a failure.
            setProgressBar(true);



    }

}
