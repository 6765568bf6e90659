/*
 * A choice label fixed at construction, since name has no setter, with a tick flag that starts
 * false and can be toggled.
 */
package com.talledex.rsworker.model.common;

/**
 * One choice of the select dialog and whether it is ticked.
 */
public class SelectModel {
    private String name;
    private boolean sel;

    public SelectModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
