/*
 * Mutable selection record for one album entry: its position in the album list, whether it is
 * checked, and whether it is a video.
 */
package cn.mr.venus.widget.photoandvedioalbum.dto;

/**
 * 相册中一项的选中状态
 */
public class PhotoAndVedioSelectDto {

    private int position;
    private boolean checked;
    private boolean vedio;

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVedio() {
        return vedio;
    }

    public void setVedio(boolean vedio) {
        this.vedio = vedio;
    }
}
