/*
 * Holds the data sent when registering a potential customer as a plain mutable bean. It pairs a
 * PointDto address with string fields for headcount, dates, ids and descriptive text, plus the two
 * attachment packet ids and the checker and collector details. Each setter stores its argument
 * unchanged, and no field is checked or derived from another.
 */
package cn.mr.venus.dto;

/**
 *  潜在客户Dto (登记潜在客户接口)
 */
public class MobileClientDto {

    private String dataId;
    /**
     * 潜在客户名称
     */
    private String name;
    /**
     * 潜在客户地址
     */
    private PointDto address;
    /**
     * 预计人数
     */
    private String personNum;
    /**
     * 客户成熟日期
     */
    private String maturityDate;

    /**
     * 客户所属行业
     */
    private String industryId;
    /**
     * 客户所属行政区划
     */
    private String districtId;
    /**
     * districtName is kept apart from districtId; setting one does not update the other, so
     * callers must keep them consistent.
     */
    private String districtName;
    /**
     * 客户简介
     */
    private String description;
    /**
     * 登记时提交的附件分组编号
     */
    private String attPacketId;
    /**
     * 质检时上传的附件分组编号
     */
    private String qcAttPacketId;
    /**
     * 质检人手机号码
     */
    private String gethderMobile;
    /**
     * 质检人姓名
     */
    private String gethderName;
    /**
     * 采集人Id
     */
    private String gatherId;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PointDto getAddress() {
        return address;
    }

    /**
     * Keeps a reference to the given PointDto, not a copy, so later changes to that object show
     * through this DTO.
     */
    public void setAddress(PointDto address) {
        this.address = address;
    }

    public String getPersonNum() {
        return personNum;
    }

    /**
     * The headcount is a String, so any text, including non-digits or an empty string, is stored
     * unchecked.
     */
    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    /**
     * The date is a plain string in whatever format the caller supplies; nothing parses or
     * validates it.
     */
    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttPacketId() {
        return attPacketId;
    }

    public void setAttPacketId(String attPacketId) {
        this.attPacketId = attPacketId;
    }

    public String getQcAttPacketId() {
        return qcAttPacketId;
    }

    public void setQcAttPacketId(String qcAttPacketId) {
        this.qcAttPacketId = qcAttPacketId;
    }

    public String getGethderMobile() {
        return gethderMobile;
    }

    public void setGethderMobile(String gethderMobile) {
        this.gethderMobile = gethderMobile;
    }

    public String getGethderName() {
        return gethderName;
    }

    public void setGethderName(String gethderName) {
        this.gethderName = gethderName;
    }

    public String getGatherId() {
        return gatherId;
    }

    public void setGatherId(String gatherId) {
        this.gatherId = gatherId;
    }

    @Override
    public String toString() {
        // Prints every field; address is rendered by PointDto's own toString, and null fields
        // print as null.
        return "MobileClientDto{" +
                "dataId='" + dataId + '\'' +
                ", name='" + name + '\'' +
                ", address=" + address +
                ", personNum='" + personNum + '\'' +
                ", maturityDate='" + maturityDate + '\'' +
                ", industryId='" + industryId + '\'' +
                ", districtId='" + districtId + '\'' +
                ", districtName='" + districtName + '\'' +
                ", description='" + description + '\'' +
                ", attPacketId='" + attPacketId + '\'' +
                ", qcAttPacketId='" + qcAttPacketId + '\'' +
                ", gethderMobile='" + gethderMobile + '\'' +
                ", gethderName='" + gethderName + '\'' +
                ", gatherId='" + gatherId + '\'' +
                '}';
    }
}
