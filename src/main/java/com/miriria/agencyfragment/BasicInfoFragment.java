/*
 * Fetches one agency's basic details from the server and shows them in ten text views. When the
 * view is created and the network is available, postGetData shows the progress dialog, then sends
 * the stored agent user id, the app version name and a millisecond timestamp through
 * RequestAsyncTask. Replies arrive at the handler. For what code 0, the JSON data is parsed with
 * Gson into a list of maps, and showData fills the views from the first map. Codes 0, 1 and 2 each
 * dismiss the dialog.
 */
package com.miriria.agencyfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.NetWorkHelper;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 基本信息
 *
 */
public class BasicInfoFragment extends Fragment
{
    /**
     * Root of the inflated layout. initView finds every text view inside it, so it must be set
     * before initView runs.
     */
    private View view;
    private TextView mUnitName, mGrade, mLinkman, mMobile, mLinkman2, mMobile2, mTel, mAddress, mMail, mLogo;
    Gson gson = new Gson();
    /**
     * Starts as an empty list in initView and is replaced by the parsed reply only when the reply
     * carries data, so an empty reply leaves it empty and showData changes nothing.
     */
    private ArrayList<Map<String, String>> mList;
    private SettingPreferences pf;
    private ProgressDialogBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.basicinfo_fragment, null);
        // pf and progressBar are created before initView because initView may call postGetData,
        // which reads the user id from pf and shows progressBar.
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
        mUnitName = (TextView) view.findViewById(R.id.basicinfo_unit_name);
        mGrade = (TextView) view.findViewById(R.id.basicinfo_grade);
        mLinkman = (TextView) view.findViewById(R.id.basicinfo_linkman);
        mMobile = (TextView) view.findViewById(R.id.basicinfo_mobile);
        mLinkman2 = (TextView) view.findViewById(R.id.basicinfo_linkman2);
        mMobile2 = (TextView) view.findViewById(R.id.basicinfo_mobile2);
        mTel = (TextView) view.findViewById(R.id.basicinfo_tel);
        mAddress = (TextView) view.findViewById(R.id.basicinfo_address);
        mMail = (TextView) view.findViewById(R.id.basicinfo_mail);
        mLogo = (TextView) view.findViewById(R.id.basicinfo_logo);
        mList = new ArrayList<Map<String, String>>();
        // Without a network no request is made and no dialog appears, so the text views keep
        // whatever the layout gives them.
        if (NetWorkHelper.isNetworkAvailable(getActivity()))
        {
            postGetData(0);
        }
    }

    /**
     * 显示数据
     *
     * @param data
     */
    public void showData(ArrayList<Map<String, String>> data)
    {
        // Guards the get(0) calls below; a null or empty list leaves every view unchanged.
        if (data == null || data.isEmpty())
        {
            return;
        }
        // Only the first record is read; unit name and grade are set as they come, with no
        // placeholder substituted.
        mUnitName.setText(data.get(0).get("unit_name"));
        mGrade.setText(data.get(0).get("unit_qualification_grade"));
        // An empty or missing linkman shows empty; every other empty or missing value is shown as "——".
        String linkman = data.get(0).get("unit_linkman");
        if (TextUtils.isEmpty(linkman))
        {
            linkman = "";
        }
        mLinkman.setText(linkman);
        String mobile = data.get(0).get("unit_linkman_mobile");
        if (TextUtils.isEmpty(mobile))
        {
            mobile = "——";
        }
        mMobile.setText(mobile);
        String linkman2 = data.get(0).get("unit_linkman2");
        if (TextUtils.isEmpty(linkman2))
        {
            linkman2 = "——";
        }
        mLinkman2.setText(linkman2);
        String mobile2 = data.get(0).get("unit_linkman_mobile2");
        if (TextUtils.isEmpty(mobile2))
        {
            mobile2 = "——";
        }
        mMobile2.setText(mobile2);
        String tel = data.get(0).get("unit_linkman_tel");
        if (TextUtils.isEmpty(tel))
        {
            tel = "——";
        }
        mTel.setText(tel);
        String address = data.get(0).get("unit_address");
        if (TextUtils.isEmpty(address))
        {
            address = "——";
        }
        mAddress.setText(address);
        String mail = data.get(0).get("unit_linkman_mail");
        if (TextUtils.isEmpty(mail))
        {
            mail = "——";
        }
        mMail.setText(mail);
        String logo = data.get(0).get("unit_logo");
        if (TextUtils.isEmpty(logo))
        {
            logo = "——";
        }
        mLogo.setText(logo);
    }

    private void setProgressBar(Boolean visiable)
    {
        // Does nothing if createDialog gave back null.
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
        // Shown before the task starts; only the handler's codes 0, 1 and 2 dismiss it.
        setProgressBar(true);
        RequestAsyncTask postTask = new RequestAsyncTask(getActivity(), handler, HttpUrl.BaseUrl +
                "getBasicInfoOfAgencyByUserId");
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        // Milliseconds since the epoch, sent as a decimal string in the timeStamp parameter.
        long time = date.getTime();
        nameValuePair.add(new BasicNameValuePair("userId", pf.getAgentUserId()));
        nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(getActivity())));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        postTask.startAsyncTask(type, nameValuePair, new AgencyResponse());
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment, so handleMessage runs there and can update the views when that is the main thread.
     */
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
                    // When data is null mList keeps its earlier value, which before any success is
                    // the empty list, so showData returns at once.
                    if (res.data != null)
                    {
                        // Gson parses into plain Java types: a reply such as [{"unit_name":"X"}]
                        // becomes an ArrayList holding one map, whose unit_name showData reads.
                        mList = (ArrayList) gson.fromJson(res.data, Object.class);
                    }
                    showData(mList);
                    setProgressBar(false);
                    break;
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
