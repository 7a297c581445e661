/*
 * Plain holder for one patrol point linked to a task target: its name, key, periodic task code and
 * status, each stored and returned as given.
 */
package cn.mr.venus.amap.locus;

public class TskTrgtForPatrol {
    private String patrolTskName;// 巡检点的名称

    private String patrolTskId;// 巡检点key

    private String patrolTskCode;// 周期巡检点任务编号

    /**
     * An int status that defaults to 0 when unset; its values are not defined in this class.
     */
    private int patrolTskStatus;// 周期巡检点任务状态

    public String getPatrolTskName() {
        return patrolTskName;
    }

    public void setPatrolTskName(String patrolTskName) {
        this.patrolTskName = patrolTskName;
    }

    public String getPatrolTskId() {
        return patrolTskId;
    }

    public void setPatrolTskId(String patrolTskId) {
        this.patrolTskId = patrolTskId;
    }

    public String getPatrolTskCode() {
        return patrolTskCode;
    }

    public void setPatrolTskCode(String patrolTskCode) {
        this.patrolTskCode = patrolTskCode;
    }

    public int getPatrolTskStatus() {
        return patrolTskStatus;
    }

    public void setPatrolTskStatus(int patrolTskStatus) {
        this.patrolTskStatus = patrolTskStatus;
    }
}
