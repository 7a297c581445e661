/*
 * Gives attendance activities shared photo handling: choosing a cache folder, reading the stored
 * photo quality setting, and turning an image file into a rotated, shrunk bitmap that is also
 * saved as a JPEG in that folder. createPhoto drives the chain, calling rotatingBitmap or a plain
 * decode, then getSmallPhoto, then compressing at the quality from getPhotoQuality. PhotoAdapter
 * shows a list of bitmaps in an adapter view.
 */
package cn.mr.venus.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * 
 * 
 * 考勤Activity基类，提供图片处理等
 * 
 */
public class AttendanceBaseActivity extends BaseVenusActivity {
	/**
	 * Written on every getSmallPhoto call and read only there.
	 */
	private float scaleWidth;
	private float scaleHeight;
	/**
	 * Uses the app's folder on external storage when it is mounted, else the internal cache;
	 * mkdirs creates it if absent and the path is returned either way.
	 */
	public String getTempDirectoryPath() {
		File cache;
		// 判断sdcard是否挂载
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/cache/");
		} else {
			cache = getCacheDir();
		}
		cache.mkdirs();
		return cache.getAbsolutePath();
	}
	
	
	/**
	 * Maps the stored photo_quality value to a JPEG quality: 0 gives 60, 1 gives 80, 2 gives 100,
	 * and a missing or other value keeps 80; a non-numeric stored value makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getPhotoQuality(Context context) {
		StorageDBHelper db = StorageDBHelper.getInstance(context);
		StorageValue data = db.query("photo_quality");
		int quality = 80;
		if (data != null) {
			switch (Integer.parseInt(data.getValue())) {
			case 0:
				quality = 60;
				break;
			case 1:
				quality = 80;
				break;
			case 2:
				quality = 100;
				break;
			}
		}
		return quality;
	}

	public Bitmap createPhoto(String uri, int angle) {
		// Named by the current time in milliseconds with a .jpg suffix inside the temp folder.
		File file = new File(getTempDirectoryPath(), System.currentTimeMillis() + ".jpg");
		Uri temUri = Uri.fromFile(file);

		File bytesFile = new File(uri);
		Bitmap bitmap = null;
		// A zero angle skips the rotation pass and decodes the file directly.
		if (angle != 0) {
			bitmap = rotatingBitmap(bytesFile.toString(), angle);
		} else {
			bitmap = BitmapFactory.decodeFile(uri);
		}

		Bitmap newBitmap = getSmallPhoto(bitmap);
		OutputStream stream = null;

		// Any failure opening or writing the file is printed and swallowed, so the scaled bitmap
		// is returned whether or not it was saved; finally closes the stream on both paths.
		try {
			stream = getContentResolver().openOutputStream(temUri);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, getPhotoQuality(this), stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return newBitmap;
	}
	
	/**
	 * 按固定比例缩小图片
	 */
	public Bitmap getSmallPhoto(Bitmap bitmap){
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 设置想要的大小
		scaleWidth = (float) 0.4;
		// Both axes use 0.4, keeping the aspect ratio: a 1000x800 bitmap becomes 400x320.
		scaleHeight = scaleWidth;

		// 计算缩放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		return newbm;
	}
	
	/**
	 * The first decode only reads the dimensions; the second, with inJustDecodeBounds cleared,
	 * loads the pixels, and the matrix turns them by angle degrees, so 1000x800 turned by 90
	 * becomes 800x1000.
	 */
	public static Bitmap rotatingBitmap(String paht, int angle) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paht, options);
		options.inJustDecodeBounds = false;
		Bitmap sourceBitmap = BitmapFactory.decodeFile(paht, options);
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), mat, true);
		return newBitmap;
	}
	
	/**
	 * Keeps the list reference it is given, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	public class PhotoAdapter extends BaseAdapter{
		private Context context;
		private List<Bitmap> mList;
		public PhotoAdapter(Context context,List<Bitmap> mList) {
			this.context = context;
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap bitmap = mList.get(position);
			// A new row caches its ImageView in the tag and a reused row reads it back; both paths
			// set the current bitmap.
			if(null==convertView){
				ViewHolder holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_scene_photo, null);
				holder.mIv = (ImageView) convertView.findViewById(R.id.isp_iv_itemphoto);
				holder.mIv.setImageBitmap(bitmap);
				convertView.setTag(holder);
			}else{
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.mIv.setImageBitmap(bitmap);
			}
			return convertView;
		}
		
		public class ViewHolder{
			private ImageView mIv;
		}
		
	}
}
