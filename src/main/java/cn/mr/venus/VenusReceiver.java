/*
 * On a system time or date change broadcast, requests the server time through
 * GeolocationHttpService. When the reply arrives as message 771, it is parsed and passed with the
 * receiving context to CommonUtil.diffTime.
 */
package cn.mr.venus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.mr.venus.geo.GeolocationHttpService;
import cn.mr.venus.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VenusReceiver extends BroadcastReceiver {

	private Context mContext;

	private SimpleDateFormat dateFormat;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 771:
				String dateStr = (String) msg.obj;
				Date serverDate;
				try {
					serverDate = dateFormat.parse(dateStr);
					CommonUtil.diffTime(mContext, serverDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// The formatter and context are set here, not at construction, so the handler's parse at
		// 771 relies on onReceive having run first.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.mContext = context;
		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
				|| Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
			diffServerTime();
		}
	}

	private void diffServerTime() {
		new GeolocationHttpService(mContext, mHandler).getServerTime();
	}
}
