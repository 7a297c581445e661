/*
 * Groups static helpers around the Gaode (AMap) and Baidu map apps: checking whether a package is
 * installed, opening navigation in either app, drawing a route line, turning distances and seconds
 * into Chinese text, testing whether two points lie within a distance, and converting Gaode
 * coordinates for Baidu. The methods keep no state besides the two static constants, which only
 * isInTheRange reads. startNative_Baidu relies on gaoDeToBaidu returning longitude at index 0 and
 * latitude at index 1.
 */
package cn.mr.venus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.maps.model.PolylineOptions;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 与高德地图相关的工具类 1.检测某app是否安装 2.跳转至某符高德地图 3.获得距离
 * 
 * 
 */
public class AmapUtil {
	/**
	 * Multiplying degrees by this gives radians in isInTheRange.
	 */
	static double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * In metres, so distances from isInTheRange come out in metres.
     */
    static double DEF_R = 6370693.5; // radius of earth

	/**
	 * 检测手机是否安装某个包名的包
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAvilible(Context context, String packageName) {
		// Flag 0 asks the package manager for basic package info only; just the names are used.
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// A null package list leaves pName empty, so the result is false.
		return pName.contains(packageName);
	}

	/**
	 * 打开高德导航，路线规划的页面 参数为目的地的坐标
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public static void navigationByGaode(double latitude, double longitude) {
		NaviPara naviPara = new NaviPara();
		LatLng latLng = new LatLng(latitude, longitude);
		naviPara.setTargetPoint(latLng);
		try {
			// Uses the application context from UIUtils, so it can be called without an Activity.
			AMapUtils.openAMapNavi(naviPara, UIUtils.getContext());
		} catch (AMapException e) {
			// 如果没有安装高德地图，进行相应的处理
			e.printStackTrace();
			ToastUtils.showStr("未安装高德地图");
		}
	}

	/**
	 * 读取手机中的文件，判断该文件是否存在 当AmapUtils不能能够正确的判断程序是否安装时，用这个方法
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public static boolean isInstallByRead(String packageName) {
		// Tests only whether the app's data directory path exists on the device.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * 画线，用来描绘巡视路线
	 * 
	 * @param coordList
	 * @param aMap
	 */
	public static void drawLine(List<LatLng> coordList, AMap aMap) {
		// 少于两个点时没必要划线
		if (coordList.size() > 1) {
			// The size check means a list of zero or one point adds nothing to the map; a null
			// list would throw.
			PolylineOptions polylineOptions = new PolylineOptions();
			Logger.d("画线了");
			for (int i = 0; i < coordList.size(); i++) {
				polylineOptions.add(coordList.get(i));
			}
			polylineOptions.width(10.0F).geodesic(true).color(Color.RED);
			aMap.addPolyline(polylineOptions);
		}
	}

