/*
 * Describes one selectable payment option: an integer type, an image resource id, a description
 * text and a selected flag.
 */
package cn.mr.venus.ordertaskpay.dto;

public class PayConfigDto {
    private int payConfigType;
    /**
     * Holds an int resource id, not the image itself.
     */
    private int payConfigImgRes;
    private String des;
    private boolean isSelected;

    /**
     * isSelected is not set here, so each new option starts unselected until setSelected(true) is
     * called.
     */
    public PayConfigDto(int payConfigType,int payConfigImgRes,String des){
        this.payConfigType = payConfigType;
        this.payConfigImgRes = payConfigImgRes;
        this.des = des;
    }


    public int getPayConfigType() {
        return payConfigType;
    }

    public void setPayConfigType(int payConfigType) {
        this.payConfigType = payConfigType;
    }

    public int getPayConfigImgRes() {
        return payConfigImgRes;
    }

    public void setPayConfigImgRes(int payConfigImgRes) {
        this.payConfigImgRes = payConfigImgRes;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
