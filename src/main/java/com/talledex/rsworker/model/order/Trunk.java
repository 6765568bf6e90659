/*
 * Holds one logistics company's name as given, with no validation of the value.
 */
package com.talledex.rsworker.model.order;

/**
 * A logistics company offered for the return.
 */
public class Trunk {
    private String lcName;

    public String getLcName() {
        return lcName;
    }

    public void setLcName(String lcName) {
        this.lcName = lcName;
    }
}