	/**
	 * 跳转至百度地图，使用原生的Intent实现
	 * 
	 * @param context
	 * @param latLng
	 * @param locationDesc
	 *            目的地描述
	 */
	public static void startNative_Baidu(Context context, LatLng latLng, String locationDesc) {
		// With an empty description nothing is opened and the caller gets no message.
		if (StringUtils.isEmpty(locationDesc)) {
			return;
		}
		// Baidu uses its own coordinate system, so the Gaode LatLng is converted first; the result
		// holds longitude at [0] and latitude at [1].
		double[] lntAndLat = AmapUtil.gaoDeToBaidu(latLng.longitude, latLng.latitude); // 转换坐标系
		Intent intent = null;
		try {
			intent = new Intent();
			// The latlng part takes latitude first, hence [1] before [0]; the description is
			// URI-encoded so spaces and Chinese text survive.
			intent.setData(Uri.parse("baidumap://map/direction?destination=name:" + Uri.encode(locationDesc)
					+ "|latlng:" + lntAndLat[1] + "," + lntAndLat[0] + "&mode=driving"));
			// If no app can handle the URI, startActivity throws and the catch below shows a
			// toast.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 使用原生的Intent实现，跳转至高德地图
	 * 
	 * @param latLng
	 * @param locationDesc
	 *            目的地描述
	 */
	public static void startNative_Gaode(Context context, LatLng latLng, String locationDesc) {
		// As in the Baidu variant, an empty description returns without opening anything.
		if (StringUtils.isEmpty(locationDesc)) {
			return;
		}
		Intent intent = null;
		try {
			intent = new Intent();
			// 目的地坐标和描述
			intent.setData(Uri.parse("androidamap://route?sourceApplication=softname"
					+ "&dlat=" + latLng.latitude + "&dlon=" + latLng.longitude + "&dname="
					+ Uri.encode(locationDesc) + "&dev=0&m=0&t=2"));
			// The LatLng is passed unchanged, since it is already in the Gaode system; errors fall
			// through to the toast.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将距离数值转为文字描述
	 * 
	 * @param distance
	 * @return
	 */
	public static String getFriendlyLength(int distance) {
		// Above 10 km integer division drops the remainder, e.g. 12345 gives 12千米.
		if (distance > 10000) // 10 km
		{
			return distance / 1000 + "千米";
		}
		if (distance > 
				1000) // 1 km
		{
			// Between 1 and 10 km inclusive one decimal is kept, e.g. 1500 gives 1.5千米 and exactly
			// 10000 gives 10.0千米.
			float dis = (float) distance / 1000;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr = fnum.format(dis);
			return dstr + "千米";
		}
		if (distance > 100) {
			// Rounds down to a multiple of 50, e.g. 237 gives 200米; exactly 1000 lands here as
			// 1000米.
			int dis = distance / 50 * 50;
			return dis + "米";
		}
		// Rounds down to a multiple of 10, e.g. 87 gives 80米.
		int dis = distance / 10 * 10;
		// Values under 10, including 0, are shown as 10米.
		if (dis == 0) {
			dis = 10;
		}
		return dis + "米";
	}

	/**
	 * 将时间秒转成易读的文字描述
	 * 
	 * @param second
	 * @return
	 */
	public static String getFriendlyTime(int second) {
		// Exactly 3600 is not above the limit and shows as 60分钟; 3725 gives 1小时2分钟, with leftover
		// seconds dropped.
		if (second > 3600) {
			int hour = second / 3600;
			int miniate = (second % 3600) / 60;
			return hour + "小时" + miniate + "分钟";
		}
		// 59 seconds or fewer fall through to the plain seconds text.
		if (second >= 60) {
			int miniate = second / 60;
			return miniate + "分钟";
		}
		return second + "秒";
	}
	/**
     * 判断某点是否在某点的一定范围内
     * @param lng1 坐标1的经度
     * @param lat1 坐标1的纬度
     * @param lng2Str 坐标2的经度
     * @param lat2Str 坐标2的纬度
     * @param range 范围
     * @return
     */
    public static boolean isInTheRange(double lng1, double lat1, String lng2Str, String lat2Str, double range) {
        try {
            // A null or non-numeric string throws here and is caught below, giving false.
            double lng2 = Double.parseDouble(lng2Str);
            double lat2 = Double.parseDouble(lat2Str);
            double ew1, ns1, ew2, ns2;
            double distance;
            // 角度转换为弧度
            ew1 = lng1 * DEF_PI180;
            ns1 = lat1 * DEF_PI180;
            ew2 = lng2 * DEF_PI180;
            ns2 = lat2 * DEF_PI180;

            // 球面余弦公式求距离
            double cosd = Math.sin(ns1) * Math.sin(ns2)
                    + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
            // Rounding can push the cosine slightly past 1 or -1, where Math.acos would return
            // NaN; clamping keeps the distance defined.
            if (cosd > 1) {
                cosd = 1;
            } else if (cosd < -1) {
                cosd = -1;
            }
            // Arc length on a sphere of radius DEF_R, in metres.
            distance = DEF_R * Math.acos(cosd);
            // A distance equal to range counts as inside.
            if (distance > range) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
	 * 将高德坐标系转换百度系
	 */
	public static double[] gaoDeToBaidu(double ggLon, double ggLat) {

		double x = ggLon;
		double y = ggLat;
		// This scale is applied to both coordinates inside the sine and cosine terms below.
		double PI = Math.PI * 3000.0 / 180.0;
		// The point is taken in polar form: the radius is the distance from the origin plus a
		// small sine-based term.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
		double[] gcjCoord = new double[2];
		// The shifted polar point is turned back into x (longitude) and y (latitude); the array
		// name does not change that [0] is longitude.
		gcjCoord[0] = z * Math.cos(theta) + 0.0065;
		gcjCoord[1] = z * Math.sin(theta) + 0.006;
		return gcjCoord;
	}
}
