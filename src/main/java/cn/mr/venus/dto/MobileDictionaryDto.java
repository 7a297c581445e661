/*
 * Wraps a dictionary response: a map from String keys to lists of MobileDictRecordDto records,
 * paired with an int version that stays 0 until set.
 */
package cn.mr.venus.dto;

import java.util.List;
import java.util.Map;

/**
 *  LOV Service :  获取移动字典表
 */
public class MobileDictionaryDto {

    private Map<String, List<MobileDictRecordDto>> dicts;

    private int version;

    public Map<String, List<MobileDictRecordDto>> getDicts() {
        return dicts;
    }

    public void setDicts(Map<String, List<MobileDictRecordDto>> dicts) {
        this.dicts = dicts;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
