/*
 * Plain data holder for one appointment record, with a success flag, a time string and text, each
 * having a getter and setter and no checks.
 */
package com.talledex.rsworker.model.order;

/**
 * One appointment record of an order: booked (hasSuccess) or failed, its time and its text.
 */
public class Record {
    private boolean hasSuccess;
    /**
     * Kept as text exactly as given; nothing here parses or validates its format.
     */
    private String placeorderTime;
    private String content;

    public boolean isHasSuccess() {
        return hasSuccess;
    }

    public void setHasSuccess(boolean hasSuccess) {
        this.hasSuccess = hasSuccess;
    }

    public String getPlaceorderTime() {
        return placeorderTime;
    }

    public void setPlaceorderTime(String placeorderTime) {
        this.placeorderTime = placeorderTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
