/*
 * Runs a feedback screen: the user types up to 140 characters, attaches images from
 * ImageSelectorActivity, picks one of six feedback types and sends them with the device's current
 * address. onCreate builds the views, starts a Baidu LocationClient whose listener fills in the
 * address once and then stops, and requests the type list. Both network requests go through
 * RequestAsyncTask and report back to the handler, which either fills in the type buttons or
 * leaves the screen. The picked images live in the static ImageSelectorActivity.arrayList, which
 * this screen shares with the selector. The grid adapter reads that list directly, and its update
 * method rebuilds imageURL, the string sent as the images field. The list is cleared on create, on
 * the back icon and after a successful send.
 */
package com.miriria.zhqz;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.miriria.base.BaseActivity;
import com.miriria.base.SettingPreferences;
import com.miriria.imgselect.ImageSelectorActivity;
import com.miriria.mode.BaseResponse;
import com.miriria.mode.FeedbackType;
import com.miriria.mode.FeedbackTypeResponse;
import com.miriria.mode.ImageBean;
import com.miriria.mode.ImagesList;
import com.miriria.net.RequestAsyncTask;
import com.miriria.view.ImageBrowserActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.miriria.net.HttpUrl;

public class CitiyFeedBackActivity extends BaseActivity {
	private EditText mContent;

