/*
 * Carries the fields of a file-upload request as plain mutable properties. These cover identity,
 * business type and owner flag, the file's local path and type codes, location as longitude and
 * latitude strings, and a numeric index. The class checks nothing: fields described as required
 * are not verified here, and each setter stores its argument as given. getOwnerCreateDate is the
 * only accessor that alters a value on the way out.
 */
package cn.mr.venus.dto;

/**
 * 文件上传接口请求体
 */

public class MobileAttachUploadReqDto {

    //表数据库表的userId,必填
    private String userId;
    //客户端编号,必填
    private String clientId;
    //文件所属业务类型,必填
    private String buzType;

    // -------------------业务属性字段------------------
    private String buzOwnerUniqueFlag;

    private String name;
    private String content;

    /**
     * 移动端本地文件存储路径，必传
     */
    private String mobileStorePath;
    /**
     * 移动存储类型,必传
     */
    private int fileType;

    //经度,必传
    private String longitude;
    //纬度,必传
    private String latitude;

    /**
     * 音频文件时长，单位秒，可选
     */
    private String duration;
    /**
     * 文件的存储类型，必传，属于临时存储还是业务存储
     */
    private int fileStoreType;
    private String colName;

    /**
     * 当不包含业务属性时，此index字段为uuid，用于在插入附件后返回后绑定
     */
    private int index;

    /**
     * The int fields such as isTake, index, fileType and fileStoreType start at 0 when never set,
     * whereas the String fields start as null.
     */
    private int isTake;

    private String ownerCreateDate;

    public int getIsTake() {
        return isTake;
    }

    public void setIsTake(int isTake) {
        this.isTake = isTake;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getBuzType() {
        return buzType;
    }

    public void setBuzType(String buzType) {
        this.buzType = buzType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMobileStorePath() {
        return mobileStorePath;
    }

    public void setMobileStorePath(String mobileStorePath) {
        this.mobileStorePath = mobileStorePath;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * The type code is stored as given, with no range check against any known set of values.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBuzOwnerUniqueFlag() {
        return buzOwnerUniqueFlag;
    }

    public void setBuzOwnerUniqueFlag(String buzOwnerUniqueFlag) {
        this.buzOwnerUniqueFlag = buzOwnerUniqueFlag;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFileStoreType() {
        return fileStoreType;
    }

    public void setFileStoreType(int fileStoreType) {
        this.fileStoreType = fileStoreType;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getOwnerCreateDate() {
        // A null date comes back as "", so callers never see null from this getter, while the
        // field itself still holds null.
        return ownerCreateDate == null ? "" : ownerCreateDate;
    }

    public void setOwnerCreateDate(String ownerCreateDate) {
        this.ownerCreateDate = ownerCreateDate;
    }

    @Override
    public String toString() {
        // Lists the request fields except duration, isTake and ownerCreateDate, which do not
        // appear in the text; a null String prints as 'null' inside the quotes.
        return "MobileAttachUploadReqDto{" +
                "userId='" + userId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", buzType='" + buzType + '\'' +
                ", buzOwnerUniqueFlag='" + buzOwnerUniqueFlag + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", mobileStorePath='" + mobileStorePath + '\'' +
                ", fileType=" + fileType +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", fileStoreType=" + fileStoreType +
                ", colName='" + colName + '\'' +
                ", index=" + index +
                '}';
    }
}
