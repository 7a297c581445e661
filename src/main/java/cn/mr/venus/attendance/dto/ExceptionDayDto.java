package cn.mr.venus.attendance.dto;

import java.io.Serializable;

/**
 * 一个例外日，ExceptionDaysDto 的 holiday/workday 的元素
 */
public class ExceptionDayDto implements Serializable {
}
