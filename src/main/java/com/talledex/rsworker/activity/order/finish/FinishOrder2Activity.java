/*
 * Runs the screen where a worker completes a return order: up to five photos, an optional short
 * video, abnormal flags with a remark and, unless skipped, a completion code are posted to the
 * finish endpoint with the device location. onCreate reads the order extras, seeds the photo grid
 * with an "add" placeholder, decides through tmallFlag or init() whether a code is required, and
 * starts location updates. Each photo or video comes back through onActivityResult or
 * onCameraTakeComplete and is uploaded at once. Upload callbacks record local-path-to-server-URI
 * pairs in uploadedImages, and submitFinishOrder maps the grid's current paths through those pairs
 * to build its image list.
 */
package com.talledex.rsworker.activity.order.finish;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.constant.AbnormalLabel;
import com.talledex.rsworker.model.common.ImageModel;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXCallback;
import com.talledex.rsworker.utils.http.HBXHttp;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.utils.other.Timer;
import com.talledex.rsworker.utils.permission.PermissionUtil;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.uploadImg.CapturePhoto;
import com.talledex.rsworker.views.uploadImg.PicConvertUtil;
import com.talledex.rsworker.views.uploadImg.SmartImageView;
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
 * Implements ag, so onCameraTakeComplete and onTakeFailed below are its callbacks. The layout
 * named here is also inflated a second time into rootView.
 */
@ContentView(R.layout.finish_order2_layout)
public class FinishOrder2Activity extends BaseActivity implements ag {

    /**
     * When checked, switchGroup is shown and submitFinishOrder sends ABNORMAL_RETURN as the
     * abnormal label.
     */
    @ViewInject(R.id.order_switch2)
    private Switch abnormalSwitch;

    /**
     * Read only while abnormalSwitch is checked; left unchecked it adds NOT_PICK_UP to the label.
     */
    @ViewInject(R.id.order_switch3)
    private Switch pickUpSwitch;

    /**
     * Launches the camera and gallery intents for request codes 1 and 2, then reports the taken
     * photo's path through getmCurrentPhotoPath.
     */
    private CapturePhoto capturePhoto;

    /**
     * A new popup is built on each tap of the add tile; PhotoSourceListener dismisses it once a
     * source is chosen.
     */
    private UploadImagePOP uploadPopup;

    /**
     * Written only by the location listener; it stays 0.0 until the first fix, so origins is then
     * sent as "0.0,0.0".
     */
    private double latitude;

    private double longitude;

    /**
     * Set in onActivityResult for request codes 1 and 2 to the path that is then shown and
     * uploaded.
     */
    private String currentPhotoPath;

    @ViewInject(R.id.title)
    TextView titleText;

    /**
     * From the "recId" extra; sent as orderId to both the check-code and the finish endpoints.
     */
    String recordId;

    String orderNo;

    /**
     * Compared with DateUtils.getDay() in onCreate; a mismatch only shows a warning toast and
     * never blocks submission.
     */
    String appointDate;

    /**
     * Created in initLocation and released in onDestroy.
     */
    public AMapLocationClient locationClient;

    public AMapLocationListener locationListener;

    AMapLocationClientOption locationOption;

    String guestPhone;

    String guestName;

    @ViewInject(R.id.label_switch)
    TextView labelText;

    /**
     * A second inflation of this screen's layout, used only to look up the anchor view handed to
     * the popup's showAtLocation.
     */
    View rootView;

    /**
     * Visible only while abnormalSwitch is checked.
     */
    @ViewInject(R.id.ll_switch_group1)
    LinearLayout switchGroup;

    /**
     * Mirrors selectedImages; every change clears it and re-adds the whole list instead of
     * patching single entries.
     */
    ImagePickerAdapter imageAdapter;

    @ViewInject(R.id.gridview)
    ImagePickerView imageGrid;

    /**
     * Server value from init(), parsed as a float; at 10000 or more the completion code is no
     * longer asked for.
     */
    String finishAmount;

    /**
     * Placeholder tile, recognised everywhere by the name "add". It is appended after the real
     * images whenever they number fewer than five.
     */
    ImageItem addItem;

