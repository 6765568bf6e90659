/*
 * Tests the two return-goods steps on the electronic finish, using FinishTest's helpers to open
 * screens and add photos. The first finishes order 1008 with the goods still to be returned. On
 * the way it checks the two-photo and finish-code rules, the switches that reveal the return
 * options, and the code fetched from ApiServer.lastCode. It then checks the stored status, labels
 * and media, and that the detail then offers the return proof. The second sends the return proof
 * for order 1013 with a different logistics company than the order holds, over a session that
 * expires and is renewed through the password login.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.FinishTest.openAddCell;
import static com.talledex.rsworker.FinishTest.openFromDetail;
import static com.talledex.rsworker.FinishTest.pickFromAlbum;
import static com.talledex.rsworker.FinishTest.shoot;
import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.finish.Examples1Activity;
import com.talledex.rsworker.activity.order.finish.ExamplesActivity;
import com.talledex.rsworker.activity.order.finish.FinishOrder2Activity;
import com.talledex.rsworker.activity.order.finish.FinishOrder3Activity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReturnTest {

    @Test
    public void returnGoodsFinishLeavesTheGoodsToBeReturned() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        // ordEnddate is set to today's date as yyyy-MM-dd, so opening the finish screen must not
        // raise the keep-to-the-booked-time toast.
        order("1008").put("ordEnddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        openFromDetail(phone, "1008", "签收完工");
        phone.waitFor(FinishOrder2Activity.class);
        assertFalse(phone.newToasts().contains("请按预约时间完工")); // booked for today
        phone.settle();
        openAddCell(phone, "gridview");
        shoot(phone);
        assertEquals(2, phone.grid().getAdapter().getCount()); // the photo, then "add"
        phone.type("et_finish_code", "1234").tap("finish_order_button");
        // With only one photo the finish is refused with a toast asking for at least two.
        assertTrue(phone.newToasts().contains("请最少上传两提货凭证"));
        openAddCell(phone, "gridview");
        shoot(phone);
        // A second photo and a recorded video complete the media; the following newToasts clears
        // the record so the next assertion sees only the empty-code toast.
        phone.tap("add_video_img").recordVideo(5000).settle();
        phone.newToasts();
        phone.type("et_finish_code", "").tap("finish_order_button").settle();
        assertEquals(List.of("请输入完工码"), phone.newToasts()); // no request: the server would say 完工码错误
        // order_switch2 reveals ll_switch_group1, and order_switch3 inside it changes
        // label_switch, as the two assertions show.
        phone.check("order_switch2");
        assertEquals(View.VISIBLE, phone.view("ll_switch_group1").getVisibility());
        phone.check("order_switch3");
        assertEquals("我已提货", phone.text("label_switch"));
        // tv_get_finish asks for a finish code; after settle, ApiServer.lastCode returns the last
        // code issued for the customer's phone number, which is then typed in.
        phone.tap("tv_get_finish");
        phone.settle();
        phone.type("et_finish_code", ApiServer.lastCode("13900001008")).tap("finish_order_button");
        phone.waitFor(OrderDetailActivity.class);

        assertTrue(phone.newToasts().contains("完工成功，请将货返到物流点再添加返货凭证"));
        JSONObject order = order("1008");
        // A return-goods finish leaves ordStatus "10", with the visit classified as finished but
        // not returned and the ABNORMAL_RETURN label set.
        assertEquals("10", order.getString("ordStatus"));
        assertEquals("完工未返货", order.getString("ordVisitClassify"));
        assertEquals("ABNORMAL_RETURN", order.getString("abnormalLabel"));
        assertTrue(order.getString("ordFinishVideo").endsWith(".mp4"));
        assertEquals(2, order.getString("finishImgs").split(",").length);
        phone.settle();
        // The detail's first button now leads to the return proof, which the second test opens.
        assertEquals("返货凭证", phone.text("detail_button_1"));
    }

    @Test
    public void returnProofIsSentAfterConfirmingAnotherCompany() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        order("1013").put("ordReturnLogisticsname", "德邦物流"); // the ordering party's choice
        openFromDetail(phone, "1013", "返货凭证");
        phone.waitFor(FinishOrder3Activity.class);
        phone.settle();
        // The company field offers four suggestions, with a specific company at index 1.
        ListAdapter companies = ((AutoCompleteTextView) phone.view("auto_complete")).getAdapter();
        assertEquals(4, companies.getCount());
        assertEquals("顺丰速运", companies.getItem(1));

        phone.tap("examples").waitFor(ExamplesActivity.class);
        assertEquals("返货示例", phone.text("title"));
        phone.tap("back_left").waitFor(FinishOrder3Activity.class);
        phone.tap("examples1").waitFor(Examples1Activity.class);
        assertEquals("物流运单示例", phone.text("title"));
        phone.tap("back_left").waitFor(FinishOrder3Activity.class);

        phone.type("auto_complete", "顺丰速运");
        ((AutoCompleteTextView) phone.top().findViewById(R.id.auto_complete)).dismissDropDown();
        phone.type("trunk_no", "SF1013001");
        openAddCell(phone, "gridview1");
        phone.newToasts();
        // Picking four photos against a limit of three raises a toast and leaves three photos with
        // no add cell.
        pickFromAlbum(phone, 4);
        assertTrue(phone.newToasts().contains("最多选择3张图片"));
        assertEquals(3, ((GridView) phone.view("gridview1")).getAdapter().getCount()); // no "add" cell left
        // The waybill photo goes through its own add_return_img button, not through the
        // three-photo grid.
        phone.tap("add_return_img");
        shoot(phone);

        // the session has expired: the login opens, and back from the list the proof can be sent
        ReflectionHelpers.<Map<?, ?>>getField(Phone.server(), "tokens").clear();
        phone.tap("finish_order_button").tap("confirm_button").waitFor(PasswordLoginActivity.class);
        // After logging in again, two backs leave the login and the list and return to the proof
        // screen with its fields still filled.
        phone.passwordLogin("zhangsan", "123456").back().back().waitFor(FinishOrder3Activity.class);

        phone.tap("finish_order_button");
        // The submit asks for confirmation with a mismatch title, because the chosen company
        // differs from the ordReturnLogisticsname set at the start.
        assertEquals("返货信息有误", phone.text("confirm_title"));
        phone.tap("confirm_button").waitFor(OrderDetailActivity.class);
        assertTrue(phone.newToasts().contains("完工成功"));
        JSONObject order = order("1013");
        assertEquals("已返货", order.getString("ordVisitClassify"));
        assertEquals("顺丰速运", order.getString("ordReturnLogisticsname"));
        assertEquals("SF1013001", order.getString("ordReturnLogisticsno"));
        assertEquals(4, order.getString("returnImgs").split(",").length); // three proofs and the waybill
    }
}
