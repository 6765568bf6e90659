/*
 * Collects an order's on-site inspection: whether the packaging is normal, up to five photos and
 * an optional short video, all submitted with the order id. Each photo or video is uploaded as
 * soon as it is chosen. The returned server address is kept: photos in uploadedModels keyed by
 * local path, the video in videoPath. submitInspection then turns the grid's current photos into a
 * comma-separated list of those addresses. Camera, album, preview-delete and video results come
 * back through onActivityResult or onCameraTakeComplete, keyed by request codes 1, 2, 1433, 1002
 * and 1008, while permission codes 95 and 103 resume the photo popup or video capture once
 * granted.
 */
package com.talledex.rsworker.activity.order;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.model.common.ImageModel;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.permission.PermissionUtil;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.uploadImg.CapturePhoto;
import com.talledex.rsworker.views.uploadImg.PicConvertUtil;
import com.talledex.rsworker.views.uploadImg.UploadImagePOP;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.Util;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;
import com.sharry.lib.album.ag;
import com.sharry.lib.album.ai;
import com.sharry.lib.album.aj;
import com.sharry.lib.album.t;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements ag, whose overrides here are onCameraTakeComplete and onTakeFailed; the activity
 * passes itself to take(...) both in getEvent and in onRequestPermissionsResult.
 */
@ContentView(R.layout.unpacking_layout)
public class UnpackingActivity extends BaseActivity2 implements ag {

    /**
     * Its checked state sets the three labels, and on submit chooses ordHomeNormal "1" with key
     * ordHomeNormalImg, or "0" with key ordHomeImg.
     */
    @ViewInject(R.id.switch1)
    Switch packSwitch;

    @ViewInject(R.id.switch1_label)
    TextView packLabel;

    @ViewInject(R.id.title)
    TextView titleView;

    /**
     * A second inflation of the same layout, kept only so its R.id.unpacking view can anchor the
     * photo-source popup.
     */
    View contentView;

    /**
     * Taken from the "recId" extra in onCreate and sent as orderId on submit.
     */
    String recordId;

    /**
     * Never edited on its own: every change clears it and refills it from selectedItems.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView imageGrid;

    /**
     * Placeholder cell, recognised everywhere by the name "add" rather than by identity; tapping
     * it opens the photo-source popup instead of the preview.
     */
    ImageItem addItem;

    @ViewInject(R.id.videoview)
    VideoView videoView;

    @ViewInject(R.id.add_video)
    ImageView addVideoButton;

    //上传的视频地址
    String videoPath;

    /**
     * Built once at the end of onCreate, so it exists before any add-video click or code-103
     * permission result can use it.
     */
    ai pickerConfig;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;

    @ViewInject(R.id.unpacking_submit)
    TextView submitButton;

    @ViewInject(R.id.img_label)
    TextView imgLabel;

    @ViewInject(R.id.text_tips)
    TextView tipsText;

    private CapturePhoto capturePhoto;
    /**
     * Replaced by a new instance on each placeholder tap or camera grant; PhotoSourceListener
     * dismisses whichever instance is current.
     */
    private UploadImagePOP uploadPopup;
    /**
     * Backing list for the grid: photos in the order added, then at most one placeholder, which is
     * present only while there are fewer than five photos.
     */
    List<ImageItem> selectedItems = new ArrayList<>();

    /**
     * Grows with each successful photo upload and is never pruned. Deleted photos keep their
     * records, but submit only looks up paths still in selectedItems, so those records are never
     * sent.
     */
    List<ImageModel> uploadedModels = new ArrayList<>();

    /**
     * Rebuilt on each photo tap so the preview screen gets only real photo paths.
     */
    List<String> previewPaths = new ArrayList<>();

    private String currentPhotoPath;

    // 拍摄出文件的 FileProvider Authority，需要对应 AndroidManifest.xml 文件中的定义。
    private String fileProviderAuthority = "com.talledex.rsworker.provider";
    // 拍摄出的文件相对于 DCIM 目录的相对路径。
    private String albumPath = "SAlbum";

