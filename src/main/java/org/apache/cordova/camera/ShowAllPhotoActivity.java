/*
 * Shows every image in the external media store as a selectable grid and hands the chosen ones
 * onward. getPhotos builds the PhotoBean list that this activity and ShowAllPhotosAdapter share.
 * Taps flip each bean's select flag and refresh the grid. The buttons gather the flagged beans
 * into listSeleted and then open them in ShowOriginalPhotoActy under request 1234, delete their
 * files, or return them to the caller within the min and max counts set up in onCreate. The
 * preview's result either passes the list up and closes this activity, or reloads the grid and
 * keeps the selection flags.
 */
package org.apache.cordova.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import cn.mr.aiwaiqin.R;

import java.io.File;
import java.util.ArrayList;

public class ShowAllPhotoActivity extends Activity {

	/**
	 * Result code set when the preview returned ORIGINAL_PHOTO; the list then travels under
	 * "OriginalPhotoList".
	 */
	public static final int ORIGINAL_PHOTO_LIST = 2012;

	private GridView gv;

	/**
	 * Every image found by getPhotos. The adapter holds this same list, so edits here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PhotoBean> list; 

	private ShowAllPhotosAdapter adapter;

	/**
	 * Scratch list that each button rebuilds from the select flags before use; onActivityResult
	 * replaces it with the preview's list.
	 */
	private ArrayList<PhotoBean> listSeleted;

	/**
	 * Column order matters: getPhotos reads the name at 0, the id at 3, the orientation at 6, the
	 * path at 7 and the size at 8.
	 */
	private static final String[] STORE_IMAGES = {
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE
	};

	private Button originalButton;

	private Button deleteButton;

	private Button finishButton;

	private Button backButton;

