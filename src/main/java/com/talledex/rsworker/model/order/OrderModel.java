/*
 * Holds one page of orders; the setter stores the given list reference itself, so the caller and
 * this model share one list.
 */
package com.talledex.rsworker.model.order;

import java.util.ArrayList;

/**
 * One page of the order list.
 */
public class OrderModel {
    private ArrayList<Order> orderList;

    public ArrayList<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<Order> orderList) {
        this.orderList = orderList;
    }
}
