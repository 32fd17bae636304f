/*
 * Shows the signed-in user's social-security profile and one month of contribution detail, and
 * lets the user unbind the account. onCreate builds the views and requests the profile; when the
 * profile arrives, the handler fills the list header and chains a request for the monthly detail,
 * which becomes the list adapter. The header's month label tv_time is both what the user sees and
 * the yearMonth sent with every detail request, so the date picker changes it first and then
 * reloads. Unbinding goes through a confirmation popup and a separate handler that clears the
 * stored number and leaves the screen.
 */
package com.miriria.listview;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.adapter.SocialDetailAdapter;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.SocialGetInfo;
import com.miriria.mode.SocialResponse;
import com.miriria.mode.SocialResponseMonth;
import com.miriria.mode.SocialResponseMonthInfo;
import com.miriria.net.RequestAsyncTask;
import com.miriria.view.CircleImageView;
import com.miriria.widget.DanPopupWindow;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.R;
import com.miriria.zhqz.SocialExpenseRecordActivity;
import com.miriria.zhqz.SocialSecurityActivity;
import com.jalmebex.manager.DanUilManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class SocialDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last date picked in the dialog; it seeds the picker's initial value and is the
     * base for its 15-year lower bound.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * The pattern "yyyy-M" does not zero-pad the month, so March is written as 3. This matches the
     * fallback text that postGetSocialData builds itself.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-M", Locale.CHINA);
    private ProgressDialogBar progressBar;
    private ListView mListView;
    private View mHeadView;
    private SocialDetailAdapter mAdapter;
    private SettingPreferences sf;
    /**
     * Shared between display and request: postGetSocialData reads this label back as the yearMonth
     * parameter.
     */
    private TextView tv_time;
    /**
     * Created lazily by showExitPop and reused afterwards; exitBtn0 dismisses it.
     */
    private DanPopupWindow mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_detail);
        setTranslucentStatus();
        sf = new SettingPreferences(SocialDetailActivity.this);
        initView();
        // Request type 0 fetches the profile. Its reply, handled as arg1 0, triggers the type 1
        // monthly request, so the detail always loads after the header.
        postGetSocialData(HttpUrl.BaseUrl + "user/ssf/findSsfMessage", 0);
    }

    private void initView() {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("我的社保");
        Button title_btn_L = (Button) findViewById(R.id.title_btn_left);
        Button title_btn_R = (Button) findViewById(R.id.title_btn_right);
        title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
        title_btn_R.setBackgroundResource(R.drawable.nav_icon);
        title_btn_L.setOnClickListener(this);
        title_btn_R.setOnClickListener(this);
        progressBar = ProgressDialogBar.createDialog(SocialDetailActivity.this);
        mListView = (ListView) findViewById(R.id.SclistView1);
        mListView.setDivider(null);
        // The header is inflated without a parent and added before any adapter is set.
        // setHeadViewData later looks its child views up by id.
        mHeadView = getLayoutInflater().inflate(R.layout.socialdetail_list_item, null);
        mListView.addHeaderView(mHeadView);
        tv_time = (TextView) mHeadView.findViewById(R.id.tv_year);
    }

    private void setProgressBar(Boolean visiable) {
        if (progressBar != null) {
            if (visiable) {
                progressBar.show();
            } else {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the title buttons registered in initView and the two popup buttons
        // registered in showExitPop. The exitBtn0 case relies on mMenu already existing, which
        // holds because those buttons belong to its layout.
        switch (v.getId()) {
        case R.id.exitBtn1:
            postGetUnbind(HttpUrl.BaseUrl + "user/ssf/ssfReleaseBound");
            break;
        case R.id.exitBtn0:
            mMenu.dismiss();
            break;
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.title_btn_right:
            Intent intent = new Intent(SocialDetailActivity.this, SocialExpenseRecordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        default:
            break;
        }
    }

    /**
     * Click handling for views inside the list header, kept apart from the activity's own onClick.
     */
    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_bind:
                showExitPop();
                break;
            case R.id.lV_settime:
                setYearPickerDialog();
                break;
            }

        }
    }

    /**
     * Looks the header views up again on every call and attaches fresh listeners, so calling it
     * repeatedly simply rebinds the same views.
     */
    private void setHeadViewData(SocialGetInfo data) {
        ViewHolder holder = new ViewHolder();
        holder.iv_icon = (CircleImageView) mHeadView.findViewById(R.id.iv_icom);
        holder.tv_bind = (TextView) mHeadView.findViewById(R.id.tv_bind);
        holder.tv_name = (TextView) mHeadView.findViewById(R.id.tv_name);
        holder.tv_ssfNo = (TextView) mHeadView.findViewById(R.id.tv_ssfNo);
        holder.tv_cardNo = (TextView) mHeadView.findViewById(R.id.tv_cardNo);
        holder.tv_Account1 = (TextView) mHeadView.findViewById(R.id.tv_Account1);
        holder.tv_Account2 = (TextView) mHeadView.findViewById(R.id.tv_Account2);
        holder.tv_Account3 = (TextView) mHeadView.findViewById(R.id.tv_Account3);
        holder.tv_Account4 = (TextView) mHeadView.findViewById(R.id.tv_Account4);
        holder.tv_Account5 = (TextView) mHeadView.findViewById(R.id.tv_Account5);
        holder.tv_bind.setOnClickListener(new MyListener());

        View timeLayout = mHeadView.findViewById(R.id.lV_settime);
        timeLayout.setOnClickListener(new MyListener());

        holder.tv_name.setText(data.name);
        // Masks the number as the first three characters, five stars, then the last four; for
        // example "1234567890" becomes "123*****7890". The value must have at least four
        // characters, because substring throws on shorter input.
        holder.tv_ssfNo.setText(data.ssfNo.substring(0, 3) + "*****"
                + data.ssfNo.substring(data.ssfNo.length() - 4, data.ssfNo.length()));
        holder.tv_cardNo.setText(data.cardNo);
        holder.tv_Account1.setText(data.medicalAccount);
        holder.tv_Account2.setText(data.provideAccount);
        holder.tv_Account3.setText(data.bearAccount);
        holder.tv_Account4.setText(data.unemployAccount);
        holder.tv_Account5.setText(data.injuryAccount);
        // The photo URL is loaded asynchronously by the image loader into the circular avatar.
        DanUilManager.getLoader().displayImage(data.photo, holder.iv_icon, DanUilManager.getOption());
    }

    class ViewHolder {
        CircleImageView iv_icon;
        TextView tv_bind;
        TextView tv_name;
        TextView tv_ssfNo;
        TextView tv_cardNo;
        TextView tv_Account1;
        TextView tv_Account2;
        TextView tv_Account3;
        TextView tv_Account4;
        TextView tv_Account5;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what selects the outcome: 0 means a parsed reply, 1 a reply carrying a message to
            // show, and 2 a network failure. For what 0, arg1 values 0 and 1 correspond to the
            // codes passed to startAsyncTask for the profile and monthly requests.
            switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                case 0:
                    SocialResponse res = (SocialResponse) msg.obj;
                    setHeadViewData(res.data);
                    // Chains the monthly detail request once the header is filled. Because tv_time
                    // is still empty at this point, the request uses the current year and month.
                    postGetSocialData(HttpUrl.BaseUrl + "user/ssf/findSsfDetail", 1);
                    setProgressBar(false);
                    break;
                case 1:
                    SocialResponseMonth response = (SocialResponseMonth) msg.obj;
                    // Only the monthly reply is checked with isSuccess; on failure the list keeps
                    // its previous adapter.
                    if (response.isSuccess()) {
                        SocialResponseMonthInfo info = response.data;
                        tv_time.setText(info.yearMonth);
                        // A new adapter is built for each month reply, replacing the old one
                        // rather than updating it.
                        mAdapter = new SocialDetailAdapter(SocialDetailActivity.this, info);
                        mListView.setAdapter(mAdapter);
                    }
                    setProgressBar(false);
                    break;
                }
                break;
            case 1:
                setProgressBar(false);
                BaseResponse base = (BaseResponse) msg.obj;
                Toast.makeText(SocialDetailActivity.this, base.message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                setProgressBar(false);
                Toast.makeText(SocialDetailActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private void showExitPop() {
        if (mMenu == null) {
            // The popup is built once; the two buttons route back to the activity's onClick.
            View layout = getLayoutInflater().inflate(R.layout.about_me_exitpop, null);
            mMenu = new DanPopupWindow(layout);
            TextView tv = (TextView) layout.findViewById(R.id.messge);
            tv.setText("确定解除绑定?");
            layout.findViewById(R.id.exitBtn1).setOnClickListener(this);
            layout.findViewById(R.id.exitBtn0).setOnClickListener(this);
            mMenu.setClippingEnabled(false);
            mMenu.setOutsideTouchable(false);
        }
        // Anchored to the view with id aboutlayout, centred, with no offset.
        mMenu.showAtLocation((View) findViewById(R.id.aboutlayout), Gravity.CENTER, 0, 0);
    }

    private Handler unbindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The object is cast to BaseResponse before the branch on what.
            BaseResponse res = (BaseResponse) msg.obj;
            switch (msg.what) {
            case 0:
                setProgressBar(false);
                Toast.makeText(SocialDetailActivity.this, res.message, Toast.LENGTH_SHORT).show();
                // The IsPersonActivity extra chooses the exit path. When it is set, result code 1
                // goes back to the caller; otherwise the social security screen is opened in place
                // of this one.
                boolean IsPersonActivity = getIntent().getBooleanExtra("IsPersonActivity", false);
                if (IsPersonActivity) {
                Intent intent = new Intent();
                setResult(1, intent);
                } else {
                Intent i = new Intent(SocialDetailActivity.this, SocialSecurityActivity.class);
                startActivity(i);
                }
                // Clears the stored social-security number so that other screens see the account
                // as unbound.
                sf.setSsfNo("");
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
                break;
            case 1:
                setProgressBar(false);
                Toast.makeText(SocialDetailActivity.this, res.message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                setProgressBar(false);
                Toast.makeText(SocialDetailActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * Sends only the token and a millisecond timestamp. The reply reaches unbindHandler with
     * request code 0.
     */
    private void postGetUnbind(String url) {
        RequestAsyncTask postTask = new RequestAsyncTask(this, unbindHandler, url);

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        Date date = new Date();
        long time = date.getTime();

        nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));

        postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
        setProgressBar(true);
    }

    /**
     * type 0 sends token and timestamp and expects a SocialResponse; any other type also sends
     * yearMonth and expects a SocialResponseMonth. The request code passed on is 0 or 1, matching
     * the arg1 branches in the handler.
     */
    private void postGetSocialData(String url, int type) {
        RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
        Date date = new Date();
        long time = date.getTime();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get the calendar month number.
        int month = cal.get(Calendar.MONTH) + 1;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        // A local SettingPreferences is created here, hiding the sf field; both are built from
        // this activity.
        SettingPreferences sf = new SettingPreferences(SocialDetailActivity.this);
        if (type == 0) {
            nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
        } else {
            nameValuePair.add(new BasicNameValuePair("token", sf.getTOKEN()));
            // When the label is empty, as on the first chained load, the current year-month is
            // sent; otherwise the label text, in mDateFormat's form, is sent.
            if (tv_time.getText().toString() == null || tv_time.getText().toString().equals("")) {
                nameValuePair.add(new BasicNameValuePair("yearMonth", year + "-" + month));
            } else {
                nameValuePair.add(new BasicNameValuePair("yearMonth", tv_time.getText().toString()));
            }
        }
        nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
        if (type == 0) {
            postTask.startAsyncTask(0, nameValuePair, new SocialResponse());
            setProgressBar(true);
        } else {
            postTask.startAsyncTask(1, nameValuePair, new SocialResponseMonth());
            setProgressBar(true);
        }

    }

    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null when
     * there is none or the group is null.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    private void setYearPickerDialog() {
        // Sets the whole date into mCalendar, updates the label, then reloads the detail. The
        // reload reads the label, so setting the label must come first.
        DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tv_time.setText(mDateFormat.format(mCalendar.getTime()));
                postGetSocialData(HttpUrl.BaseUrl + "user/ssf/findSsfDetail", 1);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, callBack,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)) {

            // Overridden with an empty body so the dialog's own stop handling does not run when it
            // closes.
            @Override
            protected void onStop() {
            }
        };
        View inflate = getLayoutInflater().inflate(R.layout.social_picker_title, null);
        dialog.setCustomTitle(inflate);
        // The bounds are computed from a clone, so mCalendar itself is unchanged. Because
        // mCalendar moves with each pick, the lower bound is 15 years before the last picked date,
        // not before today.
        Calendar minCalendar = (Calendar) mCalendar.clone();
        minCalendar.add(Calendar.YEAR, -15);
        Date minDate = minCalendar.getTime();
        dialog.getDatePicker().setMinDate(minDate.getTime());
        // Dates later than the current moment cannot be selected.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        // The search for the picker runs after show, once the dialog window and its decor view
        // exist.
        dialog.show();
        // hide the day column so only year and month can be picked
        DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
        // Assumes the picker's first child's first child holds the spinners, with the day spinner
        // at index 2. The lookup only happens when a picker is found.
        if (dp != null) {
            ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }
}
