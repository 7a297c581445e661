/*
 * Base Android service that fetches the shared StorageDBHelper in onCreate for subclasses to use,
 * and refuses binding by returning null.
 */
package cn.mr.venus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.mr.venus.storage.StorageDBHelper;

public class BaseService extends Service {
	protected StorageDBHelper bStorageDBHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		bStorageDBHelper = StorageDBHelper.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
