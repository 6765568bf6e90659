package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.OrderSearchActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.adapter.OrderSearchAdapter;
import com.talledex.rsworker.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/** Issue 8: the order list (MainActivity) and the search (OrderSearchActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    static OrderSearchAdapter adapter(Phone phone) {
        return (OrderSearchAdapter) ((RecyclerView) phone.top().findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The list row at this position, scrolled into view. */
    static View row(Phone phone, int position) {
        RecyclerView list = phone.view("recyclerView");
        list.scrollToPosition(position);
        phone.pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touch(View v, float x, float y, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void touchTab(Phone phone, int index) {
        View strip = phone.view("tab_segment");
        float x = strip.getWidth() * (index + 0.5f) / 3;
        touch(strip, x, strip.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        touch(strip, x, strip.getHeight() / 2f, MotionEvent.ACTION_UP);
        phone.pump(50);
    }

    static void pullDown(Phone phone) {
        ((RecyclerView) phone.view("recyclerView")).scrollToPosition(0);
        phone.pump(100);
        View refresh = phone.view("view_pager");
        float x = refresh.getWidth() / 2f;
        touch(refresh, x, 5, MotionEvent.ACTION_DOWN);
        for (int y = 20; y <= 600; y += 20) {
            touch(refresh, x, y, MotionEvent.ACTION_MOVE);
            phone.pump(10);
        }
        touch(refresh, x, 600, MotionEvent.ACTION_UP);
        drawFrames(phone, 500);
    }

    /** Draws the screen frame by frame (Robolectric draws none): view animations, the refresh spinner's, run only while drawn. */
    static void drawFrames(Phone phone, int ms) {
        View decor = phone.top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (int t = 0; t < ms; t += 16) {
            // the frame time, as ViewRootImpl sets it before a draw
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            phone.pump(16);
        }
    }

    static void scrollToEnd(Phone phone) {
        phone.pump(200);
        RecyclerView list = phone.view("recyclerView");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.pump(300);
    }

    static void waitRows(Phone phone, String ids) {
        try {
            phone.until(() -> phone.rows().equals(ids));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; rows " + phone.rows() + ", wanted " + ids);
        }
    }

    @Test
    public void theListShowsTheTabsPagesAndOpensDetailAndSearch() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        waitRows(phone, "1004,1005,1006,1007,1008");
        touchTab(phone, 0);
        waitRows(phone, "1001,1002,1003");
        touchTab(phone, 2);
        waitRows(phone, "1013,1014,1015");
        touchTab(phone, 1);
        waitRows(phone, "1004,1005,1006,1007,1008");

        scrollToEnd(phone);
        waitRows(phone, "1004,1005,1006,1007,1008,1009,1010,1011,1012");

        // a changed order shows after a pull: page 1 again
        ((JSONObject) Phone.server().data().getJSONArray("orders").get(3)).put("ordStatus", "10");
        pullDown(phone);
        waitRows(phone, "1005,1006,1007,1008,1009");

        row(phone, 1).performClick();
        phone.detailShown();
        assertEquals("RS2405030006", phone.text("ordno_val"));
        phone.back();
        MainActivity main = phone.waitFor(MainActivity.class);

        TextView keyword = main.findViewById(R.id.keyword);
        keyword.setText("王女士");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.waitFor(OrderSearchActivity.class);
        waitRows(phone, "1001");
        assertEquals("王女士", phone.text("keyword"));
    }

    @Test
    public void pagingEndsAtAShortPage() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        scrollToEnd(phone);
        waitRows(phone, "1004,1005,1006,1007,1008,1009,1010,1011,1012");
        phone.until(() -> adapter(phone).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        scrollToEnd(phone);
        phone.pump(500);
        assertEquals("1004,1005,1006,1007,1008,1009,1010,1011,1012", phone.rows());

        touchTab(phone, 0);
        waitRows(phone, "1001,1002,1003");
        assertEquals(LoadMoreStatus.End, adapter(phone).getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aStaleTokenOpensThePasswordLogin() {
        Phone phone = new Phone();
        SharedPreferencesUtils.setSharedPreferences("isFirstLogin", true, phone.app);
        SharedPreferencesUtils.setSharedPreferences("token", "expired", phone.app);
        phone.launch();
        phone.waitFor(PasswordLoginActivity.class);
        phone.passwordLogin("zhangsan", "123456");
        waitRows(phone, "1004,1005,1006,1007,1008");
    }

    @Test
    public void searchFindsByKeywordAndShowsTheStatus() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        TextView keyword = phone.view("keyword");
        keyword.setText("杭州市滨江区");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        OrderSearchActivity search = phone.waitFor(OrderSearchActivity.class);
        waitRows(phone, "1003,1009,1015");
        assertEquals("待预约", ((TextView) row(phone, 0).findViewById(R.id.order_type)).getText().toString());
        assertEquals("已结算", ((TextView) row(phone, 2).findViewById(R.id.order_type)).getText().toString());

        phone.type("keyword", "陈先生");
        ((TextView) phone.view("keyword")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(phone, "1002");

        assertEquals(View.VISIBLE, phone.view("x").getVisibility());
        phone.tap("x");
        assertEquals("", phone.text("keyword"));
        assertEquals(View.INVISIBLE, phone.view("x").getVisibility());

        phone.tap("cancel_btn");
        phone.waitFor(MainActivity.class);
        assertTrue(search.isFinishing());
    }
}
