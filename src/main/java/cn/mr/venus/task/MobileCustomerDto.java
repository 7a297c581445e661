/*
 * A customer with contact details and the places where it is served. Values are only read back;
 * the class has no setters.
 */
package cn.mr.venus.task;

import java.util.List;

/**
 * 客户
 */
public class MobileCustomerDto {

    private String dataId;
    private String name;
    // 联系人
    private String contacts;
    private String contactNumber;
    // 客户地点
    private List<MobileWorkPlaceDto> workPlace;

    public String getDataId() {
        return dataId;
    }

    public String getName() {
        return name;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    /**
     * One entry for each customer place, each carrying its own id and geo point.
     */
    public List<MobileWorkPlaceDto> getWorkPlace() {
        return workPlace;
    }
}
