/*
 * Holds one patrol plan task as a Serializable bean: identity, radius and minimum stay, type and
 * status codes, template, frequency, current batch, client, creator and the start and end times
 * kept as strings. Every field is private and reached through a plain getter and setter.
 * getFrequenceTypeDesc turns the numeric frequency type into its Chinese unit word for display.
 */
package cn.mr.venus.patrol.dto;

import java.io.Serializable;

/**
 * Description: <巡检计划任务>
 */

public class PatrolPlanDto implements Serializable {

    /**
     * A fixed serial version keeps objects written with Java serialization readable after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 8207584407722069606L;
    /**
     * 任务ID
     */
    private String id;
    /**
     * 任务编号
     */
    private String code;
    /**
     * 任务名称
     */
    private String description;

    /**
     * 巡检半径
     */
    private int patrolRadius;
    /**
     * 最小停留时间
     */
    private int minStayTime;
    /**
     * 时间类型
     */
    private int timeType;
    /**
     * 是否需要提交
     */
    private boolean needsSubmission;
    /**
     * 巡检类型
     */
    private int patrolType;
    /**
     * 状态
     */
    private int status;

    /**
     * 巡检模板ID
     */
    private String patrolTemplateId;

    /**
     * 巡检模板名称
     */
    private String patrolTemplateName;


    /**
     * 巡检频率
     */
    private int patrolFrequence;

    /**
     * 巡检频率类型 1:天 2:周 3:月 4:季度 5:半年 6:年
     */
    private int frequenceType;

    /**
     * 当前巡检批次ID
     */
    private String curPatrolBatchId;

    /**
     * 客户id
     */
    private String clientId;

    /**
     * 创建人
     */
    private String creator;

    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 结束时间
     */
    private String endTime;

    /**
     * Getters and setters only read and assign fields, with no checks. Unset int fields read as 0,
     * unset booleans as false, and unset strings as null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPatrolRadius() {
        return patrolRadius;
    }

    public void setPatrolRadius(int patrolRadius) {
        this.patrolRadius = patrolRadius;
    }

    public int getMinStayTime() {
        return minStayTime;
    }

    public void setMinStayTime(int minStayTime) {
        this.minStayTime = minStayTime;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    /**
     * The boolean getter follows the bean "is" prefix, so tools that map JavaBean properties see
     * it as the property needsSubmission.
     */
    public boolean isNeedsSubmission() {
        return needsSubmission;
    }

    public void setNeedsSubmission(boolean needsSubmission) {
        this.needsSubmission = needsSubmission;
    }

    public int getPatrolType() {
        return patrolType;
    }

    public void setPatrolType(int patrolType) {
        this.patrolType = patrolType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPatrolTemplateId() {
        return patrolTemplateId;
    }

    public void setPatrolTemplateId(String patrolTemplateId) {
        this.patrolTemplateId = patrolTemplateId;
    }

    public String getPatrolTemplateName() {
        return patrolTemplateName;
    }

    public void setPatrolTemplateName(String patrolTemplateName) {
        this.patrolTemplateName = patrolTemplateName;
    }

    public int getPatrolFrequence() {
        return patrolFrequence;
    }

    public void setPatrolFrequence(int patrolFrequence) {
        this.patrolFrequence = patrolFrequence;
    }

    public int getFrequenceType() {
        return frequenceType;
    }

    public void setFrequenceType(int frequenceType) {
        this.frequenceType = frequenceType;
    }

    public String getCurPatrolBatchId() {
        return curPatrolBatchId;
    }

    public void setCurPatrolBatchId(String curPatrolBatchId) {
        this.curPatrolBatchId = curPatrolBatchId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Start and end times stay as text; their format is whatever the producer of this object used,
     * and nothing here parses them.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Maps frequenceType to its unit word using the codes listed on that field, e.g. frequenceType
     * 4 returns "季度".
     */
    public String getFrequenceTypeDesc(){
        // Empty is the fallback, so 0 (the value when the field was never set) or any code outside
        // 1 to 6 yields "".
        String frequenceTypeDesc = "";
        switch (frequenceType){
            case 1:
                frequenceTypeDesc = "天";
                break;
            case 2:
                frequenceTypeDesc = "周";
                break;
            case 3:
                frequenceTypeDesc = "月";
                break;
            case 4:
                frequenceTypeDesc = "季度";
                break;
            case 5:
                frequenceTypeDesc = "半年";
                break;
            case 6:
                frequenceTypeDesc = "年";
                break;
        }
        return frequenceTypeDesc;
    }
}
