/*
 * Manages a row of picked images inside a horizontal LinearLayout so they can be uploaded as form
 * files. A plus view, inflated from the same layout as the image items, opens an action sheet that
 * starts either the album picker or the camera. The host activity must forward onActivityResult to
 * dealOnActivityResult, which adds one item view per image and hides the plus view once the limit
 * is reached. Each item view carries its File as a tag, and getImgFiles reads these tags back into
 * numbered form files. Remote images can be downloaded and added through initImgList.
 */
package com.jalmebex.custom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.firexun.wuliu.photoUtils.localAlbum.bean.PhotoInfo;
import com.jalmebex.R;
import com.jalmebex.manager.DanUilManager;
import com.jalmebex.photo.ActionSheetDialog;
import com.jalmebex.photo.SelectPhotoActivity;
import com.jalmebex.utils.MyLog;
import com.jalmebex.yzhUtils.DanFormFile;
import com.jalmebex.yzhUtils.DanZoomBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * @ClassName: DanPictrueChooser
 * @Description: 图片选择器
 **/
public class DanPictrueChooser {

    /**
     * The plus view stays a child of the layout, which is why child counts are compared against
     * mMaxCount + 1.
     */
    private View mButtonAdd;
    protected LinearLayout mParentLinearLayout;
    private Activity mActivity;
    /**
     * Upper limit on images, not counting the plus view.
     */
    private int mMaxCount;
    /**
     * Built on the first showDialog call and reused afterwards.
     */
    private ActionSheetDialog mDialog;
    /**
     * Relative to external storage. It is set (and kept in the activity's preferences under
     * KEY_TEMP_PATH) when the camera starts and read back when the result arrives.
     */
    private String mTempCamaraPictruePath;// 相机拍照后的图片存放路径
    private static final String KEY_TEMP_PATH = "DanPictrueChooser.tempCameraPath";
    public static final int REQUEST_CODE_XIANGCHE = 505;// 从相册选择
    public static final int REQUEST_CODE_CAMERA = 506;// 启动相机
    private static final String SUB_DIR_NAME = "small";// 用指定分辨率裁剪完照片后存放的目录
    /**
     * Suffix for downloaded file names; it rises by one for each download started, so the first
     * file is img1 and the next img2.
     */
    private int mDownloadImgNameIndex = 1;// 用于生成下载图片的文件名
    private ArrayList<String> mStringList = new ArrayList<String>();// 照片数据列表

    /**
     * 使用示例：
     * mPictrueChooser = new DanPictrueChooser(YzhCircleAddActivity.this, mLinearLayoutAdd, 8); //第一个参数:activity;第二个参数:LinearLayout对象;第三个参数:最多选择图片的数量.
     * @Description: 构造函数
     * @param activity 上下文
     * @param linearLayout：水平线性布局
     * @param maxCount：可以选取的最多图片数量
     */
    public DanPictrueChooser(Activity activity, LinearLayout linearLayout, int maxCount) {
        mActivity = activity;
        mParentLinearLayout = linearLayout;
        mMaxCount = maxCount;
        // 动态生成childView：加号
        mButtonAdd = LayoutInflater.from(mActivity).inflate(R.layout.com_add_imageview, null);
        mButtonAdd.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // The plus view reuses the item layout, so its delete button is hidden.
        View button = mButtonAdd.findViewById(R.id.ibDelete);
        button.setVisibility(View.GONE);
        linearLayout.addView(mButtonAdd);
    }

