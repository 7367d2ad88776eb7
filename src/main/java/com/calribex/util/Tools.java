/*
 * Static helpers for images, storage, the clipboard and toasts. File and network failures are
 * logged through XmwLog instead of thrown. setUrlImg downloads on a fresh thread and hands the
 * bitmap back through the view's post.
 */
package com.calribex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.calribex.control.XmwLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Tools {

	public static String getPictureDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
	}

	public static boolean externalStorageExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// Missing parent directories are created first, so the path may point into a new folder.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			XmwLog.e("saveBitmap " + e);
		}
	}

	/**
	 * 按约 480 像素缩小读取，文件不存在时返回 null
	 */
	public static Bitmap getSmallBitmap(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first pass only read the size. Example: 1500×1000 gives 1500 / 480 = 3, which the
		// decoder rounds down to the power of two 2, yielding 750×500. Images whose long side is
		// at most 959 px decode at full size.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 480);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 在子线程下载图片，回到界面线程显示
	 */
	public static void setUrlImg(final String url, final ImageView imageView) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// post runs the Runnable on the UI thread, the thread that may change the
					// view.
					imageView.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					XmwLog.e("setUrlImg " + e);
				}
			}
		}).start();
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("code", text));
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
