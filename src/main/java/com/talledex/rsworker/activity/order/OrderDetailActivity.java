/*
 * Shows one service order to a worker and offers the next steps for it. onCreate reads recId and
 * ordNo from the launching intent and sets up the adapters, the long-press copy handlers, the
 * thumbnail sizes and the geocoder. onResume then calls loadOrderDetail, so the order is fetched
 * again each time the screen comes back to the foreground. A successful fetch stores the parsed
 * OrderDetail and several of its values in fields, fills every section and starts an asynchronous
 * geocode of the guest address. It then sets the action buttons from the order status and asks
 * getChargeData for the charge standard. The button, phone, copy and map handlers later read those
 * same fields, so they act on whatever the latest successful fetch left there.
 */
package com.talledex.rsworker.activity.order;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.order.finish.AbnormalFinishActivity;
import com.talledex.rsworker.activity.order.finish.FinishOrder2Activity;
import com.talledex.rsworker.activity.order.finish.FinishOrder3Activity;
import com.talledex.rsworker.activity.order.finish.FinishOrderActivity;
import com.talledex.rsworker.adapter.GoodsAdapter;
import com.talledex.rsworker.adapter.LoadNoAdapter;
import com.talledex.rsworker.enums.OrderType;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.order.Charge;
import com.talledex.rsworker.model.order.Goods;
import com.talledex.rsworker.model.order.LoadNo;
import com.talledex.rsworker.model.order.OrderDetail;
import com.talledex.rsworker.utils.CommonUtil;
import com.talledex.rsworker.utils.GPSUtils;
import com.talledex.rsworker.utils.ImageUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.PhoneUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXCallback;
import com.talledex.rsworker.utils.http.HBXHttp;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
import com.talledex.rsworker.utils.permission.PermissionUtil;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.MapDialog;
import com.pizidea.imagepicker.Util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The activity is its own geocode listener, so the address lookup started in loadOrderDetail
 * reports back to onGeocodeSearched on this instance.
 */
