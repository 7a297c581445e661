/*
 * Supplies a pager with one calendar card per page, where the page position counts months ahead of
 * the current month. Cards are built when the pager asks for a page, added at index 0 of the pager
 * and removed when the pager destroys them. The page count is Integer.MAX_VALUE, so paging forward
 * is effectively unbounded. Each new card gets the default click listener, so set it before pages
 * are created.
 */
package cn.mr.venus.widget.calendarcard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Calendar;

public class CardPagerAdapter extends PagerAdapter {

  private Context mContext;

  private OnCellItemClick defaultOnCellItemClick;

  public CardPagerAdapter(Context context) {
    this.mContext = context;
  }

  @Override
  public Object instantiateItem(View container, int position) {
    Calendar viewDate = Calendar.getInstance();
    viewDate.add(Calendar.MONTH, position);
    CalendarCard calendarCard = new CalendarCard(mContext);
    calendarCard.setDateDisplay(viewDate);
    calendarCard.notifyChanges(position);

    if (null == calendarCard.getOnCellItemClick()) {
      calendarCard.setOnCellItemClick(defaultOnCellItemClick);
    }
    ((ViewPager) container).addView(calendarCard, 0);
    return calendarCard;
  }

  @Override public int getCount() {
    return Integer.MAX_VALUE;
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == ((View) object);
  }

  @Override public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  public void setDefaultOnCellItemClick(OnCellItemClick onCellItemClick) {
    defaultOnCellItemClick = onCellItemClick;
  }
}
