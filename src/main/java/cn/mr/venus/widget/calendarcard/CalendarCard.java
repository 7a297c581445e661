/*
 * Renders one month as a Monday-first grid of checkable day cells, with a date title and weekday
 * headers. The constructor inflates the card, wires click handling on every cell and fills the
 * grid for the current date. setDateDisplay only changes the title, so callers follow it with
 * notifyChanges, which reruns updateCells. updateCells fills cells in order with the previous
 * month's last days, the shown month's days and the next month's first days, then hides the rest.
 * Each cell is drawn by the caller's OnItemRender when set, else by a default that shows the day
 * number.
 */
package cn.mr.venus.widget.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历CARD控件
 */
public class CalendarCard extends RelativeLayout {

  private int itemLayout = R.layout.card_item_simple;//日历子项，格子的布局
  private OnItemRender mOnItemRender;//绑定数据，设置状态
  private Calendar dateDisplay;//日历数据
  private TextView cardTitle;//标题
  private LinearLayout cardGrid;//容器，所有的子项
  private ArrayList<CheckableLayout> cells = new ArrayList<>();//格子
  private OnCellItemClick mOnCellItemClick;
  private OnItemRender mOnItemRenderDefault;

  /**
   * Page index passed to notifyChanges; today is marked only while it is 0.
   */
  private int position = 0;

  public CalendarCard(Context context) {
    super(context);
    init(context);
  }

  public CalendarCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    // In the layout editor nothing is inflated, so cells stays empty.
    if (isInEditMode()) {
      return;
    }
    View layout = LayoutInflater.from(context).inflate(R.layout.card_view, null, false);
    if (null == dateDisplay) {
      dateDisplay = Calendar.getInstance();
    }
    cardTitle = (TextView) layout.findViewById(R.id.cardTitle);
    cardGrid = (LinearLayout) layout.findViewById(R.id.cardGrid);
    cardTitle.setText(StringUtils.dateFormater.get().format(dateDisplay.getTime()));
    Calendar calendar = Calendar.getInstance();

    // Headers start on Monday and step one day at a time to Sunday, each shown as the short
    // weekday name in the default locale.
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

