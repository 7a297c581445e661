/*
 * Maps payment configuration kinds to fixed integer indexes and looks a kind up by its index.
 */
package cn.mr.venus.ordertaskpay.dto;

public enum ConfigType {

    Wechat_H5(1),
    Wecaht_QrCode(2),
    FTF_Payment(100);
    private int index;

    ConfigType(int index){
        this.index = index;
    }

    public int getIndex(){
        return index;
    }

    /**
     * Scans values() in declaration order; an index with no match, such as 3, yields null.
     */
    public static ConfigType getConfigTypeByIndex(int index){
        for (ConfigType configType : ConfigType.values()){
            if (index==configType.getIndex()){
                return  configType;
            }
        }
        return null;
    }
}
