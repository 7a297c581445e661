package cn.mr.venus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import cn.mr.venus.R;

/**
 * 图片工具类: the colours given to people in lists and on maps, and the small bitmaps drawn
 * for them.
 */
public class ImageUtils {

    // The two arrays go together: getColorStrArray()[i] is the colour of getColorArray()[i].
    private static final int[] COLORS = {R.color.color_avatar_blue, R.color.color_avatar_green,
            R.color.color_avatar_orange, R.color.color_avatar_purple, R.color.color_avatar_red};
    private static final String[] COLOR_STRS = {"#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#E53935"};

    /**
     * The colours as colour resource ids.
     */
    public static int[] getColorArray() {
        return COLORS;
    }

    public static String[] getColorStrArray() {
        return COLOR_STRS;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A width x height circle of the colour colorRes with text in white at its centre.
     */
    public static Bitmap getSingleColorBitmap(int colorRes, String text, int width, int height, int textSize) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(UIUtils.getColor(colorRes));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        drawCentered(canvas, paint, text, width / 2f, height / 2f);
        return bitmap;
    }

    /**
     * A copy of the bubble with text (textSize in dp, colour color) at its centre.
     */
    public static Bitmap drawTextToBubbleCenter(Context context, Bitmap bubble, String text, int textSize, int color) {
        Bitmap bitmap = bubble.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, textSize));
        drawCentered(canvas, paint, text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return bitmap;
    }

    /**
     * A width x height (dp) square of the colour colorRes with text (textSize dp, black) along its
     * bottom.
     */
    public static Bitmap getBottomTextBitmap(int colorRes, String text, int width, int height, int textSize, Context context) {
        int w = dp2px(context, width);
        int h = dp2px(context, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(context, colorRes));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dp2px(context, textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, w / 2f, h - paint.descent(), paint);
        return bitmap;
    }

    /**
     * Shows the drawable while the view is checked or pressed, nothing otherwise.
     */
    public static Drawable addSelectorFromDrawable(Context context, Drawable drawable) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, drawable);
        selector.addState(new int[]{android.R.attr.state_pressed}, drawable);
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    private static void drawCentered(Canvas canvas, Paint paint, String text, float x, float y) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
