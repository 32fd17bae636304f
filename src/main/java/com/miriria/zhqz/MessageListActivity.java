/*
 * Shows a grid of messages fetched from the findMessageList endpoint, filtered by the integer TYPE
 * extra, and opens a detail screen for a tapped cell. onCreate sizes the cells from the screen
 * width and calls initView, which wires the views and starts the first REFRESH request, or shows
 * the retry placeholder when there is no network. postGetData hands the request to
 * RequestAsyncTask, and its results come back through the handler field, which replaces or appends
 * the adapter's rows and advances the page counter. The empty placeholder also works as a retry
 * button that repeats the REFRESH request.
 */
package com.miriria.zhqz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.mode.NewsListResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.widget.RoundRectImageView;
import com.jalmebex.manager.DanUilManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class MessageListActivity extends BaseActivity implements View.OnClickListener{

	String key = "MessageListActivity";
	
	private Button title_btn_L;
	private Button title_btn_R;
	private TextView T_text;
	
	private TextView head_history_text;
	private TextView tv_loading_failed;
	private View mEmptyLayout;
	private ProgressDialogBar progressBar;
	private GridView mGridView;
	/**
	 * Starts as the same list object the adapter holds; item clicks read title and details from it
	 * by grid position.
	 */
	List<NewsListResponse.MessageList> mList;
	MessageAdapter adapter;
	/**
	 * Page number sent as pageNo. Each REFRESH request resets it to 1 and every successful
	 * response increments it, so a refresh followed by success leaves it at 2 for the next
	 * LOAD_MORE.
	 */
	private int page=1;
	/**
	 * Category code sent as the type parameter and passed on to the detail screen; 2, 3 and 4 also
	 * pick the title text.
	 */
	private int dataType=1;
	private int screenWidth = 0;
	private int imageWidth=1;
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_special);
		setTranslucentStatus();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Half the screen minus 30 px. A 1080 px wide screen gives 510, and getView then sizes
		// each image 510 by 382 (510*3/4, truncated).
		imageWidth=screenWidth/2-30;
		// Created before initView, because initView may start a request that shows this dialog.
		progressBar = ProgressDialogBar.createDialog(this);
		dataType = getIntent().getIntExtra("TYPE", 1);
		initView();
	}
	
	public void initView() {
		
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		T_text = (TextView) findViewById(R.id.title_text);
		// Any other value, including the default 1, keeps whatever title the layout defines.
		if(dataType==2)
			T_text.setText("农家乐");
		else if(dataType==3)
			T_text.setText("旅游景点");
		else if(dataType==4)
			T_text.setText("特产推荐");
		
		title_btn_R.setVisibility(View.INVISIBLE);
		title_btn_L.setBackgroundResource(R.drawable.nav_icon_jiantou);
		title_btn_L.setOnClickListener(this);
		/**
		 * 加载占位
		 */
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView)mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView)mEmptyLayout.findViewById(R.id.tv_loading_failed);
		// Tapping the placeholder retries a full REFRESH, or redraws the failure state if the
		// device is still offline.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hasNetWork())
					postGetData(REFRESH,dataType);
				else
					showLodingFail();
			}
		});
		
		mGridView = (GridView)findViewById(R.id.recommend_gridview);
		// The adapter keeps this same list object, so refreshData and addData change it in place.
		mList = new ArrayList<NewsListResponse.MessageList>();
		adapter = new MessageAdapter(this,mList);
		mGridView.setSelector(R.color.transparent);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(MessageListActivity.this, DetailsWebActivity.class);
				intent.putExtra("dataType", dataType);
				// position indexes mList directly, which holds the rows shown in the grid after a
				// refresh.
				intent.putExtra("title", mList.get(position).title);
				intent.putExtra("content", mList.get(position).details);
				startActivity(intent);
			}
		});
		if (hasNetWork())
			postGetData(REFRESH,dataType);
		else
			showLodingFail();
	}
	
	private void showLodingFail() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		// The progress dialog is shown here and dismissed by the delayed runnable 2000 ms later,
		// so the failure state briefly shows a loading indicator.
		setProgressBar(true);
		ImageView tem_history_image = (ImageView)mEmptyLayout.findViewById(R.id.tem_history_image);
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
	 * 获取数据
	 */
	private void postGetData(int type,int datatype) {
		setProgressBar(true);
		// The handler below treats msg.arg1 as the request code passed to startAsyncTask and
		// msg.what as the status.
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,HttpUrl.BaseUrl + "findMessageList");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		
		Date date = new Date();
		long time = date.getTime();
		
		// Only REFRESH resets paging; LOAD_MORE reuses the page left by the last successful
		// response.
		if (type==REFRESH)
			page=1;
		nameValuePair.add(new BasicNameValuePair("type", dataType+""));
		nameValuePair.add(new BasicNameValuePair("pageNo", page+""));
		// Up to 100 rows per page.
		nameValuePair.add(new BasicNameValuePair("pageSize", "100"));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication.getInstance().getAppVersionName(this)));
		// Request time in milliseconds since the epoch.
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
				
		postTask.startAsyncTask(type,nameValuePair, new NewsListResponse());
	}

	@Override
	public void onClick(View v) {
		if (v == title_btn_L) {
			finish();
		}
	}
	
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// what 0 carries a parsed NewsListResponse in obj, 1 shows the empty-state message,
			// and 2 shows the network failure placeholder.
			switch (msg.what) {
			case 0:
				NewsListResponse res = (NewsListResponse) msg.obj;
				
				if (msg.arg1==LOAD_MORE) {
					// A null or empty page leaves the grid unchanged but still advances page
					// below.
					if (res.data.messageList!=null&&res.data.messageList.size()>0) {
						adapter.addData(res.data.messageList);
					}
				} else if (msg.arg1==REFRESH) {
					if (res.data.messageList!=null&&res.data.messageList.size()>0) {
						// mList is pointed at the response list, whose rows refreshData copies
						// into the adapter's list. This keeps click lookups aligned with the grid.
						mList=res.data.messageList;
						adapter.refreshData(res.data.messageList);
					}
				}
				
				setProgressBar(false);
				page++;
				break;
			case 1:
				// The retry hint is hidden, so this placeholder shows only the message text.
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("还没运动记录！");
				mEmptyLayout.setVisibility(View.VISIBLE);
				setProgressBar(false);
				break;
			case 2:
				// 2为没有网络
				showLodingFail();
				// showLodingFail posts its own delayed dismiss; this call takes the dialog down at
				// once.
				setProgressBar(false);
				break;
			default:
				break;
			}
			
		}

	};
	
	public class MessageAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		List<NewsListResponse.MessageList> gridList;
		
		Bitmap bitMap;
		
		public MessageAdapter(Context context, List<NewsListResponse.MessageList> list) {
			mInflater = LayoutInflater.from(context);
			gridList = list;
		}

		@Override
		public int getCount() {
			return gridList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi") @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				// Inflated only when no recycled view is passed in; recycled views bring their
				// ViewHolder back through the tag.
				convertView = mInflater.inflate(R.layout.message_item, null); 
				holder.title = (TextView)convertView.findViewById(R.id.message_title);
				holder.img = (RoundRectImageView)convertView.findViewById(R.id.message_imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// Every cell's image is resized to imageWidth by 3/4 of imageWidth on each bind.
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			holder.img.getLayoutParams();
			params.width = imageWidth;
			params.height = (imageWidth*3)/4;
			holder.img.setLayoutParams(params);
			holder.img.setPadding(0, 0, 0, 0);
			holder.title.setText(gridList.get(position).title);
			// The row's image field and the target view go to the shared loader with its common
			// options on every bind, so a recycled cell gets the new row's image.
			DanUilManager.getLoader().displayImage(gridList.get(position).image, holder.img, DanUilManager.getOption());
			return convertView;
		}
		
		class ViewHolder {
			TextView title;
			RoundRectImageView img;
		}

		public void addData(List<NewsListResponse.MessageList> data) {
			// Appends a page to the end of the shared list and redraws the grid.
			gridList.addAll(data);
			notifyDataSetChanged();
		}
		
		public void refreshData(List<NewsListResponse.MessageList> data) {
			// Clears and refills the same list rather than swapping it, because the activity's
			// initial mList and the adapter were built around that list object.
			gridList.clear();
			gridList.addAll(data);
			notifyDataSetChanged();
		}
	}
}
