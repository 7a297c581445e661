/*
 * Immutable pair of an icon resource and a padding in pixels. It can only be built through
 * buildIconButton, which converts the padding from dp.
 */
package cn.mr.venus.widget.selectmenu;

import android.content.Context;

/**
 * One round icon button of a SectorMenuButton.
 */
public class ButtonData {

    private int iconResId;
    private int paddingPx;

    private ButtonData(int iconResId, int paddingPx) {
        this.iconResId = iconResId;
        this.paddingPx = paddingPx;
    }

    public static ButtonData buildIconButton(Context context, int iconResId, float paddingDp) {
        // The cast truncates, e.g. 10 dp at density 2.75 is 27.5 and gives 27 px.
        return new ButtonData(iconResId, (int) (paddingDp * context.getResources().getDisplayMetrics().density));
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getPaddingPx() {
        return paddingPx;
    }
}
