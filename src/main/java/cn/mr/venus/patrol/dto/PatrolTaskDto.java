/*
 * Serializable patrol task as read from data; status is the only field that can be changed through
 * the class. Its id keys the track that PatrolAmapFragment reads from the patrol location
 * database. The target, rate and times are passed through unchanged.
 */
package cn.mr.venus.patrol.dto;

import java.io.Serializable;

/**
 * 巡检任务
 */
public class PatrolTaskDto implements Serializable {

    /**
     * Passed to queryByBuzId to find this task's recorded locations.
     */
    private String id;

    // 任务编号
    private String code;

    // 巡检类型：1 逐点巡检，2 线路巡检
    private int patrolType;

    // 状态：1 未开始，2 进行中，3/4/5 已结束
    private int status;

    // 处理页面的模板ID，"none" 表示没有
    private String templateId;

    private String patrolBatchId;

    private String patrolPlanId;

    // 巡检点
    private PatrolTaskTargetDto patrolTaskTargetDto;

    // 当前周期完成率
    private String finishRate;

    private String startTime;

    private String finishTime;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getPatrolType() {
        return patrolType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The only setter, so a task's status can be updated locally after the task is loaded without
     * reparsing the other fields.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getPatrolBatchId() {
        return patrolBatchId;
    }

    public String getPatrolPlanId() {
        return patrolPlanId;
    }

    public PatrolTaskTargetDto getPatrolTaskTargetDto() {
        return patrolTaskTargetDto;
    }

    public String getFinishRate() {
        return finishRate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }
}
