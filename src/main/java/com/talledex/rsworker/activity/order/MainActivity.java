/*
 * Lists orders for the selected status tab, with pull-to-refresh and paged loading of more orders.
 * Every load goes through loadOrders. It posts the token, the page number, the page size and a
 * status code derived from orderStatus. It then replaces the adapter's list for page 1 or appends
 * to it for later pages. The fields page and orderStatus are shared by the refresh, load-more and
 * tab callbacks. reload resets to page 1 and runs on each onResume, which also makes the first
 * request. Tapping an order opens its detail screen, and the keyboard action opens a search
 * screen.
 */
package com.talledex.rsworker.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.LoginRedirectActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.adapter.OrderSearchAdapter;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.order.Order;
import com.talledex.rsworker.model.order.OrderModel;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.PopWindowCardPopup;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Order List 页面
 */
@ContentView(R.layout.main_layout)
public class MainActivity extends LoginRedirectActivity {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.view_pager)
    SwipeRefreshLayout refreshLayout;

    OrderSearchAdapter adapter;

    Order selectedOrder;

    @ViewInject(R.id.tab_segment)
    NavigationTabStrip tabStrip;

    @ViewInject(R.id.keyword)
    EditText keyword;

    /**
     * Sent as "pageNumber"; a reply with fewer orders than this marks the last page.
     */
    int pageSize = 5;
    /**
     * Number of the last page requested, starting at 1. Load-more increments it before a request,
     * and a failed later page moves it back.
     */
    int page = 1;
    private ArrayList<Order> orders = new ArrayList<Order>();


    /**
     * Index of the tab shown: 0, 1 or 2. It starts at 1 to match the tab selected in onCreate.
     */
    int orderStatus = 1;

    //初始化刷新容器
    private void initSwipeRefresh() {

        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while page 1 reloads, so a later page cannot be
                // requested at the same time. The reply or its failure turns it back on.
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                page = 1;
                loadOrders(page);
            }
        });
    }

    /**
     * currentPage is captured by the callback, so the handlers act on the page that was requested
     * even if the page field changes in the meantime.
     */
    private void loadOrders(int currentPage) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", token);
        params.addBodyParameter("currentPage", "" + currentPage);
        // Maps the tab index to the server's status code: 0 gives "8", 1 gives "9" and any other
        // index gives "10".
        params.addBodyParameter("ordStatus", orderStatus == 0 ? "8" : orderStatus == 1 ? "9" : "10");

        params.addBodyParameter("pageNumber", "" + pageSize);
        HBXHttpClient.post(AppUrls.API_ORDER_THIRD_LIST,
                params,
                new HBXHttpCommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        super.onCancelled(cex);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // On failure the dialog is closed first, then the adapter redraws whatever
                        // data it already holds.
                        CustomProgressDialog.dismissDialog(progressDialog);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The spinner stops and load-more is on again. A failed later page is
                        // given back, so the next load-more asks for it again.
                        refreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        // Example: if page 3 fails, page becomes 2, and the next onLoadMore
                        // increments it back to 3.
                        if (currentPage > 1) {
                            page = currentPage - 1;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is shown for every request, including refresh and load-more,
                        // and both result handlers dismiss it.
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CustomProgressDialog.dismissDialog(progressDialog);
                        ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                        refreshLayout.setRefreshing(false);
                        // Load-more is turned back on whatever code the server returns, undoing
                        // the disable done by refresh or reload.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if ("1".equals(responseData.getCode())) {
                            OrderModel orderModel = JSON.parseObject(responseData.getData(), OrderModel.class);
                            ArrayList<Order> pageOrders = orderModel.getOrderList();
                            // Page 1 replaces the adapter's list, and any later page is appended
                            // to it.
                            if (currentPage == 1){
                                adapter.setList(pageOrders);
                            }else {
                                adapter.addData(pageOrders);
                            }
                            // With pageSize 5, a page of 3 orders ends loading more, while a full
                            // page of 5 keeps it open. So a total that is an exact multiple of 5
                            // ends only after an empty page is fetched.
                            if (pageOrders.size() < pageSize) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else if ("-1".equals(responseData.getCode())) {
                            // Code "-1" sends the user to the password login screen; any other
                            // code that is not "1" shows the server's message as a toast.
                            intent = new Intent();
                            intent.setClass(activity, PasswordLoginActivity.class);
                            startActivity(intent);
                        } else {
                            OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
                        }
                    }
                }, true);
    }


    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops any pull-to-refresh spinner so the two loading indicators do not show
                // together.
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().setEnableLoadMore(true);
                // page moves forward before the request is sent; onError moves it back if the
                // request fails.
                page++;
                loadOrders(page);
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);//是否自动加载下一页
        // With this off, a first page too short to fill the screen does not trigger a request for
        // the next page.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);//当列表不满一屏时，是否开启加载下一页功能
    }

    /**
     * 切换tab时需要做的数据处理
     */
    private void reload() {

        // Empties the list the adapter was built with, so the old tab's orders go before the new
        // status loads.
        if (orders != null && orders.size() != 0) {
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        // Stops a next-page request from running during the page-1 reload; the result handlers
        // turn load-more back on.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        page = 1;
        loadOrders(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OrderSearchAdapter(context, orders);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the tapped order from orders by its position and passes its recId to the
                // detail screen.
                selectedOrder = orders.get(position);
                intent = new Intent();
                intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtra("recId", selectedOrder.getRecId());
                startActivity(intent);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        String[] titles = {"待预约", "待服务", "已完成"};
        tabStrip.setTitles(titles);
        // Index 1 is selected at start, matching the initial orderStatus of 1.
        tabStrip.setTabIndex(1, true);
        tabStrip.setTitleSize(32);
        tabStrip.setStripColor(Color.RED);
        tabStrip.setStripWeight(6);
        tabStrip.setStripFactor(2);
        tabStrip.setStripType(NavigationTabStrip.StripType.LINE);
        tabStrip.setStripGravity(NavigationTabStrip.StripGravity.BOTTOM);
        tabStrip.setCornersRadius(3);
        tabStrip.setAnimationDuration(200);
        tabStrip.setInactiveColor(Color.GRAY);
        tabStrip.setActiveColor(Color.BLACK);
        tabStrip.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // The tab index is used directly as orderStatus, so the tab order must match the
                // mapping in loadOrders.
                orderStatus = index;
                reload();
            }
        });

        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, opens the search screen with the
                // current text; returning true consumes the action.
                intent = new Intent();
                intent.setClass(activity, OrderSearchActivity.class);
                intent.putExtra("content", keyword.getText().toString());
                activity.startActivity(intent);
                return true;
            }
        });

        // Both use adapter, so they must run after it is created above.
        initSwipeRefresh();
        initLoadMore();
    }

    @Event(value = {R.id.more_page})
    private void getEvent(View v) {
        // xUtils binds this to clicks on more_page; it shows the card popup anchored to the
        // clicked view.
        if (v.getId() == R.id.more_page) {
            PopWindowCardPopup popWindowCardPopup = new PopWindowCardPopup(context);
            popWindowCardPopup.showOnAnchor(v, 2, 4, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 of the current tab whenever the screen comes back to the foreground. On
        // first start this is the initial load, because onCreate itself requests nothing.
        reload();
    }
}
