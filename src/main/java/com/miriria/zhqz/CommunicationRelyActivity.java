/*
 * Shows one feedback post and its comments in a pull-to-refresh list, and lets a signed-in user
 * add a comment or report the post. onCreate reads feedbackId from the Intent and loads page 1.
 * Pulling the header reloads from page 1, while pulling the footer requests the next page; handler
 * merges each result into the adapter and advances page. Sending a comment or a report posts
 * through sendHandler, which then clears the input and reloads the first page. The adapter shows
 * the post itself in row 0 and the comments below it, taken from the latest response passed to
 * refreshData or addData.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.listview.CommMessageReminderActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.CommunicationRely;
import com.miriria.mode.CommunicationRelyInfo;
import com.miriria.mode.CommunicationRelyResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.net.TimtPoint;
import com.miriria.view.CircleImageView;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalmebex.manager.DanUilManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

/**
 * 评论回复
 */
@SuppressLint("HandlerLeak")
public class CommunicationRelyActivity extends BaseActivity {
	
	
	
	private EditText content;
	/**
	 * Id of the post whose comments are shown; it is sent with every fetch, comment and report
	 * request, and is null if the starting Intent lacks the extra.
	 */
	private String feedbackId;
	
	private CommunicationRelyAdapter mAdapter;
	private ArrayList<CommunicationRelyInfo> mList;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	/**
	 * setProgressBar does nothing while this is null.
	 */
	private ProgressDialogBar progressBar;
	
	/**
	 * Request types passed to startAsyncTask; both handlers compare msg.arg1 against these values
	 * to tell a reload, an append and a sent comment apart.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private static final int MY_RELY = 3;
	
	/**
	 * Next page number to request. It is reset to 1 on a reload and incremented after each
	 * successful response, so after the first load and one footer pull it is 3.
	 */
	private int page = 1;
	
	@ViewInject(R.id.title_btn_left)
	Button title_btn_L;
	@ViewInject(R.id.title_btn_right)
	Button title_btn_R;
	@ViewInject(R.id.bt_rely_send)
	Button mSend;
	
	private SettingPreferences sp;
	TextView report;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_rely);
		setTranslucentStatus();
		// Binds the @ViewInject fields and routes clicks on the three buttons to onClick; it must
		// run after setContentView so the views exist.
		ViewUtils.inject(this, this);
		sp = new SettingPreferences(this);
		initView();
		postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllComment", REFRESH);
	}
	private void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_R.setVisibility(View.INVISIBLE);
		TextView mTitle = (TextView) findViewById(R.id.title_text);
		content = (EditText) findViewById(R.id.editText1);
		mTitle.setText("评论");
		
		
		feedbackId = getIntent().getStringExtra("feedbackId");
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullDownView1);
		
		
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mListView.setDivider(null);
		mListView.setSelector(R.color.transparent);
		
		
		// The adapter keeps this same list instance, so refreshData and addData change what the
		// ListView shows.
		mList = new ArrayList<CommunicationRelyInfo>();
		
		mAdapter = new CommunicationRelyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		// BOTH enables pulling from the header and from the footer; the labels below apply only to
		// the footer, because the second argument is true.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// A header pull reloads from page 1; any other pull comes from the footer
						// and appends the next page.
						if (refreshView.isHeadViewShowing()) {
							postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllComment",REFRESH);
						} else {
							postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllComment",LOAD_MORE);
						}
					}
				});

	}
	
	
	private void setProgressBar(Boolean visiable) {
		if (progressBar == null)
			return;
		if (visiable) {
			progressBar.show();
		} else {
			progressBar.dismiss();
		}
	}
	
	@OnClick({R.id.title_btn_left, R.id.title_btn_right,
		R.id.bt_rely_send})
