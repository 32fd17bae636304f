/*
 * Shows a paged list of news items fetched from a server. Pulling down reloads from page one, and
 * pulling up appends the next page. Each request is built in postGetData and handed, along with
 * the handler, to a RequestAsyncTask. The handler's message what selects the success,
 * refresh-failure or network-failure path, and its arg1 is compared with REFRESH and LOAD_MORE.
 * The activity and NewsAdapter share one list object, so the adapter's updates are what the item
 * click listener reads.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.NewsListResponse;
import com.miriria.net.RequestAsyncTask;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.ProgressDialogBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class NewsActivity extends BaseActivity {
	private Button title_btn_L, title_btn_R;
	private TextView T_text, head_history_text, tv_loading_failed;
	private View mEmptyLayout;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView newsList;
	NewsAdapter adapter;
	List<NewsListResponse.MessageList> mList;

	/**
	 * Names the entry under which MyApplication keeps the last-updated label. initView reads it,
	 * and each pull writes it.
	 */
	String key = "GreenWaySportRecordActivity";
	private ProgressDialogBar progressBar;
	/**
	 * Holds the next page number to request. postGetData resets it to 1 for REFRESH, and the
	 * handler's success case increments it.
	 */
	private int page = 1;
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	private int screenWidth = 0;
	/**
	 * Holds the row image width in pixels, which is the screen width minus 90. For a
	 * 1080-pixel-wide screen this gives 990, and getView then makes the image 990 by 594 using the
	 * 3:5 ratio.
	 */
	private int imageWidth = 1;

	SettingPreferences pf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		setTranslucentStatus();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		imageWidth = screenWidth - 90;
		pf = new SettingPreferences(this);
		progressBar = ProgressDialogBar.createDialog(this);
		initView();
	}

	private void initView() {
		T_text = (TextView) findViewById(R.id.title_text);
		T_text.setText("资讯");
		title_btn_L = (Button) findViewById(R.id.title_btn_left);
		title_btn_R = (Button) findViewById(R.id.title_btn_right);
		title_btn_L.setVisibility(View.INVISIBLE);
		title_btn_R.setVisibility(View.INVISIBLE);
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout
				.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout
				.findViewById(R.id.tv_loading_failed);
		// Tapping the empty or failure layout retries a full refresh, or shows the failure state
		// again if there is still no network.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetData(REFRESH);
				} else {
					showLodingFail();
				}

			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.news_list);
		newsList = mPullToRefreshListView.getRefreshableView();
		mList = new ArrayList<NewsListResponse.MessageList>();
		adapter = new NewsAdapter(this, mList);
		newsList.setSelector(R.color.transparent);
		newsList.setAdapter(adapter);

		// Restores the label saved under key, so the header shows the time of the previous pull
		// even after a restart.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				MyApplication.getInstance().getLabel(key));
		// With includeStart false and includeEnd true, these labels apply only to the footer
		// loading layout used for pull-up.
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
						// The label is stored before the request is sent, so it records when the
						// pull happened whether or not the load succeeds.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						MyApplication.getInstance().setLabel(key, label);
						// A visible header means the user pulled down, so the list reloads from
						// page one; otherwise the footer was pulled and the next page is appended.
						if (refreshView.isHeadViewShowing()) {
							postGetData(REFRESH);
						} else {
							postGetData(LOAD_MORE);
						}
					}
				});
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsActivity.this,DetailsWebActivity.class);
				intent.putExtra("dataType", 1);
				// The subtraction assumes one header row ahead of the items, so mList item 0 sits
				// at list position 1.
				intent.putExtra("content", mList.get((position-1)).details);
				startActivity(intent);
			}
		});
		if (hasNetWork()) {
			postGetData(REFRESH);
		} else {
			showLodingFail();
		}
	}

	/**
	 * Shows the no-network state with a retry hint, and shows the progress dialog briefly before
	 * dismissing it 2000 ms later.
	 */
	private void showLodingFail() {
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
		}, 2000);
	}

	/**
	 * The case 0 branch casts msg.obj to NewsListResponse and uses arg1 to decide between
	 * replacing and appending. Case 1 reports a refresh failure, and case 2 falls back to the same
	 * screen as having no network.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(false);
			switch (msg.what) {
			case 0:
				NewsListResponse res = (NewsListResponse) msg.obj;
				// A null or empty messageList leaves the current rows unchanged in both modes.
				if (msg.arg1 == LOAD_MORE) {

					if (res.data.messageList != null
							&& res.data.messageList.size() > 0) {
						adapter.addData(res.data.messageList);
					}
				} else if (msg.arg1 == REFRESH) {
					if (res.data.messageList != null
							&& res.data.messageList.size() > 0) {
						// mList stays the adapter's list so clicks on loaded-more items resolve
						adapter.refreshData(res.data.messageList);
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				mEmptyLayout.setVisibility(View.GONE);
				setProgressBar(false);
				// This runs on every success, even when no rows came back. For example, a refresh
				// sets page to 1 and success moves it to 2, so the next pull-up asks for page 2.
				page++;
				break;
			case 1:
				// The failure message hides the tap-to-load hint but keeps the empty layout
				// clickable.
				tv_loading_failed.setVisibility(View.INVISIBLE);
				head_history_text.setText("数据刷新失败");
				mEmptyLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;
			case 2:
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();
				setProgressBar(false);
				break;

			}
		};
	};

	/**
	 * Does nothing if the dialog was not created, so calls made before or after setup are
	 * harmless.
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

	/**
	 * Sends one list request with a page size of 15, the app version and the current time in
	 * milliseconds. Only REFRESH resets page, and LOAD_MORE sends whatever value the last success
	 * left.
	 */
	private void postGetData(int type) {
		setProgressBar(true);
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler,
				HttpUrl.BaseUrl + "findMessageList");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		if (type == REFRESH) {
			page = 1;
		}
		nameValuePair.add(new BasicNameValuePair("type", "1"));
		nameValuePair.add(new BasicNameValuePair("pageNo", page + ""));
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("version", MyApplication
				.getInstance().getAppVersionName(this)));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		// The type is passed along with the request so the handler can tell replace from append.
		postTask.startAsyncTask(type, nameValuePair, new NewsListResponse());

	}

	/**
	 * Wraps the list it is given by reference. addData and refreshData change that same object, so
	 * the activity's mList always matches what is displayed.
	 */
	public class NewsAdapter extends BaseAdapter {
		List<NewsListResponse.MessageList> newslist;
		private LayoutInflater mInflater;
		private Context context;

		public NewsAdapter(Context context,
				List<NewsListResponse.MessageList> list) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.newslist = list;
		}

		@Override
		public int getCount() {
			return newslist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is filled on each call, so the tag on a reused row always points at
			// that row's own views.
			final ViewHolder holder = new ViewHolder();
			if (convertView == null) { // 判断是否有可复用的convertView
				convertView = mInflater.inflate(R.layout.newslist_item, null);
			}
			holder.topData = (TextView) convertView
					.findViewById(R.id.news_item_top_data);
			holder.title = (TextView) convertView
					.findViewById(R.id.news_item_title);
			holder.newsData = (TextView) convertView
					.findViewById(R.id.news_item_data);
			holder.description = (TextView) convertView
					.findViewById(R.id.news_item_description);
			holder.read = (TextView) convertView
					.findViewById(R.id.news_item_read);
			holder.img = (ImageView) convertView
					.findViewById(R.id.news_item_image);
			convertView.setTag(holder);
			holder.topData.setText(newslist.get(position).publishDate);
			holder.title.setText(newslist.get(position).title);
			holder.newsData.setText(newslist.get(position).publishDate);
			holder.description.setText(newslist.get(position).description);
			// Sizes the image view to imageWidth wide with a 3:5 height-to-width ratio, plus fixed
			// pixel padding.
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			params.width = imageWidth;
			params.height=imageWidth*3/5;
			holder.img.setLayoutParams(params);
			holder.img.setPadding(18, 12, 18, 14);
			// The resize matches the layout params set above, so the decoded bitmap fits the view
			// without further scaling.
			// into(ImageView) holds the row's view and cancels its earlier load when the row is reused.
			Picasso.with(context).load(newslist.get(position).image).resize(imageWidth, (imageWidth * 3 / 5)).centerCrop()
					.error(R.drawable.ic_empty_pic).into(holder.img);

			return convertView;
		}

		/**
		 * Builds a transparent bitmap the size of the source and paints a w-by-h rounded rectangle
		 * with corner radius pixels onto it. With SRC_IN, only the part of the source inside that
		 * shape is kept. Because the same w-by-h rect is used as both source and destination, any
		 * area outside it stays transparent.
		 */
		public Bitmap toRoundCorner(Bitmap bitmap, int pixels, int w, int h) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, w, h);
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		}

		/**
		 * Appends to the shared list, so previously loaded rows keep their positions.
		 */
		public void addData(List<NewsListResponse.MessageList> data) {
			newslist.addAll(data);
			this.notifyDataSetChanged();
		}

		/**
		 * Clears and refills the same list object rather than replacing it, which keeps the
		 * activity's reference valid.
		 */
		public void refreshData(List<NewsListResponse.MessageList> data) {
			newslist.clear();
			newslist.addAll(data);
			this.notifyDataSetChanged();
		}

		/**
		 * Caches a row's child views; getView looks up every field here and sets all of them
		 * except read.
		 */
		class ViewHolder {
			TextView newsData;
			TextView title;
			TextView description;
			TextView read;
			TextView topData;
			ImageView img;
		}
	}
}
