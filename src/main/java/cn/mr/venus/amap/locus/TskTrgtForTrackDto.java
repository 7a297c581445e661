/*
 * Extends the base task target record with two nested lists, patrol points and task entries, so
 * one located target can carry several of each; both lists stay null until set.
 */
package cn.mr.venus.amap.locus;

import java.util.List;

/**
 * 巡轨迹页面任务点列表
 * 
 */
public class TskTrgtForTrackDto extends TskTrgtBaseDto {
    private List<TskTrgtForPatrol> patrolInfo;// 巡检点list

    private List<TskTrgtForTsk> tskInfo;// 任务点list

    public List<TskTrgtForTsk> getTskInfo() {
        return tskInfo;
    }

    public void setTskInfo(List<TskTrgtForTsk> tskInfo) {
        this.tskInfo = tskInfo;
    }

    public List<TskTrgtForPatrol> getPatrolInfo() {
        return patrolInfo;
    }

    public void setPatrolInfo(List<TskTrgtForPatrol> patrolInfo) {
        this.patrolInfo = patrolInfo;
    }

}
