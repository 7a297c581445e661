package cn.mr.venus.widget.formwidget.videoWidget;

/**
 * Keeps a picture size, a picture count and an attachment packet id, fixed at construction and
 * exposing no getters.
 */
public class PicWidgetDto {
    private int size;//图片大小
    private int amount;//图片数量
    private String attPacketId;//附件包id


    public PicWidgetDto(int size, int amount, String attPacketId) {
        this.size = size;
        this.amount = amount;
        this.attPacketId = attPacketId;
    }
}
