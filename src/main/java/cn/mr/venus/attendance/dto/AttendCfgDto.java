/*
 * Read-only attendance settings; every field has only a getter.
 */
package cn.mr.venus.attendance.dto;

/**
 * 考勤配置
 */
public class AttendCfgDto {

    // 上班时间
    private String onTime;

    // 下班时间
    private String offTime;

    // 是否需要人脸识别：0 需要，1 不需要
    private int faceNeeded;

    // 拍照要求：1 每次，2 仅异常时，3 仅正常时
    private int photoReq;

    // 配置版本
    private String version;

    public String getOnTime() {
        return onTime;
    }

    public String getOffTime() {
        return offTime;
    }

    /**
     * The flag is inverted: 0 means a face check is required, so an unset value, which defaults to
     * 0, also reads as required.
     */
    public int getFaceNeeded() {
        return faceNeeded;
    }

    public int getPhotoReq() {
        return photoReq;
    }

    public String getVersion() {
        return version;
    }
}