    /**
     * One handler for four views, wired by the Event annotation rather than by setOnClickListener
     * calls.
     */
    @Event(value = {R.id.unpacking_submit, R.id.back_left, R.id.add_video, R.id.close_video})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.unpacking_submit:
                //首先验证条件
                submitButton.setEnabled(false);
                // The button was disabled just above so a second tap cannot send a duplicate
                // request. submitInspection turns it back on along each failure path, and success
                // ends the screen.
                submitInspection();
                break;
            case R.id.back_left:
                finish();
                break;
            case R.id.add_video:
                //开启拍摄视频
                if (PermissionUtil.hasPermission(activity, android.Manifest.permission.RECORD_AUDIO)) {
                    // Video capture needs RECORD_AUDIO. Without it, the request below uses code
                    // 103, and onRequestPermissionsResult starts this same chain when access is
                    // granted.
                    aj.with(context)
                            .setConfig(pickerConfig)
                            .take(this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 103);
                }
                break;
            case R.id.close_video:
                // Clearing videoPath makes a later submit send an empty ordHomeVideo; the add
                // button reappears so another video can be taken.
                videoPath = "";
                videoLayout.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK fall through, so the grid and upload records stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1433) {
                //从相册选择返回
                List<ImageItem> imageItems = AndroidImagePicker.getInstance().getSelectedImages();
                // Picked images are appended after the existing placeholder. The placeholder is
                // then stripped and re-added at the end only below five items. For example, two
                // photos plus three picked gives five photos and no placeholder.
                selectedItems.addAll(imageItems);
                removeImageAdd();
                if (selectedItems.size() < 5) {
                    selectedItems.add(addItem);
                }
                // The list, not the adapter, is the source of truth, so the adapter is cleared and
                // refilled after each change.
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                // Only the newly picked images are sent, in a single batch request.
                uploadImages(imageItems);
            } else if (requestCode == 1 || requestCode == 2) {
                // Code 1 is PhotoSourceListener's camera branch and code 2 its gallery branch;
                // each adds exactly one photo and uploads it on its own.
                String savePath = "";
                if(requestCode==1){
                    // The saved photo's path is read back from the same CapturePhoto instance that
                    // sent the camera request.
                    savePath = capturePhoto.getmCurrentPhotoPath();
                    currentPhotoPath = savePath;
                    ImageItem imageItem = new ImageItem(currentPhotoPath,"",0);
                    selectedItems.add(imageItem);
                    removeImageAdd();
                    if(selectedItems.size()<5){
                        selectedItems.add(addItem);
                    }
                }else{
                    Uri uri = data.getData();
                    // A gallery result without a Uri returns before the list or grid is touched.
                    if (uri == null) {
                        return;
                    }
                    savePath = PicConvertUtil.getPath(activity,uri);
                    currentPhotoPath = savePath;
                    ImageItem imageItem = new ImageItem(currentPhotoPath,"",0);
                    selectedItems.add(imageItem);
                    removeImageAdd();
                    if(selectedItems.size()<5){
                        selectedItems.add(addItem);
                    }
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                // Passing 1 or 2, never 1008, sends the file down uploadImage's photo branch,
                // which scales it first.
                uploadImage(savePath,requestCode);
            } else if (requestCode == 1002) {
                //删除图片的返回
                List<String> keptPaths = data.getStringArrayListExtra("images");
                // The preview screen returns the paths it kept, and removeImages drops every grid
                // item whose path is not among them.
                removeImages(keptPaths);
            }
            else if (requestCode == 1008) {
                String videoFilePath = data.getStringExtra("text");
                // An empty path skips both playback and upload.
                if (!StringUtils.isEmpty(videoFilePath)) {
                    addVideoButton.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoFilePath);
                    videoView.start();
                    // Code 1008 selects uploadImage's video branch, which stores the server
                    // address in videoPath instead of uploadedModels.
                    uploadImage(videoFilePath,requestCode);
                }
            }
        }
    }

    /**
     * Only a non-null content Uri is treated as a capture. The Uri drives playback, while the
     * plain file path is what gets uploaded as a video under code 1008.
     */
    @Override
    public void onCameraTakeComplete(t photo) {
        Uri uri = photo.getContentUri(); // 如果有加 FileProvider 获得的 Content Uri.
        String filePath = photo.getPath();
        if (uri != null) {
            // 成功拍摄时回调该方法...
            addVideoButton.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            uploadImage(filePath,1008);
        }
    }

    /**
     * Failure changes nothing, so the add-video button stays visible for another try.
     */
    @Override
    public void onTakeFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordId = getIntent().getStringExtra("recId");

        // The title is fixed; the switch listener below only changes the switch label, photo label
        // and tip text.
        titleView.setText("签到验货");
        // Unchecked shows the normal-packaging texts and checked the abnormal ones. The same
        // checked state later picks the parameter key in submitInspection.
        packSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    packLabel.setText("包装异常");
                    imgLabel.setText("商品异常照片");
                    tipsText.setText("*如您在物流提货已破损，请上传物流破损照片及异常签收单！");
                }
                else{
                    packLabel.setText("包装正常");
                    imgLabel.setText("顾客家包装照片");
                    tipsText.setText("*为了减少您的损失！请勿必上传，在顾客家拆包前外包装图片！");
                }
            }
        });

        // The placeholder must exist before the grid is filled and before any result handler
        // re-appends it.
        addItem = new ImageItem("add","add",0);
        capturePhoto = new CapturePhoto(this);
        contentView = View.inflate(this, R.layout.unpacking_layout, null);

        // Screen width in pixels sizes both the grid cells and the video squares below.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, width, 5);
        imageGrid.setAdapter(imageAdapter);
        // Five columns match the five-item cap, so all photos fit on one row.
        imageGrid.setColumnNumber(5);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                previewPaths.clear();
                // The placeholder opens the camera/album popup, or asks for CAMERA under code 95
                // when that permission is missing.
                if ("add".equals(selectedItems.get(position).name)) {
                    if (PermissionUtil.hasPermission(activity, android.Manifest.permission.CAMERA)) {
                        uploadPopup = new UploadImagePOP(
                                activity, new PhotoSourceListener(0));
                        //显示窗口
                        uploadPopup.showAtLocation((View) contentView.findViewById(R.id.unpacking),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{android.Manifest.permission.CAMERA}, 95);
                    }

                } else {
                    // Because the placeholder is always kept last, a photo's grid position equals
                    // its index in previewPaths.
                    for (ImageItem item : selectedItems) {
                        if (!"add".equals(item.name)) {
                            previewPaths.add(item.path);
                        }
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) previewPaths);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // Cell side is the width minus 52dp of spacing, split five ways. For example, on a 1080 px
        // screen where dp2px(52) is 156, (1080 - 156) / 5 = 184 px.
        int squareWidth = (width - Util.dp2px(context, 52)) / 5;
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(squareWidth, squareWidth);
        addVideoButton.setLayoutParams(layoutParams);

        // The video frame is 12dp larger than a cell, e.g. 184 + 36 = 220 px when dp2px(12) is 36.
        squareWidth = squareWidth + Util.dp2px(context, 12);
        ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(squareWidth, squareWidth);
        videoLayout.setLayoutParams(layoutParams2);

        // A fresh screen starts with only the placeholder, so the grid shows a single add cell.
        selectedItems.add(addItem);
        imageAdapter.addAll(selectedItems);
        imageAdapter.notifyDataSetChanged();


        // This configuration is reused unchanged by both the add-video click and the code-103
        // permission grant.
        pickerConfig = ai.Builder()
                .setAuthority(fileProviderAuthority) // 设置 AUTHORITY。
                .setRelativePath(albumPath) // 设置要保存到 DCIM 目录的哪个路径之下。
                .setPreviewAspect(995) // 设置预览比例。
                .setFullScreen(true) // 设置是否采用全屏模式。
                .setVideoRecord(true) // 设置视频录制开关。
                .setJustVideoRecord(true) // 设置仅录制模式。
                .setMaxRecordDuration(15000) // 设置最大录制可时长，单位毫秒。
                .setMinRecordDuration(3000) // 设置最小可录制时长，单位毫秒。
                .setRecordResolution(1920 * 1080) // 视频录制分辨率。
                .setPictureQuality(80) // 拍摄看板的渲染质量。
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 95 comes from the placeholder tap (CAMERA) and code 103 from the add-video tap
        // (RECORD_AUDIO). An empty result array, as after a cancelled request, counts as denied.
        if (requestCode == 95) {
            // 如果请求被取消，这些结果数组是空的。
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the popup is shown exactly as in the grid click, so the user does not
                // have to tap the placeholder again.
                uploadPopup = new UploadImagePOP(
                        activity, new PhotoSourceListener(0));
                //显示窗口
                uploadPopup.showAtLocation((View) contentView.findViewById(R.id.unpacking),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 103) {
            // 如果请求被取消，这些结果数组是空的。
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starts the same capture chain as getEvent once audio access is granted.
                aj.with(context)
                        .setConfig(pickerConfig)
                        .take(this);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Codes this screen did not request go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 删除已经不存在的图片
     *
     * @param paths 仍然保留的图片路径
     */
    public void removeImages(List<String> paths) {
        // Equal sizes mean nothing was removed, e.g. five photos with no placeholder and none
        // deleted. While the placeholder is present the counts differ by one, and the rebuild
        // below yields the same photos plus a fresh placeholder.
        if (paths.size() == selectedItems.size()) {
            return;
        }
        // Filtering selectedItems, rather than rebuilding from the returned paths, keeps the
        // original order and ImageItem objects.
        List<ImageItem> keptItems = new ArrayList<>();
        for (ImageItem item : selectedItems) {
            if (paths.contains(item.path)) {
                keptItems.add(item);
            }
        }
        selectedItems.clear();
        selectedItems.addAll(keptItems);
        removeImageAdd();
        //判断各种状态
        if (selectedItems.size() < 5) {
            selectedItems.add(addItem);
        }
        imageAdapter.clear();
        imageAdapter.addAll(selectedItems);
        imageAdapter.notifyDataSetChanged();
        //刷新一下即可
        imageGrid.refreshDrawableState();
    }

    /**
     * Strips placeholder cells by name so callers can append photos and then re-add a single
     * placeholder at the end. Each caller in this class follows it with that size-below-five
     * check.
     */
    public void removeImageAdd() {
        for (int i = 0; i < selectedItems.size(); i++) {
            if ("add".equals(selectedItems.get(i).name)) {
                selectedItems.remove(i);
            }
        }
    }

    /**
     * 拍照选择来源
     */
    class PhotoSourceListener implements View.OnClickListener {

        /**
         * Overwritten in onClick before each use; it becomes the request code that comes back in
         * onActivityResult.
         */
        private int sourceType = 0;

        PhotoSourceListener(int sourceType) {
            this.sourceType = sourceType;
        }

        @Override
        public void onClick(View v) {
            // Handles the popup's two choices. Camera results return as code 1. Albums return as
            // code 2 on the device-check branch, or as 1433 through the multi-select picker.
            switch (v.getId()) {
                case R.id.tv_camera:
                    //拍照
                    if (OtherUtils.getImageFileLocation() == null) {
                        // Without a storage location the popup stays open and no camera request is
                        // sent.
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    sourceType = 1;
                    capturePhoto.dispatchTakePictureIntent(1,sourceType);
                    break;
                case R.id.tv_photo:
                    //从相册选择
                    if(OtherUtils.getVivoAndOppo()){
                        sourceType = 2;
                        capturePhoto.dispatchTakePictureIntent(2,sourceType);
                    }
                    else{
                        intent = new Intent();
                        sourceType = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        // The limit counts the placeholder as a free slot. For example, two photos
                        // plus the placeholder give size 3, so 5 - 3 + 1 = 3 more may be picked,
                        // for five in all.
                        AndroidImagePicker.getInstance().setSelectLimit(5 - selectedItems.size() + 1);
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, sourceType);
                    }
                    break;
                default:
                    return;
            }
            // Reached only after a camera or album launch; the storage and unknown-id returns
            // leave the popup open.
            uploadPopup.dismiss();
        }
    }

    public void submitInspection() {
        // Each early return re-enables the button disabled in getEvent.
        if (!isNetworkConnected(this)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // The list holds the placeholder cell below five photos: two photos plus it make 3.
        if(selectedItems.size()<3){
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两张验货照片");
            return;
        }
        //开始提交请求
        RequestParams params = new RequestParams();
        //订单id
        params.addBodyParameter("orderId", recordId);
        // Builds the photo list in grid order by looking up each item's local path in
        // uploadedModels. For example, photos a and b uploaded as X and Y give "X,Y". The
        // placeholder and any photo whose upload did not succeed have no record and are skipped.
        StringBuffer imgBuffer = new StringBuffer();
        for(int i=0;i<selectedItems.size();i++){
            String path = selectedItems.get(i).path;
            for(ImageModel myModel : uploadedModels){
                // The first matching record wins, so a path uploaded twice contributes only its
                // earliest address.
                if(path.equals(myModel.getOldUri())){
                    if(imgBuffer.length()==0){
                        imgBuffer.append(myModel.getNewUri());
                    }else{
                        imgBuffer.append(",");
                        imgBuffer.append(myModel.getNewUri());
                    }
                    break;
                }
            }
        }

        //包装是否一致
        String keyName = "ordHomeImg";
        // Checked sends "1" and moves the photo list to ordHomeNormalImg; unchecked sends "0" with
        // ordHomeImg.
        if (packSwitch.isChecked()) {
            params.addBodyParameter("ordHomeNormal", "1");
            keyName = "ordHomeNormalImg";
        } else {
            params.addBodyParameter("ordHomeNormal", "0");
        }
        params.addBodyParameter(keyName, imgBuffer.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        // Empty when no video was uploaded or it was closed.
        params.addBodyParameter("ordHomeVideo",videoPath);
        HBXHttpClient.post(AppUrls.API_SIGN_INSPECTION, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Re-enables the button and hides the dialog so the user can retry.
                submitButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" means saved and closes the screen, "-1" opens the login screen, and any
                // other code shows the server message.
                if ("1".equals(data.getCode())) {
                    //上传成功
                    OtherUtils.showShortToastInAnyThread(activity, "保存成功");
                    finish();
                } else if ("-1".equals(data.getCode())) {
                    // The button is re-enabled before login opens, so a later tap can retry.
                    submitButton.setEnabled(true);
                    //需要重新登录
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    submitButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                }
            }
        }, true);
    }

    /**
     * Sends one file and records its server address once the reply has code "1". Photos go into
     * uploadedModels, so several uploads may be in flight at once, each recording its own path.
     */
    public void uploadImage(String path,int requestCode) {
        // Empty paths, such as a gallery path that could not be resolved, send nothing.
        if(StringUtils.isEmpty(path)){
            return;
        }
        //开始上传图片
        RequestParams params = new RequestParams();
        File file;
        // Videos are sent as the recorded file. Photos first go through PicConvertUtil.scale, and
        // that result is what gets uploaded.
        if(requestCode==1008){
            file = new File(path);
        }else{
            file = PicConvertUtil.scale(path,context);
        }
        params.addBodyParameter("file", file);
        params.addBodyParameter("imgType", ImageTypes.SINGLE_UPLOAD);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, "网络出错");
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Each upload shows the shared progress dialog, and error or success dismisses it.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    // Request code 1008 marks a video, whose server address goes into videoPath
                    // for submit. Any other code records a mapping from the local path to the
                    // uploaded address, which submitInspection looks up by path.
                    if(requestCode==1008){
                        videoPath = data.getData();
                    }else{
                        // The third value is the list size when the reply arrives, not when the
                        // photo was added.
                        ImageModel model = new ImageModel(path, data.getData(),selectedItems.size());
                        uploadedModels.add(model);
                    }
                } else if ("-1".equals(data.getCode())) {
                    //需要重新登录
                    intent = new Intent();
                    // Same login redirect as submit, but no button state is involved here.
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                }
            }
        }, true);
    }

    /**
     * Uploads several picker images in one request and pairs the returned addresses with them by
     * position. A null or empty list sends nothing.
     */
    public void uploadImages(List<ImageItem> imageItems) {
        if (imageItems != null && imageItems.size() > 0) {
            RequestParams params = new RequestParams();
            for (ImageItem item : imageItems) {
                // Every scaled file is added under the same "file" key, and the reply lists
                // addresses in that order.
                File file = PicConvertUtil.scale(item.path,context);
                params.addBodyParameter("file", file);
            }
            params.addBodyParameter("imgType", ImageTypes.BATCH_UPLOAD);
            HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    OtherUtils.showShortToastInAnyThread(activity, "网络出错");
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        //上传成功
                        String[] paths = data.getData().split(",");
                        // Address i belongs to imageItems[i]; extras are ignored. For example, two
                        // images and a reply of "X,Y,Z" map a to X and b to Y, and Z is dropped.
                        for (int i = 0; i < paths.length; i++) {
                            if (i < imageItems.size()) {
                                ImageModel model = new ImageModel(imageItems.get(i).path, paths[i],selectedItems.size());
                                uploadedModels.add(model);
                            }
                        }
                    } else {
                        // Any code other than "1", including "-1", only shows the server message
                        // here.
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                }
            }, true);
        }
    }
}