    /**
     * Re-enabled on failures in getCode; on success it is driven by a Timer of 180000 ms total
     * with 1000 ms ticks.
     */
    @ViewInject(R.id.tv_get_finish)
    TextView getCodeButton;

    /**
     * Tapped to record a video; hidden once a video is taken and shown again by close_video.
     */
    @ViewInject(R.id.add_video_img)
    SmartImageView addVideoImage;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;

    @ViewInject(R.id.videoview)
    VideoView videoView;

    @ViewInject(R.id.finish_code_layout)
    RelativeLayout finishCodeLayout;

    @ViewInject(R.id.et_finish_code)
    EditText finishCodeEdit;

    /**
     * Starts true; set false when tmallFlag is "7" or finishAmount is at least 10000.
     * submitFinishOrder demands a non-empty code only while it is true.
     */
    boolean needFinishCode = true;

    /**
     * Disabled on each tap; every early return and every non-success response re-enables it, and
     * success finishes the activity.
     */
    @ViewInject(R.id.finish_order_button)
    Button finishOrderButton;

    @ViewInject(R.id.abnormal_remark1)
    EditText abnormalRemark;

    /**
     * Null until a video upload succeeds; close_video sets it to "". Sent as ordFinishVideo either
     * way.
     */
    String finishVideoUrl;

    /**
     * Local images in grid order plus, while fewer than five, a trailing placeholder. Its size
     * counts the placeholder, which submitFinishOrder's count check relies on.
     */
    List<ImageItem> selectedImages = new ArrayList<>();

    /**
     * Pairs of local path and server URI, appended by the upload callbacks. Removing an image from
     * the grid leaves its pair here, but submit looks up only paths still in selectedImages.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();

    /**
     * Rebuilt on every grid tap from the non-placeholder paths and handed to the preview screen.
     */
    List<String> previewPaths = new ArrayList<>();

    /**
     * The value "7" skips both the completion code and the init() request.
     */
    String tmallFlag="";

    /**
     * Built in onCreate and used by both the direct video tap and the RECORD_AUDIO grant path.
     */
    ai albumConfig;
    private String authority = "com.talledex.rsworker.provider";
    private String albumPath = "SAlbum";

