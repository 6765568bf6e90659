/*
 * Bean for one goods line: the text fields start null and productNum starts at 0.
 */
package com.talledex.rsworker.model.order;

/**
 * One goods line of an order.
 */
public class Goods {
    private String goodsClassName;
    private String goodsName;
    private String unit;
    /**
     * An int, so an unset count reads 0, the same as a real count of zero; unit is separate text
     * and is not applied to it.
     */
    private int productNum;
    private String companyRemark;
    /**
     * Null when no video was set; the URL is stored as given, with no check.
     */
    private String videoUrl;

    public String getGoodsClassName() {
        return goodsClassName;
    }

    public void setGoodsClassName(String goodsClassName) {
        this.goodsClassName = goodsClassName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getCompanyRemark() {
        return companyRemark;
    }

    public void setCompanyRemark(String companyRemark) {
        this.companyRemark = companyRemark;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
