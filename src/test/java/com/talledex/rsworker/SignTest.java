/*
 * Tests the signing steps after the electronic finish: choosing complete or abnormal, the
 * signature pad, and the end screen that confirms. The first test signs order 1007 with old goods
 * returned. It goes back through cancel once and signs again, then checks the saved PNG signature,
 * the shown order number and remark, and the stored order, including that the abnormal labels
 * appear once. The second checks the choice and remark-length rules and the blank-signature
 * refusal. It also checks that a cancel followed by a no-abnormal choice leaves no remark or
 * labels behind. toSignStart is the shared route from the detail to the first signing screen.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.FinishTest.openAddCell;
import static com.talledex.rsworker.FinishTest.openFromDetail;
import static com.talledex.rsworker.FinishTest.pickFromAlbum;
import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.talledex.rsworker.activity.order.finish.FinishOrderActivity;
import com.talledex.rsworker.activity.order.finish.SignActivity;
import com.talledex.rsworker.activity.order.finish.SignEndActivity;
import com.talledex.rsworker.activity.order.finish.SignStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void theCustomerSignsAndTheOrderIsFinished() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        toSignStart(phone, "1007", true); // send new, take old: the old goods go back
        phone.tap("radio_button1").tap("radio_button3");
        // radio_button3 is the abnormal choice; it reveals exception_layout with its tags and
        // remark field.
        assertEquals(View.VISIBLE, phone.view("exception_layout").getVisibility());
        phone.tap("tag_1").type("abnormal_remark", "柜门有划痕");
        phone.tap("confirm_button").waitFor(SignActivity.class);
        phone.draw("sign");
        phone.tap("save");

        SignEndActivity end = phone.waitFor(SignEndActivity.class);
        // The end screen receives the signature file's path as an extra; its first four bytes must
        // be the PNG signature, so the pad saved a PNG.
        byte[] png = Files.readAllBytes(new File(end.getIntent().getStringExtra("path")).toPath());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals("RS2405040007", phone.text("order_no"));
        assertEquals("已完成", phone.text("finished"));
        assertEquals("异常描述", phone.text("exception_text"));
        assertEquals("柜门有划痕", phone.text("exception_remark"));
        // back through cancel and abnormal once more: the labels are not sent twice
        phone.tap("cancel_button").waitFor(SignStartActivity.class);
        phone.tap("radio_button1").tap("radio_button3").tap("tag_1").type("abnormal_remark", "柜门有划痕");
        phone.tap("confirm_button").waitFor(SignActivity.class);
        phone.draw("sign");
        phone.tap("save").waitFor(SignEndActivity.class);
        // The signature image loads asynchronously, so until waits for a drawable before
        // confirming.
        phone.until(() -> ((ImageView) phone.view("sign_img")).getDrawable() != null);
        phone.tap("confirm_button");
        // Confirming closes the end screen; until polls until another activity is on top.
        phone.until(() -> !(phone.top() instanceof SignEndActivity));

        assertTrue(phone.newToasts().contains("签收完成"));
        JSONObject order = order("1007");
        assertEquals("10", order.getString("ordStatus"));
        assertEquals("true", order.getString("hasInstall"));
        assertEquals("true", order.getString("hasDamaged"));
        assertEquals("柜门有划痕", order.getString("feedback"));
        // Each label appears once, with a trailing comma, although the abnormal choice was made
        // twice.
        assertEquals("ABNORMAL_RETURN,PRODUCT_ABNORMAL,", order.getString("abnormalLabel"));
        assertEquals("完工未返货", order.getString("ordVisitClassify"));
        assertEquals(3, order.getString("finishImgs").split(",").length); // two photos and the signature
    }

    @Test
    public void choicesAreCheckedThePadRefusesABlankSignatureAndCancelStartsOver() throws Exception {
        // A second account and its own order 2001 are used here.
        Phone phone = Phone.loggedIn("lisi", "654321");
        toSignStart(phone, "2001", false);
        phone.newToasts();
        // Confirming before choosing complete or not gives exactly one toast asking for that
        // choice.
        phone.tap("confirm_button");
        assertEquals(List.of("请选择是否完成"), phone.newToasts());
        // Fifty-one characters exceed the 50-character remark limit, so confirm is refused with
        // that toast.
        phone.tap("radio_button1").tap("radio_button3").type("abnormal_remark", "很".repeat(51));
        phone.tap("confirm_button");
        assertEquals(List.of("异常描述最多能填写50个字"), phone.newToasts());
        phone.tap("tag_1").type("abnormal_remark", "柜门有划痕").tap("confirm_button").waitFor(SignActivity.class);

        phone.tap("save");
        assertEquals(List.of("请先签名"), phone.newToasts());
        phone.draw("sign");
        // clear empties the pad, so save is refused again and SignActivity stays on top.
        phone.tap("clear").tap("save");
        assertEquals(List.of("请先签名"), phone.newToasts());
        assertTrue(phone.top() instanceof SignActivity);
        phone.draw("sign");
        phone.tap("save").waitFor(SignEndActivity.class);
        assertEquals("柜门有划痕", phone.text("exception_remark"));

        phone.tap("cancel_button").waitFor(SignStartActivity.class);
        assertEquals("RS2405050021", phone.text("order_no"));
        // radio_button4 is the no-abnormal choice; the end screen then shows no remark and an
        // empty abnormalLabel extra.
        phone.tap("radio_button1").tap("radio_button4").tap("confirm_button").waitFor(SignActivity.class);
        phone.draw("sign");
        phone.tap("save").waitFor(SignEndActivity.class);
        assertEquals("无异常", phone.text("exception_remark")); // the abnormal choice left nothing behind
        assertEquals("", phone.top().getIntent().getStringExtra("abnormalLabel"));
        // The end screen's confirm was never tapped, so the order is still at ordStatus "9".
        assertEquals("9", order("2001").getString("ordStatus"));
    }

    /** From the order's detail through the electronic finish to the signing's first step. */
    static void toSignStart(Phone phone, String recId, boolean oldGoodsReturn) throws Exception {
        // Opens the electronic finish, adds two album photos and, when asked, turns on
        // order_switch2 for returning old goods. If the finish-code row is shown, it fetches a
        // code for the order's ordGuestphone and types it before submitting.
        openFromDetail(phone, recId, "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        phone.settle();
        openAddCell(phone, "gridview");
        pickFromAlbum(phone, 2);
        if (oldGoodsReturn) {
            phone.check("order_switch2");
        }
        if (phone.view("finish_code_layout").getVisibility() == View.VISIBLE) {
            phone.tap("tv_get_finish");
            phone.settle();
            phone.type("et_finish_code", ApiServer.lastCode(order(recId).getString("ordGuestphone")));
        }
        phone.tap("finish_order_button").waitFor(SignStartActivity.class);
    }
}
