/*
 * Writes bitmaps or raw bytes to files. saveBitmap appends .png and overwrites any existing file.
 * The byte[] overload writes the data unchanged and reports success. The four-argument overload
 * creates the directory under the SD card root if needed and picks PNG or JPEG from the file
 * extension. The three-argument overload calls it with quality 100.
 */
package com.belterix.lzxnote.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static final String PNG = ".png";

	public static void saveBitmap(Bitmap bitmap, String filepath) {
		if(filepath == null || bitmap == null){
			return;
		}
		File file = new File(filepath + PNG);
		// An existing file that cannot be deleted ends the save, so nothing is written.
		if(file.exists()){
			if(!file.delete()){
				return;
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			// The bitmap is recycled only after compress and flush succeed, so callers must not
			// draw it afterwards; on failure it stays usable.
			bitmap.recycle();
			
		} catch (Exception e) {
			
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public static boolean persistImageToSdCard(String dirPath, String fileName, Bitmap bitmap) {
		return persistImageToSdCard(dirPath, fileName, bitmap, 100);
	}
	
	/**
	 * Returns true only if every byte was written.
	 */
	public static boolean persistImageToSdCard(String filePath, byte[]data) {
		boolean result = false;
		File file = new File(filePath);
		//文件存在则删除
		if(file.exists()){
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
			result = true;
		} catch (IOException e) {
		} finally {
			Closer.close(fos);
		}
		return result;
	}

	public static boolean persistImageToSdCard(String dirPath, String fileName, Bitmap bitmap, int quality) {
		boolean result = false;
		if (bitmap != null) {
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			String ext = FileUtils.getExt(fileName);
			try {
				// A dirPath not already under the SD card root gets the root prepended; with no
				// card mounted the path is used unchanged.
				String path = SdCardUtils.foarmatSdCardPath(dirPath);
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(path, fileName);
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				boolean isPNG =  FileUtils.isPng(ext);
				boolean isGIF = FileUtils.isGif(ext);
				// GIF names are written as PNG because Bitmap has no GIF encoder; PNG ignores the
				// quality value.
				if (isPNG || isGIF) {
					bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				}
				bos.flush();
				// result becomes true only when compress and flush return without an IOException.
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Closer.close(bos);
				Closer.close(fos);
			}
		}
		return result;
	}
	
}
