package cn.mr.venus.attendance.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 全局例外日Dto
 *
 */
public class ExceptionDaysDto implements Serializable {
    /**
     * Changing this value stops previously serialised instances from being read back.
     */
    private static final long serialVersionUID = 4784831047392583118L;
    /**
     * Exception days for one year. holiday lists the days off, and workday lists the swapped-in
     * working days.
     */
    private String id;
    /** 年份 */
    private int year;
    /** 放假日集合 */
    private List<ExceptionDayDto> holiday;
    /** 上班日集合(调休) */
    private List<ExceptionDayDto> workday;
    /** 客户 */
    private String clientId;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @return the holiday
     */
    public List<ExceptionDayDto> getHoliday() {
        return holiday;
    }

    /**
     * @param holiday the holiday to set
     */
    public void setHoliday(List<ExceptionDayDto> holiday) {
        // The list is stored as given, not copied. The caller and this object share it, and it is
        // null until set.
        this.holiday = holiday;
    }

    /**
     * @return the workday
     */
    public List<ExceptionDayDto> getWorkday() {
        return workday;
    }

    /**
     * @param workday the workday to set
     */
    public void setWorkday(List<ExceptionDayDto> workday) {
        this.workday = workday;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

}
