/*
 * Completion counts of a patrol batch. Totals and finished amounts are ints, the rate is a
 * ready-made string, and the class computes nothing itself.
 */
package cn.mr.venus.patrol.dto;

/**
 * 巡检批次的完成统计
 */
public class PatrolBatchInfoDto {

    private int totalAmount;

    private int finishedAmount;

    // 完成率
    private String finishedRate;

    public int getTotalAmount() {
        return totalAmount;
    }

    public int getFinishedAmount() {
        return finishedAmount;
    }

    public String getFinishedRate() {
        return finishedRate;
    }
}
