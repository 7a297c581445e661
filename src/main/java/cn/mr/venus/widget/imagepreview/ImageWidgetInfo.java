/*
 * Four public floats, Serializable so the object can travel in an Intent extra.
 */
package cn.mr.venus.widget.imagepreview;

import java.io.Serializable;

/**
 * 被点击的缩略图在屏幕上的位置和大小，大图预览从这里展开
 */
public class ImageWidgetInfo implements Serializable {
    public float x;
    public float y;
    public float width;
    public float height;
}
