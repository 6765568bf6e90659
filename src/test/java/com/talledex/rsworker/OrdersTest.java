/*
 * Checks the order list tabs, paging, pull to refresh, recovery from failed loads, stale-token
 * handling and keyword search, all against the data behind Phone.server(). Rows are compared as
 * comma-joined ids from phone.rows(). waitRows waits until they equal the expected string, and on
 * a timeout it reports both strings. adapter reads the list of whichever screen is on top, so its
 * load-more status always belongs to the screen now showing.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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


/** Issue 8: the order list (MainActivity) and the search (OrderSearchActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    static OrderSearchAdapter adapter(Phone phone) {
        // Throws ClassCastException if the top screen's list uses another adapter.
        return (OrderSearchAdapter) ((RecyclerView) phone.top().findViewById(R.id.recyclerView)).getAdapter();
    }

    static void waitRows(Phone phone, String ids) {
        try {
            phone.until(() -> phone.rows().equals(ids));
        } catch (AssertionError e) {
            // A timeout is rethrown with the rows actually shown and the ids wanted, so the
            // failure says what the list held.
            throw new AssertionError(e.getMessage() + "; rows " + phone.rows() + ", wanted " + ids);
        }
    }

    @Test
    public void theListShowsTheTabsPagesAndOpensDetailAndSearch() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        // Tab 1 is what shows first after login; tabs 0 and 2 hold other orders.
        waitRows(phone, "1004,1005,1006,1007,1008");
        phone.tap("tab_segment", 0);
        waitRows(phone, "1001,1002,1003");
        phone.tap("tab_segment", 2);
        waitRows(phone, "1013,1014,1015");
        phone.tap("tab_segment", 1);
        waitRows(phone, "1004,1005,1006,1007,1008");

        // a scroll while the next tab's rows are on their way
        synchronized (Phone.server()) {
            phone.tap("tab_segment", 0);
            phone.until(() -> adapter(phone).getData().isEmpty());
            RecyclerView list = phone.top().findViewById(R.id.recyclerView); // behind the loading dialog
            list.scrollBy(0, list.getHeight());
        }
        waitRows(phone, "1001,1002,1003");
        phone.tap("tab_segment", 1);
        waitRows(phone, "1004,1005,1006,1007,1008");

        // A scroll loads page 2. Five rows on page 1 plus four on page 2 give 1004 to 1012, and
        // the short second page ends paging.
        phone.scroll("recyclerView");
        waitRows(phone, "1004,1005,1006,1007,1008,1009,1010,1011,1012");

        // a changed order shows after a pull: page 1 again
        ((JSONObject) Phone.server().data().getJSONArray("orders").get(3)).put("ordStatus", "10");
        phone.pull("recyclerView");
        waitRows(phone, "1005,1006,1007,1008,1009");

        // Row 1 is now the order numbered RS2405030006.
        phone.tap("recyclerView", 1);
        phone.detailShown();
        assertEquals("RS2405030006", phone.text("ordno_val"));
        phone.back();
        phone.waitFor(MainActivity.class);

        // Entering a keyword on the list opens the search screen, which keeps the keyword and
        // shows its matches.
        phone.type("keyword", "王女士").enter("keyword");
        phone.waitFor(OrderSearchActivity.class);
        waitRows(phone, "1001");
        assertEquals("王女士", phone.text("keyword"));
    }

    @Test
    public void pagingEndsAtAShortPage() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        phone.scroll("recyclerView");
        waitRows(phone, "1004,1005,1006,1007,1008,1009,1010,1011,1012");
        // End is reached after the short page; a further scroll must add no rows.
        phone.until(() -> adapter(phone).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        phone.scroll("recyclerView");
        phone.pump(500);
        assertEquals("1004,1005,1006,1007,1008,1009,1010,1011,1012", phone.rows());

        phone.tap("tab_segment", 0);
        waitRows(phone, "1001,1002,1003");
        // The status is still End after the tab switch, whose tab loads one short page of three
        // rows.
        assertEquals(LoadMoreStatus.End, adapter(phone).getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aLoadThatFailsStopsTheSpinnerAndItsPageIsAskedForAgain() {
        Phone phone = Phone.loggedIn("13800000001", "123456");
        waitRows(phone, "1004,1005,1006,1007,1008");
        SwipeRefreshLayout refresh = phone.view("view_pager");
        // A failed pull must still stop the refresh spinner.
        phone.network(false).pull("recyclerView");
        phone.until(() -> !refresh.isRefreshing());
        phone.scroll("recyclerView");
        phone.until(() -> adapter(phone).getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.Fail);
        phone.network(true).tap("recyclerView", 5); // the load-more row: tap to try again
        waitRows(phone, "1004,1005,1006,1007,1008,1009,1010,1011,1012");

        phone.type("keyword", "杭州市滨江区").enter("keyword");
        phone.waitFor(OrderSearchActivity.class);
        waitRows(phone, "1003,1009,1015");
        // The search screen has its own refresh layout under the same id, so it is read again from
        // the new top screen.
        SwipeRefreshLayout searchRefresh = phone.view("view_pager");
        phone.network(false).pull("recyclerView");
        phone.until(() -> !searchRefresh.isRefreshing());
    }

    @Test
    public void aStaleTokenOpensThePasswordLogin() {
        Phone phone = new Phone();
        // Both preferences are written before launch so the app reads them at start; the token is
        // refused and the password login opens.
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
        phone.type("keyword", "杭州市滨江区").enter("keyword");
        OrderSearchActivity search = phone.waitFor(OrderSearchActivity.class);
        waitRows(phone, "1003,1009,1015");
        // Each row shows its own status label; the first and third rows differ.
        assertEquals("待预约", ((TextView) phone.item("recyclerView", 0).findViewById(R.id.order_type)).getText().toString());
        assertEquals("已结算", ((TextView) phone.item("recyclerView", 2).findViewById(R.id.order_type)).getText().toString());

        phone.type("keyword", "陈先生").enter("keyword");
        waitRows(phone, "1002");

        // The clear button shows while the keyword has text, and after clearing it turns
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, phone.view("x").getVisibility());
        phone.tap("x");
        assertEquals("", phone.text("keyword"));
        assertEquals(View.INVISIBLE, phone.view("x").getVisibility());

        phone.tap("cancel_btn");
        phone.waitFor(MainActivity.class);
        // Cancel returns to the list and finishes the search screen.
        assertTrue(search.isFinishing());
    }
}
