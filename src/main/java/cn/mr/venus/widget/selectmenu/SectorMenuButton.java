package cn.mr.venus.widget.selectmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating menu button. The first ButtonData is the main button in the bottom right corner; a
 * tap on it fans the other buttons out on a quarter circle above and left of it, and a tap on
 * one of those reports its index and folds the menu again.
 */
public class SectorMenuButton extends FrameLayout {

    private final List<ImageView> buttons = new ArrayList<>();
    private ButtonEventListener mListener;
    private boolean isExpanded;
    private final int buttonSize;
    private final int radius;

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    public SectorMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        buttonSize = (int) (48 * density);
        radius = (int) (96 * density);
    }

    public void setButtonDatas(List<ButtonData> buttonDatas) {
        removeAllViews();
        buttons.clear();
        // Added last to first, so the main button lies on top of the folded ones.
        for (int i = buttonDatas.size() - 1; i >= 0; i--) {
            final int index = i;
            ButtonData data = buttonDatas.get(i);
            ImageView button = new ImageView(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(0xFFFFFFFF);
            button.setBackground(background);
            button.setImageResource(data.getIconResId());
            button.setPadding(data.getPaddingPx(), data.getPaddingPx(), data.getPaddingPx(), data.getPaddingPx());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(index);
                }
            });
            if (i > 0) {
                button.setVisibility(GONE);
            }
            addView(button, new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.END));
            buttons.add(0, button);
        }
    }

    private void onButtonClick(int index) {
        if (index == 0) {
            setExpanded(!isExpanded);
        } else {
            setExpanded(false);
        }
        if (mListener != null) {
            mListener.onButtonClicked(index);
        }
    }

    private void setExpanded(boolean expand) {
        isExpanded = expand;
        int count = buttons.size() - 1;
        for (int i = 1; i < buttons.size(); i++) {
            ImageView button = buttons.get(i);
            // Spread from straight up (i = 1) to straight left (i = count).
            double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * (i - 1) / (count - 1);
            button.setTranslationX(expand ? (float) (-radius * Math.sin(angle)) : 0);
            button.setTranslationY(expand ? (float) (-radius * Math.cos(angle)) : 0);
            button.setVisibility(expand ? VISIBLE : GONE);
        }
        if (mListener != null) {
            if (expand) {
                mListener.onExpand();
            } else {
                mListener.onCollapse();
            }
        }
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.mListener = listener;
    }
}