private void onClick(View v) {
	// Each clicked view is compared against the injected button fields rather than by id.
	if (v == title_btn_L) {
		onBackPressed();
	} else if (v == title_btn_R) {
		startActivity(new Intent(CommunicationRelyActivity.this,
				CommMessageReminderActivity.class));
	} else if(v == mSend){
		// The request is sent before the keyboard is hidden; empty input only shows a prompt, but
		// the keyboard is still hidden.
		postCommunicationSendData(HttpUrl.BaseUrl + "user/hd/addFeedbackComment");
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(),0);
	}
}
	
	
//获取数据	
	private void postGetCommunicationData(String url, int type){
		RequestAsyncTask postTask = new RequestAsyncTask(CommunicationRelyActivity.this,handler,url);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		Date date=new Date();;
		long time=date.getTime();
		// Only a reload resets paging here; LOAD_MORE uses whatever page handler left after the
		// last success.
		if (type == REFRESH) {
			page = 1;
		}
		nameValuePair.add(new BasicNameValuePair("feedbackId", feedbackId));
		nameValuePair.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));

		// type travels with the request so that handler can tell from msg.arg1 whether to replace
		// the rows or append to them.
		postTask.startAsyncTask(type,nameValuePair, new CommunicationRelyResponse());

		setProgressBar(true);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means success, with a CommunicationRelyResponse in obj; any other value is
			// handled as a network failure.
			if (msg.what == 0) {
				CommunicationRelyResponse result = (CommunicationRelyResponse) msg.obj;
				if (msg.arg1 == LOAD_MORE) {// 加载更多
					// On an append, a null comments list means there are no further pages, so a
					// toast reports that the data is complete instead of adding rows.
					if(result.data.comments!=null){
						mAdapter.addData(result.data);
					}
					else{
						Toast.makeText(CommunicationRelyActivity.this, getResources().getString(R.string.data_full), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.arg1 == REFRESH) {// 刷新
					// A reload whose comments are null leaves the current rows unchanged.
					if(result.data.comments!=null){
						mAdapter.refreshData(result.data);
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				// page advances after every successful response, including an append that returned
				// no comments, so the next footer pull asks for the page after that one.
				page++;
			} else {
				Toast.makeText(CommunicationRelyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				// A failure stops the pull animation and leaves page unchanged, so the same page
				// is requested on the next pull.
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
			}
		}
	};
	
	
// 发送数据
	private void postCommunicationSendData(String url){
		// Only an exactly empty string is rejected; whitespace-only text is still sent.
		if(content.getText().toString().equals("")){
			Toast.makeText(CommunicationRelyActivity.this, "输入评论内容", Toast.LENGTH_SHORT).show();
		}else{
		RequestAsyncTask postTask = new RequestAsyncTask(CommunicationRelyActivity.this,sendHandler,url);
		SettingPreferences spf =  new SettingPreferences(CommunicationRelyActivity.this);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		Date date=new Date();;
		long time=date.getTime();
		nameValuePair.add(new BasicNameValuePair("token",spf.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("feedbackId", feedbackId));
		try {
			// The text is URL-encoded as UTF-8 before it goes into the parameter. If encoding
			// throws, the content parameter is left out and the request is still sent.
			nameValuePair.add(new BasicNameValuePair("content", URLEncoder.encode(content.getText().toString(),"utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("timeStamp",String.valueOf(time)));
		
		// MY_RELY is not 0, so sendHandler shows the server's message for this request.
		postTask.startAsyncTask(MY_RELY, nameValuePair, new BaseResponse());
		
		setProgressBar(true);
		}
	}
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseResponse res = (BaseResponse) msg.obj;
			super.handleMessage(msg);
			// what 0 and 1 both reach the clear-and-reload steps: case 0 has no break, so after a
			// report (arg1 0) the "reported" toast is followed by the case 1 steps. what 2 is a
			// network failure.
			switch (msg.what) {
			case 0://举报
				if(msg.arg1 == 0){
					Toast.makeText(CommunicationRelyActivity.this, "已举报", Toast.LENGTH_SHORT).show();
				}
			case 1://成功
				((EditText) findViewById(R.id.editText1)).setText("");
				setProgressBar(false);
				// A report result shows only the earlier toast; a comment result shows the
				// server's message.
				if (msg.arg1 != 0) {
					Toast.makeText(CommunicationRelyActivity.this, res.message,
							Toast.LENGTH_SHORT).show();
				}
				// Reloads from page 1 so the newly added comment appears.
				postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllComment", REFRESH);
				break;
			case 2:// 网络异常
				setProgressBar(false);
				Toast.makeText(CommunicationRelyActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	
	
	/**
	 * Row 0 shows the post held in mData; row n, for n of 1 or more, shows mList[n - 1].
	 */
	public class CommunicationRelyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CommunicationRelyInfo> mList;
		private CommunicationRely mData;
		/**
		 * Stays true until a signed-in user taps report. After that, further taps do nothing and
		 * the report label is recolored.
		 */
		private boolean isReport = true;
		private SettingPreferences sp;

		public CommunicationRelyAdapter(Context context,
				ArrayList<CommunicationRelyInfo> list) {
			this.context = context;
			this.mList = list;
			sp = new SettingPreferences(context);
		}

		@Override
		public int getCount() {
			// One extra row holds the post header, so an empty comment list still produces a
			// single row.
			return mList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList.size();
		}
		
		private View layout;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh layout for the row; row 0 uses a different layout from
			// the comment rows.
			ViewHolder holder = new ViewHolder();
			if (position == 0) {
				layout = LayoutInflater.from(context).inflate(
						R.layout.citiy_untreated_item, null);
				holder.iv_images = (ImageView) layout
						.findViewById(R.id.iv_image1);
				holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) layout.findViewById(R.id.tv_time);
				// report is the activity's field, so it refers to the label of the most recently
				// built header row.
				report = (TextView) layout.findViewById(R.id.report_textview);
				holder.tv_content = (TextView) layout.findViewById(R.id.tv_content);
			} else {
				layout = LayoutInflater.from(context).inflate(
						R.layout.commessage_rely_item, null);
			    holder.invest_icon = (CircleImageView) layout.findViewById(R.id.invest_icon);
			    holder.tv_textview1 = (TextView) layout.findViewById(R.id.tv_textview1);
			    holder.tv_textview2 = (TextView) layout.findViewById(R.id.tv_textview2);
			    holder.tv_textview3 = (TextView) layout.findViewById(R.id.tv_textview3);
			}
			if (position == 0) {
				// 举报
				report.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isReport) {
							// An empty token means the user is not signed in, so the login screen
							// opens instead of sending a report.
							if (sp.getTOKEN().equals("")) {
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								intent.putExtra("IsHomeActivity", true);
								startActivity(intent);
							} else {
								isReport = false;
								postReport(HttpUrl.BaseUrl + "user/hd/addInform");
								report.setEnabled(false);
							}
						}
					}
				});
				// mData is null until the first successful response, so the header stays blank
				// before that.
				if (mData != null) {
					if(mData.images.size()>0){
						holder.iv_images.setVisibility(View.VISIBLE);
					DanUilManager.getLoader().displayImage(
							mData.images.get(0), holder.iv_images,
							DanUilManager.getOption());
					}else{
						holder.iv_images.setVisibility(View.GONE);
					}
					holder.tv_name.setText(mData.nickname);
					// dateTime is converted by TimtPoint.toTimestamp, parsed with Long.valueOf and
					// shown as elapsed time.
					holder.tv_time
							.setText(TimtPoint.getTimeElapse(Long
									.valueOf(TimtPoint
											.toTimestamp(mData.dateTime))));
					holder.tv_content.setText(mData.content);
				}
			} else {
				CommunicationRelyInfo info = mList.get(position - 1);
				holder.tv_textview1.setText(info.nickname);
				holder.tv_textview2.setText(TimtPoint.getTimeElapse(Long
						.valueOf(TimtPoint.toTimestamp(info.dateTime))));
				holder.tv_textview3.setText(info.content);
				DanUilManager.getLoader().displayImage(info.photo, holder.invest_icon,DanUilManager.getOption());
			}
			// Once a report has been sent, every row rebuild recolors the shared report label.
			if (!isReport) {
				report.setTextColor(getResources().getColor(R.color.color_fc5d));
			}
			return layout;
		}

		/**
		 * Replaces all rows with this page's comments and stores its post data for the header.
		 */
		public void refreshData(CommunicationRely data) {
			mData = data;
			mList.clear();
			mList.addAll(data.comments);
			notifyDataSetChanged();

		}

		/**
		 * Appends the comments and replaces mData with the newest page's post data.
		 */
		public void addData(CommunicationRely data) {
			mData = data;
			mList.addAll(data.comments);
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView iv_images;
			TextView tv_name, tv_time, tv_content;
			
			CircleImageView invest_icon;
	        TextView tv_textview1,tv_textview2,tv_textview3;

		}

	}
	
	
	/**
	 * Sends through sendHandler with type 0, which sendHandler reads as a report result.
	 */
	private void postReport(String url) {
		RequestAsyncTask postTask = new RequestAsyncTask(CommunicationRelyActivity.this, sendHandler,
				url);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		// 版本号
		String appVersion = MyApplication.getInstance().getAppVersionName(
				CommunicationRelyActivity.this);
		Date date = new Date();
		;
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", sp.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("feedbackId", feedbackId));
		nameValuePair.add(new BasicNameValuePair("version", appVersion));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(time)));

		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());

	}
	
	
}
