/*
 * Holds every field of one order for the detail screen as a plain bean: text fields and the
 * product list start null, counts and the fee start at 0, and each setter stores its argument as
 * given with no check, parsing or conversion. The fields do not keep each other in step, so code
 * that changes a picture string or the product list must also update the matching count or summary
 * field itself.
 */
package com.talledex.rsworker.model.order;

import java.util.List;

/**
 * One order as the detail screen shows it. orderType is the service type key (OrderType.getKey()),
 * ordType its display text; picture fields are comma-separated URLs with their counts.
 */
public class OrderDetail {
    /**
     * Order number as text; not checked for format or emptiness here.
     */
    private String ordNo;
    /**
     * Raw status text; no enum here maps it, so a status test compares strings and must allow for
     * null.
     */
    private String ordStatus;
    /**
     * OrderType has no lookup by key, so matching this value means comparing it with each
     * constant's getKey() using equals.
     */
    private String orderType;
    /**
     * Independent of orderType; setting one never updates the other.
     */
    private String ordType;
    private String ordVisitClassify;
    private String ordProblemType;
    /**
     * Log text and log date are separate values with no link between them here, and the date is
     * not parsed, so its format is whatever was stored.
     */
    private String orderLogInfo;
    private String orderLogDate;
    /**
     * Name, phone, province, city and address are separate fields; no combined address is built
     * here, so any joined form must be assembled where it is shown.
     */
    private String ordGuestname;
    private String ordGuestphone;
    private String ordProvince;
    private String ordCity;
    private String ordGuestaddress;
    private String ordEntreName;
    private String ordEntreusername;
    private String ordMovefloor;
    private String ordSalesPlatform;
    private String ordTmallno;
    private String ordTmallflag;
    /**
     * ordGdsamt, ordVolume and ordWeight are text, not numbers, so arithmetic on them needs
     * parsing first and must handle null or a non-numeric value.
     */
    private String ordGdsamt;
    private String ordVolume;
    private String ordWeight;
    /**
     * Text rather than boolean, so a test compares strings; an unset value is null, not false.
     */
    private String ordArrival;
    /**
     * Arrival time and end date stay as text; nothing here parses or compares them.
     */
    private String ordArrivaltime;
    private String ordEnddate;
    private String ordLogisticsCompany;
    /**
     * One text value; this class neither splits nor validates it.
     */
    private String ordLoadno;
    private String ordDvyphone;
    private String ordDvyaddress;
    private String ordServdemand;
    private String ordOther;
    private String ordStandard;
    private String ordGdstail;
    /**
     * The one money field held as a double: it starts at 0.0, so an unset fee reads the same as a
     * fee of zero, and it can be added or compared as a number without parsing.
     */
    private double ordTopayFee;
    /**
     * Kept as text, unlike ordTopayFee, so the two fees need different handling when formatted or
     * compared.
     */
    private String ordOutletsfee;
    /**
     * The memo fields are free text, null when never set; nothing here trims or limits them.
     */
    private String ordOutletmemo;
    private String ordCustomerOutsidememo;
    private String ordEntrememo;
    /**
     * The ordReturn fields are each independent text; for an order where none was set they all
     * stay null, so each needs its own null check.
     */
    private String ordReturnReceiver;
    private String ordReturnReceiverPhone;
    private String ordReturnReceiverAddr;
    private String ordReturnLogisticsname;
    private String ordReturnLogisticsno;
    /**
     * A price held as text, so it needs parsing before any calculation.
     */
    private String ordInsuredPrice;
    private String ordReturnDeliveryMethod;
    private String ordReturnPayMethod;
    private String ordReturnPackAsk;
    /**
     * pgIspick, pgPack and hasInspection are text rather than boolean; checks compare strings, and
     * an unset value is null.
     */
    private String pgIspick;
    private String pgPack;
    private String hasInspection;
    /**
     * Both abnormal fields are text and are set independently of each other.
     */
    private String ordSignAbnormal;
    private String ordGoodsAbnormal;
    /**
     * Summaries kept apart from orderProductList; replacing or editing the list does not update
     * them.
     */
    private String goodsAllName;
    private String ordGoodsFirst;
    /**
     * Starts null, not empty, so check for null before iterating; the setter keeps the caller's
     * list itself and the getter returns that same list, so a change made through either is seen
     * by both.
     */
    private List<Goods> orderProductList;
    /**
     * URL string and count are set separately: a string holding three comma-separated URLs still
     * gives imgCount 0 until setImgCount(3) is called.
     */
    private String allGoodsImgUrl;
    private int imgCount;
    /**
     * takeImgs and takeImgUrl are two independent strings; this class never compares them or
     * recounts either against takeImgCount.
     */
    private String takeImgs;
    private String takeImgUrl;
    private int takeImgCount;
    /**
     * Splitting on commas gives the URLs, so "a,b" yields two entries; splitting an empty string
     * yields one empty entry rather than none, so check for empty first.
     */
    private String finishImgs;
    /**
     * Not derived from finishImgs; nothing here checks that it equals the number of URLs.
     */
    private int finishImgCount;
    /**
     * Same pairing as finishImgs: otherImgs and otherImgCount are set by separate calls and are
     * not checked against each other.
     */
    private String otherImgs;
    private int otherImgCount;
    /**
     * Return pictures follow the same rule: returnImgCount is whatever was last passed to its
     * setter, whatever returnImgs holds.
     */
    private String returnImgs;
    private int returnImgCount;

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }

    public String getOrdVisitClassify() {
        return ordVisitClassify;
    }

    public void setOrdVisitClassify(String ordVisitClassify) {
        this.ordVisitClassify = ordVisitClassify;
    }

    public String getOrdProblemType() {
        return ordProblemType;
    }

    public void setOrdProblemType(String ordProblemType) {
        this.ordProblemType = ordProblemType;
    }

    public String getOrderLogInfo() {
        return orderLogInfo;
    }

    public void setOrderLogInfo(String orderLogInfo) {
        this.orderLogInfo = orderLogInfo;
    }

    public String getOrderLogDate() {
        return orderLogDate;
    }

    public void setOrderLogDate(String orderLogDate) {
        this.orderLogDate = orderLogDate;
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

    public String getOrdProvince() {
        return ordProvince;
    }

    public void setOrdProvince(String ordProvince) {
        this.ordProvince = ordProvince;
    }

    public String getOrdCity() {
        return ordCity;
    }

    public void setOrdCity(String ordCity) {
        this.ordCity = ordCity;
    }

    public String getOrdGuestaddress() {
        return ordGuestaddress;
    }

    public void setOrdGuestaddress(String ordGuestaddress) {
        this.ordGuestaddress = ordGuestaddress;
    }

    public String getOrdEntreName() {
        return ordEntreName;
    }

    public void setOrdEntreName(String ordEntreName) {
        this.ordEntreName = ordEntreName;
    }

    public String getOrdEntreusername() {
        return ordEntreusername;
    }

    public void setOrdEntreusername(String ordEntreusername) {
        this.ordEntreusername = ordEntreusername;
    }

    public String getOrdMovefloor() {
        return ordMovefloor;
    }

    public void setOrdMovefloor(String ordMovefloor) {
        this.ordMovefloor = ordMovefloor;
    }

    public String getOrdSalesPlatform() {
        return ordSalesPlatform;
    }

    public void setOrdSalesPlatform(String ordSalesPlatform) {
        this.ordSalesPlatform = ordSalesPlatform;
    }

    public String getOrdTmallno() {
        return ordTmallno;
    }

    public void setOrdTmallno(String ordTmallno) {
        this.ordTmallno = ordTmallno;
    }

    public String getOrdTmallflag() {
        return ordTmallflag;
    }

    public void setOrdTmallflag(String ordTmallflag) {
        this.ordTmallflag = ordTmallflag;
    }

    public String getOrdGdsamt() {
        return ordGdsamt;
    }

    public void setOrdGdsamt(String ordGdsamt) {
        this.ordGdsamt = ordGdsamt;
    }

    public String getOrdVolume() {
        return ordVolume;
    }

    public void setOrdVolume(String ordVolume) {
        this.ordVolume = ordVolume;
    }

    public String getOrdWeight() {
        return ordWeight;
    }

    public void setOrdWeight(String ordWeight) {
        this.ordWeight = ordWeight;
    }

    public String getOrdArrival() {
        return ordArrival;
    }

    public void setOrdArrival(String ordArrival) {
        this.ordArrival = ordArrival;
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

    public String getOrdLogisticsCompany() {
        return ordLogisticsCompany;
    }

    public void setOrdLogisticsCompany(String ordLogisticsCompany) {
        this.ordLogisticsCompany = ordLogisticsCompany;
    }

    public String getOrdLoadno() {
        return ordLoadno;
    }

    public void setOrdLoadno(String ordLoadno) {
        this.ordLoadno = ordLoadno;
    }

    public String getOrdDvyphone() {
        return ordDvyphone;
    }

    public void setOrdDvyphone(String ordDvyphone) {
        this.ordDvyphone = ordDvyphone;
    }

    public String getOrdDvyaddress() {
        return ordDvyaddress;
    }

    public void setOrdDvyaddress(String ordDvyaddress) {
        this.ordDvyaddress = ordDvyaddress;
    }

    public String getOrdServdemand() {
        return ordServdemand;
    }

    public void setOrdServdemand(String ordServdemand) {
        this.ordServdemand = ordServdemand;
    }

    public String getOrdOther() {
        return ordOther;
    }

    public void setOrdOther(String ordOther) {
        this.ordOther = ordOther;
    }

    public String getOrdStandard() {
        return ordStandard;
    }

    public void setOrdStandard(String ordStandard) {
        this.ordStandard = ordStandard;
    }

    public String getOrdGdstail() {
        return ordGdstail;
    }

    public void setOrdGdstail(String ordGdstail) {
        this.ordGdstail = ordGdstail;
    }

    /**
     * Returns the primitive value, so callers never get null; a fee that was never set comes back
     * as 0.0.
     */
    public double getOrdTopayFee() {
        return ordTopayFee;
    }

    public void setOrdTopayFee(double ordTopayFee) {
        this.ordTopayFee = ordTopayFee;
    }

    public String getOrdOutletsfee() {
        return ordOutletsfee;
    }

    public void setOrdOutletsfee(String ordOutletsfee) {
        this.ordOutletsfee = ordOutletsfee;
    }

    public String getOrdOutletmemo() {
        return ordOutletmemo;
    }

    public void setOrdOutletmemo(String ordOutletmemo) {
        this.ordOutletmemo = ordOutletmemo;
    }

    public String getOrdCustomerOutsidememo() {
        return ordCustomerOutsidememo;
    }

    public void setOrdCustomerOutsidememo(String ordCustomerOutsidememo) {
        this.ordCustomerOutsidememo = ordCustomerOutsidememo;
    }

    public String getOrdEntrememo() {
        return ordEntrememo;
    }

    public void setOrdEntrememo(String ordEntrememo) {
        this.ordEntrememo = ordEntrememo;
    }

    public String getOrdReturnReceiver() {
        return ordReturnReceiver;
    }

    public void setOrdReturnReceiver(String ordReturnReceiver) {
        this.ordReturnReceiver = ordReturnReceiver;
    }

    public String getOrdReturnReceiverPhone() {
        return ordReturnReceiverPhone;
    }

    public void setOrdReturnReceiverPhone(String ordReturnReceiverPhone) {
        this.ordReturnReceiverPhone = ordReturnReceiverPhone;
    }

    public String getOrdReturnReceiverAddr() {
        return ordReturnReceiverAddr;
    }

    public void setOrdReturnReceiverAddr(String ordReturnReceiverAddr) {
        this.ordReturnReceiverAddr = ordReturnReceiverAddr;
    }

    public String getOrdReturnLogisticsname() {
        return ordReturnLogisticsname;
    }

    public void setOrdReturnLogisticsname(String ordReturnLogisticsname) {
        this.ordReturnLogisticsname = ordReturnLogisticsname;
    }

    public String getOrdReturnLogisticsno() {
        return ordReturnLogisticsno;
    }

    public void setOrdReturnLogisticsno(String ordReturnLogisticsno) {
        this.ordReturnLogisticsno = ordReturnLogisticsno;
    }

    public String getOrdInsuredPrice() {
        return ordInsuredPrice;
    }

    public void setOrdInsuredPrice(String ordInsuredPrice) {
        this.ordInsuredPrice = ordInsuredPrice;
    }

    public String getOrdReturnDeliveryMethod() {
        return ordReturnDeliveryMethod;
    }

    public void setOrdReturnDeliveryMethod(String ordReturnDeliveryMethod) {
        this.ordReturnDeliveryMethod = ordReturnDeliveryMethod;
    }

    public String getOrdReturnPayMethod() {
        return ordReturnPayMethod;
    }

    public void setOrdReturnPayMethod(String ordReturnPayMethod) {
        this.ordReturnPayMethod = ordReturnPayMethod;
    }

    public String getOrdReturnPackAsk() {
        return ordReturnPackAsk;
    }

    public void setOrdReturnPackAsk(String ordReturnPackAsk) {
        this.ordReturnPackAsk = ordReturnPackAsk;
    }

    public String getPgIspick() {
        return pgIspick;
    }

    public void setPgIspick(String pgIspick) {
        this.pgIspick = pgIspick;
    }

    public String getPgPack() {
        return pgPack;
    }

    public void setPgPack(String pgPack) {
        this.pgPack = pgPack;
    }

    public String getHasInspection() {
        return hasInspection;
    }

    public void setHasInspection(String hasInspection) {
        this.hasInspection = hasInspection;
    }

    public String getOrdSignAbnormal() {
        return ordSignAbnormal;
    }

    public void setOrdSignAbnormal(String ordSignAbnormal) {
        this.ordSignAbnormal = ordSignAbnormal;
    }

    public String getOrdGoodsAbnormal() {
        return ordGoodsAbnormal;
    }

    public void setOrdGoodsAbnormal(String ordGoodsAbnormal) {
        this.ordGoodsAbnormal = ordGoodsAbnormal;
    }

    public String getGoodsAllName() {
        return goodsAllName;
    }

    public void setGoodsAllName(String goodsAllName) {
        this.goodsAllName = goodsAllName;
    }

    public String getOrdGoodsFirst() {
        return ordGoodsFirst;
    }

    public void setOrdGoodsFirst(String ordGoodsFirst) {
        this.ordGoodsFirst = ordGoodsFirst;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<Goods> getOrderProductList() {
        return orderProductList;
    }

    /**
     * Stores the reference, not a copy; later changes to the passed list show through
     * getOrderProductList.
     */
    public void setOrderProductList(List<Goods> orderProductList) {
        this.orderProductList = orderProductList;
    }

    public String getAllGoodsImgUrl() {
        return allGoodsImgUrl;
    }

    public void setAllGoodsImgUrl(String allGoodsImgUrl) {
        this.allGoodsImgUrl = allGoodsImgUrl;
    }

    public int getImgCount() {
        return imgCount;
    }

    /**
     * Changes only the count; allGoodsImgUrl is left as it was.
     */
    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getTakeImgs() {
        return takeImgs;
    }

    public void setTakeImgs(String takeImgs) {
        this.takeImgs = takeImgs;
    }

    public String getTakeImgUrl() {
        return takeImgUrl;
    }

    public void setTakeImgUrl(String takeImgUrl) {
        this.takeImgUrl = takeImgUrl;
    }

    public int getTakeImgCount() {
        return takeImgCount;
    }

    /**
     * Updates only takeImgCount; the take strings keep their values.
     */
    public void setTakeImgCount(int takeImgCount) {
        this.takeImgCount = takeImgCount;
    }

    public String getFinishImgs() {
        return finishImgs;
    }

    public void setFinishImgs(String finishImgs) {
        this.finishImgs = finishImgs;
    }

    public int getFinishImgCount() {
        return finishImgCount;
    }

    /**
     * Updates only finishImgCount; finishImgs keeps its value.
     */
    public void setFinishImgCount(int finishImgCount) {
        this.finishImgCount = finishImgCount;
    }

    public String getOtherImgs() {
        return otherImgs;
    }

    public void setOtherImgs(String otherImgs) {
        this.otherImgs = otherImgs;
    }

    public int getOtherImgCount() {
        return otherImgCount;
    }

    public void setOtherImgCount(int otherImgCount) {
        this.otherImgCount = otherImgCount;
    }

    public String getReturnImgs() {
        return returnImgs;
    }

    public void setReturnImgs(String returnImgs) {
        this.returnImgs = returnImgs;
    }

    public int getReturnImgCount() {
        return returnImgCount;
    }

    /**
     * Sets only the count; returnImgs is not touched.
     */
    public void setReturnImgCount(int returnImgCount) {
        this.returnImgCount = returnImgCount;
    }
}
