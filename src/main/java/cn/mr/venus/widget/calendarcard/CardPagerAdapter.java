package cn.mr.venus.widget.calendarcard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Calendar;

/**
 * Each page shows the current month shifted by its position. The count of Integer.MAX_VALUE keeps
 * forward paging from running out.
 */
public class CardPagerAdapter extends PagerAdapter {

  private Context mContext;

  private OnCellItemClick defaultOnCellItemClick;

  public CardPagerAdapter(Context context) {
    this.mContext = context;
  }

  @Override
  public Object instantiateItem(View paramViewGroup, int paramInt) {
    Calendar viewDate = Calendar.getInstance();
    viewDate.add(Calendar.MONTH, paramInt);
    CalendarCard calendarCard = new CalendarCard(mContext);
    calendarCard.setDateDisplay(viewDate);
    // Must follow setDateDisplay, because the cells are filled from the stored date. The position
    // tells the card whether it is page 0.
    calendarCard.notifyChanges(paramInt);

    // New cards have no listener yet, so they always get the default one.
    if (null == calendarCard.getOnCellItemClick()) {
      calendarCard.setOnCellItemClick(defaultOnCellItemClick);
    }
    ((ViewPager) paramViewGroup).addView(calendarCard, 0);
    return calendarCard;
  }

  @Override public int getCount() {
    return Integer.MAX_VALUE;
  }

  @Override public boolean isViewFromObject(View paramView, Object paramObject) {
    return paramView == ((View) paramObject);
  }

  @Override public void destroyItem(View paramViewGroup, int paramInt, Object paramObject) {
    ((ViewPager) paramViewGroup).removeView((View) paramObject);
  }

  public void setDefaultOnCellItemClick(OnCellItemClick paramOnCellItemClick) {
    defaultOnCellItemClick = paramOnCellItemClick;
  }
}
