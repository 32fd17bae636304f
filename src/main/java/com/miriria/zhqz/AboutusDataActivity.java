/*
 * Lists data-support entries fetched from the server: onCreate builds the title bar and
 * empty-state view, then posts the app version and a timestamp to the findDataSupports endpoint
 * through RequestAsyncTask. The task reports back through the handler, where what 0 refills the
 * adapter, 1 shows a no-data message and 2 the network-failure view. Tapping the empty-state view
 * retries the request, or shows the failure view again when there is no network. The adapter
 * shares mData with the activity and shows only a name per row.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.mode.AboutusDataResponse;
import com.miriria.mode.AboutusDataResponse.DataSupportList;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class AboutusDataActivity extends BaseActivity implements View.OnClickListener {

	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;

	private ProgressDialogBar progressBar;

	private ListView listView;
	/**
	 * mData is the same list the adapter holds, so refreshData and addData change it as well.
	 */
	MyAdapter adapter;
	List<DataSupportList> mData;

	// 没有数据时提示
	private View mEmptyLayout;
	private TextView head_history_text;
	private TextView tv_loading_failed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_data);
		setTranslucentStatus();

		progressBar = ProgressDialogBar.createDialog(this);

		initView();
	}

	public void initView() {
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		title_btn_R.setVisibility(View.GONE);

		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("数据支持");

		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);

		// 初始化没有数据提示的相关控件
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty or failure view retries the request, or redraws the failure
				// view if there is still no network.
				if (hasNetWork()) {
					String url = HttpUrl.BaseUrl + "findDataSupports";
					postGetData(url);
				} else {
					showLodingFail();
				}
			}
		});

		listView = (ListView) findViewById(R.id.aboutus_data_list);
		mData = new ArrayList<DataSupportList>();
		adapter = new MyAdapter(AboutusDataActivity.this, mData);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);

		if (hasNetWork()) {
			String url = HttpUrl.BaseUrl + "findDataSupports";
			postGetData(url);
		} else {
			showLodingFail();
		}
	}

	// 获取后台数据
	private void postGetData(String url) {
		// The handler dismisses this dialog as soon as any message arrives, before it looks at the
		// result code.
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("version", MyApplication
				.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String
				.valueOf(new Date().getTime())));
		// The handler casts msg.obj to AboutusDataResponse, so the response type passed here must
		// match it.
		postTask.startAsyncTask(0, nameValuePair, new AboutusDataResponse());
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AboutusDataResponse res = (AboutusDataResponse) msg.obj;
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				// A null or empty list leaves the previous rows in place, yet the empty view is
				// still hidden.
				if (res.data.dataSupportList != null && res.data.dataSupportList.size() > 0) {
					adapter.refreshData(res.data.dataSupportList);
				}
				mEmptyLayout.setVisibility(View.GONE);
				setProgressBar(false);
				break;
			case 1:
				// INVISIBLE hides the retry hint but keeps its space, so only the no-data text
				// shows.
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("没有数据！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				setProgressBar(false);
				break;
			case 2:
				
				showLodingFail();
				setProgressBar(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<DataSupportList> datalist;

		public MyAdapter(Context context, List<DataSupportList> data) {
			this.context = context;
			this.datalist = data;
		}

		@Override
		public int getCount() {
			// Row count follows the shared list, so it changes as soon as refreshData or addData
			// runs.
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem always returns null and getItemId 0; getView reads rows from datalist
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// A fresh row view is inflated on every call; the recycled view argument is not
			// reused.
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.aboutus_data_item, null);
			TextView nameText = (TextView) itemView
					.findViewById(R.id.aboutus_data_name);
			nameText.setText(datalist.get(position).name);
			return itemView;
		}

		/**
		 * addData appends to the current rows, while refreshData replaces them; both redraw the
		 * list.
		 */
		public void addData(ArrayList<DataSupportList> data) {
			datalist.addAll(data);
			notifyDataSetChanged();
		}

		public void refreshData(ArrayList<DataSupportList> data) {
			datalist.clear();
			datalist.addAll(data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when the dialog was not created.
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

	// 加载失败后显示重新加载提示
	private void showLodingFail() {
		// Shows the failure image and retry text, and keeps the progress dialog up for 2000 ms
		// before the delayed Runnable dismisses it.
		mEmptyLayout.setVisibility(View.VISIBLE);
		setProgressBar(true);
		ImageView tem_history_image = (ImageView) mEmptyLayout
				.findViewById(R.id.tem_history_image);
		tem_history_image.setImageDrawable((getResources()
				.getDrawable(R.drawable.def_wangluolianjieshibai)));
		head_history_text.setText("请检查网络连接");
		tv_loading_failed.setText("点击屏幕加载");
		mEmptyLayout.setVisibility(View.VISIBLE);
		// A posted Runnable runs directly rather than through handleMessage, so the msg.obj cast
		// there is not reached.
		handler.postDelayed(new Runnable(){
			  public void run(){
					setProgressBar(false);
			  }
		}, 2000);
	}

}
