/*
 * Holds system properties as a String-to-String map together with an int version that is 0 until
 * set; both are stored and returned as given.
 */
package cn.mr.venus.dto;

import java.util.Map;

/**
 *  System Service :  获取移动SYS参数
 */
public class MobileSysPropsDto {

    private Map<String, String> sysProps;
    private int version;

    public Map<String, String> getSysProps() {
        return sysProps;
    }

    public void setSysProps(Map<String, String> sysProps) {
        this.sysProps = sysProps;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
