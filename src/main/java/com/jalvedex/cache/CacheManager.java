/*
 * Stores and loads byte arrays as files in one cache directory, chosen when the object is built. A
 * lazily created shared instance uses the directory name quickcash with the application context.
 * Every key goes through getCacheFile, so a save and a later load with the same key reach the same
 * file.
 */
package com.jalvedex.cache;

import android.content.Context;
import android.os.Environment;

import com.jalvedex.quickcash.CashManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.SysUtils;
import com.jalvedex.utils.Utils;

import java.io.File;

public class CacheManager {
	private File dir;
	private static CacheManager mManager;
	public static CacheManager getCacheManager() {
		if(mManager == null) {
			mManager = new CacheManager("quickcash", CashManager.getApplicationContext());
		}
		return mManager;
	}
	/**
	 * External storage is used when SysUtils reports it writable, otherwise an app-private
	 * directory. A failed directory creation is only logged, so later reads and writes may fail.
	 */
	public CacheManager(String cacheDirName, Context context) {
		if(SysUtils.EXTERNAL_STORAGE_WRITABLE) {
			dir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			Utils.i("cache dir in external storage");
		}
		else {
			dir = context.getDir(cacheDirName,
					Context.MODE_PRIVATE);
			Utils.i("cache dir in phone storage");
		}
		if(!dir.exists()) 
			Utils.w(null, "cache dir "+dir.getAbsolutePath() +" init fail");
	}
	
	public boolean saveBytesWithKey(String key, byte[] data) {
		return IOUtils.writeBytesToFile(getCacheFile(key), data);
		
	}
	/**
	 * The file name is IOUtils.md5 of the key, not the key itself, so saves and loads must both go
	 * through this method to agree.
	 */
	public File getCacheFile(String key) {
		return new File(dir, IOUtils.md5(key));
	}
	public byte[] loadBytesWithKey(String key) {
		return IOUtils.dataFromFile(getCacheFile(key));
	}
}
