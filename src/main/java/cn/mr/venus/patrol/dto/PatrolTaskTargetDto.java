/*
 * Holds one target point of a patrol task as a Serializable bean. It links the point to its task
 * and region by id and name, and keeps its coordinate, address and a status string, each reached
 * through a plain getter and setter.
 */
package cn.mr.venus.patrol.dto;

import cn.mr.venus.geo.track.CoordPoint;

import java.io.Serializable;

/**
 * 巡检任务目标点
 */

public class PatrolTaskTargetDto implements Serializable {

    /**
     * A fixed serial version keeps serialized targets readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1678862673222728046L;

    private String id;
    private String patrolTaskId;
    private String taskTargetId;
    private String taskTargetName;
    /**
     * Java serialization of this object also writes the CoordPoint, so that type must be
     * Serializable whenever this field is non-null.
     */
    private CoordPoint coordPoint;
    private String taskTargetAddress;
    private String taskRegionId;
    private String taskRegionName;

    /**
     * 状态
     */
    private String status;


    public String getTaskTargetAddress() {
        return taskTargetAddress;
    }

    public void setTaskTargetAddress(String taskTargetAddress) {
        this.taskTargetAddress = taskTargetAddress;
    }

    public String getTaskRegionId() {
        return taskRegionId;
    }

    public void setTaskRegionId(String taskRegionId) {
        this.taskRegionId = taskRegionId;
    }

    public String getTaskRegionName() {
        return taskRegionName;
    }

    public void setTaskRegionName(String taskRegionName) {
        this.taskRegionName = taskRegionName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatrolTaskId() {
        return patrolTaskId;
    }

    public void setPatrolTaskId(String patrolTaskId) {
        this.patrolTaskId = patrolTaskId;
    }

    public String getTaskTargetId() {
        return taskTargetId;
    }

    public void setTaskTargetId(String taskTargetId) {
        this.taskTargetId = taskTargetId;
    }

    public String getTaskTargetName() {
        return taskTargetName;
    }

    public void setTaskTargetName(String taskTargetName) {
        this.taskTargetName = taskTargetName;
    }

    public CoordPoint getCoordPoint() {
        return coordPoint;
    }

    public void setCoordPoint(CoordPoint coordPoint) {
        this.coordPoint = coordPoint;
    }

    /**
     * Status is kept as a string here, unlike the int status in PatrolPlanDto, so comparisons must
     * be done on text.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
