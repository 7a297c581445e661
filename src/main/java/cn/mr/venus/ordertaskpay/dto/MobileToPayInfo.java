/*
 * Serializable holder for whether an order task needs payment, its total budget price, store id,
 * origin info and out trade number.
 */
package cn.mr.venus.ordertaskpay.dto;

import java.io.Serializable;

/**
 * Serializing an instance also serializes info, so MobileTaskOriginInfoDto must itself be
 * serializable or writing the object fails.
 */
public class MobileToPayInfo implements Serializable {

    private boolean needPay;
    /**
     * Held as a double, so amounts are binary floating point rather than exact decimals.
     */
    private double totalBudgetPrice;
    private String storeId;
    private MobileTaskOriginInfoDto info;
    private String outTradeNo;

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public double getTotalBudgetPrice() {
        return totalBudgetPrice;
    }

    public void setTotalBudgetPrice(double totalBudgetPrice) {
        this.totalBudgetPrice = totalBudgetPrice;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public MobileTaskOriginInfoDto getInfo() {
        return info;
    }

    public void setInfo(MobileTaskOriginInfoDto info) {
        this.info = info;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
