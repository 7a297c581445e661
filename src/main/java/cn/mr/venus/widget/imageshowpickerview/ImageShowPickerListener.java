package cn.mr.venus.widget.imageshowpickerview;

import java.util.List;

/**
 * Taps on an ImageShowPickerView: its add cell, a picture (with the whole list), or a picture's
 * delete mark.
 */
public interface ImageShowPickerListener {
    void addOnClickListener(int remainNum);

    void picOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum);

    void delOnClickListener(int position, int remainNum);
}
