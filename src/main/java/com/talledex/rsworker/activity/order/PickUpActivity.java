/*
 * Runs the pickup inspection screen for one order. Switches record packing, goods abnormal,
 * picked-up and sign abnormal, and control which dependent rows are visible. Photos for a grid of
 * up to five tiles, an optional video and an abnormal sign photo are each uploaded as soon as they
 * are chosen. The returned URLs are kept in uploadedImages, packVideoUrl and signImageUrl.
 * selectedItems holds the grid's local items, followed by an "add" placeholder while there is
 * room. submitPickUp later matches selectedItems against uploadedImages to build the form it
 * posts.
 */
package com.talledex.rsworker.activity.order;

import android.Manifest;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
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
 * The class implements ag, whose onTakeFailed and onCameraTakeComplete overrides appear at the
 * end; the activity passes itself to take(this).
 */
@ContentView(R.layout.pick_up_layout)
public class PickUpActivity extends BaseActivity implements
        ag {

    /**
     * Hidden while a recorded video is shown and restored by close_video; onCreate sizes it to one
     * grid tile.
     */
    @ViewInject(R.id.add_video)
    ImageView addVideoButton;
    /**
     * Tapping it opens the photo-source popup bound to R.id.abnormal_img, so the chosen photo
     * comes back under code 1009 or 1010 and is drawn here.
     */
    @ViewInject(R.id.abnormal_img)
    ImageView abnormalImage;

    /**
     * Server URL of the abnormal sign photo, set only by a successful 1009 or 1010 upload and sent
     * as abnormalPickSignImg.
     */
    String signImageUrl;
    /**
     * Server URL of the pickup video, set by a successful 1008 upload, emptied by close_video and
     * sent as packVideo.
     */
    String packVideoUrl;

    @ViewInject(R.id.video_layout)
    RelativeLayout videoLayout;

    @ViewInject(R.id.pick_video_videoview)
    VideoView pickVideoView;

    @ViewInject(R.id.remark_layout)
    LinearLayout remarkLayout;

    @ViewInject(R.id.remark)
    EditText remarkInput;

    @ViewInject(R.id.sign_layout)
    LinearLayout signLayout;

    /**
     * xUtils routes clicks on the five listed ids to this method; the switch on the view id picks
     * the action.
     */
    @Event(value = {R.id.pick_up_submit, R.id.back_left, R.id.add_video, R.id.abnormal_img, R.id.close_video})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.pick_up_submit:
                //提交提货信息
                submitButton.setEnabled(false);
                // Packing is on but picked-up is off, so the user must confirm before anything is
                // posted; cancelling only re-enables the button.
                if (pickUpSwitch1.isChecked() && !pickUpSwitch3.isChecked()) {
                    final Dialog confirmDialog = CustomProgressDialog.getConfirmDialog(context, "温馨提示", "目前您尚未操作「提货」，如未提货只能结算空跑费用，请师傅谨慎操作并根据提示确定是否继续！");
                    ((Button) confirmDialog.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitButton.setEnabled(true);
                            confirmDialog.dismiss();
                        }
                    });
                    ((Button) confirmDialog.findViewById(R.id.confirm_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitPickUp();
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                } else {
                    submitPickUp();
                }
                break;
            case R.id.abnormal_img:
                // When camera permission is missing, request code 95 is used, and
                // onRequestPermissionsResult opens the popup once it is granted.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    // Passing R.id.abnormal_img makes the popup's choices use request codes 1009
                    // and 1010 instead of the grid codes.
                    uploadPopup = new UploadImagePOP(activity, new PhotoSourceClickListener(R.id.abnormal_img));
                    // rootView is a separate inflation of the same layout, used here only to find
                    // the anchor view for the popup.
                    uploadPopup.showAtLocation((View) rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA}, 95);
                }
                break;
            case R.id.add_video:
                // Audio permission gates video capture; request code 103 resumes it in
                // onRequestPermissionsResult.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                    aj.with(context).setConfig(videoConfig).take(this);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 103);
                }

                break;
            case R.id.close_video:
                // With the URL cleared, submitPickUp sends an empty packVideo even if an upload
                // already finished.
                packVideoUrl = "";
                videoLayout.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Built at the end of onCreate and reused for every capture, including the one started after
     * permission 103 is granted.
     */
    ai videoConfig;
    @ViewInject(R.id.title)
    TextView titleText;
    @ViewInject(R.id.pick_up_switch1)
    Switch pickUpSwitch1;
    @ViewInject(R.id.pick_up_switch2)
    Switch pickUpSwitch2;
    @ViewInject(R.id.pick_up_switch3)
    Switch pickUpSwitch3;
    @ViewInject(R.id.pick_up_switch4)
    Switch pickUpSwitch4;
    @ViewInject(R.id.rl_switch_1)
    RelativeLayout switchLayout1;
    @ViewInject(R.id.rl_switch_2)
    RelativeLayout switchLayout2;
    @ViewInject(R.id.rl_switch_3)
    RelativeLayout switchLayout3;
    @ViewInject(R.id.pick_up_submit)
    TextView submitButton;

    /**
     * Starts the camera and gallery intents and keeps the last photo path, which is read back in
     * onActivityResult for codes 1 and 1009.
     */
    private CapturePhoto capturePhoto;
    private UploadImagePOP uploadPopup;
    private String currentPhotoPath; //拍照后照片的存放路径

    View rootView;
    //订单id
    String recordId;

    /**
     * Refilled from selectedItems after every change, so adapter positions equal list indexes in
     * onItemClick.
     */
    ImagePickerAdapter imageAdapter;
    @ViewInject(R.id.gridview)
    ImagePickerView imagePickerView;

    /**
     * packFlag and goodsAbnormalFlag lock their switches on in onCreate when they equal "1".
     */
    String packFlag;
    String signAbnormalFlag;
    String goodsAbnormalFlag;
    /**
     * Comma-separated local paths and their server URLs, paired by index to restore earlier
     * photos.
     */
    String pickImages;
    String takeImageUrls;

    /**
     * Items shown in the grid: chosen photos first, then the "add" placeholder whenever fewer than
     * five photos are present.
     */
    List<ImageItem> selectedItems = new ArrayList<>();
    /**
     * Maps each uploaded local path (oldUri) to its server URL (newUri); submitPickUp looks paths
     * up here, so a photo whose upload has not finished is left out of pickupImgs.
     */
    List<ImageModel> uploadedImages = new ArrayList<ImageModel>();
    /**
     * Scratch list of non-placeholder paths handed to the preview screen; it is cleared on every
     * grid click.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * A single shared placeholder whose name "add" marks the tile that opens the photo-source
     * popup; the same instance is removed and appended again.
     */
    ImageItem addItem;

    /**
     * Passed to the video config builder together with the relative path.
     */
    private String authority = "com.talledex.rsworker.provider";
    private String albumRelativePath = "SAlbum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("提货检查");
        // The order id is sent as orderId on submit; the other extras are the flags and image
        // lists used below.
        recordId = getIntent().getStringExtra("recId");
        packFlag = getIntent().getStringExtra("pgPack");
        signAbnormalFlag = getIntent().getStringExtra("ordSignAbnormal");
        goodsAbnormalFlag = getIntent().getStringExtra("ordGoodsAbnormal");
        pickImages = getIntent().getStringExtra("picimgs");
        takeImageUrls = getIntent().getStringExtra("takeImgUrl");
        addItem = new ImageItem("add", "add", 0);
        capturePhoto = new CapturePhoto(this);
        rootView = View.inflate(this, R.layout.pick_up_layout, null);

        // Visibility follows a hierarchy. Switch 1 reveals rows 1 and 2 and the remark; row 3 also
        // needs switch 3; the sign layout needs switches 3 and 4. The early return keeps the sign
        // layout shown, and every other path hides it.
        pickUpSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    switchLayout1.setVisibility(View.VISIBLE);
                    switchLayout2.setVisibility(View.VISIBLE);
                    remarkLayout.setVisibility(View.VISIBLE);
                    if (pickUpSwitch3.isChecked()) {
                        switchLayout3.setVisibility(View.VISIBLE);
                        if (pickUpSwitch4.isChecked()) {
                            signLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else {
                        switchLayout3.setVisibility(View.GONE);
                    }
                } else {
                    switchLayout1.setVisibility(View.GONE);
                    switchLayout2.setVisibility(View.GONE);
                    switchLayout3.setVisibility(View.GONE);
                    remarkLayout.setVisibility(View.GONE);
                }
                signLayout.setVisibility(View.GONE);
            }
        });

        // The same rule one level down: row 3 follows switch 3, and the sign layout shows only
        // when switch 4 is on as well.
        pickUpSwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    switchLayout3.setVisibility(View.VISIBLE);
                    if (pickUpSwitch4.isChecked()) {
                        signLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    switchLayout3.setVisibility(View.GONE);
                }
                signLayout.setVisibility(View.GONE);
            }
        });

        pickUpSwitch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                signLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The listeners are already registered, so setChecked(true) also fires the switch 1
        // listener; disabling the switch keeps a packed order from being unticked.
        if ("1".equals(packFlag)) {
            pickUpSwitch1.setChecked(true);
            pickUpSwitch1.setEnabled(false);
            switchLayout1.setVisibility(View.VISIBLE);
            switchLayout2.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);
        }

        if ("1".equals(goodsAbnormalFlag)) {
            pickUpSwitch2.setChecked(true);
            pickUpSwitch2.setEnabled(false);
        }
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int maxCount = 5;
        // Five columns and a limit of five photos; the same 5 appears as a literal in the
        // placeholder checks elsewhere.
        imageAdapter = new ImagePickerAdapter(context, screenWidth, maxCount);
        imagePickerView.setAdapter(imageAdapter);
        imagePickerView.setColumnNumber(maxCount);
        imagePickerView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        imagePaths.clear();
                        // Tapping the placeholder opens the source popup with source id 0, which
                        // leads to codes 1, 2 or 1433; any other tile opens the preview.
                        if ("add".equals(selectedItems.get(position).name)) {
                            if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                uploadPopup = new UploadImagePOP(activity, new PhotoSourceClickListener(0));
                                uploadPopup.showAtLocation((View) rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.CAMERA}, 95);
                            }
                            return;
                        }
                        for (ImageItem item : selectedItems) {
                            if (!"add".equals(item.name)) {
                                imagePaths.add(item.path);
                            }
                        }
                        Intent previewIntent = new Intent(context,
                                PreviewDelActivity.class);
                        // Only real photo paths go to the preview, while position is the grid
                        // index; because photos come first and the placeholder last, the two
                        // match. The preview's kept paths come back under code 1002.
                        previewIntent.putExtra("images", (Serializable) imagePaths);
                        previewIntent.putExtra("position", position);
                        startActivityForResult(previewIntent, 1002);
                    }
                });
        // Each tile is (screen width - 52dp) / 5 wide. For example, a 1080 px screen where 52dp is
        // 156 px gives (1080 - 156) / 5 = 184 px, and the video frame adds 12dp (36 px) for 220
        // px.
        int horizontalMargin = Util.dp2px(context, 52);
        int imageWidth = (screenWidth - horizontalMargin) / maxCount;
        addVideoButton.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
        int videoFrameWidth = imageWidth + Util.dp2px(context, 12);
        videoLayout.setLayoutParams(new LinearLayout.LayoutParams(videoFrameWidth, videoFrameWidth));
        abnormalImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));

        // Earlier photos are restored only when both lists are present. Each path becomes a grid
        // item and an ImageModel linking it to the URL at the same index, so it counts as already
        // uploaded. takeImageUrls needs at least as many entries as picimgs.
        if (StringUtils.isNotEmpty(pickImages) && StringUtils.isNotEmpty(takeImageUrls)) {
            String[] pickImageArray = pickImages.split(",");
            String[] takeImageArray = takeImageUrls.split(",");
            for (int i = 0; i < pickImageArray.length; i++) {
                String path = pickImageArray[i];
                String newUri = takeImageArray[i];
                selectedItems.add(new ImageItem(path, "", 0));
                uploadedImages.add(new ImageModel(path, newUri, i));
            }
            // For example, 3 restored photos leave room, so the placeholder is appended; 5 photos
            // fill the grid and it is not.
            if (pickImageArray.length < 5) {
                selectedItems.add(addItem);
            }
        } else {
            selectedItems.add(addItem);
        }
        imageAdapter.addAll(selectedItems);
        imageAdapter.notifyDataSetChanged();
        // Recording values passed here: 15 * 1000L = 15000 ms maximum, 3000 ms minimum, and 1920 *
        // 1080 = 2073600 as the resolution.
        videoConfig = ai.Builder()
                .setAuthority(authority)
                .setRelativePath(albumRelativePath)
                .setPreviewAspect(995)
                .setFullScreen(true)
                .setVideoRecord(true)
                .setJustVideoRecord(true)
                .setMaxRecordDuration(15 * 1000L)
                .setMinRecordDuration(3 * 1000L)
                .setRecordResolution(1920 * 1080)
                .setPictureQuality(80)
                .build();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; each branch below is keyed by the request code that
        // started it.
        if (resultCode == RESULT_OK) {
            // For multi-select from the gallery, new items are appended after the placeholder,
            // which removeImageAdd then strips so it can be re-added last. The whole batch is
            // uploaded in one request.
            if (requestCode == 1433) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                selectedItems.addAll(images);
                removeImageAdd();
                if (selectedItems.size() < 5) {
                    selectedItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                uploadImages(images);
            } else {
                // Codes 1 and 2 add one photo and fall through to the shared refresh and single
                // upload at the end, which records it in uploadedImages.
                if (requestCode == 1) { // 照相，大图
                    currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                    ImageItem item = new ImageItem(currentPhotoPath, "", 0);
                    selectedItems.add(item);
                    removeImageAdd();
                    if (selectedItems.size() < 5) {
                        selectedItems.add(addItem);
                    }
                } else if (requestCode == 2) { // 从相册，大图
                    // A null URI means nothing was chosen, so the grid is left unchanged.
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    }
                    currentPhotoPath = PicConvertUtil.getPath(activity, imageUri);
                    ImageItem item = new ImageItem(currentPhotoPath, "", 0);
                    selectedItems.add(item);
                    removeImageAdd();
                    if (selectedItems.size() < 5) {
                        selectedItems.add(addItem);
                    }
                } else if (requestCode == 1002) {
                    // The preview returns the paths that remain, and removeImages filters the grid
                    // down to them.
                    removeImages(data.getStringArrayListExtra("images"));
                    return;
                } else if (requestCode == 1008) { //录制视频
                    // The recorded file path arrives in the "text" extra; it is played in place
                    // and uploaded under 1008 so that packVideoUrl gets set.
                    String videoUrl = data.getStringExtra("text");
                    if (StringUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    addVideoButton.setVisibility(View.GONE);
                    pickVideoView.setVisibility(View.VISIBLE);
                    pickVideoView.setVideoPath(videoUrl);
                    pickVideoView.start();
                    uploadImage(videoUrl, requestCode);
                    return;
                } else if (requestCode == 1009) { //拍照 - 收货异常图
                    // The abnormal sign photo is uploaded under 1009, which stores it as
                    // signImageUrl. It is shown from the local file and never touches the grid.
                    currentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                    uploadImage(currentPhotoPath, requestCode);
                    ImageLoader.getInstance().displayImage(String.format("file://%s", currentPhotoPath), abnormalImage, new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
                    return;
                } else if (requestCode == 1010) { //从相册 - 收货异常图
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    }
                    currentPhotoPath = PicConvertUtil.getPath(activity, imageUri);
                    uploadImage(currentPhotoPath, requestCode);
                    ImageLoader.getInstance().displayImage(String.format("file://%s", currentPhotoPath), abnormalImage, new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
                    return;
                } else {
                    // Unknown codes return before the refresh and upload below.
                    return;
                }
                // Reached only from codes 1 and 2.
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                uploadImage(currentPhotoPath, requestCode);
            }
        }
    }

    /**
     * Deletes entries named "add" so that callers can append the placeholder again as the last
     * element.
     */
    public void removeImageAdd() {
        for (int index = 0; index < selectedItems.size(); index++) {
            if ("add".equals(selectedItems.get(index).name)) {
                selectedItems.remove(index);
            }
        }
    }

    /**
     * Keeps only the items whose path is in the returned list; when the counts already match,
     * nothing changes. For example, photos a, b and c plus the placeholder, with b deleted, give
     * a, c and the placeholder. The placeholder's path is never returned, so it is dropped and
     * re-added when fewer than five remain. uploadedImages is not pruned, but submit reads only
     * paths that are still selected.
     */
    public void removeImages(List<String> images) {
        if (images.size() == selectedItems.size()) {
            return;
        }
        List<ImageItem> keptItems = new ArrayList<>();
        for (ImageItem item : selectedItems) {
            if (images.contains(item.path)) {
                keptItems.add(item);
            }
        }
        selectedItems.clear();
        selectedItems.addAll(keptItems);
        removeImageAdd();
        if (selectedItems.size() < 5) {
            selectedItems.add(addItem);
        }
        imageAdapter.clear();
        imageAdapter.addAll(selectedItems);
        imageAdapter.notifyDataSetChanged();
        imagePickerView.refreshDrawableState();

    }

    /**
     * Validates the input, builds the form from the switches and uploaded URLs, and posts it; the
     * screen closes only on a reply code of "1".
     */
    public void submitPickUp() {
        if (!isNetworkConnected(this)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,
                    "请检查网络");
            return;
        }
        // The count includes the placeholder. Two photos plus the placeholder make 3 and pass; one
        // photo plus the placeholder makes 2 and fails; five photos have no placeholder and pass.
        if (selectedItems.size() < 3) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this,
                    "请最少上传两张提货照片");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recordId);
        String ordSignAbnormalTag = "ordSignAbnormal";
        String ordSignAbnormal = "0";
        String ordGoodsAbnormalTag = "ordGoodsAbnormal";
        String ordGoodsAbnormal = "0";
        // With packing on, goods abnormal and picked-up come from switches 2 and 3, and sign
        // abnormal comes from switch 4 only when switch 3 is on, otherwise "0". With packing off,
        // a fixed set is sent: pgPack 0, pgIspick 1 and both abnormal flags 0.
        if (pickUpSwitch1.isChecked()) {
            params.addBodyParameter("pgPack", "1");
            String ordGoodsAbnormalCheck = pickUpSwitch2.isChecked() ? "1"
                    : "0";
            params.addBodyParameter(ordGoodsAbnormalTag, ordGoodsAbnormalCheck);
            String ordIsPickCheck = pickUpSwitch3.isChecked() ? "1" : "0";
            params.addBodyParameter("pgIspick", ordIsPickCheck);
            if (pickUpSwitch3.isChecked()) {
                params.addBodyParameter(ordSignAbnormalTag, pickUpSwitch4.isChecked() ? "1"
                        : "0");
            } else {
                params.addBodyParameter(ordSignAbnormalTag, ordSignAbnormal);
            }
        } else {
            params.addBodyParameter("pgPack", "0");
            params.addBodyParameter(ordSignAbnormalTag, ordSignAbnormal);
            params.addBodyParameter("pgIspick", "1");
            params.addBodyParameter(ordGoodsAbnormalTag, ordGoodsAbnormal);
        }

        // Builds the comma list in grid order: for each selected path, the URL of the first
        // matching upload is appended. Paths with no match, such as the placeholder, add nothing.
        // For example, a, b and the placeholder, with uploads a→A and b→B, give "A,B".
        StringBuffer pickupImages = new StringBuffer();
        for (int i = 0; i < selectedItems.size(); i++) {
            String path = selectedItems.get(i).path;
            for (ImageModel model : uploadedImages) {
                if (path.equals(model.getOldUri())) {
                    if (pickupImages.length() > 0) {
                        pickupImages.append(",");
                    }
                    pickupImages.append(model.getNewUri());
                    break;
                }
            }
        }

        params.addBodyParameter("pickupImgs", pickupImages.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        params.addBodyParameter("packVideo", packVideoUrl);
        params.addBodyParameter("abnormalRemark", remarkInput.getText().toString());
        params.addBodyParameter("abnormalPickSignImg", signImageUrl);
        HBXHttpClient.post(AppUrls.API_ORDER_WORKER_PICKUP, params,
                new HBXHttpCommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        super.onCancelled(cex);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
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
                        // Shows the dialog that the error and success handlers dismiss.
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        // Code "1" closes the screen, "-1" opens password login, and anything else
                        // shows the server message; every outcome except success re-enables
                        // submit.
                        ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                        if ("1".equals(responseData.getCode())) {
                            OtherUtils.showShortToastInAnyThread(activity, "保存成功");
                            finish();
                        } else if ("-1".equals(responseData.getCode())) {
                            submitButton.setEnabled(true);
                            intent = new Intent();
                            intent.setClass(context, PasswordLoginActivity.class);
                            startActivity(intent);
                        } else {
                            submitButton.setEnabled(true);
                            OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                        }
                    }
                }, true);
    }

    /**
     * Uploads one file and stores the returned URL according to requestCode, which is the same
     * code that selected the file.
     */
    public void uploadImage(final String imagePath, final int requestCode) {
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }
        RequestParams params = new RequestParams();
        // Videos (1008) are uploaded as recorded; photos first go through PicConvertUtil.scale.
        if (requestCode == 1008) {
            File file = new File(imagePath);
            params.addBodyParameter("file", file);
        } else {
            File file = PicConvertUtil.scale(imagePath, context);
            params.addBodyParameter("file", file);
        }

        params.addBodyParameter("imgType", ImageTypes.SINGLE_UPLOAD_TYPE);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params,
                new HBXHttpCommonCallback<String>() {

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
                            // 1008 fills packVideoUrl, and 1009 or 1010 fill signImageUrl. Grid
                            // photos (codes 1 and 2) add an ImageModel keyed by their local path,
                            // which submitPickUp matches later.
                            if (requestCode == 1008) {
                                packVideoUrl = responseData.getData();
                            } else if (requestCode == 1009 || requestCode == 1010) {
                                signImageUrl = responseData.getData();
                            } else {
                                ImageModel model = new ImageModel(imagePath, responseData.getData(), selectedItems.size());
                                uploadedImages.add(model);
                            }
                        } else if ("-1".equals(responseData.getCode())) {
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
     * Sends all picked photos in one batch request, each as a "file" part; an empty or null list
     * sends nothing.
     */
    public void uploadImages(final List<ImageItem> imageFiles) {
        if (imageFiles == null || imageFiles.size() <= 0) {
            return;
        }
        RequestParams params = new RequestParams();
        for (ImageItem item : imageFiles) {
            File file = PicConvertUtil.scale(item.path, context);
            params.addBodyParameter("file", file);
        }

        params.addBodyParameter("imgType", ImageTypes.BATCH_UPLOAD_TYPE);
        HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, params,
                new HBXHttpCommonCallback<String>() {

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
                            // The reply is a comma list matched to imageFiles by index, and extra
                            // URLs are ignored. For example, two files and "U1,U2,U3" map only U1
                            // and U2.
                            String[] images = responseData.getData().split(",");
                            for (int j = 0; j < images.length; j++) {
                                if (j < imageFiles.size()) {
                                    ImageModel model = new ImageModel(imageFiles.get(j).path, images[j], selectedItems.size());
                                    uploadedImages.add(model);
                                }
                            }
                        } else {
                            OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                        }
                    }
                }, true);
    }

    /**
     * Handles the popup's camera and gallery buttons. sourceViewId tells whether the photo is for
     * the abnormal image or the pickup grid, and that choice picks the request code.
     */
    class PhotoSourceClickListener implements View.OnClickListener {
        private int sourceViewId = 0;

        PhotoSourceClickListener(int sourceViewId) {
            this.sourceViewId = sourceViewId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera: // 拍照
                    // Without an image file location, the camera is not started and the popup
                    // stays open.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity,
                                "未检测到内存卡,无法拍照");
                        return;
                    }
                    // Grid photos use code 1 and the abnormal image uses 1009.
                    int requestCode = 1;
                    if (sourceViewId == R.id.abnormal_img) {
                        requestCode = 1009;
                    }
                    capturePhoto.dispatchTakePictureIntent(1, requestCode);

                    break;
                case R.id.tv_photo:// 相册
                    if (sourceViewId == R.id.abnormal_img) {
                        capturePhoto.dispatchTakePictureIntent(2, 1010);
                        break;
                    }
                    // The multi-picker's limit is 5 - size + 1, where size includes the
                    // placeholder; two photos plus the placeholder give 3, enough to reach five.
                    // When the device check in OtherUtils returns true, a single gallery pick
                    // under code 2 is used instead.
                    if (!OtherUtils.getVivoAndOppo()) {
                        intent = new Intent();
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        AndroidImagePicker.getInstance().setSelectLimit(5 - selectedItems.size() + 1);
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, 1433);
                    } else {
                        capturePhoto.dispatchTakePictureIntent(2, 2);
                    }

                    break;
                default:
                    // Any other view returns without dismissing the popup.
                    return;
            }
            uploadPopup.dismiss();
        }

    }

    @Override
    public void onTakeFailed() {

    }

    /**
     * With a content URI, swaps the add button for the video frame, plays the video and uploads
     * its path under 1008 so packVideoUrl is set; without a URI nothing happens.
     */
    @Override
    public void onCameraTakeComplete(t result) {
        Uri contentUri = result.getContentUri();
        String path = result.getPath();
        if (contentUri != null) {
            addVideoButton.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            pickVideoView.setVideoURI(contentUri);
            pickVideoView.start();
            this.uploadImage(path, 1008);
        }
    }

    /**
     * Code 95 (camera) opens the popup for the pickup grid with source id 0, and code 103 (audio)
     * starts video capture with videoConfig. Denying either shows a toast, and other codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 95) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadPopup = new UploadImagePOP(activity, new PhotoSourceClickListener(0));
                //显示窗口
                uploadPopup.showAtLocation((View) rootView.findViewById(R.id.pick_up_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                aj.with(context).setConfig(videoConfig).take(this);
            } else {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权录音哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
