/*
 * One dictionary entry. dictId and dictName name the dictionary, value is the entry's code and
 * description is its display text. Every field is read-write.
 */
package cn.mr.venus.dto;

/**
 * 字典项
 */
public class MobileDictRecordDto {

    private String dictId;

    private String dictName;

    /**
     * 字典值，按 int 比较（CommonUtil.textDic）
     */
    private int value;

    private String description;

    private int parentValue;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Defaults to 0 like value, so 0 alone cannot tell an unset parent from a parent whose code is
     * 0.
     */
    public int getParentValue() {
        return parentValue;
    }

    public void setParentValue(int parentValue) {
        this.parentValue = parentValue;
    }
}