    /**
     * @Description: 显示选择对话框
     **/
    public void showDialog() {
        if (mDialog == null) {
            mDialog = new ActionSheetDialog(mActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("从相册选取", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {

                                    Intent intent = new Intent(mActivity, SelectPhotoActivity.class);
                                    // Remaining slots: with mMaxCount 8 and 3 images attached, the
                                    // picker may return at most 5.
                                    intent.putExtra("KEY_IMG_MAX_SIZE", mMaxCount
                                            - getImgFiles().length);
                                    Bundle bundle = new Bundle();
                                    ArrayList<String> tDataList = new ArrayList<String>();
                                    // Only entries that do not contain the text default are passed
                                    // to the picker as its dataList.
                                    for (String string : mStringList) {
                                        if (!string.contains("default")) {
                                            tDataList.add(string);
                                        }
                                    }
                                    bundle.putStringArrayList("dataList",
                                            tDataList);
                                    intent.putExtras(bundle);
                                    mActivity.startActivityForResult(intent, REQUEST_CODE_XIANGCHE);
                                }
                            }).addSheetItem("现在拍照", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intentToCamera = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // This path is relative to external storage; the camera writes
                                    // the full picture there through EXTRA_OUTPUT.
                                    mTempCamaraPictruePath = DanZoomBitmap.getImageName();
                                    // 相机在前台时activity可能被重建，路径另存一份
                                    mActivity.getPreferences(Activity.MODE_PRIVATE).edit()
                                            .putString(KEY_TEMP_PATH, mTempCamaraPictruePath).commit();
                                    intentToCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment
                                                    .getExternalStorageDirectory(),
                                                    mTempCamaraPictruePath)));
                                    mActivity
                                            .startActivityForResult(intentToCamera,
                                                    REQUEST_CODE_CAMERA);
                                }
                            });
        }
        mDialog.show();
    }

    /**
     * Album results without data return before the plus-view check. Camera results are handled
     * even without data, because the picture is read from the saved file. Other request codes only
     * re-check the plus view.
     */
    public void dealOnActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_XIANGCHE:// 从相册选择图片
                if (data != null) {
                    setPicData(data);
                } else {
                    return;
                }
                break;
            case REQUEST_CODE_CAMERA:// 启动摄像头
                setCameraData(data);
                break;
        }
        checkShowAddButton();
    }

    private void checkShowAddButton() {
        // The child count includes the plus view: with mMaxCount 8, eight images make 9 children
        // and the plus view is hidden; deleting one makes it visible again.
        if (mParentLinearLayout.getChildCount() >= mMaxCount + 1) {
            mButtonAdd.setVisibility(View.GONE);
        } else {
            mButtonAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置图片数据（处理从相册选择图片的情况）
     * @param data
     */
    private void setPicData(Intent data) {
        // The picker returns its choices as a serializable list of PhotoInfo under
        // RESULT_PHOTOS_LIST.
        ArrayList<PhotoInfo> hasList = (ArrayList<PhotoInfo>) data.getSerializableExtra("RESULT_PHOTOS_LIST");
        int size = hasList.size();
        // 选中的图片+mParentLinearLayout子节点数量大于最大限制，给予提示
        int count = mParentLinearLayout.getChildCount();
        // All or nothing: with mMaxCount 8 and 2 images plus the plus view (count 3), picking 7
        // gives 10 > 9 and shows the warning, while picking 6 adds all six.
        if (size + count > mMaxCount + 1) {
            MyToast.show("最多允许上传" + mMaxCount + "张");
        } else {
            for (int i = 0; i < size; i++) {
                File imgFile = new File(hasList.get(i).getPath_absolute());
                addImgView(imgFile);
            }
        }
    }

    /**
     * @Description: 设置从摄像头获取的数据（图片）
     * @param data
     **/
    private void setCameraData(Intent data) {
        // A recreated activity has a new chooser: the path comes back from the preferences.
        if (mTempCamaraPictruePath == null) {
            mTempCamaraPictruePath = mActivity.getPreferences(Activity.MODE_PRIVATE)
                    .getString(KEY_TEMP_PATH, null);
            if (mTempCamaraPictruePath == null) {
                return;
            }
        }
        // The result intent is not read; the picture is looked up by the saved relative path, and
        // nothing is added if that file does not exist.
        File f = new File(Environment.getExternalStorageDirectory(), mTempCamaraPictruePath);
        if (f.exists()) {
            String imgPath = f.getPath();
            try {
                // The path is replaced by the one DanZoomBitmap.getSmallBitmap returns, given the
                // small subdirectory and the dp150 dimension in pixels, and that file is what gets
                // added.
                imgPath = DanZoomBitmap.getSmallBitmap(imgPath,
                        SUB_DIR_NAME,
                        (int) mActivity.getResources()
                                .getDimension(R.dimen.dp150));
                f = new File(imgPath);
                addImgView(f);

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
    }

    /**
     * @Description: 将图片动态添加到 水平布局中
     * @param imgFile
     **/
    private void addImgView(File imgFile) {
        // Null or nonexistent files are skipped without notice.
        if (null != imgFile && imgFile.exists()) {
            ImageView iv = addToLinearLayout(imgFile);
            // 设置图片
            String uri = Uri.fromFile(imgFile).toString();
            ImageLoader imageLoader = DanUilManager.getLoader();
            // Displays through the shared loader with its default options.
            imageLoader.displayImage(uri, iv);
        }
    }

    /**
     * 动态添加 网络图片到LinearLayout
     * @param urlStr
     */
    private void addImgView(final String urlStr) {
        // An empty or null url does nothing.
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        // 设置图片
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            boolean success = false;
            // Field initializers run when the task is created on the calling thread, so the name
            // index is taken and advanced before the download starts.
            File file = new File(Environment.getExternalStorageDirectory() + "/img"
                    + mDownloadImgNameIndex++);

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    InputStream is = urlConn.getInputStream();

                    FileOutputStream fs = new FileOutputStream(file);

                    // Copies the stream in 1 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    int length = is.read(buffer, 0, buffer.length);
                    while (length != -1 && length > 0) {
                        fs.write(buffer, 0, length);
                        fs.flush();
                        length = is.read(buffer, 0, buffer.length);
                    }
                    // success is set only if the whole copy finishes without an exception.
                    success = true;
                    is.close();
                    fs.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (success) {
                    MyLog.show(file.getAbsolutePath());
                    addImgView(file);
                }
            }
        };
        task.execute();
    }

    /**
     * 添加子布局，返回imageview对象
     * @param imgFile
     * @return
     */
    private ImageView addToLinearLayout(File imgFile) {
        // 动态生成childView
        View layout1 = LayoutInflater.from(mActivity).inflate(R.layout.com_add_imageview, null);
        ImageView iv = (ImageView) layout1.findViewById(R.id.ivAddImgView);
        View btnDelete = layout1.findViewById(R.id.ibDelete);
        // The delete button holds its whole item view as its tag, so the listener removes the item
        // and not just the button.
        btnDelete.setTag(layout1);
        btnDelete.setOnClickListener(mDeleteListner);
        // getImgFiles reads this File tag back.
        iv.setTag(imgFile);
        mParentLinearLayout.addView(layout1);
        return iv;
    }

    /**
     * @Description: 删除
     **/
    private View.OnClickListener mDeleteListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View layout = (View) v.getTag();
            mParentLinearLayout.removeView(layout);
            // Re-check so the plus view reappears once the count drops below the limit.
            checkShowAddButton();
        }
    };

    /**
     * @Description: 获取传入的参数
     **/
    public DanFormFile[] getImgFiles() {
        ArrayList<File> tList = new ArrayList<File>();
        DanFormFile[] files = null;

        for (int i = 0, size = mParentLinearLayout.getChildCount(); i < size; i++) {
            View childLayoutView = mParentLinearLayout.getChildAt(i);
            View iv = childLayoutView.findViewById(R.id.ivAddImgView);
            // Children with no ivAddImgView, or whose image view carries no File tag (such as the
            // plus view, whose image this class never tags), are skipped.
            if (iv != null) {
                File f = (File) iv.getTag();
                if (f != null) {
                    tList.add(f);
                }
            }
        }

        int size = tList.size();
        files = new DanFormFile[size];
        // Field names are 1-based in row order: two images give file1 and file2, each with its
        // file's own name.
        for (int i = 1; i <= size; i++) {
            File file = tList.get(i - 1);
            files[i - 1] = new DanFormFile(file.getName(), file, "file" + i,
                    null, null);
        }
        // With no images this returns an empty array, not null.
        return files;
    }

    /**
     * @Description: 从后台获取图片地址，并初始化
     * @param uri
     */
    public void initImgList(String uri) {
        // The download runs in the background, and the item appears only after it succeeds.
        addImgView(uri);
    }
}
