/*
 * Holds one order list row as a plain bean: text fields start null, search starts false, and every
 * setter stores its argument unchecked.
 */
package com.talledex.rsworker.model.order;

/**
 * One row of the order list; search is true in search results, which show ordStatusLabel.
 */
public class Order {
    /**
     * recId and ordNo are two separate identifiers; neither is derived from the other here.
     */
    private String recId;
    private String ordNo;
    /**
     * Customer name, phone and address are plain text kept as given; no masking or formatting is
     * done here.
     */
    private String ordGuestname;
    private String ordGuestphone;
    private String ordGuestaddress;
    /**
     * ordStatus and ordStatusLabel are set independently, so changing the status leaves the label
     * as it was.
     */
    private String ordStatus;
    private String ordStatusLabel;
    /**
     * This row carries ordType but not the orderType field that OrderDetail holds.
     */
    private String ordType;
    private String ordLoadno;
    /**
     * The time and date fields below stay as text; nothing here parses or orders them, so sorting
     * by time needs them parsed first.
     */
    private String ordArrivaltime;
    private String ordEnddate;
    private String ordShopendtime;
    private String esHbxendTime;
    private String esAssignTime;
    /**
     * A primitive boolean, so rows never passed to setSearch(true) count as non-search rows.
     */
    private boolean search;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getOrdGuestphone() {
        return ordGuestphone;
    }

    public void setOrdGuestphone(String ordGuestphone) {
        this.ordGuestphone = ordGuestphone;
    }

    public String getOrdGuestaddress() {
        return ordGuestaddress;
    }

    public void setOrdGuestaddress(String ordGuestaddress) {
        this.ordGuestaddress = ordGuestaddress;
    }

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public String getOrdStatusLabel() {
        return ordStatusLabel;
    }

    public void setOrdStatusLabel(String ordStatusLabel) {
        this.ordStatusLabel = ordStatusLabel;
    }

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }

    public String getOrdLoadno() {
        return ordLoadno;
    }

    public void setOrdLoadno(String ordLoadno) {
        this.ordLoadno = ordLoadno;
    }

    public String getOrdArrivaltime() {
        return ordArrivaltime;
    }

    public void setOrdArrivaltime(String ordArrivaltime) {
        this.ordArrivaltime = ordArrivaltime;
    }

    public String getOrdEnddate() {
        return ordEnddate;
    }

    public void setOrdEnddate(String ordEnddate) {
        this.ordEnddate = ordEnddate;
    }

    public String getOrdShopendtime() {
        return ordShopendtime;
    }

    public void setOrdShopendtime(String ordShopendtime) {
        this.ordShopendtime = ordShopendtime;
    }

    public String getEsHbxendTime() {
        return esHbxendTime;
    }

    public void setEsHbxendTime(String esHbxendTime) {
        this.esHbxendTime = esHbxendTime;
    }

    public String getEsAssignTime() {
        return esAssignTime;
    }

    public void setEsAssignTime(String esAssignTime) {
        this.esAssignTime = esAssignTime;
    }

    /**
     * Named isSearch, the usual getter form for a boolean field.
     */
    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }
}
