/*
 * Robolectric tests for finishing an order from its detail. They cover the electronic finish with
 * album photos, a video and a code that leads to signing; the paper finish with a signed form,
 * abnormal tags and return switches; the deposit rule that hides the finish code; and the checks
 * on photo count and tab switching. The static helpers open a detail button by its text, open the
 * grid's add cell, answer the photo popup with the camera or the album, and find a worker on the
 * server. SignTest and ReturnTest also call these helpers.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.talledex.rsworker.activity.order.finish.FinishOrderActivity;
import com.talledex.rsworker.activity.order.finish.SignStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void electronicFinishSendsPhotosVideoAndCodeThenOpensTheSigning() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        openFromDetail(phone, "1005", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        assertTrue(phone.newToasts().contains("请按预约时间完工")); // booked for 2024-05-09
        // This waits for the screen's requests, since the code field's visibility follows the
        // worker's deposit.
        phone.settle();
        assertEquals(View.VISIBLE, phone.view("finish_code_layout").getVisibility());

        openAddCell(phone, "gridview");
        pickFromAlbum(phone, 2);
        // The two album photos plus the add cell make three cells.
        assertEquals(3, phone.grid().getAdapter().getCount());
        // A 4-second recording stays above the minimum length the recorder accepts.
        phone.tap("add_video_img").recordVideo(4000).settle();
        assertEquals(View.VISIBLE, phone.view("video_layout").getVisibility());

        phone.tap("tv_get_finish");
        phone.settle();
        // The label counts down after the request, and 181 seconds of main-looper time bring back
        // plain 重新获取, so the countdown ends within that time.
        assertTrue(phone.text("tv_get_finish").startsWith("重新获取17"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("重新获取", phone.text("tv_get_finish"));
        // The code typed is the one the server last sent to the customer's number.
        phone.type("et_finish_code", ApiServer.lastCode("13900001005"));
        phone.tap("finish_order_button");

        phone.waitFor(SignStartActivity.class);
        assertEquals("RS2405030005", phone.text("order_no"));
        JSONObject order = order("1005");
        // Only the two album photos are stored.
        assertEquals(2, order.getString("finishImgs").split(",").length);
        assertTrue(order.getString("ordFinishVideo").endsWith(".mp4"));
        assertEquals("9", order.getString("ordStatus")); // the customer's signature finishes it
    }

    @Test
    public void paperFinishSendsTheSignedFormTagsAndReturnSwitches() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        // Setting the booked end date to today keeps the early-finish warning from showing.
        order("1007").put("ordEnddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        openFromDetail(phone, "1007", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        assertFalse(phone.newToasts().contains("请按预约时间完工")); // booked for today
        phone.settle();
        // Two camera photos meet the minimum of two.
        openAddCell(phone, "gridview");
        shoot(phone);
        openAddCell(phone, "gridview");
        shoot(phone);
        phone.tap("tv_get_finish");
        phone.settle();
        phone.type("et_finish_code", ApiServer.lastCode("13900001007"));

        // The paper tab needs a photo of the signed form before it will submit.
        phone.tap("tab_finish_2");
        phone.tap("finish_order_button");
        assertTrue(phone.newToasts().contains("请上传纸质签收单"));
        phone.tap("add_sign_img");
        shoot(phone);
        phone.check("order_switch1").tap("tag_1").tap("tag_4").type("abnormal_remark", "柜门划伤");
        phone.check("order_switch2");
        // Switch 2 reveals the group that holds switch 3.
        assertEquals(View.VISIBLE, phone.view("ll_switch_group1").getVisibility());
        phone.check("order_switch3").type("abnormal_remark1", "旧机顾客留用");
        phone.tap("finish_order_button");
        phone.until(() -> !(phone.top() instanceof FinishOrderActivity));

        assertTrue(phone.newToasts().contains("完工成功"));
        JSONObject order = order("1007");
        assertEquals("10", order.getString("ordStatus"));
        assertEquals("1", order.getString("endabnormalflag"));
        // The label list holds four codes, coming from the two tags and the switches.
        assertEquals("PRODUCT_ABNORMAL,ABNORMAL_POSITIONING,ABNORMAL_RETURN,NOT_PICK_UP", order.getString("abnormalLabel"));
        assertEquals("旧机顾客留用", order.getString("returnRemark"));
        assertEquals(3, order.getString("finishImgs").split(",").length); // two photos and the form
    }

    // ---------------------------------------------------------------- branches

    @Test
    public void aDepositOf10000OrMoreDropsTheFinishCode() {
        Phone rich = Phone.loggedIn("lisi", "654321");
        // The deposit is set after login, and the finish screen reads it when it opens.
        worker("lisi").put("deposit", 10000);
        openFromDetail(rich, "2001", "签收完工");
        rich.waitFor(FinishOrderActivity.class);
        rich.settle();
        assertEquals(View.GONE, rich.view("finish_code_layout").getVisibility());
        // Earlier toasts are dropped so only the submit's answer is compared.
        rich.newToasts();
        rich.tap("finish_order_button");
        // With no code field, the first check that fails is the photo count.
        assertEquals(List.of("请最少上传两张完工图"), rich.newToasts());

        Phone poor = Phone.loggedIn("zhangsan", "123456");
        // A deposit just below 10000 keeps the code required.
        worker("zhangsan").put("deposit", 9999.5);
        openFromDetail(poor, "1005", "签收完工");
        poor.waitFor(FinishOrderActivity.class);
        poor.settle();
        assertEquals(View.VISIBLE, poor.view("finish_code_layout").getVisibility());
        poor.newToasts();
        poor.tap("finish_order_button");
        // Here the code is checked before the photos.
        assertEquals(List.of("请输入完工码"), poor.newToasts());
    }

    @Test
    public void oneFinishPhotoIsRefusedAndTheTabsSwitchThePaperFields() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        openFromDetail(phone, "1007", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        phone.settle();
        assertEquals(View.VISIBLE, phone.view("return_layout").getVisibility()); // send new, take old
        openAddCell(phone, "gridview");
        shoot(phone);
        // A code is typed so that the photo count is the failing check; newToasts clears the
        // toasts before the submit.
        phone.type("et_finish_code", "1234").newToasts();
        phone.tap("finish_order_button");
        assertEquals(List.of("请最少上传两张完工图"), phone.newToasts());
        // A refused submit leaves the button enabled.
        assertTrue(phone.view("finish_order_button").isEnabled());

        phone.tap("tab_finish_2");
        assertEquals(View.VISIBLE, phone.view("exception_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.view("add_sign_img").getVisibility());
        assertEquals("完工", phone.text("finish_order_button"));
        phone.tap("tab_finish_1");
        assertEquals(View.GONE, phone.view("exception_layout").getVisibility());
        assertEquals(View.GONE, phone.view("add_sign_img").getVisibility());
        assertEquals("客户签字", phone.text("finish_order_button"));
    }

    // ---------------------------------------------------------------- helpers (also used by SignTest, ReturnTest)

    /** Opens the order's detail as the order list does and taps the detail's button with this text. */
    static void openFromDetail(Phone phone, String recId, String button) {
        phone.detail(recId);
        // The button may be any of the three, and the first visible one with matching text is
        // clicked.
        for (int id : new int[]{R.id.detail_button_1, R.id.detail_button_2, R.id.detail_button_3}) {
            TextView v = phone.top().findViewById(id);
            if (v.getVisibility() == View.VISIBLE && button.equals(v.getText().toString())) {
                v.performClick();
                // This gives the click time to start its screen.
                phone.pump(100);
                return;
            }
        }
        throw new AssertionError("no button " + button + " on the detail of " + recId);
    }

    /** Taps the grid's "add" cell (once more when the first tap only asked for the camera). */
    static void openAddCell(Phone phone, String gridId) {
        // At most two taps are made, since the first may only ask for the camera; the loop stops
        // as soon as a popup shows.
        for (int i = 0; i < 2 && !popupShowing(phone); i++) {
            // The add cell is the grid's last item.
            phone.tap(gridId, ((GridView) phone.view(gridId)).getAdapter().getCount() - 1);
        }
        assertTrue(popupShowing(phone));
    }

    static boolean popupShowing(Phone phone) {
        // This is Robolectric's latest popup on the application, so an earlier one that was
        // dismissed reads as not showing.
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    /** In the open photo popup: the camera, answered by the device with a new photo. */
    static void shoot(Phone phone) throws Exception {
        assertTrue(popupShowing(phone));
        phone.tap("tv_camera");
        phone.pick(Phone.photo());
        phone.settle();
    }

    /** In the open photo popup: the album, with this many new photos ticked. */
    static void pickFromAlbum(Phone phone, int count) throws IOException {
        // Photos are written to DCIM on external storage so the image picker can list them.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        for (int i = 0; i < count; i++) {
            Phone.photo(dcim, "album" + i + ".jpg");
        }
        phone.tap("tv_photo");
        ImagesGridActivity picker = phone.waitFor(ImagesGridActivity.class);
        for (int i = 0; i < count; i++) {
            phone.tap("list", i);
        }
        // button1 confirms the ticked photos and closes the picker.
        picker.findViewById(android.R.id.button1).performClick();
        phone.settle();
    }

    /**
     * This is a linear search of the server's workers by login name. The object returned is the
     * stored one, so put() on it changes the server's data.
     */
    static JSONObject worker(String user) {
        for (Object o : Phone.server().data().getJSONArray("workers")) {
            if (user.equals(((JSONObject) o).getString("wkUsername"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no worker " + user);
    }
}