	private GridView mAdd_images;
	/**
	 * Shows the shared image list plus a trailing add tile; it is created in initView before any
	 * image count is known.
	 */
	private MyGridAdapter adapter;
	// 发送信息的布局。
	private LinearLayout LinearLayout1;
	private TextView mAddress;
	private TextView tv_number;
	/**
	 * Assigned in initLocation, which onCreate must call before mLocationClient.start().
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	@ViewInject(R.id.bt_send)
	private Button bt_send;
	@ViewInject(R.id.imageView1)
	private ImageView imageView1;
	/**
	 * Rebuilt by MyGridAdapter.update as every file path prefixed with "|", so two images a.jpg
	 * and b.jpg give "|a.jpg|b.jpg", and no images give "".
	 */
	private String imageURL = "";
	private TextView tv_feedbackType1;
	private TextView tv_feedbackType2;
	private TextView tv_feedbackType3;
	private TextView tv_feedbackType4;
	private TextView tv_feedbackType5;
	private TextView tv_feedbackType6;
	/**
	 * Id of the selected feedback type. It stays null until the type list arrives, and
	 * postSendFeedback sends it as it is.
	 */
	private String typeId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citiy_feed_back);
		setTranslucentStatus();
		ViewUtils.inject(this, this);
		initView();
		initLocation();
		// Clears images left over from an earlier visit; the adapter holds this same list object,
		// so the grid sees the change.
		ImageSelectorActivity.arrayList.clear();
		// The result arrives asynchronously in MyLocationListener.onReceiveLocation.
		mLocationClient.start();
		// The first argument 1 is the request kind that the handler reads back as arg1, which
		// routes the reply to setFeedBackTypeData.
		postGetType(1, HttpUrl.BaseUrl + "hd/findFeedbackType");
	}

	/**
	 * Runs when the user comes back from the selector or the image browser; this is where new
	 * selections are picked up, since no activity result is read.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (ImageSelectorActivity.arrayList != null && ImageSelectorActivity.arrayList.size() > 3) {
			// Removes size minus three entries, so five entries lose two and three remain.
			int size = ImageSelectorActivity.arrayList.size() - 3;
			for (int i = 0; i < size; i++) {
				ImageSelectorActivity.arrayList.remove(i);
			}
		}
		// Needed because the selector changed the shared list without notifying the adapter;
		// update also recomputes imageURL.
		adapter.update(ImageSelectorActivity.arrayList);
	}

	private void initView() {
		LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		// A tap on the background layout dismisses the keyboard.
		LinearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSoftInput();
			}
		});

		mContent = (EditText) findViewById(R.id.et_feed_content);
		mAddress = (TextView) findViewById(R.id.tv_addr);
		tv_number = (TextView) findViewById(R.id.tv_number);
		mAdd_images = (GridView) findViewById(R.id.gv_gridView);
		// A transparent selector removes the default highlight on grid cells.
		mAdd_images.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MyGridAdapter(this, ImageSelectorActivity.arrayList);
		adapter.update(ImageSelectorActivity.arrayList);
		mAdd_images.setAdapter(adapter);
		mAdd_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The cell whose index equals the image count is the add tile, so it opens the
				// selector in mode 1 with request code 0.
				if (position == ImageSelectorActivity.arrayList.size()) {
					// 启动图片选取界面
					Intent intent = new Intent(CitiyFeedBackActivity.this, ImageSelectorActivity.class);

					// 设置参数
					intent.putExtra("select_count_mode", 1);
					startActivityForResult(intent, 0);
				} else {
					if (position == 2 || position == 1) {// 没有3张图片，点击添加按钮，自动跳过去
						Intent intent = new Intent(CitiyFeedBackActivity.this, ImageSelectorActivity.class);
						intent.putExtra("select_count_mode", 1);
						startActivityForResult(intent, 0);
					} else {
						// Any other position opens the full-screen browser at that image.
						imageBrower(position, ImageSelectorActivity.arrayList);
					}
				}
			}
		});
		mContent.addTextChangedListener(mInputTextWatcher);

		mContent.setFocusableInTouchMode(true);
		mContent.requestFocus();
		// The keyboard request runs 300 ms later on a Timer thread instead of during initView.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mContent.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mContent, 0);
			}
		}, 300);
	}

	/**
	 * Keeps the text at 140 characters and updates the remaining-count label after each edit.
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {

		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the full new text so that afterTextChanged can compare it with its trimmed
			// form.
			temp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(temp)) {
				String limitSubstring = getLimitSubstring(temp);
				// Pasting 150 characters gives a 140-character substring that differs, so the
				// field is reset and the cursor moved to the end. The setText call triggers the
				// watcher again, but the text then equals its limit, so it does not loop.
				if (!TextUtils.isEmpty(limitSubstring) && !limitSubstring.equals(temp)) {
					Toast.makeText(CitiyFeedBackActivity.this, "内容超过140字", Toast.LENGTH_SHORT).show();
					mContent.setText(limitSubstring);
					mContent.setSelection(limitSubstring.length());
				}
				// For example, 25 characters shows 115 remaining, and a full field shows 0.
				tv_number.setText("还可输入" + (140 - mContent.getText().toString().length()) + "字");
			}
		}
	};

	/**
	 * Returns the first 140 characters, counted as Java String length (UTF-16 units), or the input
	 * unchanged if it is shorter.
	 */
	private String getLimitSubstring(String inputStr) {
		String newStr;
		int orignLen = inputStr.length();
		if (orignLen > 140) {
			newStr = inputStr.substring(0, 140);
		} else {
			newStr = inputStr;
		}
		return newStr;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the background layout, which belongs to the same window as the
		// text field.
		imm.hideSoftInputFromWindow(LinearLayout1.getWindowToken(), 0);
	}

	/**
	 * Runs from the handler once the type list is non-empty. It reads entries 0 to 5, one per
	 * TextView, and preselects the first type's id.
	 */
	private void setFeedBackTypeData(ArrayList<FeedbackType> mListType) {
		tv_feedbackType1 = (TextView) findViewById(R.id.tv_feedbackType1);
		tv_feedbackType2 = (TextView) findViewById(R.id.tv_feedbackType2);
		tv_feedbackType3 = (TextView) findViewById(R.id.tv_feedbackType3);
		tv_feedbackType4 = (TextView) findViewById(R.id.tv_feedbackType4);
		tv_feedbackType5 = (TextView) findViewById(R.id.tv_feedbackType5);
		tv_feedbackType6 = (TextView) findViewById(R.id.tv_feedbackType6);
		tv_feedbackType1.setText(mListType.get(0).name);
		tv_feedbackType2.setText(mListType.get(1).name);
		tv_feedbackType3.setText(mListType.get(2).name);
		tv_feedbackType4.setText(mListType.get(3).name);
		tv_feedbackType5.setText(mListType.get(4).name);
		tv_feedbackType6.setText(mListType.get(5).name);
		MyFeedBackListener feedBackListener = new MyFeedBackListener(mListType);
		typeId = mListType.get(0).id;
		tv_feedbackType1.setOnClickListener(feedBackListener);
		tv_feedbackType2.setOnClickListener(feedBackListener);
		tv_feedbackType3.setOnClickListener(feedBackListener);
		tv_feedbackType4.setOnClickListener(feedBackListener);
		tv_feedbackType5.setOnClickListener(feedBackListener);
		tv_feedbackType6.setOnClickListener(feedBackListener);
	}

	/**
	 * One listener is shared by all six type buttons. On a click it resets every button through
	 * setTextView and then highlights only the clicked one.
	 */
	private class MyFeedBackListener implements View.OnClickListener {
		private ArrayList<FeedbackType> mListType;

		public MyFeedBackListener(ArrayList<FeedbackType> mListType) {
			this.mListType = mListType;
		}

		@Override
		public void onClick(View v) {
			// The view id chooses the list index; tapping the third button sets typeId to
			// mListType.get(2).id.
			switch (v.getId()) {
			case R.id.tv_feedbackType1:
				typeId = mListType.get(0).id;
				setTextView();
				tv_feedbackType1.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType1.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			case R.id.tv_feedbackType2:
				typeId = mListType.get(1).id;
				setTextView();
				tv_feedbackType2.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType2.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			case R.id.tv_feedbackType3:
				typeId = mListType.get(2).id;
				setTextView();
				tv_feedbackType3.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType3.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			case R.id.tv_feedbackType4:
				typeId = mListType.get(3).id;
				setTextView();
				tv_feedbackType4.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType4.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			case R.id.tv_feedbackType5:
				typeId = mListType.get(4).id;
				setTextView();
				tv_feedbackType5.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType5.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			case R.id.tv_feedbackType6:
				typeId = mListType.get(5).id;
				setTextView();
				tv_feedbackType6.setTextColor(getResources().getColor(R.color.color_white));
				tv_feedbackType6.setBackgroundResource(R.drawable.interactive_fabu_btn_1);
				break;
			}
		}

	}

	/**
	 * 信息传播的的位置定位
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("timess : ");
			sb.append(location.getStreet());
			sb.append("timeaa : ");
			sb.append(location.getStreetNumber());
			// Only GPS and network fixes count as success; any other location type shows a failure
			// toast.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				// GPS定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 网络定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
			} else {
				Toast.makeText(CitiyFeedBackActivity.this, "定位失败请检查网络", Toast.LENGTH_LONG).show();
			}
			// A non-empty address is shown without its first two characters, so "ABCDEF" displays
			// as "CDEF".
			if (location.getAddrStr() != null && !location.getAddrStr().equals("")) {
				String addr = location.getAddrStr();
				mAddress.setText(addr.subSequence(2, addr.length()));
			} else {
				mAddress.setText("定位失败");
			}

			// Stopping after the first callback means the address is filled in once per start.
			mLocationClient.stop();
		}

	}

	private void initLocation() {
		// The application context is used so that the location client is not tied to this
		// activity.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		int span = 2;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		option.setIgnoreKillProcess(false);
		// Asks for high-accuracy mode with address details and GPS enabled; the listener is
		// registered before these options are applied.
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onBackPressed() {
		// Reads the incoming "tab" extra (default 1) and forwards it under the key "Tab", then
		// finishes instead of simply popping the stack.
		Intent intent = new Intent(CitiyFeedBackActivity.this, CommunicationTabActivity.class);
		intent.putExtra("Tab", getIntent().getIntExtra("tab", 1));
		startActivity(intent);
		finish();
	}

	// 返回图标和发送按钮的点击事件
	@OnClick({ R.id.imageView1, R.id.bt_send })
	private void onClick(View v) {
		// The back icon drops the selected images before leaving, so the next visit starts with an
		// empty grid.
		if (v == imageView1) {
			if (ImageSelectorActivity.arrayList != null && ImageSelectorActivity.arrayList.size() > 0) {
				ImageSelectorActivity.arrayList.clear();
			}
			hideSoftInput();
			onBackPressed();
		} else if (v == bt_send) {
			// Disabling the button blocks repeat taps while a send is in progress. It is
			// re-enabled for empty content here, and for failure or network error in the handler.
			bt_send.setEnabled(false);
			if (!TextUtils.isEmpty(mContent.getText().toString().trim())) {
				postSendFeedback(0, HttpUrl.BaseUrl + "user/hd/addFeedback");
			} else {
				bt_send.setEnabled(true);
				Toast.makeText(this, "内容为空，请重新输入", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// what: 0 请求成功, 1 请求失败, 2 网络异常; arg1: 0 发布反馈, 1 获取类型
	private Handler handler = new Handler() {

		// After a successful send it clears the shared images, opens CommunicationTabActivity on
		// tab 3, shows the server message and finishes.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				switch (msg.arg1) {
				case 0:
					BaseResponse res = (BaseResponse) msg.obj;
					if (ImageSelectorActivity.arrayList != null && ImageSelectorActivity.arrayList.size() > 0) {
						ImageSelectorActivity.arrayList.clear();
					}
					Intent intent = new Intent(CitiyFeedBackActivity.this, CommunicationTabActivity.class);
					intent.putExtra("Tab", 3);
					startActivity(intent);
					Toast.makeText(CitiyFeedBackActivity.this, res.message, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					
					FeedbackTypeResponse response = (FeedbackTypeResponse) msg.obj;
					// An empty or null type list leaves the six buttons unset and typeId null.
					if (response.data != null && response.data.size() > 0) {
						setFeedBackTypeData(response.data);

					}
					break;
				}
				break;
			case 1:
				if (msg.arg1 == 0) {

					// Only a failed send re-enables the button; a failed type request just shows
					// the server message.
					BaseResponse res = (BaseResponse) msg.obj;
					bt_send.setEnabled(true);
					Toast.makeText(CitiyFeedBackActivity.this, res.message, Toast.LENGTH_SHORT).show();
				} else {
					FeedbackTypeResponse response = (FeedbackTypeResponse) msg.obj;
					Toast.makeText(CitiyFeedBackActivity.this, response.message, Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				bt_send.setEnabled(true);
				Toast.makeText(CitiyFeedBackActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Wraps each entry's fileUrl in an ImageBean and passes them as a Serializable ArrayList with
	 * the tapped index, so the browser opens at that picture.
	 */
	private void imageBrower(int position, List<ImagesList> data) {
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		List<ImageBean> imagesList = new ArrayList<ImageBean>();
		for (int i = 0; i < data.size(); i++) {
			imagesList.add(new ImageBean(data.get(i).fileUrl));
		}
		intent.putExtra("images", (Serializable) imagesList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	public class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<ImagesList> list;

		BitmapUtils bitmapUtils;

		public MyGridAdapter(Context context, ArrayList<ImagesList> list) {
			bitmapUtils = new BitmapUtils(context);
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * Every call in this file passes the static list, so list and
		 * ImageSelectorActivity.arrayList stay the same object.
		 */
		public void update(ArrayList<ImagesList> arrayList) {
			list = arrayList;
			imageURL = "";
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					imageURL += "|" + list.get(i).getFilePath();
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Two images give three cells, the last being the add tile. Three images give exactly
		 * three cells, so there is no add tile.
		 */
		@Override
		public int getCount() {
			// +1:添加图片按钮
			return (ImageSelectorActivity.arrayList.size() != 3) ? 
					ImageSelectorActivity.arrayList.size()+1 : 3;
		}

		@Override
		public String getItem(int position) {
			// Reads the static list directly rather than the list field; both refer to the same
			// object.
			return ImageSelectorActivity.arrayList.get(position).fileUrl;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyGridViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MyGridViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
				viewHolder.iv_album_image = (ImageView) convertView.findViewById(R.id.iv_album_image);
				viewHolder.image_delete = (TextView) convertView.findViewById(R.id.image_delete);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyGridViewHolder) convertView.getTag();
			}
			// The add tile shows a fixed drawable and hides the delete badge; at position 3 its
			// image is hidden.
			if (position == list.size()) {
				viewHolder.image_delete.setVisibility(View.GONE);
				viewHolder.iv_album_image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.interactive_fabu_image_2));
				if (position == 3) {
					viewHolder.iv_album_image.setVisibility(View.GONE);
				}
			} else {
				viewHolder.image_delete.setVisibility(View.VISIBLE);
				String url = getItem(position);
				bitmapUtils.display(viewHolder.iv_album_image, url);
			}
			// A new listener is attached on every bind, so it removes the entry at the current
			// position. It then calls update, which refreshes both the grid and imageURL.
			viewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					list.remove(position);
					update(list);
				}
			});

			return convertView;
		}

		/**
		 * Cached through setTag so that recycled cells skip findViewById.
		 */
		public class MyGridViewHolder {
			ImageView iv_album_image;
			TextView image_delete;
		}
	}

	/**
	 * Restores the unselected color and background on all six buttons before the caller highlights
	 * one.
	 */
	private void setTextView() {
		tv_feedbackType1.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType2.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType3.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType4.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType5.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType6.setTextColor(getResources().getColor(R.color.color_6060));
		tv_feedbackType1.setBackgroundResource(R.drawable.interactive_fabu_btn_2);
		tv_feedbackType2.setBackgroundResource(R.drawable.interactive_fabu_btn_2);
		tv_feedbackType3.setBackgroundResource(R.drawable.interactive_fabu_btn_2);
		tv_feedbackType4.setBackgroundResource(R.drawable.interactive_fabu_btn_2);
		tv_feedbackType5.setBackgroundResource(R.drawable.interactive_fabu_btn_2);
		tv_feedbackType6.setBackgroundResource(R.drawable.interactive_fabu_btn_2);

	}

	/**
	 * 发布反馈的请求
	 */
	private void postSendFeedback(int type, String url) {
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		SettingPreferences sp = new SettingPreferences(this);
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("token", sp.getTOKEN()));
		try {
			// UTF-8 is always supported by Java, so the catch does not drop these two fields in
			// practice.
			nameValuePair.add(new BasicNameValuePair("content", URLEncoder.encode(mContent
					.getText().toString().trim(), "utf-8")));
			nameValuePair.add(new BasicNameValuePair("address", URLEncoder.encode(mAddress
					.getText().toString(), "utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Image paths are sent unencoded, and an empty string is sent when no image is attached.
		if (imageURL != null && imageURL.length() > 0) {
			nameValuePair.add(new BasicNameValuePair("images", imageURL));
		} else {
			nameValuePair.add(new BasicNameValuePair("images", ""));
		}

		nameValuePair.add(new BasicNameValuePair("typeId", typeId));
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		postTask.startAsyncTask(type, nameValuePair, new BaseResponse());
	}
	/**
	 * 请求所有类型
	 */
	private void postGetType(int type, String url) {
		// The type request sends only a timestamp, and the reply is parsed into a
		// FeedbackTypeResponse.
		RequestAsyncTask postTask = new RequestAsyncTask(this, handler, url);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Date date = new Date();
		long time = date.getTime();
		nameValuePair.add(new BasicNameValuePair("timeStamp", String.valueOf(time)));
		
		postTask.startAsyncTask(type, nameValuePair, new FeedbackTypeResponse());
	}
	
}
