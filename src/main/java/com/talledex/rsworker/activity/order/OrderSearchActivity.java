/*
 * Lists the orders that match a search keyword, fetched page by page from the server and shown in
 * a recycler list with pull-to-refresh and automatic load-more. Every fetch goes through
 * loadOrders, which posts the token, page number, page size and the current text of the keyword
 * box. Page 1 replaces the list and later pages are appended. reloadOrders restarts from page 1
 * and runs on each onResume and on any editor action from the keyword box. currentPage is shared
 * state: refresh resets it, load-more raises it, and a failed later page lowers it again.
 */
package com.talledex.rsworker.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.adapter.OrderSearchAdapter;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.order.Order;
import com.talledex.rsworker.model.order.OrderModel;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.views.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.order_search_layout)
public class OrderSearchActivity extends BaseActivity {
	@ViewInject(R.id.recyclerView)
	RecyclerView recyclerView;

	@ViewInject(R.id.view_pager)
	SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.x)
	ImageView clearButton;

	@ViewInject(R.id.keyword)
	EditText keywordInput;

	OrderSearchAdapter orderAdapter;

	/**
	 * Rows asked for per request; a reply with fewer rows than this ends load-more. For example, 3
	 * rows back with pageSize 5 calls loadMoreEnd.
	 */
	int pageSize = 5;
	/**
	 * Last page requested. It starts at 1 and is changed by refresh, load-more, reloadOrders and
	 * the error path of loadOrders.
	 */
	int currentPage = 1;
	String initialKeyword;

	// 订单列表
	private ArrayList<Order> orderList = new ArrayList<Order>();

	/**
	 * Order tapped last; only its recId is passed on to the detail screen.
	 */
	Order selectedOrder;

	private void initSwipeRefresh() {

		swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Load-more is off during a pull refresh so a page-N request cannot run while the
				// page resets to 1; the reply or its failure turns it back on.
				orderAdapter.getLoadMoreModule().setEnableLoadMore(false);
				currentPage = 1;
				loadOrders(currentPage);
			}
		});
	}

	/**
	 * Requests one page using the keyword read from the input at call time, not initialKeyword.
	 * The page argument is captured by the callbacks, so the reply decides replace-or-append by
	 * the page it asked for, not by the current value of currentPage.
	 */
	private void loadOrders(final int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("currentPage", page + "");
		params.addBodyParameter("pageNumber", pageSize + "");
		params.addBodyParameter("queryCenter", keywordInput.getText().toString());

		HBXHttpClient.post(AppUrls.API_ORDER_THIRD_LIST, params, new HBXHttpCommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				CustomProgressDialog.dismissDialog(progressDialog);
				// The reply code picks the branch: "1" carries the page data, "-1" sends the user
				// to login, and any other code shows the server message as a toast.
				ResponseData responseData = JSON.parseObject(result, ResponseData.class);

				swipeRefreshLayout.setRefreshing(false);
				orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
				if ("1".equals(responseData.getCode())) {
					OrderModel orderModel = JSON.parseObject(responseData.getData(), OrderModel.class);
					List<Order> pageOrders = orderModel.getOrderList();

					// A refresh or a new search discards earlier rows here, because page 1 always
					// replaces the list.
					if (page == 1) {
						orderAdapter.setList(pageOrders);
					} else {
						orderAdapter.addData(pageOrders);
					}

					// A full page keeps load-more open for the next page. A short or empty page
					// marks the end, so scrolling further asks for nothing more.
					if (pageOrders.size() < pageSize) {
						orderAdapter.getLoadMoreModule().loadMoreEnd();
					} else {
						orderAdapter.getLoadMoreModule().loadMoreComplete();
					}

				} else if ("-1".equals(responseData.getCode())) { // token失效
					// Starts the password login screen without finishing this one.
					intent = new Intent();
					intent.setClass(activity, PasswordLoginActivity.class);
					startActivity(intent);
				} else {
					OtherUtils.showShortToastInAnyThread(context, responseData.getMsg());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				CustomProgressDialog.dismissDialog(progressDialog);

				if (orderAdapter != null) {
					orderAdapter.notifyDataSetChanged();
				}
				// The spinner stops and load-more is on again. A failed later page is given back,
				// so the next load-more asks for it again.
				swipeRefreshLayout.setRefreshing(false);
				orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
				// Example: if page 3 fails, currentPage goes back to 2, and the next load-more
				// raises it to 3 again. A failed page 1 leaves currentPage at 1 and shows no
				// load-more failure.
				if (page > 1) {
					currentPage = page - 1;
					orderAdapter.getLoadMoreModule().loadMoreFail();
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
			public void onStart() {
				super.onStart();
				progressDialog.show();
			}
		}, true);
	}

	private void initLoadMore() {
		orderAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() { // 监听上拉加载
			@Override
			public void onLoadMore() {
				// Stops any pull-refresh spinner before the next page is requested.
				swipeRefreshLayout.setRefreshing(false);
				orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
				// The page is raised before the request. The error path in loadOrders lowers it
				// again if the request fails.
				currentPage = currentPage + 1;
				loadOrders(currentPage);
			}
		});
		orderAdapter.getLoadMoreModule().setAutoLoadMore(true);// 滑动列表到底部时，自动加载更多
		orderAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);// 当列表不足一页时是否可以加载更多
	}

	/**
	 * Empties the shown rows first, so the previous result is not visible while the new search
	 * loads. Load-more stays off until the reply or its failure turns it back on.
	 */
	private void reloadOrders() {
		if (orderList != null && orderList.size() != 0) {
			orderList.clear();
			orderAdapter.notifyDataSetChanged();
		}
		orderAdapter.getLoadMoreModule().setEnableLoadMore(false);
		currentPage = 1;
		loadOrders(currentPage);
	}

	@Event({ R.id.cancel_btn, R.id.x })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.x:
			// Clearing the text does not start a new search; the list keeps its current rows until
			// the next editor action or onResume.
			keywordInput.setText("");
			clearButton.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Optional keyword passed under "content". It is placed in the box before the first load,
		// which happens in onResume.
		initialKeyword = getIntent().getStringExtra("content");

		if (StringUtils.isNotEmpty(initialKeyword)) {
			keywordInput.setText(initialKeyword);
		}

		progressDialog = CustomProgressDialog.getProgressDialog(activity, "加载中...");
		orderAdapter = new OrderSearchAdapter(context, orderList);

		orderAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				// Looks up the tapped row in orderList by its adapter position.
				selectedOrder = orderList.get(position);
				intent = new Intent();
				intent.setClass(activity, OrderDetailActivity.class);
				intent.putExtra("recId", selectedOrder.getRecId());
				startActivity(intent);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(orderAdapter);

		keywordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				if (StringUtils.isEmpty(String.valueOf(keywordInput.getText()))) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, restarts the search from page 1.
				// Returning true consumes the action.
				reloadOrders();
				return true;
			}
		});

		initSwipeRefresh();
		initLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including the first one after onCreate, so the list
		// is fetched again from page 1 each time.
		reloadOrders();
	}
}
