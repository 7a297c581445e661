/*
 * Task name and status for one task. Instances are ordered by the numeric status code, so an
 * ascending sort puts lower codes first.
 */
package cn.mr.venus.amap.locus;

/**
 * One task inside TskTrgtForTrackDto.tskInfo.
 */
public class TskTrgtForTsk implements Comparable<TskTrgtForTsk> {
    private String tskName;// 任务名称

    private int tskStatue;// 任务状态：2 待办，3 已完成

    private String statusDesc;// 任务状态描述

    public String getTskName() {
        return tskName;
    }

    public int getTskStatue() {
        return tskStatue;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    /**
     * 按状态排序，待办在前
     */
    @Override
    public int compareTo(TskTrgtForTsk other) {
        // Compares the codes instead of subtracting them, so extreme ints cannot overflow. For
        // example, status 2 against 3 gives -1.
        return tskStatue < other.tskStatue ? -1 : (tskStatue == other.tskStatue ? 0 : 1);
    }
}
