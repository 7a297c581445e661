/*
 * Row for a task that can be claimed. The server fields are read-only, and distance alone can be
 * set.
 */
package cn.mr.venus.dto;

/**
 * 待抢任务
 */
public class MobileUnAcceptedTaskListDto {

    private String taskId;
    private String name;
    private String orderSerialNumber;
    private String serviceDate;
    private String requiredFinishTime;
    /**
     * 任务采集时间，yyyy-MM-dd HH:mm:ss
     */
    private String taskGatherDate;
    private PointDto address;
    /**
     * 与当前位置的距离（米），本地计算
     */
    private float distance;

    public String getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public String getOrderSerialNumber() {
        return orderSerialNumber;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getRequiredFinishTime() {
        return requiredFinishTime;
    }

    /**
     * The fixed-width, zero-padded format makes plain string order match time order.
     */
    public String getTaskGatherDate() {
        return taskGatherDate;
    }

    public PointDto getAddress() {
        return address;
    }

    /**
     * 0 until set, so an uncomputed distance sorts as the nearest when rows are ordered by it.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
