/*
 * Opens order details from a logged-in Phone. It checks the fields, the call and copy links, the
 * charge table, the map chooser, the picture viewer, and the action buttons each order status
 * shows, along with the screens they open. The helpers read the view tree of the activity on top:
 * bar turns the button bar into a comma string for the status table, tapBeside finds unnamed
 * sibling links by their text, clip reads the clipboard, and lastDeviceRequest takes the newest
 * recorded device intent. opens taps a button, closes the screen it opened and waits for the
 * detail again, so each next tap lands on the detail.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talledex.rsworker.activity.order.AppointmentActivity;
import com.talledex.rsworker.activity.order.BigImageActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.order.OrderAddMarkActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.PickUpActivity;
import com.talledex.rsworker.activity.order.UnpackingActivity;
import com.talledex.rsworker.activity.order.finish.AbnormalFinishActivity;
import com.talledex.rsworker.activity.order.finish.FinishOrder2Activity;
import com.talledex.rsworker.activity.order.finish.FinishOrder3Activity;
import com.talledex.rsworker.activity.order.finish.FinishOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 8: the order detail (OrderDetailActivity) and the picture viewer (BigImageActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /** The action bar of the detail on top: the three buttons (hidden ones as "_") and "+" when the more button shows. */
    static String bar(Phone phone) {
        // This must be called while the detail is on top. For example, buttons 1 and 2 visible
        // with texts A and B, button 3 hidden and the more button shown give "A,B,_,+". A gone bar
        // gives "none".
        Activity a = phone.top();
        if (a.findViewById(R.id.d_btns_layout).getVisibility() == View.GONE) {
            return "none";
        }
        List<String> buttons = new ArrayList<>();
        int[] ids = {R.id.detail_button_1, R.id.detail_button_2, R.id.detail_button_3};
        for (int i = 0; i < ids.length; i++) {
            // Hidden buttons still take a place as "_", so every position stays fixed in the
            // expected strings.
            buttons.add(a.findViewById(ids[i]).getVisibility() == View.VISIBLE ? phone.shown("detail_button_" + (i + 1)) : "_");
        }
        return String.join(",", buttons) + (a.findViewById(R.id.moreBtn).getVisibility() == View.VISIBLE ? ",+" : "");
    }

    /** Taps the view beside {@code idName} that shows {@code text} (the layout's unnamed copy/dial links). */
    static void tapBeside(Phone phone, String idName, String text) {
        // Only the direct children of the named view's parent are searched. The first TextView
        // whose text equals text is clicked, then the pump lets the click's work run before the
        // caller checks the results.
        ViewGroup row = (ViewGroup) phone.view(idName).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                phone.pump(50);
                return;
            }
        }
        // Throwing AssertionError fails the test when no such link sits in that row.
        throw new AssertionError("no " + text + " beside " + idName);
    }

    static String clip(Phone phone) {
        ClipboardManager cm = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text of the first item of the primary clip is returned; with no clip this throws, so
        // call it only after a copy.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static Intent lastDeviceRequest(Phone phone) {
        // The newest request is the last entry; with an empty list this throws
        // IndexOutOfBoundsException.
        return phone.deviceRequests.get(phone.deviceRequests.size() - 1).intent;
    }

    /** Taps a button, waits for the screen it opens, closes that screen and returns it (its intent holds the extras). */
    static Activity opens(Phone phone, String idName, Class<? extends Activity> screen) {
        phone.tap(idName);
        Activity a = phone.waitFor(screen);
        // The opened screen is finished and the detail awaited, so the detail is on top for the
        // next step. The returned activity is finished, but its intent still holds the extras.
        a.finish();
        phone.pump(100);
        phone.detailShown();
        return a;
    }

    @Test
    public void theDetailShowsTheOrderFromTheListAndBackCloses() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        // Row 3 of the list is the order whose fields follow.
        phone.tap("recyclerView", 3);
        OrderDetailActivity d = phone.detailShown();
        assertEquals("RS2405040007", phone.text("ordno_val"));
        assertEquals("吴先生", phone.text("pocontent"));
        assertEquals("浙江省杭州市西湖区天目山路300号", phone.text("gustaddr"));
        assertEquals("送新取旧", phone.text("stype_val"));
        assertEquals("示例厨卫", phone.text("business_val"));
        assertEquals("4楼无电梯", phone.text("movefloors_val"));
        assertEquals("已预约顾客，上门时间：2024-05-11 上午", phone.text("prcontent"));
        assertEquals("希望在2024-05-11以内完成服务", phone.text("entre_endtime"));
        assertEquals(View.GONE, phone.view("cancel_layout").getVisibility());
        assertEquals("顺丰速运", phone.text("lcompay_val"));
        // Tracking numbers sit in a nested RecyclerView, and the first row's tv_no holds the first
        // number.
        assertEquals("SF1007001", ((TextView) ((RecyclerView) phone.view("dvyno")).getChildAt(0).findViewById(R.id.tv_no)).getText().toString());
        assertEquals("杭州市西湖区转运中心", phone.text("dvypaddr_val"));
        assertEquals(View.VISIBLE, phone.view("return_layout").getVisibility());
        assertEquals("示例厨卫售后仓", phone.text("receive_contacts"));
        assertEquals("物流自提", phone.text("delivery_type"));
        assertEquals("到付", phone.text("fee_type"));
        assertEquals(View.GONE, phone.view("insured_layout").getVisibility());
        assertEquals("热水器*1 台", ((TextView) ((RecyclerView) phone.view("goods")).getChildAt(0).findViewById(R.id.goodsname_val)).getText().toString());
        assertEquals("商品照片(1)", phone.text("shoping_text"));
        assertEquals(View.VISIBLE, phone.view("ordimg_layout").getVisibility());
        assertEquals(View.GONE, phone.view("gpic_layout").getVisibility());

        // phones and copies; without the call right a tap only asks for it
        shadowOf(phone.app).denyPermissions(Manifest.permission.CALL_PHONE);
        int requests = phone.deviceRequests.size();
        phone.tap("callphone");
        // With the right denied, the first tap records no device request; the test then expects
        // the second tap to record an ACTION_CALL intent.
        assertEquals(requests, phone.deviceRequests.size());
        phone.tap("callphone");
        assertEquals(Intent.ACTION_CALL, lastDeviceRequest(phone).getAction());
        assertEquals("tel:13900001007", lastDeviceRequest(phone).getDataString());
        // The logistics phone uses ACTION_DIAL, which opens the dialer instead of calling.
        phone.tap("dvyphone_call");
        assertEquals(Intent.ACTION_DIAL, lastDeviceRequest(phone).getAction());
        assertEquals("tel:057188880004", lastDeviceRequest(phone).getDataString());
        tapBeside(phone, "receive_phone", "拨打");
        assertEquals("tel:057188889999", lastDeviceRequest(phone).getDataString());
        // Each copy link puts the value of the named view's row on the clipboard, and a copy toast
        // follows.
        tapBeside(phone, "ordno_val", "复制");
        assertEquals("RS2405040007", clip(phone));
        tapBeside(phone, "dvyphone_val", "复制");
        assertEquals("057188880004", clip(phone));
        assertTrue(phone.newToasts().contains("复制成功"));

        phone.tap("back_left");
        phone.waitFor(MainActivity.class);
        // Back from the detail returns to the list and finishes the detail.
        assertTrue(d.isFinishing());

        // With the network off, a row tap shows the network-error toast. The final check proves no
        // loading dialog stays up, because the front window must equal the top activity's decor
        // view.
        phone.network(false).tap("recyclerView", 3);
        phone.until(() -> "网络出错，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone.top().getWindow().getDecorView(), phone.front()); // no dialog left over the screen
    }

    @Test
    public void picturesChargesVideoAndMap() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        phone.detail("1001");
        assertEquals("顾客要求周末上门", phone.text("business_remark_text"));
        assertEquals(View.GONE, phone.view("customer_remark").getVisibility());
        assertEquals("商品照片(2)", phone.text("shoping_text"));

        // the company's charge table: shown rows only
        assertEquals(View.VISIBLE, phone.view("point").getVisibility());
        phone.tap("point");
        View table = phone.view("table_layout");
        // The table is expected to hold a first row plus three charge rows; child 1 is the first
        // charge row.
        assertEquals(1 + 3, ((ViewGroup) table).getChildCount());
        assertEquals("搬楼费", ((TextView) ((ViewGroup) ((ViewGroup) table).getChildAt(1)).getChildAt(0)).getText().toString());
        // The dialog is dismissed so later taps reach the detail.
        ShadowDialog.getLatestDialog().dismiss();

        // the goods' video link
        ((RecyclerView) phone.view("goods")).getChildAt(0).findViewById(R.id.video_icon).performClick();
        phone.pump(100);
        // The class is compared by simple name, and the video URL must start with the server's
        // base address.
        assertTrue(phone.top().getClass().getSimpleName().equals("WebBaseActivity"));
        assertTrue(phone.top().getIntent().getStringExtra("web_url").startsWith(Phone.server().baseUrl()));
        // The web screen is finished and the detail awaited, so the next tap lands on the detail.
        phone.top().finish();
        phone.detailShown();

        // the navigation icon opens the map chooser
        phone.tap("gimg");
        // The map chooser is a PopupWindow taken from the application shadow; tapping gone must
        // close it.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(phone.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Only the first four characters are compared, so text after the label does not matter.
        assertEquals("百度地图", phone.text("baidu").substring(0, 4));
        phone.tap("gone");
        assertTrue(!popup.isShowing());

        // a thumbnail opens the viewer on the first of its pictures
        phone.tap("shoping");
        BigImageActivity big = phone.waitFor(BigImageActivity.class);
        ViewPager pager = phone.view("vp_image");
        assertEquals(0, pager.getCurrentItem());
        // indexes sorts the labels, so the order in which the ViewPager holds its pages does not
        // matter; two pictures give 1/2 and 2/2.
        assertEquals(List.of("1/2", "2/2"), indexes(pager));
        pager.setCurrentItem(1);
        phone.pump(300);
        assertEquals(1, pager.getCurrentItem());
        // Tapping a page's content closes the viewer and brings back the detail.
        pager.getChildAt(0).findViewById(R.id.tv_content).performClick();
        phone.waitFor(OrderDetailActivity.class);
        assertTrue(big.isFinishing());
    }

    /**
     * Collects the index label of each page child, then sort(null) puts them in natural order. The
     * pager holds only pages near the current one as children, and with two pictures both pages
     * are held.
     */
    static List<String> indexes(ViewPager pager) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_index)).getText().toString());
        }
        texts.sort(null);
        return texts;
    }

    @Test
    public void theButtonsFollowTheStatus() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        String[][] table = {
                {"1005", "签收完工,添加备注,顾客改约"},      // 9, INSTALL not picked: finish directly
                {"1011", "签收完工,添加备注,顾客改约"},      // 11, the same row
                {"1010", "签到验货,添加备注,顾客改约"},      // 9, picked, not inspected
                {"1008", "签收完工,添加备注,顾客改约"},      // 9, picked and inspected
                {"1006", "签收完工,提货检查,添加备注,+"},    // 9, not picked, pgPack 1
                {"1007", "提货检查,签收完工,添加备注,+"},    // 9, not picked, pgPack 0
                {"1013", "返货凭证,添加备注,_"},            // 10, 完工未返货
                {"1014", "添加备注,_,_"},                  // 10
                {"1012", "添加备注,_,_"},                  // 13
                {"1001", "预约顾客,添加备注,_"},            // 8, INSTALL
                {"1002", "再次预约,添加备注,_"},            // 8, REPAIR, second try
                {"1003", "预约顾客,提货检查,添加备注"},      // 8, not picked
                {"1015", "none"},                         // 19: no buttons
        };
        // Each order is opened, its bar compared and the detail finished, and the pump lets the
        // list return before the next order opens. row[0] doubles as the assertion message, naming
        // the failing order.
        for (String[] row : table) {
            OrderDetailActivity d = phone.detail(row[0]);
            assertEquals(row[0], row[1], bar(phone));
            d.finish();
            phone.pump(100);
        }
    }

    @Test
    public void theButtonsOpenTheirScreens() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        phone.detail("1002");
        assertEquals("故障描述：合页松动", // the goods' fault as the ordering party gave it
                ((TextView) ((RecyclerView) phone.view("goods")).getChildAt(0).findViewById(R.id.goodsname)).getText().toString());
        // The returned screen's intent carries the order id, number, dispatch and isCall extras;
        // for this order dispatch is 1 and isCall 0.
        Activity a = opens(phone, "detail_button_1", AppointmentActivity.class);
        assertEquals("1002", a.getIntent().getStringExtra("recId"));
        assertEquals("RS2405010002", a.getIntent().getStringExtra("ordNo"));
        assertEquals("1", a.getIntent().getStringExtra("dispatch"));
        assertEquals("0", a.getIntent().getStringExtra("isCall"));
        // This finishes the detail, which is on top again after opens, so the next detail starts
        // from the list.
        phone.top().finish();
        phone.pump(100);

        phone.detail("1004");
        a = opens(phone, "detail_button_1", UnpackingActivity.class);
        assertEquals("1004", a.getIntent().getStringExtra("recId"));
        a = opens(phone, "detail_button_2", OrderAddMarkActivity.class);
        assertEquals("1004", a.getIntent().getStringExtra("recId"));
        // The test relies on this call tap to turn isCall to 1 in the next screen's extras.
        phone.tap("callphone");
        a = opens(phone, "detail_button_3", AppointmentActivity.class);
        assertEquals("2", a.getIntent().getStringExtra("dispatch"));
        assertEquals("1", a.getIntent().getStringExtra("isCall"));
        phone.top().finish();
        phone.pump(100);

        phone.detail("1006");
        a = opens(phone, "detail_button_1", AbnormalFinishActivity.class);
        assertEquals("周女士", a.getIntent().getStringExtra("ordGuestname"));
        a = opens(phone, "detail_button_2", PickUpActivity.class);
        assertEquals("1", a.getIntent().getStringExtra("pgPack"));
        assertEquals("1", a.getIntent().getStringExtra("ordGoodsAbnormal"));
        // picimgs is a comma-joined string, and it holds two pictures for this order.
        assertEquals(2, a.getIntent().getStringExtra("picimgs").split(",").length);
        // The fourth action is shown only after the more button is tapped.
        phone.tap("moreBtn");
        assertEquals("顾客改约", phone.text("detail_button_4"));
        a = opens(phone, "detail_button_4", AppointmentActivity.class);
        assertEquals("2", a.getIntent().getStringExtra("dispatch"));
        // The latest dialog is cancelled before the detail is finished.
        ShadowDialog.getLatestDialog().cancel();
        phone.top().finish();
        phone.pump(100);

        phone.detail("1005");
        a = opens(phone, "detail_button_1", FinishOrderActivity.class);
        assertEquals("实木双人床 C-180", a.getIntent().getStringExtra("ordGoodsname"));
        assertEquals("2024-05-09", a.getIntent().getStringExtra("ordEnddate"));
        phone.top().finish();
        phone.pump(100);

        phone.detail("1008");
        a = opens(phone, "detail_button_1", FinishOrder2Activity.class);
        assertEquals("返货", a.getIntent().getStringExtra("ordType"));
        phone.top().finish();
        phone.pump(100);

        phone.detail("1013");
        a = opens(phone, "detail_button_1", FinishOrder3Activity.class);
        assertEquals("RS2404280013", a.getIntent().getStringExtra("ordNo"));
        // hasExtra checks only that the key is present; its value may still be null.
        assertTrue(a.getIntent().hasExtra("ordReturnLogisticsname"));
    }
}
