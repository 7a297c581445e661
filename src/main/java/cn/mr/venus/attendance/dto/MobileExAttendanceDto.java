/*
 * Holds one field-attendance record for a list in the app. It keeps an ID, a name and the
 * attendance date, plus an address, a description and a time for both the sign-in and the
 * sign-out, all as strings behind plain getters and setters.
 */
package cn.mr.venus.attendance.dto;

/**
 * APP外勤记录列表实体
 *
 */
public class MobileExAttendanceDto {
    private String id;//外勤ID
    private String name;//外勤名称
    /**
     * The date is a string kept apart from the two times, so a record can carry a date while
     * either time is still null.
     */
    private String attendanceDate;//考勤日期
    private String exSignInAddr;//外勤签到地址
    private String exSignInDescription;//外勤签到描述
    private String exSignOutAddr;//外勤签退地址
    private String exSignOutDescription;//外勤签退描述

    /**
     * The sign-in and sign-out times are plain strings; no date format is parsed or checked here,
     * so the code that fills and reads them must agree on one.
     */
    private String exSignInTime;
    private String exSignOutTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public String getExSignInAddr() {
        return exSignInAddr;
    }

    public void setExSignInAddr(String exSignInAddr) {
        this.exSignInAddr = exSignInAddr;
    }

    public String getExSignInDescription() {
        return exSignInDescription;
    }

    public void setExSignInDescription(String exSignInDescription) {
        this.exSignInDescription = exSignInDescription;
    }

    public String getExSignOutAddr() {
        return exSignOutAddr;
    }

    public void setExSignOutAddr(String exSignOutAddr) {
        this.exSignOutAddr = exSignOutAddr;
    }

    public String getExSignOutDescription() {
        return exSignOutDescription;
    }

    public void setExSignOutDescription(String exSignOutDescription) {
        this.exSignOutDescription = exSignOutDescription;
    }

    public String getExSignInTime() {
        return exSignInTime;
    }

    public void setExSignInTime(String exSignInTime) {
        this.exSignInTime = exSignInTime;
    }

    public String getExSignOutTime() {
        return exSignOutTime;
    }

    public void setExSignOutTime(String exSignOutTime) {
        this.exSignOutTime = exSignOutTime;
    }
}