    /**
     * Coordinates are copied into latitude and longitude on every callback. Because the listener
     * is attached after startLocation, fields keep their 0.0 defaults until the first update
     * reaches it.
     */
    private void initLocation() {
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                latitude = aMapLocation.getLatitude();//获取纬度
                longitude = aMapLocation.getLongitude();//获取经度
            }
        };
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * locationClient is created by initLocation, which runs at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        locationClient.onDestroy(); // 停止定位并释放定位客户端
        super.onDestroy();
    }

    /**
     * xUtils binds clicks on these five view ids to this method.
     */
    @Event({R.id.add_video_img, R.id.back_left,R.id.close_video,R.id.finish_order_button,R.id.tv_get_finish})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.finish_order_button:
                // Disabling before the request blocks double submission; submitFinishOrder or its
                // callback re-enables it on any outcome other than success.
                finishOrderButton.setEnabled(false);
                submitFinishOrder();
                break;
            case R.id.back_left:
                this.finish();
                break;
            case R.id.tv_get_finish:
                getCode();
                break;
            case R.id.add_video_img:
                // Without RECORD_AUDIO the request uses code 103, and onRequestPermissionsResult
                // repeats the same take call once it is granted.
                if (PermissionUtil.hasPermission(activity,"android.permission.RECORD_AUDIO")){
                    aj.with(context).setConfig(albumConfig).take(FinishOrder2Activity.this);
                }else{
                    ActivityCompat.requestPermissions(FinishOrder2Activity.this, new String[]{"android.permission.RECORD_AUDIO"}, 103);
                }
                break;
            case R.id.close_video:
                // With the URL emptied, the next submit sends an empty ordFinishVideo.
                finishVideoUrl="";
                videoLayout.setVisibility(View.GONE);
                addVideoImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posts orderId and token with a 30 s connect timeout. The progress dialog is shown in onStart
     * unless the activity is finishing. Code "1" starts the countdown on getCodeButton, "-1" opens
     * PasswordLoginActivity, and any other code shows the server message and re-enables the
     * button. A parse exception re-enables the button and shows a long network-error toast.
     */
    public void getCode() {
        RequestParams requestParams = new RequestParams(AppUrls.API_SEND_ORDER_CHECK_CODE);
        requestParams.setConnectTimeout(30000);
        requestParams.addBodyParameter("orderId", recordId);
        requestParams.addBodyParameter("token", token);
        HBXHttpClient.post(AppUrls.API_SEND_ORDER_CHECK_CODE, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity,R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject responseData = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(responseData.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "返货确认码已发送");
                        //倒计时3分钟
                        Timer timer = new Timer(getCodeButton,180000,1000);
                        timer.start();
                    } else if ("-1".equals(responseData.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(activity, R.string.network_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    /**
     * Fetches finishAmount for the logged-in token. Only code "1" with a value of at least 10000
     * hides the code field, so any failure leaves the code required.
     */
    public void init() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("token", token);
        HBXHttpClient.post(AppUrls.API_SHOP_SERVE_EARNEST_MONEY, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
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
                try {
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        finishAmount = responseData.getData();
                        // For example "12000.5" hides the field, while "9999.99" keeps it. A null
                        // or non-numeric value throws, lands in the catch, and shows the
                        // network-error toast.
                        if (Float.parseFloat(finishAmount) >= 10000) {
                            finishCodeLayout.setVisibility(View.GONE);
                            needFinishCode=false;
                        }
                    } else {
                        Toast.makeText(activity, responseData.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results of every request code are ignored, so nothing is added or
        // uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        //选择照片.
        if (requestCode == 1433) {
            // Code 1433 is the multi-picker launched by PhotoSourceListener. Its selection is
            // appended after the existing images once the placeholder is taken out.
            List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
            removeImageAdd();
            selectedImages.addAll(images);
            // The check runs after adding, so the placeholder comes back only below five entries:
            // four photos end as five entries with the add tile, while five photos show no add
            // tile.
            if (selectedImages.size() < 5) {
                selectedImages.add(addItem);
            }
            imageAdapter.clear();
            imageAdapter.addAll(selectedImages);
            imageAdapter.notifyDataSetChanged();
            imageGrid.refreshDrawableState();
            // Only the newly picked images are uploaded, in one batch request.
            uploadImages(images);
        } else if (requestCode == 1) {
            // Code 1 is the camera. CapturePhoto kept the file path when it dispatched the intent,
            // since data is not read here.
            currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
            ImageItem imageItem = new ImageItem(currentPhotoPath, "", 0);
            removeImageAdd();
            selectedImages.add(imageItem);
            if (selectedImages.size() < 5) {
                selectedImages.add(addItem);
            }
            imageAdapter.clear();
            imageAdapter.addAll(selectedImages);
            imageAdapter.notifyDataSetChanged();
            imageGrid.refreshDrawableState();
            uploadImage(currentPhotoPath, requestCode);
        } else if (requestCode == 2) {
            //调用系统的相册和裁剪功能
            Uri uri = data.getData();
            if (uri != null) {
                // Code 2 is the gallery intent; the returned content URI is converted to a file
                // path before it is shown and uploaded.
                currentPhotoPath = PicConvertUtil.getPath(activity, uri);
                ImageItem imageItem = new ImageItem(currentPhotoPath, "", 0);
                removeImageAdd();
                selectedImages.add(imageItem);
                if (selectedImages.size() < 5) {
                    selectedImages.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                uploadImage(currentPhotoPath, requestCode);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
            }
        } else if (requestCode == 1002) {
            // Code 1002 is PreviewDelActivity, which returns the paths the user kept under
            // "images".
            List<String> paths = data.getStringArrayListExtra("images");
            removeImages(paths);
        }else if(requestCode == 1008){
            // Code 1008 reads a path from the "text" extra. This branch shows videoView itself,
            // while onCameraTakeComplete shows the enclosing videoLayout.
            String path = data.getStringExtra("text");
            if (StringUtils.isEmpty(path)){
                return;
            }
            addVideoImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(path);
            videoView.start();
            uploadImage(path, requestCode);
        }
    }

    /**
     * The content URI is used for playback and the file path for the upload. Passing 1008 makes
     * uploadImage send the raw file and store the returned URI in finishVideoUrl.
     */
    @Override
    public void onCameraTakeComplete(t result) {
        Uri contentUri = result.getContentUri();
        String path = result.getPath();
        if (StringUtils.isEmpty(path)){
            return;
        }
        addVideoImage.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        videoView.setVideoURI(contentUri);
        videoView.start();
        uploadImage(path, 1008);
    }

    /**
     * Empty, so a failed take leaves the add-video tile visible and finishVideoUrl unchanged.
     */
    @Override
    public void onTakeFailed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("返货完工");
        intent = getIntent();
        // One dialog shared by every request on this screen. It must exist before init() runs,
        // because init's onStart shows it.
        progressDialog = CustomProgressDialog.getProgressDialog(context,
                "加载中...");
        orderNo = getIntent().getStringExtra("ordNo");
        recordId = getIntent().getStringExtra("recId");
        guestName = getIntent().getStringExtra("ordGuestname");
        guestPhone = getIntent().getStringExtra("ordGuestphone");
        tmallFlag = getIntent().getStringExtra("ordTmallflag");
        appointDate = getIntent().getStringExtra("ordEnddate");
        // Created before the grid is seeded and before any result can arrive, because every
        // rebuild appends this same instance.
        addItem = new ImageItem("add", "add", 0);
        capturePhoto = new CapturePhoto(this);
        rootView = View.inflate(this, R.layout.finish_order2_layout, null);
        abnormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        pickUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                labelText.setText(isChecked ? "我已提货" : "我未提货");
            }
        });

        // Screen width in pixels, used both by the adapter and for the video tile sizes below.
        int maxWidth = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, maxWidth, 5);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setColumnNumber(5);
        // The placeholder is always last, so for a real image the clicked position is also its
        // index in previewPaths.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewPaths.clear();
                if ("add".equals(selectedImages.get(position).name)) {
                    // Without CAMERA permission the request uses code 95. Granting it does not
                    // reopen the popup, so the user taps again.
                    if (PermissionUtil.hasPermission(activity, "android.permission.CAMERA")) {
                        uploadPopup = new UploadImagePOP(activity, new PhotoSourceListener(0));
                        uploadPopup.showAtLocation((View) rootView.findViewById(R.id.finish_order),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 95);
                    }
                } else {
                    for (ImageItem item : selectedImages) {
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

        // For example, on a 1080 px wide screen where 52 dp is 156 px, (1080 - 156) / 5 gives 184
        // px in integer division. The video frame is 12 dp larger on each side, 220 px if 12 dp is
        // 36 px.
        int itemWidth = (maxWidth - Util.dp2px(context, 52)) / 5;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth);
        addVideoImage.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(itemWidth+Util.dp2px(context, 12),itemWidth+Util.dp2px(context, 12));
        videoLayout.setLayoutParams(layoutParams);

        // A tmallFlag of "7" skips the network call altogether; otherwise init() decides from
        // finishAmount.
        if ("7".equals(tmallFlag)) {
            finishCodeLayout.setVisibility(View.GONE);
            needFinishCode=false;
        }else{
            init();
        }
        // Seeds the grid with just the add tile, so an untouched screen holds one entry and fails
        // the count check on submit.
        selectedImages.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imageGrid.refreshDrawableState();

        albumConfig = ai.Builder()
                .setAuthority(authority) // 设置文件管理器授权
                .setRelativePath(this.albumPath) // 设置文件管理器相对路径
                .setPreviewAspect(995) // 设置预览区宽高比
                .setFullScreen(true) // 设置是否全屏显示
                .setVideoRecord(true) // 设置是否允许录像
                .setJustVideoRecord(true)
                .setMaxRecordDuration(15 * 1000L) // 设置最长录像时长
                .setMinRecordDuration(3 * 1000L) // 设置最短录像时长
                .setRecordResolution(1920 * 1080) // 设置视频录制质量
                .setPictureQuality(80) // 设置照片质量
                .build();

        // Shows a centred warning only; completing on another day is still allowed.
        if (!DateUtils.getDay().equals(appointDate)) {
            Toast toast;
            toast=Toast.makeText(this,"请按预约时间完工",Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // Runs last, so coordinates are absent until the first location callback.
        initLocation();
    }

    /**
     * Code 95 only reports a denial. Code 103 starts recording straight after the grant, and any
     * other code is passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 95) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == 103){
            if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                aj.with(context).setConfig(albumConfig).take(FinishOrder2Activity.this);
            }else{
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * At most one placeholder is ever present, since every path that appends addItem first removes
     * it or clears the list.
     */
    public void removeImageAdd() {
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageItem item = selectedImages.get(i);
            if ("add".equals(item.name)) {
                selectedImages.remove(i);
            }
        }
    }

    /**
     * The paths are those left in the preview screen. Equal sizes mean nothing changed only when
     * no placeholder is present: five photos with five kept paths return at once, while three
     * photos plus the add tile (four entries) against three kept paths still rebuild.
     */
    public void removeImages(List<String> paths) {
        if (paths.size() == selectedImages.size()) {
            return;
        }
        // Keeps the surviving items in their original grid order. The placeholder, whose path
        // "add" is not in the list, is dropped here and re-added below five entries.
        List<ImageItem> images = new ArrayList<>();
        for (ImageItem item : selectedImages) {
            if (paths.contains(item.path)) {
                images.add(item);
            }
        }

        selectedImages.clear();
        selectedImages.addAll(images);
        if (selectedImages.size() < 5) {
            selectedImages.add(addItem);
        }
        imageAdapter.clear();
        imageAdapter.addAll(selectedImages);
        imageAdapter.notifyDataSetChanged();
        imageGrid.refreshDrawableState();
    }

    /**
     * Validates network, image count and completion code, re-enabling the button on each early
     * return. It then posts orderId, the uploaded image URIs, abnormal labels, remark, code, video
     * URL and location, with from fixed to "1".
     */
    public void submitFinishOrder() {
        if (!isNetworkConnected(this)) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }

        // The count includes the placeholder: two photos plus the add tile make three entries and
        // pass, while one photo plus the add tile fail.
        if (selectedImages.size() < 3) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两提货凭证");
            return;
        }

        String finishCode = finishCodeEdit.getText().toString().trim();
        // An empty code is accepted only while needFinishCode is false.
        if (StringUtils.isEmpty(finishCode) && needFinishCode) {
            finishOrderButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入完工码");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recordId);
        StringBuffer sb = new StringBuffer();
        // Each grid entry is matched to its first upload record by local path. Entries without
        // one, such as the placeholder or an upload that failed or is still running, are skipped.
        // For example, entries A, B and add with pairs A→u1 and B→u2 send "u1,u2".
        for (int i = 0; i < selectedImages.size(); i++) {
            String selectedPath = selectedImages.get(i).path;
            for (ImageModel image : uploadedImages) {
                if (selectedPath.equals(image.getOldUri())) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(image.getNewUri());
                    break;
                }
            }
        }
        params.addBodyParameter("finishImgs", sb.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        StringBuffer abnormalLabels = new StringBuffer();
        // The label is empty with the switch off, ABNORMAL_RETURN alone when picked up, and
        // ABNORMAL_RETURN,NOT_PICK_UP otherwise.
        if (abnormalSwitch.isChecked()) {
            abnormalLabels.append(AbnormalLabel.ABNORMAL_RETURN);
            if (!pickUpSwitch.isChecked()) {
                abnormalLabels.append(",");
                abnormalLabels.append(AbnormalLabel.NOT_PICK_UP);
            }
        }
        params.addBodyParameter("abnormalLabel", abnormalLabels.toString());
        params.addBodyParameter("returnRemark", abnormalRemark.getText().toString());
        params.addBodyParameter("ordwkCheck", finishCode);
        params.addBodyParameter("ordFinishVideo",finishVideoUrl);

        StringBuffer buffer = new StringBuffer();
        // Longitude comes first, for example "121.47,31.23".
        buffer.append(longitude).append(",").append(latitude);
        params.addBodyParameter("origins", buffer.toString());

        HBXHttp.post(AppUrls.API_ORDER_DOT_WORKER_FINISH, params, new HBXCallback(context) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                finishOrderButton.setEnabled(true);
            }

            @Override
            public void onHbxSuccess(ResponseData result) {
                // Only code "1" closes the screen; "-1" sends the user to PasswordLoginActivity
                // and keeps this screen for a retry.
                if ("1".equals(result.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "完工成功，请将货返到物流点再添加返货凭证");
                    finish();
                } else if ("-1".equals(result.getCode())) {
                    finishOrderButton.setEnabled(true);
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    finishOrderButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, result.getMsg());
                }
            }
        }, true);
    }

    // requestCode 1008 uploads the recorded video as is, other codes upload a scaled picture
    public void uploadImage(String path, int requestCode) {
        // An empty path sends nothing, so no record is created and that image is later skipped on
        // submit.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", requestCode == 1008 ? new File(path) : PicConvertUtil.scale(path, context));
        params.addBodyParameter("imgType", ImageTypes.FINISH_ORDER);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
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
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    if (requestCode == 1008) {
                        finishVideoUrl = responseData.getData();
                    } else {
                        // The third argument is the size of selectedImages when the response
                        // arrives, placeholder included.
                        ImageModel image = new ImageModel(path, responseData.getData(), selectedImages.size());
                        uploadedImages.add(image);
                    }
                } else if ("-1".equals(responseData.getCode())) {
                    // Code "-1" opens PasswordLoginActivity; any other failing code shows the
                    // server message and stores nothing.
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }
        }, true);
    }

    /**
     * Every image goes in one request under the repeated field name "file". A null or empty list
     * sends nothing.
     */
    public void uploadImages(List<ImageItem> images) {
        if (images != null && images.size() > 0) {
            RequestParams params = new RequestParams();
            for (ImageItem item : images) {
                params.addBodyParameter("file", PicConvertUtil.scale(item.path, context));
            }
            params.addBodyParameter("imgType", ImageTypes.FINISH_ORDER);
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
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        // the server returns the new urls comma separated, in upload order
                        String[] urls = responseData.getData().split(",");
                        for (int i = 0; i < urls.length; i++) {
                            // Extra URIs beyond the image count are dropped. With too few,
                            // trailing images get no record: three images and "u1,u2" leave the
                            // third unmapped and skipped on submit. Any code other than "1",
                            // including "-1", only shows the message.
                            if (i < images.size()) {
                                ImageModel image = new ImageModel(images.get(i).path, urls[i],
                                        selectedImages.size());
                                uploadedImages.add(image);
                            }
                        }
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                }
            }, true);
        }
    }

    /**
     * Handles the popup's two options. The constructor value is overwritten with the request code
     * chosen in onClick, and that code is also what onActivityResult branches on.
     */
    class PhotoSourceListener implements View.OnClickListener {
        private int source;

        PhotoSourceListener(int source) {
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // Uses code 1 only when OtherUtils.getImageFileLocation() is non-null;
                    // otherwise it returns with the popup still open.
                    if (OtherUtils.getImageFileLocation() != null) {
                        source = 1;
                        capturePhoto.dispatchTakePictureIntent(1, source);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    break;
                case R.id.tv_photo:
                    // When OtherUtils.getVivoAndOppo() is true, the single-image gallery intent
                    // with code 2 is used instead of the multi-picker.
                    if (OtherUtils.getVivoAndOppo()) {
                        source = 2;
                        capturePhoto.dispatchTakePictureIntent(2, source);
                    } else {
                        source = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        // The +1 counts the placeholder: with two photos and the add tile (three
                        // entries) the limit is 3, filling the grid to five.
                        AndroidImagePicker.getInstance().setSelectLimit(5 - selectedImages.size() + 1);
                        // Reuses the activity's intent field, which onCreate set to the launch
                        // intent, so the picker is started with that intent's extras.
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, source);
                    }
                    break;
                default:
                    return;
            }
            // Reached only after a camera or gallery launch; other views return earlier and leave
            // the popup open.
            uploadPopup.dismiss();
        }
    }
}
