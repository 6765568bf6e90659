/*
 * Drives the screen where a worker closes an order by gathering completion photos, an optional
 * video, a paper signature photo, an optional finish code, abnormal tags and the device location,
 * then posting them to one of two endpoints. Each photo, signature image or video is uploaded as
 * soon as it is chosen. The returned URLs are kept in uploadedImages, signImageUrl and
 * finishVideo, which submitFinishOrder reads later, so a file only reaches the final request if
 * its own upload succeeded first. selectedImages and imageAdapter are kept in step by hand, with a
 * trailing "add" placeholder while fewer than five entries exist. onCreate decides whether a
 * finish code is required, from the tmallFlag extra or from the amount fetched by init, and starts
 * location updates that fill latitude and longitude.
 */
package com.talledex.rsworker.activity.order.finish;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.constant.AbnormalLabel;
import com.talledex.rsworker.enums.OrderType;
import com.talledex.rsworker.model.UrlModel;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
 * Views and click handlers are bound through the xUtils ContentView, ViewInject and Event
 * annotations, and onCreate uses the injected views right after super.onCreate. The interface
 * methods onTakeFailed and onCameraTakeComplete are the callbacks for the video capture started
 * with albumConfig.
 */
@ContentView(R.layout.finish_order_layout)
public class FinishOrderActivity extends BaseActivity implements ag {

    @ViewInject(R.id.tv_get_finish)
    private TextView getCodeButton;

    @ViewInject(R.id.et_finish_code)
    private EditText finishCodeInput;

    @ViewInject(R.id.title)
    TextView titleView;

    @ViewInject(R.id.order_switch1)
    private Switch abnormalSwitch;

    @ViewInject(R.id.ll_switch_group)
    private LinearLayout abnormalLayout;

    /**
     * onActivityResult reads this instance's current photo path for codes 1 and R.id.add_sign_img,
     * so the same instance must serve both the launch and the result.
     */
    private CapturePhoto capturePhoto;
    /**
     * A new popup is made each time the chooser opens, and ShootOrPickListener dismisses this
     * current one after it launches a source.
     */
    private UploadImagePOP uploadPop;
    /**
     * Written only by the location listener, so it stays 0.0 until the first fix and an early
     * submit then sends "0.0,0.0" as origins.
     */
    private double latitude;
    private double longitude;
    /**
     * Last chosen or captured file path, shared between the result branches and the upload calls
     * that follow them.
     */
    private String currentImagePath;
    public AMapLocationClient locationClient;
    public AMapLocationListener locationListener;
    AMapLocationClientOption locationOption;
    /**
     * Sent as orderId by both getCode and submitFinishOrder.
     */
    String recId;
    String ordNo;
    /**
     * The value "7" hides the finish code input and skips the amount lookup in init.
     */
    String tmallFlag;
    View rootView;
    @ViewInject(R.id.finish_order_button)
    TextView finishButton;

    /**
     * Mirrors selectedImages; every change clears and refills it from that list rather than
     * editing single items.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView imagePickerView;
    @ViewInject(R.id.finish_code_layout)
    RelativeLayout finishCodeLayout;

    /**
     * Text returned by init, parsed as a float and compared with 10000 to decide whether a finish
     * code is needed.
     */
    String orderAmount;
    /**
     * Placeholder named "add" that fills the last grid cell while fewer than five entries exist;
     * clicking it opens the chooser, and every count of real images has to allow for it.
     */
    ImageItem addImageItem;
    @ViewInject(R.id.add_sign_img)
    SmartImageView signImg;

    @ViewInject(R.id.exception_layout)
    LinearLayout exceptionLayout;
    @ViewInject(R.id.tab_finish_1)
    TextView tab1View;
    @ViewInject(R.id.tab_finish_2)
    TextView tab2View;
    /**
     * 0 selects the electronic signing path and 1 the paper signature path; submitFinishOrder and
     * its success callback both read it to pick the endpoint, the required fields and the next
     * screen.
     */
    int tabIndex = 0;
    String orderType;
    String orderEndDate;
    /**
     * URL returned by the signature image upload; submitFinishOrder refuses to send on tab 1 while
     * it is empty.
     */
    String signImageUrl;

