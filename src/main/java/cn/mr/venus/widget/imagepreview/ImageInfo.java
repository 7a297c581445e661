package cn.mr.venus.widget.imagepreview;

/**
 * 大图预览的图片信息
 */
public class ImageInfo {
    public String url;//图片地址
    public String hdurl;//高清图片地址
    public float width;//图片宽
    public float height;//图片高
}