    ((TextView) layout.findViewById(R.id.cardDay1)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay2)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay3)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay4)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay5)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay6)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));
    calendar.add(Calendar.DAY_OF_WEEK, 1);

    ((TextView) layout.findViewById(R.id.cardDay7)).setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
        Locale.getDefault()));

    LayoutInflater localInflater = LayoutInflater.from(context);
    for (int rowIndex = 0; rowIndex < cardGrid.getChildCount(); rowIndex++) {
      LinearLayout row = (LinearLayout) cardGrid.getChildAt(rowIndex);
      for (int cellIndex = 0; cellIndex < row.getChildCount(); cellIndex++) {
        CheckableLayout cell = (CheckableLayout) row.getChildAt(cellIndex);
        // A click unchecks every cell of this card, checks the clicked one and hands its
        // CardGridItem tag, set by updateCells, to the listener.
        cell.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            for (CheckableLayout cb : cells) {
              cb.setChecked(false);
            }
            ((CheckableLayout) v).setChecked(true);
            if (null != getOnCellItemClick()) {
              getOnCellItemClick().onCellClick(v, (CardGridItem) v.getTag());
            }
          }
        });
        // itemLayout is read only here, while the constructor runs, so setItemLayout does not
        // change cells that already exist.
        cell.addView(localInflater.inflate(itemLayout, cell, false));

        cells.add(cell);
      }
    }
    this.addView(layout);

    // The default renderer expects the first child of a cell to be a TextView and writes the day
    // number into it.
    mOnItemRenderDefault = new OnItemRender() {
      @Override public void onRender(CheckableLayout cell, CardGridItem item) {
        ((TextView) cell.getChildAt(0)).setText(item.getDayOfMonth().toString());
      }
    };

    updateCells();
  }

  private void updateCells() {
    Integer currCellIdx = 0;
    Calendar prevMonthCalendar;
    if (dateDisplay != null) {
      prevMonthCalendar = (Calendar) dateDisplay.clone();
    } else {
      prevMonthCalendar = Calendar.getInstance();
    }
    prevMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
    // Number of previous-month cells before day 1: a month starting on Wednesday (DAY_OF_WEEK 4)
    // gets 4 - 2 = 2 leading cells.
    int daySpacing = getDaySpacing(prevMonthCalendar.get(Calendar.DAY_OF_WEEK));

    // 填充上个月剩余天数
    if (daySpacing > 0) {
      Calendar calendar = (Calendar) prevMonthCalendar.clone();
      calendar.add(Calendar.MONTH, -1);
      // Moves to the first leading day: with 2 leading cells and a 30-day previous month it starts
      // at 29, then fills 29 and 30, all disabled and without a date.
      calendar.set(Calendar.DAY_OF_MONTH,
          calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - daySpacing + 1);
      for (int dayIndex = 0; dayIndex < daySpacing; dayIndex++) {
        CheckableLayout cell = cells.get(currCellIdx);
        cell.setTag(new CardGridItem(calendar.get(Calendar.DAY_OF_MONTH)).setEnabled(false));
        cell.setEnabled(false);
        if (mOnItemRender == null) {
          mOnItemRenderDefault.onRender(cell, (CardGridItem) cell.getTag());
        } else {
          mOnItemRender.onRender(cell, (CardGridItem) cell.getTag());
        }
        currCellIdx++;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
    }
    // 填充本月剩余天数
    int start = prevMonthCalendar.get(Calendar.DAY_OF_MONTH);
    prevMonthCalendar.set(Calendar.DAY_OF_MONTH, prevMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    int end = prevMonthCalendar.get(Calendar.DAY_OF_MONTH) + 1;
    for (int day = start; day < end; day++) {
      // For day 1 the field is set to 0, which lenient Calendar resolves to the last day of the
      // previous month; adding one day to the clone then gives each cell the exact date of its
      // day.
      prevMonthCalendar.set(Calendar.DAY_OF_MONTH, day - 1);
      Calendar next = (Calendar) prevMonthCalendar.clone();
      next.add(Calendar.DAY_OF_MONTH, 1);

      CheckableLayout cell = cells.get(currCellIdx);
      cell.setTag(new CardGridItem(day).setEnabled(true).setDate(next));
      cell.setEnabled(true);
      cell.setVisibility(VISIBLE);

      if (mOnItemRender == null) {
        mOnItemRenderDefault.onRender(cell, (CardGridItem) cell.getTag());
      } else {
        mOnItemRender.onRender(cell, (CardGridItem) cell.getTag());
      }

      currCellIdx++;
      // 仅在第一页标出当天
      if (dateDisplay.get(Calendar.DAY_OF_MONTH) == day && position == 0) {
        cell.setChecked(true);
        ((CheckedTextView) cell.getChildAt(0)).setTextColor(UIUtils.getColor(R.color.red));
      } else {
        // Other days are unchecked and reset to black, clearing a highlight left on this cell by
        // an earlier updateCells call.
        cell.setChecked(false);
        ((CheckedTextView) cell.getChildAt(0)).setTextColor(UIUtils.getColor(R.color.black));
      }
    }

    // Extend end
    Calendar endCalendar;
    if (dateDisplay != null) {
      endCalendar = (Calendar) dateDisplay.clone();
    } else {
      endCalendar = Calendar.getInstance();
    }
    endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    // Cells needed to reach Sunday: a month ending on Friday (6) needs (8 - 6) % 7 = 2, one ending
    // on Sunday needs none. A 31-day month starting on Wednesday thus uses 2 + 31 + 2 = 35 cells,
    // five full rows.
    daySpacing = getDaySpacingEnd(endCalendar.get(Calendar.DAY_OF_WEEK));
    // 填充下月剩余天数(填充空白部分)
    if (daySpacing > 0) {
      int num = 0;
      while (num < daySpacing) {
        CheckableLayout cell = cells.get(currCellIdx);
        // Next-month days are numbered 1, 2 and so on, and are disabled and carry no date.
        cell.setTag(new CardGridItem(++num).setEnabled(false));
        cell.setEnabled(false);
        cell.setVisibility(VISIBLE);

        if (mOnItemRender == null) {
          mOnItemRenderDefault.onRender(cell, (CardGridItem) cell.getTag());
        } else {
          mOnItemRender.onRender(cell, (CardGridItem) cell.getTag());
        }

        currCellIdx++;
      }
    }
    //设置某一行的隐藏
    if (currCellIdx < cells.size()) {
      // Unused cells are hidden, so a month needing fewer rows shrinks the grid.
      for (int cellIndex = currCellIdx; cellIndex < cells.size(); cellIndex++) {
        CheckableLayout cell = cells.get(cellIndex);
        cell.setVisibility(GONE);
      }
    }
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    //设置高度
    if (changed && cells.size() > 0) {
      // Makes cells square: each cell's height becomes one seventh of the card width, so 700 px
      // wide gives 100 px; this runs only when the bounds changed.
      int height = ((right - left) / 7);
      for (CheckableLayout ch : cells) {
        ch.getLayoutParams().height = height;
      }
    }
  }

  public int getItemLayout() {
    return itemLayout;
  }

  public void setItemLayout(int itemLayout) {
    this.itemLayout = itemLayout;
  }

  public OnItemRender getOnItemRender() {
    return mOnItemRender;
  }

  public void setOnItemRender(OnItemRender onItemRender) {
    // Takes effect at the next updateCells, that is, the next notifyChanges.
    this.mOnItemRender = onItemRender;
  }

  public Calendar getDateDisplay() {
    return dateDisplay;
  }

  public void setDateDisplay(Calendar cal) {
    // Only the title changes here; the grid keeps the old month until notifyChanges runs. A null
    // cal throws here.
    this.dateDisplay = cal;
    cardTitle.setText(StringUtils.dateFormater.get().format(cal.getTime()));
  }

  public OnCellItemClick getOnCellItemClick() {
    return mOnCellItemClick;
  }

  public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
    this.mOnCellItemClick = onCellItemClick;
  }

  public void notifyChanges(int position) {
    // position is stored before refilling so the today mark follows the page.
    this.position = position;
    updateCells();
  }

  private int getDaySpacing(int day) {
    // 设置开始日，是周日还是周一
    if (Calendar.SUNDAY == day) {
      // Calendar.SUNDAY is 1 and MONDAY is 2, so a month starting on Sunday gets six leading cells
      // and any other start day needs day - 2.
      return 6;
    } else {
      return day - 2;
    }
  }

  private int getDaySpacingEnd(int day) {
    return (8 - day) % 7;
  }
}