    @ViewInject(R.id.return_layout)
    LinearLayout returnLayout;
    @ViewInject(R.id.order_switch2)
    Switch returnSwitch;
    @ViewInject(R.id.order_switch3)
    Switch notPickUpSwitch;
    @ViewInject(R.id.ll_switch_group1)
    LinearLayout returnSwitchGroup;

    /**
     * Real images in selection order plus at most one trailing placeholder; grid click positions
     * index straight into this list.
     */
    List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Pairs of local path and uploaded URL. This class only ever adds to it, so deleted photos
     * stay here, and submitFinishOrder sends only the entries whose path is still in
     * selectedImages.
     */
    List<ImageModel> uploadedImages = new ArrayList<>();
    List<String> previewPaths = new ArrayList<>();
    /**
     * Cleared when tmallFlag is "7" or the fetched amount is at least 10000; submit then accepts
     * an empty code.
     */
    boolean needFinishCode = true;
    @ViewInject(R.id.tag_1)
    TextView tag1View;
    @ViewInject(R.id.tag_2)
    TextView tag2View;
    @ViewInject(R.id.tag_3)
    TextView tag3View;
    @ViewInject(R.id.tag_4)
    TextView tag4View;
    @ViewInject(R.id.abnormal_remark)
    EditText abnormalRemark;

    /**
     * Toggled by the tag_1 to tag_4 views, and read at submit time to build abnormalLabel and
     * after success to decide on the tips dialog.
     */
    boolean tag1Selected = false;
    boolean tag2Selected = false;
    boolean tag3Selected = false;
    boolean tag4Selected = false;

    @ViewInject(R.id.add_video_img)
    SmartImageView addVideoImg;

    @ViewInject(R.id.videoview)
    VideoView videoView;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;
    /**
     * Uploaded video URL, set by uploadImage for code 1008 and emptied by close_video; sent as
     * ordFinishVideo.
     */
    String finishVideo;

    /**
     * authority and albumPath are handed to the albumConfig builder in onCreate.
     */
    private String authority = "com.talledex.rsworker.provider";
    private String albumPath = "SAlbum";

    @ViewInject(R.id.abnormal_remark1)
    EditText returnRemarkInput;

