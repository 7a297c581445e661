/*
 * Gives attendance fragments photo handling like the activity base class, reaching the context
 * through getActivity(), so these methods need the fragment attached to an activity. createPhoto
 * decodes a file, rotates it with rotatingBitmap when an angle is given, shrinks it with
 * getSmallPhoto and writes a JPEG into the folder from getTempDirectoryPath at the quality from
 * getPhotoQuality. PhotoAdapter displays a list of bitmaps.
 */
package cn.mr.venus.attendance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mr.venus.R;
import cn.mr.venus.storage.StorageDBHelper;
import cn.mr.venus.storage.StorageValue;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * 
 * 
 * 考勤Fragment基类，提供图片处理等
 * 
 */
public class AttendanceBaseFragment extends Fragment {
	/**
	 * Written on every getSmallPhoto call and read only there.
	 */
	private float scaleWidth;
	private float scaleHeight;
	/**
	 * Picks the app's external storage folder when mounted, else the activity's internal cache,
	 * and creates it if absent.
	 */
	public String getTempDirectoryPath() {
		File cache;
		// 判断sdcard是否挂载
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getActivity().getPackageName() + "/cache/");
		} else {
			cache = getActivity().getCacheDir();
		}
		cache.mkdirs();
		return cache.getAbsolutePath();
	}
	
	
	/**
	 * 0 gives 60, 1 gives 80, 2 gives 100; a missing or unmatched value returns 0, which
	 * Bitmap.compress takes as the lowest JPEG quality, and a non-numeric value makes parseInt
	 * throw.
	 */
	public static int getPhotoQuality(Context context) {
		StorageDBHelper db = StorageDBHelper.getInstance(context);
		StorageValue data = db.query("photo_quality");
		if (data != null) {
			switch (Integer.parseInt(data.getValue())) {
			case 0:
				return 60;
			case 1:
				return 80;
			case 2:
				return 100;
			}
		}
		return 0;
	}

	public Bitmap createPhoto(String path, int angle) {
		// Named by the current time in milliseconds with a .jpg suffix.
		File file = new File(getTempDirectoryPath(), System.currentTimeMillis() + ".jpg");
		Uri temUri = Uri.fromFile(file);

		File bytesFile = new File(path);
		Bitmap bitmap = null;
		// A zero angle decodes the file directly without the rotation pass.
		if (angle != 0) {
			bitmap = rotatingBitmap(bytesFile.toString(), angle);
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}

		Bitmap newBitmap = getSmallPhoto(bitmap);
		OutputStream stream = null;

		// Open or write failures are printed and swallowed; the scaled bitmap is returned either
		// way and the stream is closed in finally.
		try {
			stream = getActivity().getContentResolver().openOutputStream(temUri);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, getPhotoQuality(getActivity()), stream);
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
		// Same factor on both axes, so 2000x1500 becomes 800x600.
		scaleHeight = scaleWidth;

		// 计算缩放比例
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		return newbm;
	}
	
	/**
	 * Reads the bounds first, then decodes fully with the same options and rotates by angle
	 * degrees; a 180 turn keeps the size while 90 swaps width and height.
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
	 * Holds the given bitmap list by reference and shows one bitmap per row.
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
			// The ImageView is cached in the row's tag on first inflate and reused afterwards;
			// both paths set the bitmap for this position.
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
