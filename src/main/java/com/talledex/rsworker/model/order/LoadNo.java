/*
 * Fixed pair set only in the constructor, with no setters; arrival is text, so a test on it
 * compares strings.
 */
package com.talledex.rsworker.model.order;

/**
 * A load number of the order and whether its goods have arrived ("1").
 */
public class LoadNo {
    private String no;
    private String arrival;

    public LoadNo(String no, String arrival) {
        this.no = no;
        this.arrival = arrival;
    }

    public String getNo() {
        return no;
    }

    public String getArrival() {
        return arrival;
    }
}