    /**
     * Single click dispatcher for every id listed in the Event annotation; a view missing from
     * that list never reaches this switch.
     */
    @Event({R.id.add_video_img, R.id.close_video, R.id.videoview, R.id.tv_get_finish, R.id.add_sign_img,
            R.id.tab_finish_1, R.id.tab_finish_2, R.id.tag_1, R.id.tag_2, R.id.tag_3,
            R.id.tag_4, R.id.back_left, R.id.finish_order_button})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.tv_get_finish:
                getCode();
                break;
            // Tapping the playing video calls the same capture as add_video_img, but without the
            // microphone permission check.
            case R.id.videoview:
                // 唤起相机页面
                aj.with(activity)
                        .setConfig(albumConfig)
                        .take(this);
                break;
            case R.id.add_video_img:
                // Without microphone access the capture is deferred: onRequestPermissionsResult
                // starts it for code 103 once permission is granted.
                if (!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
                } else {
                    // 唤起相机页面
                    aj.with(activity)
                            .setConfig(albumConfig)
                            .take(this);
                }
                break;
            // Clearing finishVideo means the next submit sends an empty ordFinishVideo, and
            // showing addVideoImg allows a new recording.
            case R.id.close_video:
                finishVideo = "";
                videoLayout.setVisibility(View.GONE);
                addVideoImg.setVisibility(View.VISIBLE);
                break;
            case R.id.add_sign_img:
                // With camera permission missing, this only asks for it under code 95; the result
                // handler just toasts on denial, so the user has to tap again.
                if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                            95);
                } else {
                    // Passing R.id.add_sign_img makes the listener use the signature request
                    // codes, so the result is stored as signImageUrl and not added to the grid.
                    uploadPop = new UploadImagePOP(context, new ShootOrPickListener(R.id.add_sign_img));
                    uploadPop.showAtLocation((View) rootView.findViewById(R.id.finish_order),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            // Tab 0 hides the exception section and the signature image because that path collects
            // neither; only tabIndex carries the choice to submitFinishOrder.
            case R.id.tab_finish_1:
                tabIndex = 0;
                exceptionLayout.setVisibility(View.GONE);
                signImg.setVisibility(View.GONE);
                tab1View.setBackgroundResource(R.drawable.shape_bottom_border_red);
                tab2View.setBackgroundResource(R.color.transparent);
                tab1View.setTextColor(Color.parseColor("#F83737"));
                tab2View.setTextColor(Color.parseColor("#333333"));
                finishButton.setText("客户签字");
                break;
            case R.id.tab_finish_2:
                tabIndex = 1;
                exceptionLayout.setVisibility(View.VISIBLE);
                signImg.setVisibility(View.VISIBLE);
                tab1View.setBackgroundResource(R.color.transparent);
                tab2View.setBackgroundResource(R.drawable.shape_bottom_border_red);
                tab1View.setTextColor(Color.parseColor("#333333"));
                tab2View.setTextColor(Color.parseColor("#F83737"));
                finishButton.setText("完工");
                break;
            // Each tag flips its own flag and swaps drawable and text colour to match; the four
            // cases differ only in which view and flag they touch.
            case R.id.tag_1:
                if (!tag1Selected) {
                    tag1View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag1View.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    tag1View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag1View.setTextColor(Color.parseColor("#888888"));
                }
                tag1Selected = !tag1Selected;
                break;
            case R.id.tag_2:
                if (!tag2Selected) {
                    tag2View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag2View.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    tag2View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag2View.setTextColor(Color.parseColor("#888888"));
                }
                tag2Selected = !tag2Selected;
                break;
            case R.id.tag_3:
                if (!tag3Selected) {
                    tag3View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag3View.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    tag3View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag3View.setTextColor(Color.parseColor("#888888"));
                }
                tag3Selected = !tag3Selected;
                break;
            case R.id.tag_4:
                if (!tag4Selected) {
                    tag4View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag4View.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    tag4View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag4View.setTextColor(Color.parseColor("#888888"));
                }
                tag4Selected = !tag4Selected;
                break;
            // Disabled before submitting to block double taps; submitFinishOrder enables it again
            // on each path that does not finish the activity.
            case R.id.finish_order_button:
                finishButton.setEnabled(false);
                submitFinishOrder();
                break;
            default:
        }
    }

    /**
     * Built at the end of onCreate; the video capture calls in getEvent and
     * onRequestPermissionsResult depend on it.
     */
    ai albumConfig;

    /**
     * Routes results by request code: 1433 multi-image picker, 1 camera photo, 2 single gallery
     * pick, 1002 preview with deletion, 1005 and R.id.add_sign_img signature image, 1008 video
     * path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK is dropped, so a cancelled picker leaves the grid and
        // uploads unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1433) {
                // The picker keeps the chosen batch in its singleton instead of returning it in
                // the intent.
                List<ImageItem> selectedItems = AndroidImagePicker.getInstance().getSelectedImages();
                //选完图片后，将添加按钮图片移除
                removeImageAdd();
                selectedImages.addAll(selectedItems);
                // Two existing photos plus two new ones give four entries, so the placeholder
                // returns and makes five; three plus two give five with no placeholder.
                if (selectedImages.size() < 5) {
                    selectedImages.add(addImageItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                // Only the new batch is uploaded; earlier photos already have entries in
                // uploadedImages.
                uploadImages(selectedItems);
            } else if (requestCode == 1 || requestCode == 2) {
                if (requestCode == 1) {
                    // capturePhoto stored this path when it launched the camera.
                    currentImagePath = capturePhoto.getmCurrentPhotoPath();
                    ImageItem imageItem = new ImageItem(currentImagePath, "", 0);
                    //选完图片后，将添加按钮图片移除
                    removeImageAdd();
                    selectedImages.add(imageItem);
                    if (selectedImages.size() < 5) {
                        selectedImages.add(addImageItem);
                    }
                } else {
                    // A gallery result without a data URI leaves the list untouched.
                    Uri originalUri = intent.getData();
                    if (originalUri == null) {
                        return;
                    }
                    currentImagePath = PicConvertUtil.getPath(context, originalUri);
                    ImageItem imageItem = new ImageItem(currentImagePath, "", 0);
                    //选完图片后，将添加按钮图片移除
                    removeImageAdd();
                    selectedImages.add(imageItem);
                    if (selectedImages.size() < 5) {
                        selectedImages.add(addImageItem);
                    }
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                // Codes 1 and 2 match neither the signature nor the video code in uploadImage, so
                // the URL is added to uploadedImages.
                uploadImage(currentImagePath, requestCode);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
            } else if (requestCode == 1002) {
                // PreviewDelActivity returns the paths still kept under "images".
                ArrayList<String> images = intent.getStringArrayListExtra("images");
                removeImages(images);
            } else {
                // 设置数据
                if (requestCode == 1005 || requestCode == R.id.add_sign_img) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    if (requestCode == 1005) {
                        Uri originalUri = intent.getData();
                        if (originalUri == null) {
                            return;
                        }
                        currentImagePath = PicConvertUtil.getPath(context, originalUri);
                        uploadImage(currentImagePath, requestCode);
                        imageLoader.displayImage(String.format("file://%s", currentImagePath), signImg,
                                new DisplayImageOptions.Builder().cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .considerExifParams(true)
                                        .build());
                    } else {
                        currentImagePath = capturePhoto.getmCurrentPhotoPath();
                        uploadImage(currentImagePath, requestCode);
                        imageLoader.displayImage(String.format("file://%s", currentImagePath), signImg,
                                new DisplayImageOptions.Builder().cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .considerExifParams(true)
                                        .build());
                    }
                }else if(requestCode==1008){
                    String videoPath = intent.getStringExtra("text");
                    if(!StringUtils.isEmpty(videoPath)){
                        addVideoImg.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setVideoPath(videoPath);
                        videoView.start();
                        uploadImage(videoPath,requestCode);
                    }
                }
            }
        }
    }

    /**
     * A failed capture does nothing, so addVideoImg stays visible and finishVideo keeps its
     * previous value.
     */
    @Override
    public void onTakeFailed() {

    }

    /**
     * The player is fed the content URI while the upload uses the file path, and code 1008 makes
     * uploadImage store the URL in finishVideo.
     */
    @Override
    public void onCameraTakeComplete(t result) {
        Uri uri = result.getContentUri();
        String videoPath = result.getPath();
        if(!StringUtils.isEmpty(videoPath)){
            addVideoImg.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            uploadImage(videoPath,1008);
        }
    }

    /**
     * 选完图片后，将添加按钮图片移除
     */
    public void removeImageAdd() {
        for (int i = 0; i < selectedImages.size(); i++) {
            if ("add".equals(selectedImages.get(i).name)) {
                selectedImages.remove(i);
            }
        }
    }

    /**
     * Keeps the items whose path is in the returned list and rebuilds both list and adapter,
     * adding the placeholder back under five. Example: A, B, C and placeholder with [A, C]
     * returned become A, C and placeholder. When the counts are equal, both lists stay unchanged.
     */
    public void removeImages(List<String> images) {
        if (images.size() == selectedImages.size()) return;
        else {
            List<ImageItem> selectedItems = new ArrayList<>();
            for (ImageItem item : selectedImages) {
                if (images.contains(item.path)) {
                    selectedItems.add(item);
                }
            }
            imageAdapter.clear();
            selectedImages.clear();
            selectedImages.addAll(selectedItems);
            imageAdapter.addAll(selectedImages);
            if (selectedImages.size() < 5) {
                selectedImages.add(addImageItem);
                imageAdapter.add(addImageItem);
            }
            imageAdapter.notifyDataSetChanged();
            imagePickerView.refreshDrawableState();
        }

    }

    /**
     * Reads the order extras, wires the switches and the grid, sizes the fixed cells, decides on
     * the finish code, adds the first placeholder, starts location and builds albumConfig, in that
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("签收完工");
        // The activity's intent field keeps the launch extras; ShootOrPickListener and the tab 0
        // success path later reuse this same object, so those extras travel on with it.
        intent = getIntent();
        addImageItem = new ImageItem("add", "add", 0);
        ordNo = getIntent().getStringExtra("ordNo");
        recId = getIntent().getStringExtra("recId");
        tmallFlag = getIntent().getStringExtra("ordTmallflag");
        orderType = intent.getStringExtra("ordertype");
        orderEndDate = intent.getStringExtra("ordEnddate");
        capturePhoto = new CapturePhoto(this);
        // Second inflation of the same layout, used only to find the finish_order view that
        // anchors the chooser popup.
        rootView = View.inflate(this, R.layout.finish_order_layout, null);
        abnormalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                abnormalLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        returnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                returnSwitchGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Screen width in pixels, shared by the adapter and the cell size computed below.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(activity, width, 5);
        imagePickerView.setAdapter(imageAdapter);
        imagePickerView.setColumnNumber(5);
        // Positions map straight into selectedImages; the placeholder opens the chooser and any
        // real image opens the preview.
        imagePickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewPaths.clear();
                String name = selectedImages.get(position).name;
                if ("add".equals(name)) {
                    if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                                95);
                    } else {
                        uploadPop = new UploadImagePOP(context, new ShootOrPickListener(0));
                        uploadPop.showAtLocation((View) rootView.findViewById(R.id.finish_order),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                } else {
                    for (ImageItem item : selectedImages) {
                        if (!("add".equals(item.name))) {
                            previewPaths.add(item.path);
                        }
                    }
                    Intent intent = new Intent(activity, PreviewDelActivity.class);
                    // previewPaths leaves out the placeholder; since the placeholder is always
                    // last, a real image's grid position matches its index here.
                    intent.putExtra("images", (Serializable) previewPaths);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // Five cells share the width left after a 52 dp allowance. If Util.dp2px returns 156, a
        // 1080-pixel screen gives (1080 - 156) / 5 = 184 pixels per cell.
        int cellWidth = (width - Util.dp2px(activity, 52)) / 5;
        //设置底部图片大小
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellWidth);
        cellParams.rightMargin = 16;
        cellParams.topMargin = 20;
        addVideoImg.setLayoutParams(cellParams);
        signImg.setLayoutParams(cellParams);
        // The video frame is one cell plus 12 dp on each axis, so it is slightly larger than the
        // add buttons.
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(cellWidth+Util.dp2px(activity, 12),
                cellWidth+Util.dp2px(activity, 12));
        videoLayout.setLayoutParams(videoParams);

        // For flag "7", no finish code is asked for, and init, which could also clear the
        // requirement, is not called.
        if ("7".equals(tmallFlag)) {
            finishCodeLayout.setVisibility(View.GONE);
            needFinishCode = false;
        } else {
            init();
        }
        // The return section with its two switches appears only for SEND_NEW_BACK_OLD orders.
        if (OrderType.SEND_NEW_BACK_OLD.getKey().equals(orderType)) {
            returnLayout.setVisibility(View.VISIBLE);
        } else {
            returnLayout.setVisibility(View.GONE);
        }

        // Repair and install orders hide tags 2 and 3, but their flags are still read at submit
        // time.
        if (OrderType.REPAIR.getKey().equals(orderType) || OrderType.INSTALL.getKey().equals(orderType)) {
            tag2View.setVisibility(View.GONE);
            tag3View.setVisibility(View.GONE);
        }

        // The grid starts with only the placeholder, so the first tap opens the chooser.
        selectedImages.add(addImageItem);
        imageAdapter.add(addImageItem);
        imageAdapter.notifyDataSetChanged();
        imagePickerView.refreshDrawableState();

        initLocation();

        //初始化拍照参数
        albumConfig = ai.Builder()
                .setAuthority(authority)
                .setRelativePath(albumPath)
                .setPreviewAspect(995)
                .setFullScreen(true)
                .setVideoRecord(true)
                .setJustVideoRecord(true)
                .setMaxRecordDuration(15000)
                .setMinRecordDuration(3000)
                .setRecordResolution(1920 * 1080)
                .setPictureQuality(80)
                .build();
        // A finish date that differs from today only shows a centred toast; submitting is still
        // allowed.
        if(!DateUtils.getDay().equals(orderEndDate)){
            Toast toast = Toast.makeText(this, "请按预约时间完工", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Asks the server to send a finish code for recId and shows the response code as a toast or a
     * login screen.
     */
    public void getCode() {
        RequestParams params = new RequestParams(AppUrls.API_SEND_ORDER_CHECK_CODE);
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("token", token);
        HBXHttpClient.post(AppUrls.API_SEND_ORDER_CHECK_CODE, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject respObj = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // "1" means sent, "-1" opens the password login, and any other code shows the
                    // server message and enables the button again.
                    if ("1".equals(respObj.getCode())) {
                        OtherUtils.showShortToastInAnyThread(context, "完工码已发送");
                        // The Timer is started on the request button with 180000 and 1000.
                        Timer countDownTimer = new Timer(getCodeButton, 180000, 1000);
                        countDownTimer.start();
                    } else if ("-1".equals(respObj.getCode())) {
                        intent = new Intent();
                        intent.setClass(activity, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(context, respObj.getMsg());
                        getCodeButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    getCodeButton.setEnabled(true);
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getCodeButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(context, R.string.network_out);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                // The progress dialog is not shown when the activity is already finishing.
                if (!isFinishing()) {
                    progressDialog.show();
                }

            }
        }, true);
    }

    /**
     * Fetches an amount for the token; if it reaches 10000, the finish code input is hidden and no
     * longer required.
     */
    public void init() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        HBXHttpClient.post(AppUrls.API_SHOP_SERVE_EARNEST_MONEY, params, new HBXHttpCommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                try {
                    //JSON格式解析
                    JSONObject jsonParam = JSON.parseObject(result);
                    String code = String.valueOf(jsonParam.get("code"));
                    if ("1".equals(code)) {
                        orderAmount = jsonParam.getString("data");
                        // "12000.5" hides the code, "9999" keeps it required, and a non-numeric
                        // value throws into the catch, which toasts and leaves the code required.
                        if (Float.parseFloat(orderAmount) >= 10000.0F) {
                            finishCodeLayout.setVisibility(View.GONE);
                            needFinishCode = false;
                        }
                    } else {
                        // 错误提示
                        Toast.makeText(context, jsonParam.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // 错误提示
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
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

        }, true);
    }

    public void submitFinishOrder() {
        // Every early return below re-enables finishButton, which the click handler disabled to
        // block double submits. A "-1" reply or a network error enables it again too.
        if (!isNetworkConnected(this)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // Surrounding spaces are trimmed, so a code of only spaces counts as empty.
        String checkCode = finishCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(checkCode) && needFinishCode) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入完工码");
            return;
        }
        // The count includes the placeholder: two photos plus the placeholder give 3 and pass,
        // while one photo plus the placeholder give 2 and are rejected.
        if (selectedImages.size() < 3) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两张完工图");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        UrlModel requestUrl = null;
        String abnormalRemarkStr = "";
        StringBuffer abnormalLabel = new StringBuffer();
        // Tab 0 posts to the electronic signing endpoint with only the common fields below;
        // abnormal data is collected later on SignStartActivity.
        if (tabIndex == 0) {
            requestUrl = AppUrls.API_SEND_ELECTRONICS_SIGN;
        } else {
            requestUrl = AppUrls.API_ORDER_DOT_WORKER_FINISH;
            if (StringUtils.isEmpty(signImageUrl)) {
                finishButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(this, "请上传纸质签收单");
                return;
            }
            params.addBodyParameter("signImg", signImageUrl);
            // With the abnormal switch on, each selected tag adds its label and a comma, so tags 1
            // and 4 give PRODUCT_ABNORMAL,ABNORMAL_POSITIONING, ending with a comma. The remark is
            // sent only with this switch on; otherwise an empty remark goes out.
            if (abnormalSwitch.isChecked()) {
                params.addBodyParameter("endabnormalflag", "1");
                if (tag1Selected) {
                    abnormalLabel.append(AbnormalLabel.PRODUCT_ABNORMAL);
                    abnormalLabel.append(",");
                }
                if (tag2Selected) {
                    abnormalLabel.append(AbnormalLabel.SEND_ONLY_NO_LOAD);
                    abnormalLabel.append(",");
                }
                if (tag3Selected) {
                    abnormalLabel.append(AbnormalLabel.REJECTION_SITE);
                    abnormalLabel.append(",");
                }
                if (tag4Selected) {
                    abnormalLabel.append(AbnormalLabel.ABNORMAL_POSITIONING);
                    abnormalLabel.append(",");
                }
                abnormalRemarkStr = abnormalRemark.getText().toString();
            } else {
                params.addBodyParameter("endabnormalflag", "0");
            }
            params.addBodyParameter("remark", abnormalRemarkStr);
            StringBuffer orginSB = new StringBuffer();
            // origins is longitude first, then latitude, joined by a comma.
            params.addBodyParameter("origins", orginSB.append(longitude).append(",").append(latitude).toString());
            // Return labels are added whether or not the abnormal switch is on, after any tag
            // commas. Tag 1 with both return switches gives
            // PRODUCT_ABNORMAL,ABNORMAL_RETURN,NOT_PICK_UP.
            if (returnSwitch.isChecked()) {
                abnormalLabel.append(AbnormalLabel.ABNORMAL_RETURN);
                if (notPickUpSwitch.isChecked()) {
                    abnormalLabel.append(",");
                    abnormalLabel.append(AbnormalLabel.NOT_PICK_UP);
                }
            }
            params.addBodyParameter("abnormalLabel", abnormalLabel.toString());
            params.addBodyParameter("returnRemark", returnRemarkInput.getText().toString());
        }
        // Walks selectedImages in grid order and takes the first uploaded URL whose old URI
        // matches each path. Paths A, B and placeholder with A→u1 and B→u2 give "u1,u2"; photos
        // whose upload failed and the placeholder add nothing.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedImages.size(); i++) {
            String path = selectedImages.get(i).path;
            for (ImageModel model : uploadedImages) {
                if (!path.equals(model.getOldUri())) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(model.getNewUri());
                break;
            }
        }
        params.addBodyParameter("finishImgs", sb.toString());
        params.addBodyParameter("ordwkCheck", checkCode);
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        params.addBodyParameter("ordFinishVideo", finishVideo);
        HBXHttp.post(requestUrl, params, new HBXCallback(activity) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                finishButton.setEnabled(true);
            }

            @Override
            public void onHbxSuccess(ResponseData responseData) {
                // On success, tab 1 toasts or shows the tips dialog, and tab 0 opens
                // SignStartActivity; both then close this screen.
                if ("1".equals(responseData.getCode())) {
                    if (tabIndex == 1) {
                        // When tag 3 is selected, the activity closes only when the dialog's
                        // confirm button is tapped, so the shared finish call below is skipped.
                        if (tag3Selected) {
                            final Dialog tipsDialog = CustomProgressDialog.getTipsDialog(activity, "温馨提示", "现场拒收的订单，默认返回提货物流。如提货物流拒收，请即时联系下单方确认，避免给您造成经济损失。");
                            tipsDialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipsDialog.dismiss();
                                    finish();
                                }
                            });
                            tipsDialog.show();
                            return;
                        } else {
                            OtherUtils.showShortToastInAnyThread(context, "完工成功");
                        }

                    } else {
                        // Rebuilds origins and the return labels the same way as the tab 1 request
                        // and passes them, with the remark, to SignStartActivity on the reused
                        // launch intent.
                        StringBuffer orginSB = new StringBuffer();
                        orginSB.append(longitude).append(",").append(latitude);
                        StringBuffer abnormalLabel = new StringBuffer();
                        if (returnSwitch.isChecked()) {
                            abnormalLabel.append(AbnormalLabel.ABNORMAL_RETURN);
                            if (notPickUpSwitch.isChecked()) {
                                abnormalLabel.append(",");
                                abnormalLabel.append(AbnormalLabel.NOT_PICK_UP);
                            }
                        }
                        intent.putExtra("abnormalLabel", abnormalLabel.toString());
                        intent.putExtra("returnRemark", returnRemarkInput.getText().toString());
                        intent.putExtra("origins", orginSB.toString());
                        intent.setClass(activity, SignStartActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if ("-1".equals(responseData.getCode())) {
                    finishButton.setEnabled(true);
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    finishButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                }
            }
        }, true);

    }

    /**
     * The request code decides where the returned URL is kept: signature codes go to signImageUrl,
     * 1008 goes to finishVideo, and any other code adds an entry to uploadedImages.
     */
    public void uploadImage(final String path, int requestCode) {
        // An empty path sends nothing.
        if (StringUtils.isEmpty(path)) return;
        RequestParams params = new RequestParams();
        File file;
        // Photos go through PicConvertUtil.scale before upload. The video file from code 1008 is
        // sent as is.
        if(requestCode!=1008){
            file = PicConvertUtil.scale(path,activity);
        }else{
            file = new File(path);
        }
        params.addBodyParameter("file",file);
        params.addBodyParameter("imgType", ImageTypes.FINISH_ORDER);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    if (requestCode == R.id.add_sign_img || requestCode == 1005) {
                        signImageUrl = data.getData();
                    }else if (requestCode == 1008) {
                        finishVideo = data.getData();
                    } else {
                        // The stored index is the list size at the moment the response arrives,
                        // not at selection time.
                        ImageModel model = new ImageModel(path, data.getData(), selectedImages.size());
                        uploadedImages.add(model);
                    }

                } else if ("-1".equals(data.getCode())) {
                    intent = new Intent();
                    intent.setClass(activity, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex,isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }
        }, true);
    }

    /**
     * Sends every image in one request, each as a "file" part. The comma-separated URLs in the
     * reply are paired by index with images, and any extra URLs are ignored: two images and
     * "u1,u2" give A→u1 and B→u2.
     */
    public void uploadImages(final List<ImageItem> images) {
        if (null == images || images.size() <= 0) return;
        RequestParams params = new RequestParams();
        for (ImageItem item : images) {
            File file = PicConvertUtil.scale(item.path, activity);
            params.addBodyParameter("file", file);
        }
        params.addBodyParameter("imgType", ImageTypes.FINISH_ORDER);
        HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    // A reply without a comma yields a single URL, paired with the first image
                    // only.
                    String[] urls = data.getData().split(",");
                    for (int i = 0; i < urls.length; i++) {
                        if (i < images.size()) {
                            ImageModel model = new ImageModel(images.get(i).path, urls[i], selectedImages.size());
                            uploadedImages.add(model);
                        }
                    }
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex,isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(context, "网络出错");

            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }
        }, true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 95, a grant does nothing further and a denial shows a toast; the user has to
        // tap the button again.
        if (requestCode == 95) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(context, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 录音权限已获取，可以开启录音功能
                aj.with(activity)
                        .setConfig(albumConfig)
                        .take(this);
            } else {
                // 录音权限被拒绝，给用户提示
                Toast.makeText(context, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles the popup's camera and album buttons. sourceId is R.id.add_sign_img for the
     * signature or 0 for the grid, and it picks the request code that onActivityResult later
     * routes on.
     */
    class ShootOrPickListener implements View.OnClickListener {

        private int sourceId;
        private int requestCode;

        public ShootOrPickListener(int id) {
            sourceId = id;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // Without an image file location, the popup stays open and nothing is
                    // launched.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(context, "未检测到内存卡,无法拍照");
                        return;
                    } else {
                        // Signature photos reuse the view id as the request code; grid photos use
                        // 1.
                        if (sourceId == R.id.add_sign_img)
                            requestCode = sourceId;
                        else
                            requestCode = 1;
                        capturePhoto.dispatchTakePictureIntent(1, requestCode);
                    }
                    break;
                case R.id.tv_photo:
                    // The multi picker is used only for grid photos, and only when the OtherUtils
                    // device check returns false; otherwise the single pick path below is taken.
                    if (!OtherUtils.getVivoAndOppo() && sourceId != R.id.add_sign_img) {
                        requestCode = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        //此处设置图片最多5张，列表中的添加按钮不计入
                        AndroidImagePicker.getInstance().setSelectLimit(5 - selectedImages.size() + 1);
                        // Reuses the launch intent, so the picker receives the order extras as
                        // well.
                        intent.setClass(activity, ImagesGridActivity.class);
                        startActivityForResult(intent, requestCode);
                    } else {
                        // Single picks use 1005 for the signature and 2 for the grid.
                        if (sourceId == R.id.add_sign_img)
                            requestCode = 1005;
                        else
                            requestCode = 2;
                        capturePhoto.dispatchTakePictureIntent(2, requestCode);
                    }
                    break;

                default:
                    // Other views return early and leave the popup open.
                    return;
            }
            // Reached only after a source was launched.
            uploadPop.dismiss();
        }
    }

    /**
     * Location is read asynchronously, and each update overwrites latitude and longitude for later
     * submits.
     */
    private void initLocation() {
        //异步获取定位结果
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        };
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // The SignIn purpose is applied to the option before it is set on the client.
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            // Stopping before starting restarts updates on a client that may already be running.
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        //定位参数配置
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    @Override
    protected void onDestroy() {
        // Stops updates and releases the client created in initLocation before the activity goes
        // away.
        locationClient.onDestroy(); // 停止定位并释放定位客户端
        super.onDestroy();
    }
}
