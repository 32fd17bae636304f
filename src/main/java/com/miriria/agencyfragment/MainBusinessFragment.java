/*
 * Shows an agency's main business records in a ListView backed by MainBusinessAdapter. On view
 * creation it requests the list with postGetData(REFRESH) when the network is available. Otherwise
 * it reveals an empty layout with a network failure message, and tapping that layout retries. The
 * handler parses the JSON reply into a list of maps. Depending on msg.arg1, it either replaces the
 * adapter's rows (REFRESH) or appends to them (LOAD_MORE). The progress dialog is shown before
 * each request and dismissed when the handler gets code 0, 1 or 2.
 */
package com.miriria.agencyfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.adapter.MainBusinessAdapter;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.NetWorkHelper;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 主营业务
 *
 */
public class MainBusinessFragment extends Fragment
{
    private View view, mEmptyLayout;
    private ListView mAgencyList;
    private MainBusinessAdapter adapter;
    Gson gson = new Gson();
    private ArrayList<Map<String, String>> mList;
    private SettingPreferences pf;
    private ProgressDialogBar progressBar;
    private TextView head_history_text, tv_loading_failed;
    /**
     * Request types handed to postGetData; the handler compares msg.arg1 with them to choose
     * between replacing and appending rows.
     */
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = 2;
    private PullToRefreshListView mPullToRefreshListViews;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.mainbusiness_fragment, null);
        pf = new SettingPreferences(getActivity());
        progressBar = ProgressDialogBar.createDialog(getActivity());
        initView();
        return view;
    }

    /**
     * 初始化View
     */
    public void initView()
    {
        mEmptyLayout = view.findViewById(R.id.layoutEmpty);
        // Hidden until a failure is shown; a refresh that returns rows hides it again.
        mEmptyLayout.setVisibility(View.GONE);
        head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
        tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
        mEmptyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retries only when the network is back; otherwise the failure state is shown
                // again.
                if (NetWorkHelper.isNetworkAvailable(getActivity()))
                {
                    postGetData(REFRESH);
                } else
                {
                    showLodingFail();
                }
            }
        });

        mAgencyList = (ListView) view.findViewById(R.id.mainbusiness_list);
        mList = new ArrayList<Map<String, String>>();
        // The adapter starts over an empty list; rows arrive later through refreshData or addData.
        adapter = new MainBusinessAdapter(getActivity(), mList);
        mAgencyList.setAdapter(adapter);
        // A transparent colour as the selector, so pressed rows show no highlight.
        mAgencyList.setSelector(com.jalmebex.R.color.transparent);
        if (NetWorkHelper.isNetworkAvailable(getActivity()))
        {
            postGetData(REFRESH);
        } else
        {
            showLodingFail();
        }
    }

    /**
     * 显示网络链接失败
     */
    private void showLodingFail()
    {
        mEmptyLayout.setVisibility(View.VISIBLE);
        // The dialog is shown even though no request is made. The delayed runnable below dismisses
        // it after 2000 ms, giving a brief loading flash before the failure message remains.
        setProgressBar(true);
        ImageView tem_history_image = (ImageView) mEmptyLayout.findViewById(R.id.tem_history_image);
        tem_history_image.setImageDrawable(getResources().getDrawable(R.drawable.def_wangluolianjieshibai));
        head_history_text.setText("网络连接失败");
        tv_loading_failed.setText("点击屏幕加载");
        mEmptyLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setProgressBar(false);
            }
        }, 2000);
    }

    private void setProgressBar(Boolean visiable)
    {
        if (progressBar != null)
        {
            if (visiable)
            {
                progressBar.show();
            } else
            {
                progressBar.dismiss();
            }
        }
    }

    /**
     * 请求参数
     *
     * @param type
     */
    private void postGetData(int type)
    {
        // Shown before each request; dismissed by the handler.
        setProgressBar(true);
        RequestAsyncTask postTask = new RequestAsyncTask(getActivity(), handler, HttpUrl.BaseUrl +
                "getAllBusinessByUserId");
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        long time = date.getTime();
        nameValuePair.add(new BasicNameValuePair("userId", pf.getAgentUserId()));
        nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getActivity())));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        postTask.startAsyncTask(type, nameValuePair, new AgencyResponse());
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    AgencyResponse res = (AgencyResponse) msg.obj;
                    // If data is null, mList keeps the previous list and the branch below works on
                    // it. A REFRESH then re-applies the rows already shown, or does nothing before
                    // any success.
                    if (res.data != null)
                    {
                        mList.clear();
                        mList = (ArrayList) gson.fromJson(res.data, Object.class);
                    }
                    if (msg.arg1 == LOAD_MORE)
                    {
                        // A null or empty page adds no rows and shows the toast instead.
                        if (mList != null && mList.size() > 0)
                        {
                            adapter.addData(mList);
                        } else
                        {
                            Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg1 == REFRESH)
                    {
                        // An empty refresh changes nothing: the empty layout and the existing rows
                        // stay as they were.
                        if (mList != null && mList.size() > 0)
                        {
                            mEmptyLayout.setVisibility(View.GONE);
                            adapter.refreshData(mList);
                        }
                    }
                    setProgressBar(false);
                    break;
                // Codes 1 and 2 only dismiss the dialog; the list and the empty layout are left as
                // they are.
                case 1:
                    setProgressBar(false);
                    break;
                case 2:
                    setProgressBar(false);
                    break;
                default:
                    break;
            }
        }
    };
}
