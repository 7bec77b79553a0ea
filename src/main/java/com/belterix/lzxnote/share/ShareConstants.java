/*
 * Holds the app keys, redirect URL and permission scope used for social sharing, and builds the
 * share link and the local picture paths. Each default-bitmap method decodes a drawable resource
 * and writes it into the folder from buildPicturePath, then returns that file's path.
 */
package com.belterix.lzxnote.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.utils.BitmapUtils;
import com.belterix.lzxnote.utils.FileUtils;
import com.belterix.lzxnote.utils.SdCardUtils;

import java.io.File;

public class ShareConstants {
	public static final String QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
	public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
	public static final String IMAGES = "images";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * The note id is appended as given, with no encoding: id 42 gives BASE_URL +
	 * "teacher/index.html#/shareDetail?noteId=42".
	 */
	public static String buildShareUrl(String noteId) {
		return Constants.BASE_URL + "teacher/index.html#/shareDetail?noteId=" + noteId;
	}

	public static String getDefaultLanucherBitmapPath(Context ctx) {
		final String fileName = "deflauncher0001";
		// The path is built before the image is written and is returned even if decoding fails and
		// nothing is saved.
		String filePath = buildPicturePath() + fileName;
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.share_default);
		// decodeResource can return null, so the write is skipped then; when decoding succeeds the
		// file is rewritten on every call.
		if (null != bitmap) {
			BitmapUtils.persistImageToSdCard(buildPicturePath(), fileName, bitmap);
		}
		return filePath;
	}
	
	public static String getDefaultAudioBitmapPath(Context ctx) {
		final String fileName = "defaudio0001";
		String filePath = buildPicturePath() + fileName;
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.bg_default_audio);
		if (null != bitmap) {
			BitmapUtils.persistImageToSdCard(buildPicturePath(), fileName, bitmap);
		}
		return filePath;
	}
	
	/**
	 * Joins the SD card root with lzxnote/images/pictures and creates any missing folders, so each
	 * caller gets a directory that exists before it writes.
	 */
	public static String buildPicturePath() {
		String picPath = FileUtils.buildFilePath(new String[] { SdCardUtils.getSdCardPath(),
				"lzxnote", IMAGES, "pictures" });
		File dir = new File(picPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return picPath;
	}

}