@ContentView(R.layout.order_detail_layout)
public class OrderDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    @ViewInject(R.id.lcompay_val)
    TextView logisticsCompanyText;
    /**
     * Shows one row per comma-separated load number; the rows come from loadNos through
     * loadNoAdapter.
     */
    @ViewInject(R.id.dvyno)
    RecyclerView loadNoList;
    @ViewInject(R.id.dvyphone_val)
    TextView deliveryPhoneText;
    @ViewInject(R.id.dvypaddr_val)
    TextView deliveryAddressText;
    @ViewInject(R.id.mand_val)
    TextView demandText;
    @ViewInject(R.id.mand_layout)
    LinearLayout demandLayout;
    @ViewInject(R.id.gpic)
    ImageView takeImageView;
    @ViewInject(R.id.fpic)
    ImageView finishImageView;
    @ViewInject(R.id.opic)
    ImageView otherImageView;
    String firstGoodsName;
    @ViewInject(R.id.pickup_content)
    TextView pickupContentText;
    @ViewInject(R.id.finish_content)
    TextView finishContentText;
    @ViewInject(R.id.other_content)
    TextView otherContentText;
    /**
     * Starts as the ordNo extra in onCreate and is replaced by the server's ordNo on each
     * successful load. It is copied by the long-press on orderNoText and forwarded by appointment,
     * pickUp, finished, returnGoods and acceptance.
     */
    String orderNo;
    @ViewInject(R.id.detail_button_1)
    Button primaryButton;
    @ViewInject(R.id.detail_button_2)
    Button secondaryButton;
    @ViewInject(R.id.detail_button_3)
    Button thirdButton;
    @ViewInject(R.id.moreBtn)
    LinearLayout moreButtonLayout;
    /**
     * Filled on each successful load. callphone dials it, and appointment checks it against the
     * call log, so before the first load both use null.
     */
    String guestPhone;
    String guestName;
    /**
     * These four TextViews live inside buttonsDialog, not in the activity layout. They are looked
     * up again each time loadOrderDetail rebuilds the dialog, so they stay null until the first
     * successful load.
     */
    TextView fourthButton;
    TextView fifthButton;
    TextView sixthButton;
    TextView seventhButton;
    @ViewInject(R.id.d_btns_layout)
    LinearLayout buttonsLayout;
    /**
     * Rebuilt by CustomProgressDialog.getDetailBtnsDialog on each successful load and shown by the
     * moreBtn case in clickBtn.
     */
    Dialog buttonsDialog;
    /**
     * Shared by clickBtn and the navigation methods. Each one assigns a fresh Intent before it
     * fills extras, so no extras carry over from an earlier screen launch.
     */
    Intent intent;
    @ViewInject(R.id.topay_fee)
    TextView topayFeeText;
    @ViewInject(R.id.goods_desc)
    TextView goodsDescText;
    @ViewInject(R.id.ordgmt_unit)
    TextView ordgmtUnitText;
    @ViewInject(R.id.return_layout)
    LinearLayout returnLayout;
    @ViewInject(R.id.receive_contacts)
    TextView returnReceiverNameText;
    @ViewInject(R.id.receive_phone)
    TextView returnReceiverPhoneText;
    @ViewInject(R.id.receive_address)
    TextView returnReceiverAddressText;
    @ViewInject(R.id.receive_logist)
    TextView returnLogisticsNameText;
    @ViewInject(R.id.receive_logist_layout)
    LinearLayout returnLogisticsLayout;
    @ViewInject(R.id.insured_layout)
    LinearLayout insuredLayout;
    @ViewInject(R.id.insured)
    TextView insuredText;
    @ViewInject(R.id.delivery_type)
    TextView deliveryTypeText;
    @ViewInject(R.id.delivery_type_layout)
    LinearLayout deliveryTypeLayout;
    @ViewInject(R.id.fee_type_layout)
    LinearLayout feeTypeLayout;
    @ViewInject(R.id.fee_type)
    TextView feeTypeText;
    @ViewInject(R.id.requirement)
    TextView requirementText;
    @ViewInject(R.id.requirement_layout)
    LinearLayout requirementLayout;
    @ViewInject(R.id.receive_logist_no)
    TextView returnLogisticsNoText;
    @ViewInject(R.id.receive_logist_no_layout)
    LinearLayout returnLogisticsNoLayout;
    @ViewInject(R.id.ordimg_layout)
    LinearLayout orderImagesLayout;
    @ViewInject(R.id.fault_layout)
    LinearLayout faultLayout;
    @ViewInject(R.id.fault_desc)
    TextView faultDescText;
    @ViewInject(R.id.other_layout)
    LinearLayout otherLayout;
    @ViewInject(R.id.other_val)
    TextView otherValText;
    /**
     * Created in onCreate over the loadNos list. Each load refills that same list and passes it
     * back through setList.
     */
    LoadNoAdapter loadNoAdapter;
    @ViewInject(R.id.station_remark)
    LinearLayout stationRemarkLayout;
    @ViewInject(R.id.isarrival)
    TextView arrivalLabelText;
    /**
     * Latest parsed response. finished, pickUp, returnGoods, callRerurnphone and the map listener
     * dereference it directly, so they depend on at least one successful load having run first.
     */
    OrderDetail orderDetail;
    @ViewInject(R.id.floors_layout)
    LinearLayout floorsLayout;
    @ViewInject(R.id.cancellation_layout)
    LinearLayout cancellationLayout;
    @ViewInject(R.id.lcompay_layout)
    LinearLayout logisticsCompanyLayout;
    @ViewInject(R.id.ordno_layout)
    LinearLayout orderNoLayout;
    @ViewInject(R.id.dvyphone_layout)
    RelativeLayout deliveryPhoneLayout;
    @ViewInject(R.id.dvypaddr_layout)
    LinearLayout deliveryAddressLayout;
    @ViewInject(R.id.volume_layout)
    LinearLayout volumeLayout;
    @ViewInject(R.id.weight_layout)
    LinearLayout weightLayout;
    @ViewInject(R.id.opic_layout)
    RelativeLayout otherImagesLayout;
    @ViewInject(R.id.shoping_layout)
    RelativeLayout shoppingLayout;
    @ViewInject(R.id.shoping)
    ImageView shoppingImageView;
    @ViewInject(R.id.shoping_text)
    TextView shoppingText;
    @ViewInject(R.id.gpic_layout)
    RelativeLayout takeImagesLayout;
    @ViewInject(R.id.fpic_layout)
    RelativeLayout finishImagesLayout;
    @ViewInject(R.id.callphone)
    TextView callPhoneText;
    /**
     * Treated as comma-joined image URLs. The shopping thumbnail shows the part before the first
     * comma, and the shoping click passes the whole value to CommonUtil.StringToList.
     */
    String goodsImageUrls;
    /**
     * Raw comma-joined load number string. loadNoList's long-press copies it unsplit, while the
     * list itself shows the split parts.
     */
    String loadNoValue;
    /**
     * Copied by the long-press on tmallNoText. It holds the value from the last successful load,
     * or null before one.
     */
    String tmallNo;
    @ViewInject(R.id.callphone_img)
    ImageView callPhoneIcon;
    @ViewInject(R.id.ordgmt)
    TextView goodsAmountLabelText;
    @ViewInject(R.id.topay_fee_layout)
    LinearLayout topayFeeLayout;
    @ViewInject(R.id.goods_desc_layout)
    LinearLayout goodsDescLayout;
    /**
     * The recId extra from the launching intent. It is sent as recId in the detail request and
     * forwarded to every follow-up screen.
     */
    String recordId;
    /**
     * Forwarded unchanged to PickUpActivity as the takeImgUrl extra, alongside the takeImages
     * list.
     */
    private String takeImageUrl;
    @ViewInject(R.id.return_img_layout)
    RelativeLayout returnImagesLayout;
    @ViewInject(R.id.return_pic)
    ImageView returnImageView;
    @ViewInject(R.id.return_content)
    TextView returnImagesText;
    String returnImages;
    /**
     * Created in onCreate with this activity as its listener; loadOrderDetail submits one forward
     * query per successful load.
     */
    GeocodeSearch geocodeSearch;
    /**
     * Replaced only when a geocode result arrives with the success code, so a failed lookup leaves
     * the previous list in place. The map listener uses only its first entry.
     */
    List<GeocodeAddress> geocodeAddresses;
    @ViewInject(R.id.point)
    ImageView chargeIcon;
    /**
     * Holds a MapAppClickListener, so a tap on one of its app entries runs the route launch in
     * that inner class.
     */
    MapDialog mapDialog;
    /**
     * A separate inflation of order_detail_layout made in onCreate. The gimg click anchors
     * mapDialog to the order_detail view found in it.
     */
    View rootView;
    @ViewInject(R.id.goods)
    RecyclerView goodsRecyclerView;
    GoodsAdapter goodsAdapter;
    /**
     * Set by getChargeData from the scSettlementStandard JSON array and handed to the charge
     * dialog when the point icon is tapped.
     */
    List<Charge> charges;
    /**
     * Server status code kept as a string. It picks the fallback log text, disables calling, and
     * chooses which action buttons appear and what they do.
     */
    private String orderStatus;
    /**
     * Compared with "0" near the end of loadOrderDetail to choose between the not-arrived text and
     * the arrival time.
     */
    private String arrivalFlag;
    /**
     * Compared with "1" when the buttons are chosen for statuses 9, 11 and 8; "1" leads to the
     * same branch as a repair or install order.
     */
    private String pickedFlag;
    @ViewInject(R.id.trunk_layout)
    private LinearLayout trunkLayout;
    @ViewInject(R.id.station_remark_text)
    private TextView stationRemarkText;
    @ViewInject(R.id.customer_remark)
    private LinearLayout customerRemarkLayout;
    @ViewInject(R.id.business_remark)
    private LinearLayout businessRemarkLayout;
    @ViewInject(R.id.customer_remark_text)
    private TextView customerRemarkText;
    @ViewInject(R.id.business_remark_text)
    private TextView businessRemarkText;
    private String deliveryAddress;
    private String deliveryPhone;
    @ViewInject(R.id.entre_endtime)
    private TextView entrustEndTimeText;
    /**
     * Compared with OrderType keys to choose which sections and buttons apply.
     */
    private String serviceType;
    /**
     * The three comma-joined image strings behind the pickup, finish and other thumbnails.
     * clickBtn opens all images in the matching string at position 0.
     */
    String takeImages;
    String finishImages;
    String otherImages;
    /**
     * Sent as the dispatch extra by appointment. Status 8 sets it to "1" or "0" while the buttons
     * are bound, and the reschedule buttons set "2" right before they call appointment.
     */
    String dispatchFlag = "0";
    @ViewInject(R.id.prcontent)
    TextView logInfoText;
    @ViewInject(R.id.logdate)
    TextView logDateText;
    @ViewInject(R.id.pocontent)
    TextView guestNameText;
    @ViewInject(R.id.gustaddr)
    TextView guestAddressText;
    @ViewInject(R.id.stype_val)
    TextView orderTypeText;
    @ViewInject(R.id.ordno_val)
    TextView orderNoText;
    @ViewInject(R.id.business_val)
    TextView businessText;
    @ViewInject(R.id.movefloors_val)
    TextView moveFloorsText;
    @ViewInject(R.id.cancellation_val)
    TextView salesPlatformText;
    @ViewInject(R.id.cancel_layout)
    LinearLayout cancelLayout;
    @ViewInject(R.id.saleno_val)
    TextView tmallNoText;
    @ViewInject(R.id.ordgmt_val)
    TextView goodsAmountText;
    @ViewInject(R.id.ordgmt_layout)
    LinearLayout goodsAmountLayout;
    @ViewInject(R.id.volum_val)
    TextView volumeText;
    @ViewInject(R.id.weight_val)
    TextView weightText;
    @ViewInject(R.id.isarrival_val)
    TextView arrivalText;
    /**
     * Set true when any of the five image groups has a count above zero, and it decides whether
     * orderImagesLayout shows. It starts false in the constructor, and each reload only ever sets
     * it true.
     */
    private boolean hasImages;
    /**
     * Becomes "1" once callphone has started a call, and appointment forwards it as the isCall
     * extra.
     */
    private String callFlag;

    /**
     * Establishes the starting values: dispatch "0", no images and no call made.
     */
    public OrderDetailActivity() {
        this.dispatchFlag = "0";
        this.hasImages = false;
        this.callFlag = "0";
    }

    /**
     * Owned by this activity and shared with the adapters created in onCreate. loadOrderDetail
     * clears and refills these same list objects rather than replacing them.
     */
    ArrayList<LoadNo> loadNos = new ArrayList<>();
    ArrayList<Goods> goodsList = new ArrayList<>();

    /**
     * xUtils binds this method to every listed view id. An id with no matching case in the switch
     * does nothing here.
     */
    @Event({R.id.gpic, R.id.fpic, 2131296700, R.id.opic, R.id.back_left, R.id.shoping, R.id.moreBtn, R.id.gimg, R.id.point})
    private void clickBtn(View view) {
        List<String> bigUrls;
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.shoping:
                // The cast needs CommonUtil.StringToList to return an ArrayList, because
                // putStringArrayListExtra only takes that type. The viewer always opens at the
                // first image.
                bigUrls = CommonUtil.StringToList(goodsImageUrls);
                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) bigUrls);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.gpic:
                bigUrls = CommonUtil.StringToList(takeImages);
                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) bigUrls);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.fpic:
                bigUrls = CommonUtil.StringToList(finishImages);
                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) bigUrls);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.opic:
                bigUrls = CommonUtil.StringToList(otherImages);
                intent = new Intent();
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("paths", (ArrayList<String>) bigUrls);
                intent.setClass(context, BigImageActivity.class);
                startActivity(intent);
                break;
            case R.id.gimg:
                // The dialog slides in at the bottom centre. Its app entries go to
                // MapAppClickListener, which only acts once a geocode result has arrived.
                mapDialog.showAtLocation((View) rootView.findViewById(R.id.order_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.moreBtn:
                // buttonsDialog is created in loadOrderDetail's success path, so it holds the
                // overflow buttons of the most recent load.
                buttonsDialog.show();
                break;
            case R.id.point:
                // Shows the charges list parsed by getChargeData. The point icon only becomes
                // visible after that list has been set from a non-empty standard.
                Dialog chargeDialog = CustomProgressDialog.getChargeDialog(context, charges);
                chargeDialog.show();
                break;
        }

    }


    /**
     * Posts token and recId to the third-party order detail endpoint and binds the whole screen
     * from the response. onResume calls it, so each return from a follow-up screen shows the
     * server's current state.
     */
    private void loadOrderDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("recId", recordId);
        // Any exception thrown while parsing or binding inside onSuccess is caught at its end and
        // shown as the network_error toast. Everything bound before the exception stays on screen.
        HBXHttpClient.post(AppUrls.API_THIRD_ORDER_DETAIL, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The dialog is dismissed first, so it closes even when the code check or
                    // parsing below fails.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject hbxHttpResponseWithObject = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    // Only code "1" counts as success; any other code shows the server's msg and
                    // leaves every view and field as it was.
                    if ("1".equals(hbxHttpResponseWithObject.getCode())) {
                        // The data object is turned back into JSON text and parsed again into
                        // OrderDetail, and the string fields below are copied from it.
                        orderDetail = JSON.parseObject(hbxHttpResponseWithObject.getData().toString(), OrderDetail.class);
                        guestName = orderDetail.getOrdGuestname();
                        guestPhone = orderDetail.getOrdGuestphone();
                        orderNo = orderDetail.getOrdNo();
                        String ordEntreName = orderDetail.getOrdEntreName();
                        String ordMovefloor = orderDetail.getOrdMovefloor();
                        String ordSalesPlatform = orderDetail.getOrdSalesPlatform();
                        orderDetail.getGoodsAllName();
                        String ordGdsamt = orderDetail.getOrdGdsamt();
                        arrivalFlag = orderDetail.getOrdArrival();
                        String ordArrivaltime = orderDetail.getOrdArrivaltime();
                        deliveryAddress = orderDetail.getOrdDvyaddress();
                        deliveryPhone = orderDetail.getOrdDvyphone();
                        String ordLogisticsCompany = orderDetail.getOrdLogisticsCompany();
                        loadNoValue = orderDetail.getOrdLoadno();
                        String ordServdemand = orderDetail.getOrdServdemand();
                        String ordLogInfo = orderDetail.getOrderLogInfo();
                        String ordLogDate = orderDetail.getOrderLogDate();
                        firstGoodsName = orderDetail.getOrdGoodsFirst();
                        String ordGuestaddress = orderDetail.getOrdGuestaddress();
                        tmallNo = orderDetail.getOrdTmallno();
                        String ordVolume = orderDetail.getOrdVolume();
                        String ordWeight = orderDetail.getOrdWeight();
                        orderDetail.getOrdOutletsfee();
                        String ordEnddate = orderDetail.getOrdEnddate();
                        String ordOutletmemo = orderDetail.getOrdOutletmemo();
                        String ordCustomerOutsidememo = orderDetail.getOrdCustomerOutsidememo();
                        String ordEntrememo = orderDetail.getOrdEntrememo();
                        takeImages = orderDetail.getTakeImgs();
                        takeImageUrl = orderDetail.getTakeImgUrl();
                        int takeImgCount = orderDetail.getTakeImgCount();
                        finishImages = orderDetail.getFinishImgs();
                        int finishImgCount = orderDetail.getFinishImgCount();
                        otherImages = orderDetail.getOtherImgs();
                        int otherImgCount = orderDetail.getOtherImgCount();
                        orderStatus = orderDetail.getOrdStatus();
                        pickedFlag = orderDetail.getPgIspick();
                        goodsImageUrls = orderDetail.getAllGoodsImgUrl();
                        serviceType = orderDetail.getOrderType();
                        // The server's log line wins. Without one, status "11" or "13" gets a
                        // fixed notice, and any other status leaves the previous text.
                        if (StringUtils.isNotEmpty(ordLogInfo)) {
                            logInfoText.setText(ordLogInfo);
                        } else if ("11".equals(orderStatus)) {
                            logInfoText.setText("该订单已超期，请重新预约顾客上门服务");
                        } else if ("13".equals(orderStatus)) {
                            logInfoText.setText("申请延期的订单，等待示例公司延期");
                        }
                        logDateText.setText(ordLogDate);
                        guestNameText.setText(guestName);
                        guestAddressText.setText(ordGuestaddress);
                        // Registered only for a non-empty address. The listener captures the local
                        // copy, so it copies this load's address. Returning false leaves the long
                        // press unconsumed.
                        if (StringUtils.isNotEmpty(ordGuestaddress)) {
                            guestAddressText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(ordGuestaddress);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }
                        orderTypeText.setText(orderDetail.getOrdType());
                        orderNoText.setText(orderNo);
                        businessText.setText(ordEntreName);
                        moveFloorsText.setText(ordMovefloor);
                        // A null platform shows "无" here. A non-empty one is set again at 474, and
                        // an empty string leaves the row hidden at 476.
                        salesPlatformText.setText(ordSalesPlatform == null ? "无" : ordSalesPlatform);
                        tmallNoText.setText(tmallNo);
                        // The amount row follows ordGdsamt here, but an install order hides it
                        // again just below, whatever the amount.
                        if (StringUtils.isNotEmpty(ordGdsamt)) {
                            goodsAmountText.setText(ordGdsamt);
                            goodsAmountLayout.setVisibility(View.VISIBLE);
                        } else {
                            goodsAmountLayout.setVisibility(View.GONE);
                        }

                        // The address is the query text, and the province and city are joined
                        // without a separator as the city filter. The result arrives
                        // asynchronously in onGeocodeSearched.
                        GeocodeQuery query = new GeocodeQuery(orderDetail.getOrdGuestaddress(), orderDetail.getOrdProvince() + orderDetail.getOrdCity());// 第一个参数表示地址，第二个参数表示查询城市
                        geocodeSearch.getFromLocationNameAsyn(query);// 设置异步查询

                        if (OrderType.INSTALL.getKey().equals(serviceType)) {
                            goodsAmountLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(ordVolume)) {
                            volumeLayout.setVisibility(View.VISIBLE);
                            volumeText.setText(ordVolume);
                        } else {
                            volumeLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(ordWeight)) {
                            weightLayout.setVisibility(View.VISIBLE);
                            weightText.setText(ordWeight);
                        } else {
                            weightLayout.setVisibility(View.GONE);
                        }
                        // The exact value "不搬楼" hides the floors row. Repair, delivery-downstairs
                        // and install orders hide it again further down, whatever value arrives
                        // here.
                        if ("不搬楼".equals(ordMovefloor)) {
                            floorsLayout.setVisibility(View.GONE);
                        } else {
                            floorsLayout.setVisibility(View.VISIBLE);
                            moveFloorsText.setText(ordMovefloor);
                        }
                        // "其它" keeps the sales row but hides the cancel row with tmallNo. An empty
                        // platform hides both rows.
                        if (StringUtils.isNotEmpty(ordSalesPlatform)) {
                            if ("其它".equals(ordSalesPlatform)) {
                                cancelLayout.setVisibility(View.GONE);
                            } else {
                                cancelLayout.setVisibility(View.VISIBLE);
                                tmallNoText.setText(orderDetail.getOrdTmallno());
                            }
                            salesPlatformText.setText(ordSalesPlatform);
                        } else {
                            cancellationLayout.setVisibility(View.GONE);
                            cancelLayout.setVisibility(View.GONE);
                        }
                        // These rows are only ever hidden here, never made visible, so a row
                        // hidden by one load stays hidden on later reloads of the same screen.
                        if (StringUtils.isNotEmpty(ordLogisticsCompany)) {
                            logisticsCompanyText.setText(ordLogisticsCompany);
                        } else {
                            logisticsCompanyLayout.setVisibility(View.GONE);
                        }
                        // Example: "A1,B2" becomes two LoadNo entries, "A1" and "B2", each created
                        // with "0" as its second argument. The same list object is refilled and
                        // handed back to the adapter.
                        if (StringUtils.isNotEmpty(loadNoValue)) {
                            String[] loadNoArray = loadNoValue.split(",");
                            loadNos.clear();
                            for (String s : loadNoArray) {
                                loadNos.add(new LoadNo(s, "0"));
                            }
                            loadNoAdapter.setList(loadNos);
                        } else {
                            orderNoLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(deliveryPhone)) {
                            deliveryPhoneText.setText(deliveryPhone);
                        } else {
                            deliveryPhoneLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(deliveryAddress)) {
                            deliveryAddressText.setText(deliveryAddress);
                        } else {
                            deliveryAddressLayout.setVisibility(View.GONE);
                        }
                        // The return-receiver fields are filled only for return-goods and
                        // send-new-back-old orders. Other orders keep whatever the layout shows by
                        // default, and returnLayout itself is shown further down.
                        if (OrderType.RETURN_GOODS.getKey().equals(serviceType) || OrderType.SEND_NEW_BACK_OLD.getKey().equals(serviceType)) {
                            returnReceiverNameText.setText(orderDetail.getOrdReturnReceiver());
                            returnReceiverPhoneText.setText(orderDetail.getOrdReturnReceiverPhone());
                            returnReceiverAddressText.setText(orderDetail.getOrdReturnReceiverAddr());
                            if (StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsname())) {
                                returnLogisticsNameText.setText(orderDetail.getOrdReturnLogisticsname());
                                returnLogisticsLayout.setVisibility(View.VISIBLE);
                            } else {
                                returnLogisticsLayout.setVisibility(View.GONE);
                            }

                            if (StringUtils.isNotEmpty(orderDetail.getOrdReturnLogisticsno())) {
                                returnLogisticsNoText.setText(orderDetail.getOrdReturnLogisticsno());
                                returnLogisticsNoLayout.setVisibility(View.VISIBLE);
                            } else {
                                returnLogisticsNoLayout.setVisibility(View.GONE);
                            }

                            // An insured price is shown only when it is non-empty and not the
                            // exact string "0". For example, "50" shows the row, while "0" or ""
                            // hides it. A value like "0.00" would still show.
                            if (StringUtils.isNotEmpty(orderDetail.getOrdInsuredPrice()) && !"0".equals(orderDetail.getOrdInsuredPrice())) {
                                insuredText.setText(orderDetail.getOrdInsuredPrice());
                                insuredLayout.setVisibility(View.VISIBLE);
                            } else {
                                insuredLayout.setVisibility(View.GONE);
                            }
                            // The method text is only replaced when it is non-empty, but the row
                            // is shown either way for these two order types.
                            if (StringUtils.isNotEmpty(orderDetail.getOrdReturnDeliveryMethod())) {
                                deliveryTypeText.setText(orderDetail.getOrdReturnDeliveryMethod());
                            }
                            deliveryTypeLayout.setVisibility(View.VISIBLE);
                            if (StringUtils.isNotEmpty(orderDetail.getOrdReturnPayMethod())) {
                                feeTypeText.setText(orderDetail.getOrdReturnPayMethod());
                                feeTypeLayout.setVisibility(View.VISIBLE);
                            } else {
                                feeTypeLayout.setVisibility(View.GONE);
                            }
                            if (StringUtils.isNotEmpty(orderDetail.getOrdReturnPackAsk())) {
                                requirementText.setText(orderDetail.getOrdReturnPackAsk());
                                requirementLayout.setVisibility(View.VISIBLE);
                            } else {
                                requirementLayout.setVisibility(View.GONE);
                            }
                        }
                        // Each optional row from here on is shown with its text when the value is
                        // non-empty and hidden otherwise, so reloads can both hide and reveal
                        // them.
                        if (StringUtils.isNotEmpty(ordServdemand)) {
                            demandLayout.setVisibility(View.VISIBLE);
                            demandText.setText(ordServdemand);
                        } else {
                            demandLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(orderDetail.getOrdOther())) {
                            otherLayout.setVisibility(View.VISIBLE);
                            otherValText.setText(orderDetail.getOrdOther());
                        } else {
                            otherLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(orderDetail.getOrdStandard())) {
                            goodsDescText.setText(orderDetail.getOrdStandard());
                            goodsDescLayout.setVisibility(View.VISIBLE);
                        } else {
                            goodsDescLayout.setVisibility(View.GONE);
                        }
                        // The fault description appears only for repair orders with a non-empty
                        // Gdstail. Other order types hide the row even when the text is present.
                        if (StringUtils.isNotEmpty(orderDetail.getOrdGdstail()) && OrderType.REPAIR.getKey().equals(serviceType)) {
                            faultDescText.setText(orderDetail.getOrdGdstail());
                            faultLayout.setVisibility(View.VISIBLE);
                        } else {
                            faultLayout.setVisibility(View.GONE);
                        }
                        // Only a positive fee shows the row; zero or a negative value hides it.
                        // The number is turned into text by string concatenation.
                        if (orderDetail.getOrdTopayFee() > 0) {
                            topayFeeText.setText(orderDetail.getOrdTopayFee() + "");
                            topayFeeLayout.setVisibility(View.VISIBLE);
                        } else {
                            topayFeeLayout.setVisibility(View.GONE);
                        }
                        // The label carries the server's count, for example "商品照片(3)". The
                        // thumbnail loads the text before the first comma, or the whole string
                        // when there is no comma. An empty string leaves the previous image.
                        if (orderDetail.getImgCount() > 0) {
                            shoppingText.setText("商品照片(" + orderDetail.getImgCount() + ")");
                            if (StringUtils.isNotEmpty(goodsImageUrls) && goodsImageUrls.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, goodsImageUrls.split(",")[0], shoppingImageView);
                            } else if (StringUtils.isNotEmpty(goodsImageUrls)) {
                                ImageUtils.withUrlInfoImage(context, goodsImageUrls, shoppingImageView);
                            }
                            hasImages = true;
                        } else {
                            shoppingLayout.setVisibility(View.GONE);
                        }
                        // Visibility follows the count field, not the URL string. A positive count
                        // with an empty takeImages still shows the group with the label but loads
                        // no new thumbnail.
                        if (takeImgCount > 0) {
                            pickupContentText.setText("提货照片(" + takeImgCount + ")");
                            if (StringUtils.isNotEmpty(takeImages) && takeImages.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, takeImages.split(",")[0], takeImageView);
                            } else if (StringUtils.isNotEmpty(takeImages)) {
                                ImageUtils.withUrlInfoImage(context, takeImages, takeImageView);
                            }
                            takeImagesLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            takeImagesLayout.setVisibility(View.GONE);
                        }
                        if (finishImgCount > 0) {
                            finishContentText.setText("完工照片(" + finishImgCount + ")");
                            if (StringUtils.isNotEmpty(finishImages) && finishImages.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, finishImages.split(",")[0], finishImageView);
                            } else if (StringUtils.isNotEmpty(finishImages)) {
                                ImageUtils.withUrlInfoImage(context, finishImages, finishImageView);
                            }
                            finishImagesLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            finishImagesLayout.setVisibility(View.GONE);
                        }
                        if (otherImgCount > 0) {
                            otherContentText.setText("其它照片(" + otherImgCount + ")");
                            if (StringUtils.isNotEmpty(otherImages) && otherImages.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, otherImages.split(",")[0], otherImageView);
                            } else if (StringUtils.isNotEmpty(otherImages)) {
                                ImageUtils.withUrlInfoImage(context, otherImages, otherImageView);
                            }
                            otherImagesLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            otherImagesLayout.setVisibility(View.GONE);
                        }

                        // Return images follow the same count, first-URL and visibility rule as
                        // the groups above, and are also stored for later use.
                        returnImages = orderDetail.getReturnImgs();
                        if (orderDetail.getReturnImgCount() > 0) {
                            returnImagesText.setText("返货照片(" + orderDetail.getReturnImgCount() + ")");
                            if (StringUtils.isNotEmpty(returnImages) && returnImages.contains(",")) {
                                ImageUtils.withUrlInfoImage(context, returnImages.split(",")[0], returnImageView);
                            } else if (StringUtils.isNotEmpty(returnImages)) {
                                ImageUtils.withUrlInfoImage(context, returnImages, returnImageView);
                            }
                            returnImagesLayout.setVisibility(View.VISIBLE);
                            hasImages = true;
                        } else {
                            returnImagesLayout.setVisibility(View.GONE);
                        }
                        // The whole image section is hidden only when hasImages is still false,
                        // that is, when no group on any load so far has had a positive count.
                        if (hasImages) {
                            orderImagesLayout.setVisibility(View.VISIBLE);
                        } else {
                            orderImagesLayout.setVisibility(View.GONE);
                        }
                        // With an end date the text reads "希望在" + date + "以内完成服务". Without one it
                        // shows the fixed no-deadline text.
                        entrustEndTimeText.setText(StringUtils.isNotEmpty(ordEnddate) ? "希望在" + ordEnddate + "以内完成服务" : "无强制要求，与顾客协商");
                        // Like the address listener, these copy the field values. A later reload
                        // overwrites the fields, so they copy the newest phone and address.
                        if (StringUtils.isNotEmpty(deliveryPhone)) {
                            deliveryPhoneText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(deliveryPhone);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }
                        if (StringUtils.isNotEmpty(deliveryAddress)) {
                            deliveryAddressText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(deliveryAddress);
                                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            });
                        }
                        // The overflow dialog is rebuilt each time. Its four buttons must be
                        // looked up from the new dialog before the status branches below assign
                        // their text and listeners.
                        buttonsDialog = CustomProgressDialog.getDetailBtnsDialog(context);
                        fourthButton = (TextView) buttonsDialog.findViewById(R.id.detail_button_4);
                        fifthButton = (TextView) buttonsDialog.findViewById(R.id.detail_button_5);
                        sixthButton = (TextView) buttonsDialog.findViewById(R.id.detail_button_6);
                        seventhButton = (TextView) buttonsDialog.findViewById(R.id.detail_button_7);

                        // These type rules run after the field-driven ones, so for example a
                        // repair order hides the floors row even when ordMovefloor asked for it to
                        // be shown.
                        if (OrderType.REPAIR.getKey().equals(serviceType)) {
                            trunkLayout.setVisibility(View.GONE);
                            floorsLayout.setVisibility(View.GONE);
                            goodsAmountLabelText.setText("维修数量：");
                            ordgmtUnitText.setText("处");
                        }
                        if (OrderType.RETURN_GOODS.getKey().equals(serviceType)) {
                            trunkLayout.setVisibility(View.GONE);
                            returnLayout.setVisibility(View.VISIBLE);
                        }
                        if (OrderType.SEND_NEW_BACK_OLD.getKey().equals(serviceType)) {
                            returnLayout.setVisibility(View.VISIBLE);
                        }
                        if (OrderType.DELIVERY_DOWNSTAIRS.getKey().equals(serviceType)) {
                            floorsLayout.setVisibility(View.GONE);
                        }
                        if (OrderType.INSTALL.getKey().equals(serviceType)) {
                            floorsLayout.setVisibility(View.GONE);
                            volumeLayout.setVisibility(View.GONE);
                            weightLayout.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(ordOutletmemo)) {
                            stationRemarkLayout.setVisibility(View.VISIBLE);
                            stationRemarkText.setText(ordOutletmemo);
                        } else {
                            stationRemarkLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(ordCustomerOutsidememo)) {
                            customerRemarkLayout.setVisibility(View.VISIBLE);
                            customerRemarkText.setText(ordCustomerOutsidememo);
                        } else {
                            customerRemarkLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(ordEntrememo)) {
                            businessRemarkLayout.setVisibility(View.VISIBLE);
                            businessRemarkText.setText(ordEntrememo);
                        } else {
                            businessRemarkLayout.setVisibility(View.GONE);
                        }
                        // Statuses "19", "16" and "20" disable the call text and swap in the
                        // greyed icon. Nothing in this method enables it again, so that state
                        // holds until the screen is recreated.
                        if ("19".equals(orderStatus) || "16".equals(orderStatus) || "20".equals(orderStatus)) {
                            callPhoneText.setEnabled(false);
                            callPhoneText.setTextColor(getResources().getColor(R.color.cb4));
                            callPhoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_business_phone_no));
                        }
                        // Every reload first resets the four main buttons to visible and buttons
                        // five to seven to gone. This matters because the branches below only hide
                        // buttons; without the reset, a button hidden by an earlier status would
                        // stay hidden.
                        primaryButton.setVisibility(View.VISIBLE);
                        secondaryButton.setVisibility(View.VISIBLE);
                        thirdButton.setVisibility(View.VISIBLE);
                        fourthButton.setVisibility(View.VISIBLE);
                        fifthButton.setVisibility(View.GONE);
                        sixthButton.setVisibility(View.GONE);
                        seventhButton.setVisibility(View.GONE);
                        // Statuses "9" and "11" share this branch. Picked goods, repair and
                        // install orders get the three-button layout; other orders get the
                        // overflow layout, which depends on pgPack.
                        if ("9".equals(orderStatus) || "11".equals(orderStatus)) {
                            if ("1".equals(pickedFlag) || OrderType.REPAIR.getKey().equals(serviceType) || OrderType.INSTALL.getKey().equals(serviceType)) {
                                // Example: picked "1" with inspection "0" shows "签到验货" and runs
                                // acceptance. Picked "1" with inspection "1", or a repair order
                                // with picked "0", shows "签收完工" and runs finished.
                                if ("1".equals(orderDetail.getHasInspection()) || !"1".equals(pickedFlag)) {
                                    primaryButton.setText("签收完工");
                                    primaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finished();
                                        }
                                    });
                                } else {
                                    primaryButton.setText("签到验货");
                                    primaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            acceptance();
                                        }
                                    });
                                }
                                secondaryButton.setText("添加备注");
                                secondaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });
                                thirdButton.setText("顾客改约");
                                thirdButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is set when the button is tapped, not when it
                                        // is bound, so appointment sends dispatch "2" for a
                                        // reschedule, whatever value status 8 set earlier.
                                        dispatchFlag = "2";
                                        appointment();
                                    }
                                });
                                // INVISIBLE rather than GONE keeps the overflow slot's space in
                                // the bar while nothing in it can be tapped.
                                moreButtonLayout.setVisibility(View.INVISIBLE);
                            } else {
                                // pgPack "1" puts finish first and pickup check second; otherwise
                                // the pickup check comes first. In both cases remark takes the
                                // third button and reschedule moves into the overflow dialog.
                                if ("1".equals(orderDetail.getPgPack())) {
                                    primaryButton.setText("签收完工");
                                    primaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finished();
                                        }
                                    });
                                    secondaryButton.setText("提货检查");
                                    secondaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });
                                    thirdButton.setText("添加备注");
                                    thirdButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    fourthButton.setText("顾客改约");
                                    fourthButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dispatchFlag = "2";
                                            appointment();
                                        }
                                    });
                                    // The overflow is visible only in these two pgPack branches,
                                    // because they are the only ones that give fourthButton an
                                    // action.
                                    moreButtonLayout.setVisibility(View.VISIBLE);
                                } else {
                                    primaryButton.setText("提货检查");
                                    primaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pickUp();
                                        }
                                    });
                                    secondaryButton.setText("签收完工");
                                    secondaryButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finished();
                                        }
                                    });
                                    thirdButton.setText("添加备注");
                                    thirdButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            addRemark();
                                        }
                                    });
                                    fourthButton.setText("顾客改约");
                                    fourthButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dispatchFlag = "2";
                                            appointment();
                                        }
                                    });
                                    moreButtonLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if ("10".equals(orderStatus)) {
                            // For status "10" the only actions are the return-goods voucher, when
                            // the visit class is "完工未返货", and adding a remark.
                            moreButtonLayout.setVisibility(View.INVISIBLE);
                            // Only this exact visit class adds the return voucher, which opens
                            // FinishOrder3Activity through returnGoods. Any other class keeps just
                            // the remark button and hides the second.
                            if ("完工未返货".equals(orderDetail.getOrdVisitClassify())) {
                                primaryButton.setText("返货凭证");
                                primaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        returnGoods();
                                    }
                                });
                                secondaryButton.setText("添加备注");
                                secondaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });
                            } else {
                                primaryButton.setText("添加备注");
                                primaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });
                                secondaryButton.setVisibility(View.INVISIBLE);
                            }
                            thirdButton.setVisibility(View.INVISIBLE);
                            moreButtonLayout.setVisibility(View.INVISIBLE);
                        } else if ("13".equals(orderStatus)) {
                            // Status "13" leaves remark as the only action. The other two buttons
                            // and the overflow stay in place but are invisible.
                            primaryButton.setText("添加备注");
                            primaryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addRemark();
                                }
                            });
                            secondaryButton.setVisibility(View.INVISIBLE);
                            thirdButton.setVisibility(View.INVISIBLE);
                            moreButtonLayout.setVisibility(View.INVISIBLE);
                        } else if ("8".equals(orderStatus)) {
                            // For status "8" the primary action is to contact the customer.
                            // Problem type "2" labels it "再次预约" and sends dispatch "1"; any other
                            // type labels it "预约顾客" and sends "0".
                            if ("1".equals(pickedFlag) || OrderType.REPAIR.getKey().equals(serviceType) || OrderType.INSTALL.getKey().equals(serviceType)) {
                                // dispatchFlag is set here at bind time, so a later tap sends
                                // whichever value this load chose, unless a reschedule tap has
                                // since set "2".
                                if ("2".equals(orderDetail.getOrdProblemType())) {
                                    primaryButton.setText("再次预约");
                                    dispatchFlag = "1";
                                } else {
                                    primaryButton.setText("预约顾客");
                                    dispatchFlag = "0";
                                }
                                primaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appointment();
                                    }
                                });
                                secondaryButton.setText("添加备注");
                                secondaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });
                                thirdButton.setVisibility(View.INVISIBLE);
                                moreButtonLayout.setVisibility(View.INVISIBLE);
                            } else {
                                if ("2".equals(orderDetail.getOrdProblemType())) {
                                    primaryButton.setText("再次预约");
                                    dispatchFlag = "1";
                                } else {
                                    primaryButton.setText("预约顾客");
                                    dispatchFlag = "0";
                                }
                                primaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appointment();
                                    }
                                });
                                secondaryButton.setText("提货检查");
                                secondaryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pickUp();
                                    }
                                });
                                thirdButton.setText("添加备注");
                                thirdButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addRemark();
                                    }
                                });
                                moreButtonLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Any status not matched above hides the whole button bar. This method
                            // never shows it again, so it stays hidden on later reloads of the
                            // same screen.
                            buttonsLayout.setVisibility(View.GONE);
                        }
                        // For "0" the expected date is the first ten characters of ordArrivaltime,
                        // shown as "未到货(预计…)". Any other flag relabels the row and shows the full
                        // time.
                        if ("0".equals(arrivalFlag)) {
                            arrivalText.setText(StringUtils.isNotEmpty(ordArrivaltime) ?
                                    "未到货(预计" + ordArrivaltime.substring(0, 10) + ")" : "未到货");
                        } else {
                            arrivalLabelText.setText("到货时间：");
                            arrivalText.setText(ordArrivaltime);
                        }
                        // The goods list is replaced only when the response has products. A null
                        // or empty list leaves the previous goods on screen.
                        if (orderDetail.getOrderProductList() != null && orderDetail.getOrderProductList().size() > 0) {
                            goodsList.clear();
                            goodsList.addAll(orderDetail.getOrderProductList());
                            goodsAdapter.setList(goodsList);
                        }
                        // The charge lookup is chained only after a successful bind and uses the
                        // order's Entreusername as the company name.
                        getChargeData(orderDetail.getOrdEntreusername());
                    } else {
                        // The server's message is shown as is; no view or field is changed for a
                        // non-success code.
                        Toast.makeText(context, hbxHttpResponseWithObject.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception in the success path ends here, including failures in the
                    // parsing or view updates above.
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onStart() {
                // The progress dialog is shown only while the activity is not finishing, so a
                // request that starts during finish opens no dialog.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures close the dialog and show the network_out toast through
                // OtherUtils.showShortToastInAnyThread. Every view and field keeps its previous
                // value.
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(context, R.string.network_out);
            }
        }, true);
    }


    @Override
    protected void onResume() {
        // Reloading here, and not only in onCreate, refreshes status, images and buttons after any
        // follow-up screen returns.
        super.onResume();
        loadOrderDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The recId and ordNo extras are read before any request. Without extras both stay null
        // and the detail request is sent with a null recId.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            recordId = extras.getString("recId");
            orderNo = extras.getString("ordNo");
        }
        // This inflation is separate from the injected content view and is used only as the anchor
        // source for mapDialog.
        rootView = View.inflate(this, R.layout.order_detail_layout, null);
        // Both adapters are handed the activity's own lists. Later loads only clear and refill
        // those lists and call setList, so the adapters keep working on the same objects.
        loadNoAdapter = new LoadNoAdapter(context, loadNos);
        LinearLayoutManager loadNoLayoutManager = new LinearLayoutManager(context);
        loadNoList.setLayoutManager(loadNoLayoutManager);
        loadNoList.setAdapter(loadNoAdapter);
        goodsAdapter = new GoodsAdapter(context, goodsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        goodsRecyclerView.setLayoutManager(linearLayoutManager);
        goodsRecyclerView.setAdapter(goodsAdapter);

        // The listener reads the guestName field when the long press happens, so it copies the
        // latest loaded name, or null before the first load.
        guestNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(guestName);
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // The whole comma-joined loadNoValue goes to the clipboard, not a single row's number.
        loadNoList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(loadNoValue);
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        orderNoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(orderNo);
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        tmallNoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tmallNo);
                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        // Four thumbnails share the screen width minus 40 dp of padding. Example: a 1080 px wide
        // screen where 40 dp is 120 px gives (1080 − 120) / 4 = 240 px. The division is already
        // integer, so Math.round changes nothing.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        int paddingWidth = Util.dp2px(context, 40);
        int width = Math.round((outSize.x - paddingWidth) / 4);
        ViewGroup.LayoutParams layoutParams = shoppingLayout.getLayoutParams();
        layoutParams.width = width;
        shoppingLayout.setLayoutParams(layoutParams);
        // A single LayoutParams object is shared by these layouts and, separately, by the image
        // views, so a later change to one of these objects resizes every view that holds it.
        // returnImagesLayout keeps its own params, while returnImageView gets the square size.
        finishImagesLayout.setLayoutParams(layoutParams);
        otherImagesLayout.setLayoutParams(layoutParams);
        takeImagesLayout.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams imgLayoutParams = shoppingImageView.getLayoutParams();
        imgLayoutParams.height = width;
        imgLayoutParams.width = width;
        shoppingImageView.setLayoutParams(imgLayoutParams);
        takeImageView.setLayoutParams(imgLayoutParams);
        finishImageView.setLayoutParams(imgLayoutParams);
        otherImageView.setLayoutParams(imgLayoutParams);
        returnImageView.setLayoutParams(imgLayoutParams);

        // The geocoder is ready before onResume runs loadOrderDetail, which submits the first
        // query.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // mapDialog is created here, before any data has loaded; its clicks check for geocode
        // results before they act.
        mapDialog = new MapDialog(context, new MapAppClickListener());

    }

    /**
     * Required by the listener interface. This screen only submits forward queries, so reverse
     * results are not expected here.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Only the success code stores the address list; any other code leaves geocodeAddresses
        // unchanged, possibly null.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            geocodeAddresses = geocodeResult.getGeocodeAddressList();
        }
    }

    /**
     * Starts the call directly with ACTION_CALL. callFlag turns "1" only after startActivity has
     * returned without throwing, and appointment later forwards it.
     */
    public void callphone(View view) {
        // Without CALL_PHONE, this call only requests it with code 101 and places no call.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 101);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + guestPhone));
        startActivity(intent);
        callFlag = "1";
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so it needs no call permission.
     * A null deliveryPhone produces the URI "tel:null".
     */
    public void callLogistphone(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + deliveryPhone));
        startActivity(intent);
    }

    /**
     * Reads the receiver phone from orderDetail, so it depends on a completed load; before one,
     * orderDetail is null.
     */
    public void callRerurnphone(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + orderDetail.getOrdReturnReceiverPhone()));
        startActivity(intent);
    }

    /**
     * Copies the text currently shown in deliveryPhoneText rather than the deliveryPhone field,
     * under the clip label "text".
     */
    public void copyLogistics(View view) {
        String phoneStr = deliveryPhoneText.getText().toString();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", phoneStr));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the displayed order number, which matches the server's ordNo after a load.
     */
    public void copy(View view) {
        String ordNo = orderNoText.getText().toString();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", ordNo));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens AppointmentActivity only when READ_CALL_LOG is granted. Otherwise it requests it with
     * code 102, and the user has to tap again after granting.
     */
    public void appointment() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CALL_LOG)) {
            intent = new Intent();
            intent.setClass(context, AppointmentActivity.class);
            intent.putExtra("ordNo", orderNo);
            intent.putExtra("recId", recordId);
            // isPhone is "1" when PhoneUtils.getCallLogState returns true for guestPhone, and "0"
            // otherwise. It is sent together with the dispatch and isCall flags described at their
            // fields.
            intent.putExtra("isPhone", PhoneUtils.getCallLogState(context, guestPhone) ? "1" : "0");
            intent.putExtra("dispatch", dispatchFlag);
            intent.putExtra("isCall", callFlag);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG}, 102);
        }
    }

    /**
     * Passes the pack and abnormal flags from orderDetail along with the raw takeImages string and
     * takeImageUrl, so the pickup screen starts from the current images.
     */
    public void pickUp() {
        intent = new Intent();
        intent.setClass(context, PickUpActivity.class);
        intent.putExtra("ordNo", orderNo);
        intent.putExtra("recId", recordId);
        intent.putExtra("pgPack", orderDetail.getPgPack());
        intent.putExtra("ordSignAbnormal", orderDetail.getOrdSignAbnormal());
        intent.putExtra("ordGoodsAbnormal", orderDetail.getOrdGoodsAbnormal());
        intent.putExtra("picimgs", takeImages);
        intent.putExtra("takeImgUrl", takeImageUrl);
        startActivity(intent);
    }

    /**
     * Picks the finish screen in a fixed order. An ordType of "返货" wins first; next, pgPack "1"
     * with pgIspick "0" opens the abnormal finish screen; anything else opens FinishOrderActivity.
     */
    public void finished() {
        intent = new Intent();
        // Example: a "返货" order with pgPack "1" and pgIspick "0" still opens FinishOrder2Activity,
        // because this check runs first.
        if ("返货".equals(orderDetail.getOrdType())) {
            intent.setClass(context, FinishOrder2Activity.class);
        } else if ("1".equals(orderDetail.getPgPack()) && "0".equals(orderDetail.getPgIspick())) {
            intent.setClass(context, AbnormalFinishActivity.class);
        } else {
            intent.setClass(context, FinishOrderActivity.class);
        }
        // Every finish screen gets the same extras, including both ordType and ordertype as two
        // separate keys with two separate values.
        intent.putExtra("ordNo", orderNo);
        intent.putExtra("recId", recordId);
        intent.putExtra("ordGuestphone", guestPhone);
        intent.putExtra("ordGuestname", guestName);
        intent.putExtra("ordTmallflag", orderDetail.getOrdTmallflag());
        intent.putExtra("ordGoodsname", orderDetail.getGoodsAllName());
        intent.putExtra("ordGuestaddress", orderDetail.getOrdGuestaddress());
        intent.putExtra("ordType", orderDetail.getOrdType());
        intent.putExtra("ordertype", orderDetail.getOrderType());
        intent.putExtra("ordEnddate", orderDetail.getOrdEnddate());
        startActivity(intent);
    }

    /**
     * Opens the return voucher screen with the order ids and the return logistics name from the
     * last load.
     */
    public void returnGoods() {
        intent = new Intent();
        intent.setClass(context, FinishOrder3Activity.class);
        intent.putExtra("ordNo", orderNo);
        intent.putExtra("recId", recordId);
        intent.putExtra("ordReturnLogisticsname", orderDetail.getOrdReturnLogisticsname());
        startActivity(intent);
    }

    /**
     * Only recId is passed, so the remark screen works from the record id alone.
     */
    public void addRemark() {
        intent = new Intent();
        intent.setClass(context, OrderAddMarkActivity.class);
        intent.putExtra("recId", recordId);
        startActivity(intent);
    }

    /**
     * Opens UnpackingActivity with the order number and record id; this is the "签到验货" action for
     * picked orders not yet inspected.
     */
    public void acceptance() {
        intent = new Intent();
        intent.putExtra("ordNo", orderNo);
        intent.putExtra("recId", recordId);
        intent.setClass(context, UnpackingActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the company name and token. On code "1" it reads the scSettlementStandard string from
     * the data object and parses it as a Charge array. Any other code changes nothing.
     */
    public void getChargeData(String ordEntreusername) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("companyName", ordEntreusername);
        params.addBodyParameter("token", token);
        HBXHttp.post(AppUrls.API_FIND_SHOP_CUSTOMER_INFO, params, new HBXCallback(context) {
            @Override
            public void onHbxSuccess(ResponseData entity) {
                if ("1".equals(entity.getCode())) {
                    // A non-empty standard sets charges and shows the point icon. An empty one
                    // hides the icon and leaves charges as it was.
                    String chargeStr = JSONObject.parseObject(entity.getData()).getString("scSettlementStandard");
                    if (StringUtils.isNotEmpty(chargeStr)) {
                        charges = JSONArray.parseArray(chargeStr, Charge.class);
                        chargeIcon.setVisibility(View.VISIBLE);
                    } else {
                        chargeIcon.setVisibility(View.GONE);
                    }
                }
            }
        }, true);
    }


    /**
     * Turns the first geocoded address into a route request for the tapped map app. If that app is
     * installed, the intent is limited to its package; if not, a toast appears and the store
     * listing opens instead.
     */
    class MapAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The guest address may not have been geocoded (yet)
            if (geocodeAddresses == null || geocodeAddresses.isEmpty()) {
                return;
            }
            // Only the first geocode match is used; its latitude and longitude become the route
            // destination.
            GeocodeAddress address = geocodeAddresses.get(0);
            double latitude = address.getLatLonPoint().getLatitude();
            double longitude = address.getLatLonPoint().getLongitude();
            Intent intent;
            switch (v.getId()) {
                case R.id.baidu:
                    if (PhoneUtils.isAvilible(context, "com.baidu.BaiduMap")) {
                        // gaoDeToBaidu converts the coordinates first. Its two results are written
                        // after latlng: in array order, and the guest address is URI-encoded as
                        // the destination name.
                        double[] baidu = GPSUtils.gaoDeToBaidu(latitude, longitude);
                        String uri = "baidumap://map/direction?mode=driving&&destination=latlng:" + baidu[0] + "," + baidu[1] + "|name:" + Uri.encode(orderDetail.getOrdGuestaddress()) + "&mode=driving";
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.baidu.BaiduMap");
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.geode:
                    if (PhoneUtils.isAvilible(context, "com.autonavi.minimap")) {
                        // This route URI uses the unconverted geocoder coordinates, with the
                        // encoded address as the destination name.
                        String uri = "amapuri://route/plan?sourceApplication=example_app&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(orderDetail.getOrdGuestaddress()) + "&dev=0&t=0";
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.autonavi.minimap");
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.tencent:
                    if (PhoneUtils.isAvilible(context, "com.tencent.map")) {
                        // The encoded address goes in to and the coordinates in tocoord as
                        // latitude then longitude. An id outside these three cases does nothing.
                        String uri = "qqmap://map/routeplan?type=drive&policy=0&referer=example_referer&to=" + Uri.encode(orderDetail.getOrdGuestaddress()) + "&tocoord=" + latitude + "," + longitude;
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.tencent.map");
                        intent.setData(Uri.parse(uri));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.tencent.map");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
