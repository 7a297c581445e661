/*
 * Holds a list of MobileTerminologyDto terms with an int version; the list field name is
 * capitalized, and the list stays null and the version 0 until the setters are called.
 */
package cn.mr.venus.dto;

import java.util.List;

/**
 * Rule Service : 获取移动术语表
 */

public class MobileTerminologyListDto {

    private List<MobileTerminologyDto> Terminologies;
    private int version;

    public List<MobileTerminologyDto> getTerminologies() {
        return Terminologies;
    }

    public void setTerminologies(List<MobileTerminologyDto> terminologies) {
        Terminologies = terminologies;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
