/*
 * Holds a pair of int resource ids, one for an image's selected state and one for its unselected
 * state; both are set in the constructor and can be replaced later.
 */
package cn.mr.venus.dto;

/**
 * 用于存放图片选中和未选中资源id
 */

public class ImageResDto {
    private int selectedImgId;
    private int unSelectedImgId;

    public ImageResDto(int selectedImgId, int unSelectedImgId) {
        this.selectedImgId = selectedImgId;
        this.unSelectedImgId = unSelectedImgId;
    }

    public int getSelectedImgId() {
        return selectedImgId;
    }

    public void setSelectedImgId(int selectedImgId) {
        this.selectedImgId = selectedImgId;
    }

    public int getUnSelectedImgId() {
        return unSelectedImgId;
    }

    public void setUnSelectedImgId(int unSelectedImgId) {
        this.unSelectedImgId = unSelectedImgId;
    }
}
