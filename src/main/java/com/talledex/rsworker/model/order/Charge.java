/*
 * Bean for one fee row: all four fields are text and start null, and setters store them unchecked,
 * so the show test compares strings and an unset show is null.
 */
package com.talledex.rsworker.model.order;

/**
 * One row of a company's settlement standard: fee type, who pays, when; show "2" hides the row.
 */
public class Charge {
    private String feeType;
    private String payType;
    private String payscene;
    private String show;

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayscene() {
        return payscene;
    }

    public void setPayscene(String payscene) {
        this.payscene = payscene;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }
}
