/*
 * Lets the user browse external storage from its root, pick files of up to 3 MiB each, and return
 * them to the caller as a FileContent list under "fileList" with result code SELECT_FILELIST.
 * currentParent, currentFiles and fsList describe the folder on screen. fsList holds one entry per
 * currentFiles element in the same order, so a list position indexes both. Selections live in
 * selectedList and selectedByPath and outlast folder changes, so reopening a folder shows the same
 * selected entries. The upload button checks the count against min and max, which onCreate first
 * reduces by the len files already attached.
 */
package org.apache.cordova.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.mr.aiwaiqin.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListViewActivity extends Activity {
	public static final int SELECT_FILELIST = 1234;
	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值
	/**
	 * 3 × 1024 × 1024 bytes, the 3M of the refusal message.
	 */
	private static final long MAX_FILE_SIZE_LIMIT = 3145728;
	private File[] currentFiles;
	private File currentParent;
	private List<FileContent> fsList;
	private FileListAdapter mFileListAdapter;
	private ListView mListView;
	private Button mBtnUpLoader;
	private Button back;
	private int min;
	private int max;
	private int len;
	private List<FileContent> selectedList;
	private Map<String, FileContent> selectedByPath = new HashMap<String, FileContent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_file_listview);
		Intent mIntent  = getIntent();
		min  = mIntent.getIntExtra("min", -1);
		max  = mIntent.getIntExtra("max", -1);
		len = mIntent.getIntExtra("len", 0);
		// min and max become what is still allowed after the len files already attached: min 3,
		// max 5 and len 1 give 2 and 4. A missing min (-1), or a min that len already meets,
		// becomes 0. A max that len already meets stays unchanged.
		if(-1 != min && len < min){
			min = min - len;
		}else if(len >= min){
			min = 0;
		}
		if( -1 != max && len < max){
			max = max -len;
		}
				
		selectedList = new ArrayList<FileContent>();
		initView();

		File currentFile = null;
		currentFile = new File(Environment.getExternalStorageDirectory().toURI());

		currentParent = currentFile;
		// If the root is absent, no adapter is set and the list stays empty.
		if (currentFile.exists()) {
			currentFiles = currentParent.listFiles();
			fsList = getFileList(currentFiles);
			mFileListAdapter = new FileListAdapter(FileListViewActivity.this,
					fsList);
			mListView.setAdapter(mFileListAdapter);
		}
		initListener();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.afl_lv_showfile);
		mBtnUpLoader = (Button) findViewById(R.id.afl_btn_uploader);
		back = (Button) findViewById(R.id.afl_btn_back);
	}

	private void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Back stops at the external storage root, compared by canonical path. At a
					// directory with no parent, the activity finishes.
					if (!currentParent.getCanonicalPath().equals(Environment.getExternalStorageDirectory().getCanonicalPath())) {
						if (currentParent.getParentFile() != null) {
							currentParent = currentParent.getParentFile();
							currentFiles = currentParent.listFiles();
							fsList = getFileList(currentFiles);
							mFileListAdapter = new FileListAdapter(
									FileListViewActivity.this, fsList);
							mListView.setAdapter(mFileListAdapter);
						} else {
							FileListViewActivity.this.finish();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isFlag = fsList.get(position).isSelected();
				
				// The size check comes before the toggle, so a file over the limit is never added.
				if (fsList.get(position).isFile ) {
					long fileSize = fsList.get(position).getFileSizeLong();
					if( fileSize > MAX_FILE_SIZE_LIMIT){
						Toast.makeText(FileListViewActivity.this, "选择的文件大于3M，暂不支持上传", Toast.LENGTH_SHORT).show();
						return;
					}
					if(isFlag){
						fsList.get(position).setSelected(false);
						selectedList.remove(fsList.get(position));
						// Removal depends on fsList reusing the stored FileContent object for this
						// path, which getFileList ensures.
						selectedByPath.remove(currentFiles[position].getPath());
					}else{
						fsList.get(position).setSelected(true);
						selectedList.add(fsList.get(position));
						selectedByPath.put(currentFiles[position].getPath(), fsList.get(position));
					}
					mFileListAdapter.notifyDataSetChanged();
				} else {
					// listFiles gives null for an unreadable folder. That case and an empty folder
					// both keep the current view.
					File[] tmp = currentFiles[position].listFiles();
					if (tmp == null || tmp.length == 0) {
						Toast.makeText(FileListViewActivity.this,
								"当前路径不可访问或者该路径下没有文件",
								Toast.LENGTH_LONG).show();
					} else {
						// currentParent and currentFiles change together, and then fsList and a
						// new adapter are rebuilt for them.
						currentParent = currentFiles[position];
						currentFiles = tmp;
						fsList = getFileList(currentFiles);
						mFileListAdapter = new FileListAdapter(
								FileListViewActivity.this, fsList);
						mListView.setAdapter(mFileListAdapter);
					}
				}
			}
		});

		mBtnUpLoader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectListSize = selectedList.size();
					// A max of -1 or 0 means there is no upper limit.
					if(max != -1 && max != 0 ){
						// Within min and max the list is returned. Above max only a toast shows,
						// and the activity stays open.
						if((min != -1 && selectListSize >= min) || min == 0 || min == -1){
							if(selectListSize <= max){
								Intent mIntent = new Intent();
								mIntent.putParcelableArrayListExtra("fileList",(ArrayList<FileContent>)selectedList);
								setResult(SELECT_FILELIST,mIntent);
								FileListViewActivity.this.finish();
							}else if(selectListSize > max){
								Toast.makeText(FileListViewActivity.this, "最多上传"+max+"个附件！", Toast.LENGTH_LONG).show();
							}
						}else if(min != -1 && selectListSize < min){
							Intent mIntent = new Intent();
							mIntent.putParcelableArrayListExtra("fileList",(ArrayList<FileContent>)selectedList);
							setResult(SELECT_FILELIST,mIntent);
							Toast.makeText(FileListViewActivity.this, "请至少上传"+min+"个附件！", Toast.LENGTH_LONG).show();
							FileListViewActivity.this.finish();
						}
					}else{
						if((min != -1 && selectListSize >= min) || min == 0 || min == -1){
							Intent mIntent = new Intent();
							mIntent.putParcelableArrayListExtra("fileList",(ArrayList<FileContent>)selectedList);
							setResult(SELECT_FILELIST,mIntent);
							FileListViewActivity.this.finish();
						}else if(min != -1 && selectListSize < min){
							Intent mIntent = new Intent();
							mIntent.putParcelableArrayListExtra("fileList",(ArrayList<FileContent>)selectedList);
							setResult(SELECT_FILELIST,mIntent);
							Toast.makeText(FileListViewActivity.this, "请至少上传"+min+"个附件！", Toast.LENGTH_LONG).show();
							FileListViewActivity.this.finish();
						}
					}
			}
		});
	}

	private List<FileContent> getFileList(File[] file) {
		List<FileContent> temp = new ArrayList<FileContent>();
		// An unreadable folder lists as null and shows empty.
		for (int i = 0; file != null && i < file.length; i++) {
			// A selected path reuses its stored entry, so its selected flag and identity carry
			// over.
			if (selectedByPath.containsKey(file[i].getPath())) {
				temp.add(selectedByPath.get(file[i].getPath()));
				continue;
			}
			FileContent fileInfo = new FileContent();
			fileInfo.setFileName(file[i].getName());
			// Folders get only a name. A size error leaves the entry partly filled.
			if (file[i].isFile()) {
				try {
					// The size is read twice, and the file is opened each time.
					fileInfo.setFileSize(formatFileSize(getFileSize(file[i])));
					fileInfo.setFileSizeLong(getFileSize(file[i]));
					fileInfo.setFile(true);
					fileInfo.setFilePath("file://"+file[i].getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			temp.add(fileInfo);
		}
		return temp;
	}
	
	private static long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				// available() returns an int, so the size cannot exceed Integer.MAX_VALUE. A
				// missing file is logged and gives 0.
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}
	private static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero is handled first because the #.00 pattern would print .00 without a leading zero.
		if (fileS == 0) {
			return "0.00B";
		}
		// Units step by 1024: 500 gives 500.00B, 1536 gives 1.50KB, and 3145728 gives 3.00MB.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
