/*
 * Holds what a face recognition call returns: whether the entry succeeded, a verification status
 * and result text, the path of the stored image and the face ID. The class is Serializable.
 */
package cn.mr.venus.attendance.dto;

import java.io.Serializable;

/**
 * 人脸识别返回的对象参数
 */
public class RecognitionDataDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -8661719769222951310L;
    /**
     * A boxed Boolean, so it is null when the reply left it out, which differs from false.
     */
    private Boolean isSuccess;//是否录入成功 true 成功，false 失败
    private String repStatus;//人脸图片验证状态
    private String repResult;//人脸图片验证结果
    private String storePath;//录入成功图片的地址
    private String faceId;//人脸ID

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getRepStatus() {
        return repStatus;
    }

    public void setRepStatus(String repStatus) {
        this.repStatus = repStatus;
    }

    public String getRepResult() {
        return repResult;
    }

    public void setRepResult(String repResult) {
        this.repResult = repResult;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }
}
