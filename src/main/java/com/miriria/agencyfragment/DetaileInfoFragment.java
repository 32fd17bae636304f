/*
 * Loads one agency's detail record and lets the user open each of its five long text fields. After
 * the view is created, postGetData posts the agent user id, app version name and timestamp through
 * RequestAsyncTask. The handler stores the parsed JSON list in mList without redrawing anything.
 * Five text views share onClick, which maps the clicked view id to a field of the first record. It
 * then opens DetailsWebActivity with a title and that content, or shows a toast when the field is
 * empty. Clicks before a reply with data return without effect.
 */
package com.miriria.agencyfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.AgencyResponse;
import com.miriria.net.NetWorkHelper;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.DetailsWebActivity;
import com.miriria.zhqz.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * The fragment itself is the click listener for all five entries; onClick tells them apart by view
 * id.
 */
public class DetaileInfoFragment extends Fragment implements View.OnClickListener
{
    private View view;
    private TextView mCompanyProfile, mEssentialInfo, mServiceInfo, mRelevantSystem, mServiceCommitment;
    Gson gson = new Gson();
    /**
     * Empty until a reply with data arrives; onClick depends on it holding at least one record.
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
        view = inflater.inflate(R.layout.detaileinfo_fragment, null);
        // Created before initView, since initView may start the request that reads pf and shows
        // progressBar.
        pf = new SettingPreferences(getActivity());
        progressBar = ProgressDialogBar.createDialog(getActivity());
        initView();
        return view;
    }

    public void initView()
    {
        mCompanyProfile = (TextView) view.findViewById(R.id.detaileinfo_Companyprofile);
        mEssentialInfo = (TextView) view.findViewById(R.id.detaileinfo_Essentialinfo);
        mServiceInfo = (TextView) view.findViewById(R.id.detaileinfo_ServiceInformation);
        mRelevantSystem = (TextView) view.findViewById(R.id.detaileinfo_Relevantsystem);
        mServiceCommitment = (TextView) view.findViewById(R.id.detaileinfo_Servicecommitment);
        // Registering the same listener on each view routes every tap into the switch in onClick.
        mCompanyProfile.setOnClickListener(this);
        mEssentialInfo.setOnClickListener(this);
        mServiceInfo.setOnClickListener(this);
        mRelevantSystem.setOnClickListener(this);
        mServiceCommitment.setOnClickListener(this);
        mList = new ArrayList<Map<String, String>>();
        // Without a network mList stays empty, so every tap returns early in onClick.
        if (NetWorkHelper.isNetworkAvailable(getActivity()))
        {
            postGetData(0);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Nothing to show until the detail data has been loaded
        if (mList == null || mList.isEmpty())
        {
            return;
        }
        // One Intent serves whichever case runs; each case sets the target class and its own
        // extras.
        Intent intent = new Intent();
        // View id to record key: Companyprofile reads unit_intro, Essentialinfo reads unit_info,
        // ServiceInformation reads unit_service_guide, Relevantsystem reads unit_system and
        // Servicecommitment reads unit_service_promise.
        switch (v.getId())
        {
            case R.id.detaileinfo_Companyprofile:
                // An empty or missing value means the field was not uploaded and shows a toast
                // instead.
                String companyProfile = mList.get(0).get("unit_intro");
                if (TextUtils.isEmpty(companyProfile))
                {
                    Toast.makeText(getActivity(), "用户未上传", Toast.LENGTH_SHORT).show();
                } else
                {
                    intent.setClass(getActivity(), DetailsWebActivity.class);
                    // Each case passes dataType -1, its own fixed title and the raw field text as
                    // content.
                    intent.putExtra("dataType", -1);
                    intent.putExtra("title", "企业简介");
                    intent.putExtra("content", companyProfile);
                    startActivity(intent);
                }
                break;
            // Same rule as the case above: an empty unit_info shows the toast, otherwise it opens
            // with the title 基本信息.
            case R.id.detaileinfo_Essentialinfo:
                String essentialInfo = mList.get(0).get("unit_info");
                if (TextUtils.isEmpty(essentialInfo))
                {
                    Toast.makeText(getActivity(), "用户未上传", Toast.LENGTH_SHORT).show();
                } else
                {
                    intent.setClass(getActivity(), DetailsWebActivity.class);
                    intent.putExtra("dataType", -1);
                    intent.putExtra("title", "基本信息");
                    intent.putExtra("content", essentialInfo);
                    startActivity(intent);
                }
                break;
            case R.id.detaileinfo_ServiceInformation:
                String serviceInfo = mList.get(0).get("unit_service_guide");
                if (TextUtils.isEmpty(serviceInfo))
                {
                    Toast.makeText(getActivity(), "用户未上传", Toast.LENGTH_SHORT).show();
                } else
                {
                    intent.setClass(getActivity(), DetailsWebActivity.class);
                    intent.putExtra("dataType", -1);
                    intent.putExtra("title", "服务指南");
                    intent.putExtra("content", serviceInfo);
                    startActivity(intent);
                }
                break;
            case R.id.detaileinfo_Relevantsystem:
                String relevantSystem = mList.get(0).get("unit_system");
                if (TextUtils.isEmpty(relevantSystem))
                {
                    Toast.makeText(getActivity(), "用户未上传", Toast.LENGTH_SHORT).show();
                } else
                {
                    intent.setClass(getActivity(), DetailsWebActivity.class);
                    intent.putExtra("dataType", -1);
                    intent.putExtra("title", "相关制度");
                    intent.putExtra("content", relevantSystem);
                    startActivity(intent);
                }
                break;
            case R.id.detaileinfo_Servicecommitment:
                String serviceCommitment = mList.get(0).get("unit_service_promise");
                if (TextUtils.isEmpty(serviceCommitment))
                {
                    Toast.makeText(getActivity(), "用户未上传", Toast.LENGTH_SHORT).show();
                } else
                {
                    intent.setClass(getActivity(), DetailsWebActivity.class);
                    intent.putExtra("dataType", -1);
                    intent.putExtra("title", "服务承诺");
                    intent.putExtra("content", serviceCommitment);
                    startActivity(intent);
                }
                break;
            // Ids not registered in initView land here and do nothing.
            default:
                break;
        }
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

    private void postGetData(int type)
    {
        // Dismissed only when the handler gets code 0, 1 or 2.
        setProgressBar(true);
        // Same parameters as the basic info request, but sent to a different endpoint.
        RequestAsyncTask postTask = new RequestAsyncTask(getActivity(), handler, HttpUrl.BaseUrl +
                "getDetailInfoOfAgencyByUserId");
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
                    if (res.data != null)
                    {
                        // The old list is emptied before mList is pointed at the newly parsed one.
                        mList.clear();
                        mList = (ArrayList) gson.fromJson(res.data, Object.class);
                    }
                    // No views are refreshed here; the data is read only when an entry is tapped.
                    setProgressBar(false);
                    break;
                // For codes 1 and 2 mList keeps its earlier contents, so taps use the previous
                // record or, before any success, do nothing.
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
