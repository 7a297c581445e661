/*
 * Read-only start and end time strings of today's leave. Both stay null until filled.
 */
package cn.mr.venus.attendance.dto;

/**
 * 当天的请假
 */
public class CurrentAnsenceDto {

    private String startTime;

    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
