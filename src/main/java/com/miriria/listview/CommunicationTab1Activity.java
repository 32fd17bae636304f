/*
 * Shows a paged, pull-to-refresh list of feedback posts and lets the user like a post, open its
 * comments or view its photos full-screen. initView wires the list and its listeners and starts
 * the first page request, and postGetCommunicationData sends each page request. handler receives
 * the reply and either replaces the rows (REFRESH) or appends them (LOAD_MORE). The page counter
 * is shared between the request builder and the reply handler: a REFRESH resets it to 1 and every
 * successful reply advances it. The inner adapter renders each post and routes taps through
 * MyListener, which can open login, comments, the image browser or send a like via postGetZan.
 */
package com.miriria.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.Communication;
import com.miriria.mode.CommunicationInfo;
import com.miriria.mode.CommunicationResponse;
import com.miriria.mode.ImageBean;
import com.miriria.net.RequestAsyncTask;
import com.miriria.net.TimtPoint;
import com.miriria.view.CircleImageView;
import com.miriria.view.ImageBrowserActivity;
import com.miriria.welcome.MyApplication;
import com.miriria.widget.Colorspan;
import com.miriria.widget.ProgressDialogBar;
import com.miriria.zhqz.CommunicationRelyActivity;
import com.miriria.zhqz.LoginActivity;
import com.miriria.zhqz.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.manager.DanUilManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class CommunicationTab1Activity extends BaseActivity{

	/**
	 * The same list instance is handed to the adapter, so the adapter's refreshData and addData
	 * change this field's contents too.
	 */
	private ArrayList<CommunicationInfo> mList;
	private CommunicationTab1Adapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private SettingPreferences sp;

	/**
	 * These request types travel with the request and come back in the reply message, where
	 * handler uses them to choose between replacing and appending rows.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Broadcast after each successful load, once the message count has been stored in preferences.
	 */
	public static final String action="jason.broadcast.action";
	
	/**
	 * Key under which the pull-to-refresh "last updated" label is saved in and restored from
	 * MyApplication.
	 */
	String key = "CommunicationTab1Activity";
	private ListView mListView;
	/**
	 * Next page number to request; it starts at 1, is reset to 1 by each REFRESH and advances
	 * after each successful reply.
	 */
	private int page = 1;
	private ProgressDialogBar progressBar;
	/**
	 * Placeholder shown both for "no network" and for an empty first page; its two text views are
	 * rewritten for each case.
	 */
	private View mEmptyLayout;
	private TextView head_history_text,tv_loading_failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_tab1);
		sp = new SettingPreferences(CommunicationTab1Activity.this);
		initView();
	}
	
	/**
	 * Must run after setContentView, since every view lookup here depends on that layout.
	 */
	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullDownView1);
		mListView = mPullToRefreshListView.getRefreshableView();
		mEmptyLayout = findViewById(R.id.layoutEmpty);
		mEmptyLayout.setVisibility(View.GONE);
		head_history_text = (TextView) mEmptyLayout.findViewById(R.id.head_history_text);
		tv_loading_failed = (TextView) mEmptyLayout.findViewById(R.id.tv_loading_failed);
		// Tapping the placeholder retries a first-page load, or shows the failure state again
		// while offline.
		mEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNetWork()) {
					postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllFeedback", REFRESH);
				} else {
					showLodingFail();
				}
			}
		});
		progressBar = ProgressDialogBar.createDialog(CommunicationTab1Activity.this);
		mList = new ArrayList<CommunicationInfo>();
		mAdapter = new CommunicationTab1Adapter(CommunicationTab1Activity.this, mList);
		mListView.setAdapter(mAdapter);
		// Restores the label saved by the last pull so the header shows when data was last
		// fetched.
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(MyApplication.getInstance().getLabel(key));
		// BOTH lets the user pull down for a refresh and pull up for the next page; the (false,
		// true) proxies below change only the footer's labels.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		mListView.setDivider(null);
		mListView.setSelector(com.jalmebex.R.color.transparent);
		// Each pull stamps the current time as the new label and saves it under key before sending
		// the request.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().setLabel(key, label);
				// A visible header means a pull-down, so page 1 is reloaded; otherwise the pull
				// came from the bottom and the next page is fetched.
				if (refreshView.isHeadViewShowing()) {
					postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllFeedback", REFRESH);
				} else {
					postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllFeedback", LOAD_MORE);
				}
			}
		});
		if (hasNetWork()) {
			setProgressBar(true);
			postGetCommunicationData(HttpUrl.BaseUrl + "hd/findAllFeedback", REFRESH);
		} else {
			showLodingFail();
		}
	}

	/**
	 * Shows the network-failure placeholder; the progress dialog is shown and then dismissed 1000
	 * ms later, giving a brief loading flash even though no request is sent.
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
	 * Receives replies for page requests; what 0 is treated as success with a
	 * CommunicationResponse in obj, and any other value as failure.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				SettingPreferences sp = new SettingPreferences(CommunicationTab1Activity.this);
				CommunicationResponse result = (CommunicationResponse) msg.obj;
				Communication mData = result.data;
				// The unread message count is stored whenever the reply carries data, before the
				// list itself is handled.
				if (mData != null) {
					sp.setMESSAGE_NUM(mData.messageNum);
				}
				Intent intent=new Intent(action);
				sendBroadcast(intent);
				// arg1 is compared with the same REFRESH and LOAD_MORE values passed as type to
				// startAsyncTask.
				if(msg.arg1==LOAD_MORE){
					if(result.data!=null&&mData.feedbackList.size()>0){
						mAdapter.addData(mData.feedbackList);
					}else{
						Toast.makeText(CommunicationTab1Activity.this, getResources().getString(R.string.data_full), Toast.LENGTH_SHORT).show();
					}
				}else if(msg.arg1==REFRESH){
					if(result.data!=null&&mData.feedbackList.size()>0){
						mEmptyLayout.setVisibility(View.GONE);
						mAdapter.refreshData(mData.feedbackList);
					}else{
						tv_loading_failed.setVisibility(View.INVISIBLE);
						head_history_text.setText("还没有互动记录哦！");
						mEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
				// Both the initial progress dialog and the pull spinner are closed for either
				// request type.
				setProgressBar(false);
				mPullToRefreshListView.onRefreshComplete();
				// Advances even when a load-more returned nothing. After a refresh that sent page
				// 1 it becomes 2, so the next pull-up asks for page 2.
				page++;
			} else {
				showLodingFail();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	};

	/**
	 * A no-op when the dialog was not created.
	 */
	private void setProgressBar(Boolean visiable) {
		if (progressBar != null) {
			if(visiable){
				progressBar.show();
			}else{
				progressBar.dismiss();
			}
		}
	}

	/**
	 * Builds a paged request for 15 posts; the reply arrives in handler tagged with type.
	 */
	private void postGetCommunicationData(String url, int type) {
		RequestAsyncTask postTask = new RequestAsyncTask(
				CommunicationTab1Activity.this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		SettingPreferences sp = new SettingPreferences(CommunicationTab1Activity.this);
		Date date = new Date();
		long time = date.getTime();
		// Resetting here, before the parameters are built, makes every REFRESH ask for page 1
		// whatever page was loaded last.
		if(type==REFRESH){//刷新
			page = 1;
		}
		// The token is sent only when one is stored, so the list can also be loaded without
		// logging in.
		if (!sp.getTOKEN().equals("")) {
			nameValuePair.add(new BasicNameValuePair("token", sp.getTOKEN()));
		}
		nameValuePair.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
		nameValuePair.add(new BasicNameValuePair("pageSize", "15"));
		nameValuePair.add(new BasicNameValuePair("timeStamp",String.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair,new CommunicationResponse());
	}

	/**
	 * Sends a like for one post; the reply goes to praiseHandler, and the local flag and count
	 * already set by MyListener stay as they are whatever the reply.
	 */
	private void postGetZan(String url,String feedbackId){
		RequestAsyncTask postTask = new RequestAsyncTask(CommunicationTab1Activity.this, praiseHandler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		// Reached only from the like button after the empty-token check, so a stored token is
		// always present here.
		nameValuePair.add(new BasicNameValuePair("token",sp.getTOKEN()));
		nameValuePair.add(new BasicNameValuePair("feedbackId",feedbackId));
		nameValuePair.add(new BasicNameValuePair("timeStamp",String.valueOf(time)));
		postTask.startAsyncTask(0, nameValuePair, new BaseResponse());
	}
	
	private Handler praiseHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 2 produces feedback (a network-error toast); every other reply is ignored.
			switch (msg.what) {
			case 2:
				Toast.makeText(CommunicationTab1Activity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Renders each post using a ViewHolder cached in the row's tag and creates a new MyListener
	 * for every bind.
	 */
	private class CommunicationTab1Adapter extends BaseAdapter {
		private MyListener myListener;
		private View layout=null;
		private ArrayList<CommunicationInfo> mList;
		public CommunicationTab1Adapter(Context context,ArrayList<CommunicationInfo> mList) {
			this.mList=mList;
		}
		public int getCount() {
			return mList.size();
		}
		public Object getItem(int position) {
			return mList.get(position);
		}
		public long getItemId(int position) {
			return mList.size();
		}
		/**
		 * Replaces all rows, as for a pull-down or first load.
		 */
		public void refreshData(ArrayList<CommunicationInfo> data) {
			mList.clear();
			mList.addAll(data);
			CommunicationTab1Adapter.this.notifyDataSetChanged();
		}
		/**
		 * Appends a page below the existing rows, as for a pull-up.
		 */
		public void addData(ArrayList<CommunicationInfo> data) {
			mList.addAll(data);
			CommunicationTab1Adapter.this.notifyDataSetChanged();
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Inflates a row and caches its child views only when no recycled row is offered;
			// otherwise the cached holder is reused.
			if (convertView==null) {
				holder = new ViewHolder();
				layout =getLayoutInflater().inflate(R.layout.communication_tab1_item, null);
				holder.tv_pickname=(TextView) layout.findViewById(R.id.tv_pickname);
				holder.tv_address=(TextView) layout.findViewById(R.id.tv_address);
				holder.tv_dateTime=(TextView) layout.findViewById(R.id.tv_dateTime);
				holder.tv_praiseNum=(TextView) layout.findViewById(R.id.tv_praiseNum);
				holder.tv_feedbackNum=(TextView) layout.findViewById(R.id.tv_feedbackNum);
				holder.tv_content=(TextView) layout.findViewById(R.id.tv_content);
				holder.tv_govComment=(TextView) layout.findViewById(R.id.tv_govComment);
				holder.iv_image1=(CircleImageView) layout.findViewById(R.id.iv_image1);
				holder.iv_image2=(ImageView) layout.findViewById(R.id.iv_image2);
				holder.iv_image3=(ImageView) layout.findViewById(R.id.iv_image3);
				holder.iv_image4=(ImageView) layout.findViewById(R.id.iv_image4);
				holder.iv_image5=(ImageView) layout.findViewById(R.id.iv_image5);
				holder.iv_image6=(ImageView) layout.findViewById(R.id.iv_image6);
				layout.setTag(holder);
			}else {
				layout = convertView;
				holder = (ViewHolder) layout.getTag();
			}
			CommunicationInfo info = mList.get(position);
			// A fresh listener per bind ties the click handlers to the post now shown in this row,
			// not to the one it showed before recycling.
			myListener = new MyListener(position,mList,holder);
			holder.iv_image2.setOnClickListener(myListener);
			holder.iv_image3.setOnClickListener(myListener);
			holder.iv_image4.setOnClickListener(myListener);
			holder.iv_image5.setOnClickListener(myListener);
			holder.iv_image6.setOnClickListener(myListener);

			holder.tv_pickname.setText(info.nickname);
			holder.tv_address.setText(info.address);
			// The post time is converted to a timestamp and shown as elapsed time.
			holder.tv_dateTime.setText(TimtPoint.getTimeElapse(Long.valueOf(TimtPoint.toTimestamp(info.dateTime))));
			holder.tv_praiseNum.setText("+"+info.praiseNum);
			holder.tv_feedbackNum.setText("+"+info.commentNum);
			holder.tv_content.setText(info.content);
			holder.tv_govComment.setText("市政府：" + info.govComment);
			
			// Each branch sets all three thumbnail visibilities, because a recycled row keeps
			// whatever visibility the post it showed before left behind. For two images,
			// thumbnails 4 and 5 load images 0 and 1 and thumbnail 6 is hidden.
			if(info.images.size()==0){
				holder.iv_image4.setVisibility(View.GONE);
				holder.iv_image5.setVisibility(View.GONE);
				holder.iv_image6.setVisibility(View.GONE);
			}else if(info.images.size()==1){
				holder.iv_image4.setVisibility(View.VISIBLE);
				holder.iv_image5.setVisibility(View.GONE);
				holder.iv_image6.setVisibility(View.GONE);
				DanUilManager.getLoader().displayImage(info.images.get(0), holder.iv_image4, DanUilManager.getOption());
			}else if(info.images.size()==2){
				holder.iv_image4.setVisibility(View.VISIBLE);
				holder.iv_image5.setVisibility(View.VISIBLE);
				holder.iv_image6.setVisibility(View.GONE);
				DanUilManager.getLoader().displayImage(info.images.get(0), holder.iv_image4, DanUilManager.getOption());
				DanUilManager.getLoader().displayImage(info.images.get(1), holder.iv_image5, DanUilManager.getOption());
			}else if(info.images.size()==3){
				holder.iv_image4.setVisibility(View.VISIBLE);
				holder.iv_image5.setVisibility(View.VISIBLE);
				holder.iv_image6.setVisibility(View.VISIBLE);
				DanUilManager.getLoader().displayImage(info.images.get(0), holder.iv_image4, DanUilManager.getOption());
				DanUilManager.getLoader().displayImage(info.images.get(1), holder.iv_image5, DanUilManager.getOption());
				DanUilManager.getLoader().displayImage(info.images.get(2), holder.iv_image6, DanUilManager.getOption());
			}
			// Like state is read from the model, not the view, so a recycled row shows the correct
			// pressed look and stays unclickable for posts already liked.
			if(mList.get(position).isZhan) {
				holder.iv_image2.setBackgroundResource(R.drawable.comment_top_press);
				holder.tv_praiseNum.setTextColor(getResources().getColor(R.color.color_4cd864));
				holder.iv_image2.setClickable(false);
			}else{
				holder.iv_image2.setBackgroundResource(R.drawable.comment_top);
				holder.tv_praiseNum.setTextColor(getResources().getColor(R.color.color_9595));
				holder.iv_image2.setClickable(true);
			}
			DanUilManager.getLoader().displayImage(info.photo, holder.iv_image1, DanUilManager.getOption());
			// Colours the start of the text, which begins with the fixed prefix set above, in
			// orange.
			Colorspan.textviewcolor(holder.tv_govComment, 0, 3, Color.parseColor("#eb6100"));
			return layout;
		}

		/**
		 * Handles taps on a row's thumbnails and buttons, using the position, shared list and
		 * holder captured when the row was bound.
		 */
		private class MyListener implements View.OnClickListener {
			   int mPosition;
			   private ViewHolder mHolder;
               private List<CommunicationInfo> mListdata;
               public MyListener(int inPosition,List<CommunicationInfo> mList,ViewHolder holder) {
                      mPosition = inPosition;
                      mListdata = mList;
                      mHolder = holder;
               }
               @SuppressLint("NewApi")
			public void onClick(final View v) {
               // Dispatches on the tapped view's id; the three thumbnail cases differ only in the
               // start index passed to the browser.
               switch (v.getId()) {
               //查看大图
               case R.id.iv_image4:
            	   Intent intent1 = new Intent(CommunicationTab1Activity.this,ImageBrowserActivity.class);
               	   List<ImageBean> imagesList= new ArrayList<ImageBean>();
               	   imagesList.clear();
               	   // The browser always receives every image of the post wrapped in ImageBean, not
               	   // just the tapped one.
               	   for(int i=0;i<mListdata.get(mPosition).images.size();i++){
               		   imagesList.add(new ImageBean(mListdata.get(mPosition).images.get(i)));
               	   }
            	   intent1.putExtra("images", (Serializable) imagesList);
            	   // Index 0 matches thumbnail 4, so the browser opens on the tapped picture; the
            	   // next two cases use 1 and 2.
            	   intent1.putExtra("position", 0);
            	   startActivity(intent1);
            	   break;
               case R.id.iv_image5:
            	   Intent intent2 = new Intent(CommunicationTab1Activity.this,ImageBrowserActivity.class);
               	   List<ImageBean> imagesList1= new ArrayList<ImageBean>();
               	   imagesList1.clear();
               	   for(int i=0;i<mListdata.get(mPosition).images.size();i++){
               		   imagesList1.add(new ImageBean(mListdata.get(mPosition).images.get(i)));
               	   }
            	   intent2.putExtra("images", (Serializable) imagesList1);
            	   intent2.putExtra("position", 1);
            	   startActivity(intent2);
            	   break;
               case R.id.iv_image6:
            	   Intent intent3 = new Intent(CommunicationTab1Activity.this,ImageBrowserActivity.class);
            	   List<ImageBean> imagesList2= new ArrayList<ImageBean>();
            	   imagesList2.clear();
            	   for(int i=0;i<mListdata.get(mPosition).images.size();i++){
            		   imagesList2.add(new ImageBean(mListdata.get(mPosition).images.get(i)));
            	   }
            	   intent3.putExtra("images", (Serializable) imagesList2);
            	   intent3.putExtra("position", 2);
            	   startActivity(intent3);
            	   break;
               // Like button: without a stored token the user is sent to login, otherwise the like
               // is applied locally first and sent afterwards.
               case R.id.iv_image2:
            	   if(sp.getTOKEN().equals("")){
       		        Intent intent = new Intent();
      		 	    intent.setClass(CommunicationTab1Activity.this, LoginActivity.class);
      		 	    intent.putExtra("IsHomeActivity",true);
       		        startActivity(intent);
            	   }else{
	            	   // Disabling the view and setting isZhan in the model blocks a second like,
	            	   // both now and after the row is rebound.
	            	   v.setClickable(false);
	            	   mListdata.get(mPosition).isZhan = true;
	            	   v.setBackground(getResources().getDrawable(R.drawable.comment_top_press));
	            	   getEnterAnimator(v).start();
	            	   // praiseNum is kept as a string, so it is parsed, incremented and stored
	            	   // back as text; "12" becomes "13".
	            	   mListdata.get(mPosition).praiseNum = String.valueOf(Integer.parseInt(mListdata.get(mPosition).praiseNum)+1);
	            	   mHolder.tv_praiseNum.setText("+"+mListdata.get(mPosition).praiseNum);
	            	   mHolder.tv_praiseNum.setTextColor(getResources().getColor(R.color.color_4cd864));
	            	   Toast.makeText(CommunicationTab1Activity.this, "点赞成功", Toast.LENGTH_SHORT).show();
	            	   // The request is sent 1000 ms after the tap, once the animation and toast
	            	   // have started.
	            	   new Handler().postDelayed(new Runnable() {
	      				public void run() {
	      					postGetZan(HttpUrl.BaseUrl + "user/hd/addPraise",mListdata.get(mPosition).feedbackId);
	      				}
	      		   },1000);
            	   }
            	   break;
               // Comment button: needs a stored token; otherwise it opens login just as the like
               // button does.
               case R.id.iv_image3:
            	   if(sp.getTOKEN().equals("")){
       		        Intent intent = new Intent();
      		 	    intent.setClass(CommunicationTab1Activity.this, LoginActivity.class);
      		 	    intent.putExtra("IsHomeActivity",true);
       		        startActivity(intent);
            	   }else{
            		   	Intent intent = new Intent(CommunicationTab1Activity.this,CommunicationRelyActivity.class);
            		   	intent.putExtra("feedbackId", mListdata.get(mPosition).feedbackId);
 	  			 	    startActivity(intent);	
            	   }
            	   break;
            	}
               }
		}
		
		/**
		 * Caches one row's child views so recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder{
			TextView tv_pickname,tv_address,tv_dateTime,tv_praiseNum,
			         tv_feedbackNum,tv_content,tv_govComment;
			CircleImageView iv_image1;
			ImageView iv_image2,iv_image3,iv_image4,iv_image5,iv_image6;
		}
	}
}
