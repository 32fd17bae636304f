/*
 * Drives a paged pull-to-refresh ListView: initListView attaches a footer, an empty view and the
 * listeners, then starts the first load through setUiState(STATE_INIT). A pull resets to page 1,
 * and reaching the last row asks for mPage + 1. onDownloadData sends a request carrying the page
 * parameter plus the subclass's parameters. Its response comes back through onDispatchMessage into
 * refreshData, which replaces or appends mDataList and picks a state by comparing the page size
 * with LIMIT. setUiState records mState and toggles the empty view, footer and pull mode using
 * views that only exist after initListView has run.
 */
package com.jalmebex.activity.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmebex.R;
import com.jalmebex.base.DanData;
import com.jalmebex.base.DanIRequestManager;
import com.jalmebex.base.DanRequest;
import com.jalmebex.base.DanResponse;
import com.jalmebex.custom.MyToast;
import com.jalmebex.manager.DanCons;
import com.jalmebex.utils.DanNetUtil;
import com.jalmebex.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Being abstract, it leaves getView and onItemClick to subclasses even though it registers itself
 * as the item click listener.
 */
public abstract class DanPullToRefreshAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> , PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * 有数据
	 */
	public final static int STATE_HAVE_MORE = 2;
	/**
	 * 没有数据
	 */
	public final static int STATE_NO_DATA = 1;
	/**
	 * 没有更多
	 */
	public final static int STATE_NOT_ANYMORE = 3;
	/**
	 * 正在刷新
	 */
	public final static int STATE_REFRESHING = 4;
	
	public final static int STATE_NET_BROKEN = 5;
	
	public final static int STATE_INIT = 0;

	/**
	 * Static and mutable, so one value is shared by every instance; a page with fewer than LIMIT
	 * rows is read as the last one, and the number is also shown in the footer text.
	 */
	public  static  int LIMIT = 20;
	
	public final static int FOOTER_HAVE_MORE = 1;
	
	public final static int FOOTER_NO_MORE = 2;
	
	public final static int FOOTER_GONE = 3;
	
	private AnimationDrawable mAnimationDrawable;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Last page accepted into mDataList; 0 until a first page arrives.
	 */
	private int mPage = 0;
	private int mState = STATE_INIT;
	private TextView mLoadMoreTv;
	private View mLoadMorePg;
	private ArrayList<DanData> mDataList = new ArrayList<DanData>();
	private ImageButton mEmptyImgBtn;
	private ImageView mEmptyRefreshView;

    protected UniversalViewHolder holder ;

	public DanPullToRefreshAdapter() {
		super();
	}

	public ArrayList<DanData> getDataList(){
		return mDataList;
	}
	/**
	 * 初始化listview
	 * @param pullToRefreshListView
	 */
	public void initListView(PullToRefreshListView pullToRefreshListView){
		if (pullToRefreshListView != null) {
			mPullToRefreshListView = pullToRefreshListView;
			ListView lv = mPullToRefreshListView.getRefreshableView();
			LayoutInflater inflater = LayoutInflater.from(mPullToRefreshListView.getContext());

            //添加一个FootView
            View footerView = inflater.inflate(R.layout.pull_to_refresh_footer,null);
            mLoadMoreTv = (TextView) footerView.findViewById(R.id.tvFooter);
			mLoadMorePg = footerView.findViewById(R.id.pbLoadMore);

			// Added as non-selectable, so tapping the footer does not reach onItemClick.
			lv.addFooterView(footerView,null,false);
			
			mPullToRefreshListView.setAdapter(this);
			
			mPullToRefreshListView.setOnRefreshListener(this);
			
			mPullToRefreshListView.setOnItemClickListener(this);
			
			mPullToRefreshListView.setOnLastItemVisibleListener(this);


            //添加一个空页面  动画页面
            View emptyView = inflater.inflate(R.layout.pull_to_refresh_empty_animation,null);
			mEmptyImgBtn = (ImageButton) emptyView.findViewById(R.id.imageButton1);
			mEmptyRefreshView = (ImageView) emptyView.findViewById(R.id.ivAnim);
			mAnimationDrawable = (AnimationDrawable) mPullToRefreshListView.getContext().getResources().getDrawable(R.anim.anim_loading);
			
			mEmptyRefreshView.setImageDrawable(mAnimationDrawable);
			mPullToRefreshListView.setEmptyView(emptyView);
			// Only an adapter still in its initial state starts loading; any other recorded state
			// shows the network-broken screen instead.
			if (mState==STATE_INIT) {
				setUiState(STATE_INIT);
				mAnimationDrawable.start();
			}else {
				setUiState(STATE_NET_BROKEN);
			}
			
		}
	}
	/**
	 * 刷新数据
	 * @param dataList
	 * @param page 该页数据
	 */
	public boolean refreshData(ArrayList<? extends DanData> dataList,int page ){
		// The state is set from the size alone, before the page check, e.g. with LIMIT 20 a page 1
		// of 20 rows gives STATE_HAVE_MORE, clears the list, adds the rows, sets mPage to 1 and
		// returns true.
		if(dataList != null&&dataList.size()!=0){
			int datasize = dataList.size();
			if (datasize<LIMIT) {
				setUiState(STATE_NOT_ANYMORE);
			}else {
				setUiState(STATE_HAVE_MORE);
			}
			// Accepts a refresh (page 1 replaces) or the very next page (appends); e.g. with mPage
			// 2, a repeated page 2 or a skipped page 4 is logged and dropped, so repeated
			// load-more triggers do not duplicate rows.
			if (1==page||page==mPage+1) {
				if (1==page) {
					mDataList.clear();
				}
				mDataList.addAll(dataList);
				notifyDataSetChanged();
				mPage = page;
				return true;
			}else {
				Log.e("MyPullToRefreshAdapter", "返回 1 != page && page != mPage+1  ,出现在第"+page+"页");
			}
		}else {
			// Empty or null page: page 1 empties the list and shows no-data; a later page with
			// nothing loaded shows no-data and a toast; otherwise it only marks the end of the
			// list.
			if (1==page) {
				mDataList.clear();
				setUiState(STATE_NO_DATA);
				notifyDataSetChanged();
			}else if (mDataList.size() == 0){
				setUiState(STATE_NO_DATA);
				if (1!=page) {
					MyToast.show("当前请求页数为"+page+",请请求第一页");
				}
			}else{
				setUiState(STATE_NOT_ANYMORE);
			}
			
		}
		return  false;
	}

	/**
	 * 没网就显示没网的图标；
	 * 有网就开始网络请求
	 * @param page
	 */
	private void onDownloadData(int page){
        // A load that sends no request ends the pull-to-refresh here; a sent one ends it when its
        // response is dispatched.
        boolean sent = false;

        // Offline with rows already shown, the rows stay and only the pull indicator is ended
        // below.
        if(!DanNetUtil.isConnected() ) {

            if (mDataList.size() == 0) {
                setUiState(STATE_NET_BROKEN);
            }
        }else{

			DanRequest req = onGetRequest();
			if(req!=null){
				// ---- 配置请求参数
				String param = onGetPageParameterKey();
				// With no page key configured nothing is sent, so `sent` stays false and the
				// refresh is ended here.
				if(TextUtils.isEmpty(param)){
					MyLog.show("请配置好onGetPageParameterKey ( )，让其返回page对应的参数名");
				}else{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(param,String.valueOf(page));
					// 设置请求参数
					onSetRequestParams(params);//每次请求的参数都是不一样的，都需要实现该方法
					//开始请求
					DanIRequestManager requestManager = onGetRequestManager();
                    // A true result means completion is left to onDispatchMessage.
                    sent = req.execute(params,requestManager);
				}
			}
		}
		if (!sent) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 创建请求
	 */
	public DanRequest onGetRequest(){
        //这里执行的操作是：获取数据，并显示在屏幕上面

        DanRequest req=new DanRequest(){
        @Override
        public void onDispatchMessage(Object response) {
            //需要执行的操作  获取数据，并显示在屏幕上面
            if(mPullToRefreshListView.isRefreshing()){
                // Only ends the pull indicator when one is running, since load-more and retry
                // requests may arrive without it.
                mPullToRefreshListView.onRefreshComplete();
            }
            DanResponse baseResponse = (DanResponse) response;
            // Null when the request was not sent (no url or response class).
            if (baseResponse == null) {
                return;
            }

            HashMap<String, String> map = baseResponse.getRequestParams();


            // The page is read back from the parameters echoed in the response, so the data is
            // matched to the page it asked for rather than to the current mPage; a missing key
            // counts as page 1, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            String pageStr = map.get(DanPullToRefreshAdapter.this.onGetPageParameterKey());
            int page = 1;
            if (pageStr!= null) {
                //获取当前页
                page = Integer.parseInt(pageStr);
            }

            // Any non-success status shows the server message and the no-data state, whether or
            // not rows are already listed.
            if(baseResponse.getState() == DanCons.STATUS_SUCCESS){
                ArrayList<? extends com.jalmebex.base.DanData> dataList = onRefreshData(baseResponse);
                   DanPullToRefreshAdapter.this.refreshData(dataList, page);
            }else{

            	//判断BaseResponse成功状态
                MyToast.show(baseResponse.msg);
                DanPullToRefreshAdapter.this.setUiState(DanPullToRefreshAdapter.STATE_NO_DATA);

            }
        }

        @Override
        public String getUrl() {
        String url = DanPullToRefreshAdapter.this.onGetUrl();
        if(url == null){
            MyLog.show("请配置URL");
        }
        return url;
    }

		@Override
		public Class<? extends DanResponse> getResponseClass() {
			Class<? extends DanResponse> 	responseType = onGetResponseType();
			if(responseType == null){
				MyLog.show("请配置response");
				}
	                return responseType;
					}
	               
	};
		req.mLoadingViewType=DanRequest.LOADING_TYPE_LIST;
		return req;
        }



	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Waits 500 ms before loading page 1; mPage becomes 1 at once, so a load-more fired before
		// the reply asks for page 2.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPage = 1;
				onDownloadData(mPage);
			}
		}, 500);
	}

	/**
	 * #################################### 以下是处理视图的功能
	 */

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the data, such as the footer, return null.
		if(mDataList!=null){
			if (position < mDataList.size()) {
				return mDataList.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across refreshes.
		return position;
	}

	@Override
	public void onLastItemVisible() {
		// Asks for mPage + 1 every time the end is seen; refreshData appends it only if it still
		// follows mPage, and an empty reply with rows present just shows the no-more footer.
		onDownloadData(mPage + 1);
	}

	/**
	 * mState is stored before the views change; STATE_INIT may call itself again with
	 * STATE_NET_BROKEN when offline.
	 */
	public void setUiState(int state){
		mState = state;
		switch (state) {
		case STATE_REFRESHING:
			// Shows the loading animation together with a button whose icon reflects connectivity;
			// tapping it reloads page 1.
			mEmptyRefreshView.setVisibility(View.VISIBLE);
//			判断有无网络连接
			if (DanNetUtil.isConnected()) {
			mEmptyImgBtn.setImageResource(R.drawable.ic_refresh_nor);
			} else {
				mEmptyImgBtn.setImageResource(R.drawable.ic_net_work_broken);
			}
			mEmptyImgBtn.setVisibility(View.VISIBLE);
			mEmptyImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {  /**点击刷新的时候*/
					onDownloadData(1);
					mEmptyImgBtn.setVisibility(View.GONE);
					mEmptyRefreshView.setVisibility(View.VISIBLE);
				}
			});

			break;
		case STATE_NO_DATA:
			// Only pull-down is enabled; further pages are loaded through onLastItemVisible
			// instead.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mEmptyRefreshView.setVisibility(View.GONE);
			mEmptyImgBtn.setImageResource(R.drawable.ic_no_data);
			mEmptyImgBtn.setOnClickListener(null);
			mEmptyImgBtn.setVisibility(View.VISIBLE);
			setFooterView(FOOTER_GONE);
			break;
		case STATE_HAVE_MORE:
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setFooterView(FOOTER_HAVE_MORE);
			break;
		
		case STATE_NOT_ANYMORE:
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setFooterView(FOOTER_NO_MORE);
			break;

		case STATE_NET_BROKEN:
			mEmptyImgBtn.setImageResource(R.drawable.ic_net_work_broken);
			mEmptyRefreshView.setVisibility(View.GONE);
			mEmptyImgBtn.setVisibility(View.VISIBLE);//设置网络断开原图
			// Tapping hides the button, shows the animation, and retries page 1 after one second.
			mEmptyImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyLog.show("BasePullToRefreshAdapter----onClick");
					mEmptyImgBtn.setVisibility(View.GONE);
					mEmptyRefreshView.setVisibility(View.VISIBLE);
					mEmptyRefreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							onDownloadData(1);
						}
					}, 1000);

				}
			});
			break;

		case STATE_INIT:  /*默认的页面*/
			// With rows already present, STATE_INIT only records the state; pulling stays disabled
			// until a later state sets PULL_FROM_START.
			if (mDataList.size()==0) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				if (DanNetUtil.isConnected()) {//再次判断网络
					mEmptyImgBtn.setVisibility(View.GONE);
					mEmptyRefreshView.setVisibility(View.VISIBLE);
					// Page 1 is requested after a 500 ms delay.
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override	
						public void run() {
							onDownloadData(1);
						}
					},500);
				}else {
					setUiState(STATE_NET_BROKEN);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置页面底部显示状态
	 * @param state 状态值
	 */
	private void setFooterView(int state){
		switch (state) {
		case FOOTER_HAVE_MORE:
			// E.g. LIMIT 20 shows "20条加载中...".
			mLoadMoreTv.setText(LIMIT+"条加载中...");
			mLoadMoreTv.setVisibility(View.VISIBLE);
			mLoadMorePg.setVisibility(View.VISIBLE);
			break;
		case FOOTER_NO_MORE:
			mLoadMoreTv.setText("没有更多");
			mLoadMoreTv.setVisibility(View.VISIBLE);
			mLoadMorePg.setVisibility(View.GONE);
			break;
		case FOOTER_GONE:
			mLoadMoreTv.setVisibility(View.GONE);
			mLoadMorePg.setVisibility(View.GONE);
		// FOOTER_GONE falls through to default, which only breaks.
		default:
			break;
		}
	}
	
	/**
	 * #################################### 以下是请求服务器的功能
	 */
    public abstract ArrayList<? extends com.jalmebex.base.DanData> onRefreshData(DanResponse baseResponse);

    /**
     * A null result is logged by getResponseClass and returned as is.
     */
    public abstract Class<? extends DanResponse > onGetResponseType();

    /**
     * A null URL is logged by getUrl and returned as is.
     */
    public abstract String onGetUrl();
    
    /**
     * @return 返回page对应的参数名
     */
    public abstract String onGetPageParameterKey();
    /**
     * 设置请求参数
     */
    public abstract void  onSetRequestParams(HashMap<String, String> params);

	/**
	 * 返回请求管理者
	 */
	public abstract DanIRequestManager onGetRequestManager();

}