	/**
	 * Selection bounds from the intent, where -1 means no bound. len is the count the caller
	 * already has, and onCreate turns min and max into what is still needed.
	 */
	private int min,max,len;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_allphoto_activity);
       
		Intent intent=getIntent();
		min =intent.getIntExtra("min",-1);
		max=intent.getIntExtra("max",-1);
		len=intent.getIntExtra("len",0);
		// Example: min 3 and len 1 leave min 2, and len 3 or more makes min 0. When min is -1, the
		// second branch runs for any len of -1 or more, so min also becomes 0.
		if(min!=-1&&len<min) {
			min=min-len;		
		}else if(len>=min) {
			min=0;
		}
		// Example: max 5 and len 2 leave max 3. If len is 5 or more, or max is -1, max keeps its
		// value.
		if(max!=-1&&len<max) {
			max=max-len;
		}
		gv = (GridView) findViewById(R.id.photo_gridview);

		originalButton=(Button)findViewById(R.id.asc_btn_originalphoto);
		deleteButton=(Button)findViewById(R.id.asc_btn_deletephoto);
		finishButton=(Button)findViewById(R.id.asc_btn_finish);
		backButton=(Button)findViewById(R.id.asc_btn_back);
		
		listSeleted=new ArrayList<PhotoBean>();

		list = getPhotos();

		adapter = new ShowAllPhotosAdapter(getApplicationContext(), list);
		gv.setAdapter(adapter);

		// Tapping a cell only flips that bean's flag; the adapter redraws its tick from the flag.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Boolean.valueOf(list.get(position).isSelect())){
					list.get(position).setSelect(false);
				}else{
					list.get(position).setSelect(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		initListener();

	}
	@Override
	protected void onRestart() {
		super.onRestart();
	
	}



	private void initListener() {
		originalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only flagged beans go to the preview; with none, a toast is shown and nothing
				// opens.
				listSeleted.clear();
				for(PhotoBean info : list){
					if(info.isSelect()){
						listSeleted.add(info);
					}
				}
				if(listSeleted.size() != 0){
					Intent originalIntent = new Intent(getApplicationContext(), ShowOriginalPhotoActy.class);
					originalIntent.putParcelableArrayListExtra("listSeleted", listSeleted);
					startActivityForResult(originalIntent, 1234);
				}else{
					Toast.makeText(ShowAllPhotoActivity.this, "请先选择照片！", Toast.LENGTH_LONG).show();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listSeleted.clear();
				for(PhotoBean info : list){
					if(info.isSelect()){
						listSeleted.add(info);
					}
				}
				// delLocalFile also takes the beans out of list, so the refresh drops those cells.
				delLocalFile(listSeleted);
				adapter.notifyDataSetChanged();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listSeleted.clear();
				for(PhotoBean info : list){
					if(info.isSelect()){
						listSeleted.add(info);
					}
				}
				int listSize=listSeleted.size();
				// A max of -1 or 0 means no upper bound, and the else branch applies. Example with
				// min 2 and max 4: picking 3 returns them, picking 1 still returns them but with a
				// warning toast, and picking 5 only warns and stays open.
				if(max != -1&&max!=0) {
					if(((min!=-1&&listSize>=min)||min==0||min==-1) && listSize<=max){
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("listSeleted", listSeleted);
						setResult(RESULT_OK, intent);
						finish();
					}else if(min!=-1&&listSize<min) {
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("listSeleted", listSeleted);
						setResult(RESULT_OK, intent);
						Toast.makeText(ShowAllPhotoActivity.this, "请至少上传" + min + "张照片！",
								Toast.LENGTH_LONG).show();	
						finish();
					}else if(listSize> max){
						Toast.makeText(ShowAllPhotoActivity.this, "最多上传" + max + "张照片！",
								Toast.LENGTH_LONG).show();
					}
				}else {
					if(((min!=-1&&listSize>=min)||min==0||min==-1)){
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("listSeleted", listSeleted);
						setResult(RESULT_OK, intent);
						finish();
					}else if(min!=-1&&listSize<min) {
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("listSeleted", listSeleted);
						setResult(RESULT_OK, intent);
						Toast.makeText(ShowAllPhotoActivity.this, "请至少上传" + min + "张照片！",
								Toast.LENGTH_LONG).show();	
						finish();
					} 
				}

			}
		});

	}

	/**
	 * 查询相册
	 */
	private ArrayList<PhotoBean> getPhotos() {
		// Builds a new list of new beans on each call, which is why onActivityResult matches beans
		// by id rather than by object.
		ArrayList<PhotoBean> picList = new ArrayList<PhotoBean>();
		Cursor cursor = MediaStore.Images.Media.query(
				getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
		while (cursor.moveToNext()) {
			String _id = cursor.getString(3);
			String file_name = cursor.getString(0);
			String file_path = cursor.getString(7);
			int orientation = cursor.getInt(6);
			long imgSize = cursor.getLong(8);
			PhotoBean info = new PhotoBean();
			info.setDisplayname(file_name);
			info.setId(_id);
			info.setFilepath(file_path);
			info.setOrientation(orientation);
			info.setImgSize(imgSize);
			picList.add(info);
		}
		cursor.close();
		return picList;
	}

	public static boolean checkFileIsExist(String strFile) 
	{

		// True only for a non-null path naming an existing regular file; a directory or a missing
		// path gives false.
		if(strFile == null)
		{
			return false;
		}

		boolean  test = false;
		File file = new File(strFile);
		if(file != null && file.isFile())
		{
			test = true;
		}
		return test;
	}


	/**
	 * 删除本地相册中的图片
	 * @param pathList
	 */
	public void delLocalFile(ArrayList<PhotoBean> pathList) {
		ContentResolver cr = getContentResolver();
		// The media store row is deleted only after the file itself was removed, and it is matched
		// by path in DATA.
		for(PhotoBean info : pathList){
			if(info == null){
				continue;
			}
			if(checkFileIsExist(info.getFilepath())){
				if (new File(info.getFilepath()).delete()) {
					cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Images.Media.DATA + " = ?",
							new String[] { info.getFilepath() });
				}
			}
		}
		// Every bean in pathList leaves the grid, even one whose file was missing or could not be
		// deleted. pathList is then emptied, and here that list is listSeleted.
		list.removeAll(pathList);
		pathList.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Read before the request code is checked, so listSeleted takes the preview's list for any
		// result.
		listSeleted = data.getParcelableArrayListExtra("OriginalPhoto");
		if(requestCode == 1234){
			// The preview's own intent is reused as this activity's result, with the list added
			// under a second key.
			if(resultCode == ShowOriginalPhotoActy.ORIGINAL_PHOTO){
				data.putParcelableArrayListExtra("OriginalPhotoList", listSeleted);
				setResult(ORIGINAL_PHOTO_LIST, data);
				finish();
			}else if(resultCode == ShowOriginalPhotoActy.DELETE_PHOTO){
				// Files may have been deleted in the preview, so the grid is reloaded from the
				// media store. Each bean the preview returned then passes its flag to the fresh
				// bean with the same id.
				list = getPhotos();
				for(PhotoBean tmp : listSeleted){
					for(PhotoBean bean : list){
						if(tmp.getId().equals(bean.getId())){
							bean.setSelect(tmp.isSelect());
						}
					}
				}
				// A new adapter is needed because list now refers to a new ArrayList that the old
				// adapter does not hold.
				adapter = new ShowAllPhotosAdapter(getApplicationContext(), list);
				gv.setAdapter(adapter);
			}
		}

	}


}
