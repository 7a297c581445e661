/*
 * Serializable holder for the order a task came from: its id, the ordering user and the order
 * time. It has no setters, so the class itself never fills its fields.
 */
package cn.mr.venus.ordertaskpay.dto;

import java.io.Serializable;

/**
 * 任务来源订单的信息
 */
public class MobileTaskOriginInfoDto implements Serializable {

    // 订单ID
    private String originId;
    // 下单用户
    private String originShardValue;
    // 下单时间
    private String originCreateDate;

    public String getOriginId() {
        return originId;
    }

    public String getOriginShardValue() {
        return originShardValue;
    }

    public String getOriginCreateDate() {
        return originCreateDate;
    }
}
