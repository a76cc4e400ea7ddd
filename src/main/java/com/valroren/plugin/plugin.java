/*
 * Gives Unity script code storage paths and space checks for the current Android activity. The
 * path methods return directories with a trailing slash so that a file name can be appended
 * directly. The space methods read StatFs and return 0 or false on any failure instead of
 * throwing. get_empty_mem_chk picks internal or external storage, checks readability for external,
 * then compares free bytes against a required amount.
 */
package com.valroren.plugin;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class plugin {

	/**
	 * Read once when the instance is created, so this instance does not see a later change of the
	 * Unity activity.
	 */
	final Activity   _parent = UnityPlayer.currentActivity;
	/**
	 * Suffix appended to the external storage root in get_empty_mem_chk; while it stays empty, the
	 * root itself is measured.
	 */
	String galaxy_sd = "";

	/*
	 * SDカード上のアプリ用ディレクトリのパスを取得する
	 * @return {String}
	 */
	public String get_sdcard_path() {
		// SDカードの場所を取得
		File sdcard_dir = _parent.getExternalFilesDir(null);
		// 取得できない場合null
		if (sdcard_dir != null) {
			// Slash appended so callers can concatenate a file name; null is returned when
			// external storage is unavailable.
			return sdcard_dir.getAbsolutePath() + "/";
		}

		return null;
	}

	public String get_mem_path() {

		// getFileStreamPath("") resolves to the app's private files directory, returned with a
		// trailing slash.
		// 内部メモリ内の場所を取得
		return _parent.getFileStreamPath("").getAbsolutePath() + "/";
	}

	public boolean sdcard_read_chk() {
		String state = Environment.getExternalStorageState();

		// SDカードが読み込める
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return true;
		}

		return false;
	}

	public boolean sdcard_write_chk() {
		String state = Environment.getExternalStorageState();

		// SDカードが書き込める
		if (state.equals(Environment.MEDIA_MOUNTED) )
		{
			return true;
		}

		return false;
	}
	/**
	 * 利用可能サイズ取得
	 * @param path 計算対象のパス
	 * @return ディスク容量（Byte）
	 */
	@SuppressWarnings("deprecation")
	long getAvailableSize(String path) {
	    long size = 0L;
	    try {
	        StatFs fs = new StatFs(path);
	        // Both factors are widened before multiplying: 4096-byte blocks times 1,000,000 blocks
	        // is 4,096,000,000, which overflows int.
	        size = (long)fs.getBlockSize() * (long)fs.getAvailableBlocks();
	    } catch (Exception e) {
	    }
	    // Stays 0 if StatFs throws, so a result of 0 can mean either no space or an unreadable
	    // path.
	    return size;
	}

	/**
	 * 全容量取得
	 * @param path 計算対象のパス
	 * @return ディスク容量（Byte）
	 */
	@SuppressWarnings("deprecation")
	long getAllSize(String path) {
	    long size = 0L;
	    try {
	        StatFs fs = new StatFs(path);
	        // Total capacity uses the block count instead of the available blocks, with the same
	        // widening.
	        size = (long)fs.getBlockSize()*(long)fs.getBlockCount();
	    } catch (Exception e) {
	    }
	    return size;
	}

	boolean get_empty_mem_chk( long need_mem, int memory_type ) {

		boolean ret = false;
	    String path;

	    try {
	    // メモリの種類  0 -> 内部メモリ / ★以外ストレージメモリ
	    	if ( memory_type == 0 ) {
	    		path = Environment.getDataDirectory().getAbsolutePath();
	    	} else {
		    	path = Environment.getExternalStorageDirectory().getAbsolutePath();
		    	path += galaxy_sd;
		    	// External storage that is not readable yields false before StatFs is attempted.
		    	if( sdcard_read_chk() == false ) {
		    		return ret;
		    	}
	    	}

	        StatFs fs = new StatFs(path);
	        @SuppressWarnings("deprecation")
			long size = (long)fs.getBlockSize() * (long)fs.getAvailableBlocks();
	        // Equal counts as enough: with need_mem 0 or negative, any successful StatFs call
	        // returns true.
	        if( size >= need_mem ) {
	        	ret = true;
	        }
	    } catch (Exception e) {
	    }
		return ret;
	}
}
