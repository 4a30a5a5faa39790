/*
 * Saves a remote image into LibConsts.downloadPath and asks the media scanner to index it.
 * savePicture checks the name, any existing file and external storage. saveFileTask then loads the
 * bitmap through Glide, writes it as PNG on a worker thread and reports the outcome to
 * MySaveHanlder, which shows a toast and broadcasts on its looper thread. saveBitmap makes similar
 * checks but downloads with OkHttp and writes synchronously on the calling thread. Both take the
 * file name from the URL's last path segment, so two URLs ending in the same name map to one file,
 * and the second is reported as already saved.
 */
package com.zenmerex.libnews.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zenmerex.af.common.util.FileUtils;
import com.zenmerex.af.common.util.ToastUtils;
import com.zenmerex.libnews.LibConsts;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * Message codes sent from the worker thread or Glide callback to MySaveHanlder; success
	 * messages also carry the saved File in obj.
	 */
	private final static int PIC_SAVE_FAILURE = 1;
	private final static int PIC_SAVE_SUCCESS = 0;
	
	/**
	 * 将bitmap转换成可以写入文件的inputStream
	 * 
	 * @param bm
	 * @return
	 */
	static InputStream bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; the whole encoded image is held
		// in memory before being wrapped as a stream.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 将图片保存到下载目录（通过Glide缓存加载）
	 * 
	 * @param context
	 * @param urlPath
	 */
	public static void  savePicture(final Activity context, final String urlPath) {
		if(context==null){
			return;
		}
		if (TextUtils.isEmpty(urlPath)) {
			ToastUtils.show(context, context.getResources().getString(R.string.commen_no_resource));
			return;
		}
		
		// Takes the text after the last separator: for a/b/c.png the name is c.png. A URL with no
		// separator gives -1 + 1 = 0, so the whole string becomes the name.
		String fileName=urlPath.substring(urlPath.lastIndexOf(File.separator)+1, urlPath.length());
		String filePath=LibConsts.downloadPath +fileName;
		final File saveFile = new File(filePath);
	    final File parentFile = saveFile.getParentFile();
		
		// An existing file is not downloaded again; it is only re-scanned so it still appears in
		// the gallery.
		if (saveFile.exists()) {// 已经保存过
			ToastUtils.show(context, context.getResources().getString(R.string.bitmap_savde));
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(saveFile)));
			return;
		}

		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		boolean sdCardExist=storage.equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			ToastUtils.show(context, context.getResources().getString(R.string.bitmap_no_sdcard_save_fail));
			// 无sdcard，无法保存
			return;
		}
		
		// Directories are created before the asynchronous load, so the later write only has to
		// create the file itself.
		if (!parentFile.exists())// 文件夹判断
		{
			parentFile.mkdirs();
		}
		// 该文件没有保存过，则保存至本地
		saveFileTask(context,urlPath,saveFile);
	}
	
	private static void saveFileTask(final Activity context,String urlPath,final File saveFile) {
	    RequestManager glideInterface=Glide.with(context);
		// The handler binds to the looper of the calling thread, so the result toasts appear only
		// if savePicture is called from a thread with a looper, normally the main thread.
		final MySaveHanlder handler = new MySaveHanlder();

	    //默认从cache加载
	    glideInterface.load(urlPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {// 图片下载成功，保存至本地。且文件不存在
				// Glide delivers this callback on the main thread, so the PNG encoding and file
				// write move to a new thread; any exception there is reported as a plain failure.
				new Thread(() -> {
					boolean isOK = false;
					try {
						isOK = FileUtils.writeFile(saveFile, BitmapUtils.bitmap2InputStream(resource));
					} catch (Exception e) {
						// 写入异常按保存失败处理
					}
					if (isOK) {
						Message message =handler.obtainMessage();
						message.what=PIC_SAVE_SUCCESS;
						message.obj = saveFile;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(PIC_SAVE_FAILURE);
					}
				}).start();
			}
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {// 下载失败
				handler.sendEmptyMessage(PIC_SAVE_FAILURE);
			}
		});
	}
	
	static class MySaveHanlder extends Handler {

		private MySaveHanlder() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Toasts use the application context because the handler keeps no reference to the
			// activity.
			super.handleMessage(msg);
			switch (msg.what) {
			case PIC_SAVE_SUCCESS:
				ToastUtils.show(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.bitmap_save_success));

				try {
					// 通知图库更新
					File saveFile=(File) msg.obj;
					if(saveFile!=null){
						LibGlobal.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(saveFile)));
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PIC_SAVE_FAILURE:
				ToastUtils.show(LibGlobal.getApp(), LibGlobal.getApp().getResources().getString(R.string.bitmap_save_fail));
				break;
			}
		}
	}

	public static void saveBitmap(final Activity mActivity, final String imageUrl) {
		// 获取文件名
		final String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
		String filePath = LibConsts.downloadPath + fileName;
		final File saveFile = new File(filePath);
		if (saveFile.exists()) {// 已经保存过
			ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.bitmap_savde));
			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
			return;
		}
		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		boolean sdCardExist=storage.equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.bitmap_no_sdcard_save_fail));
		} else {
			if(!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}
			// execute runs the request synchronously, blocking the calling thread until the body
			// has been read and decoded.
			OkHttpClient client = new OkHttpClient();
			FileOutputStream out = null;
			try {
				Bitmap bm;
				Request request = new Request.Builder().url(imageUrl).build();
				Response response = client.newCall(request).execute();

				InputStream is=response.body().byteStream();
				// decodeStream returns null for undecodable data. The compress call then throws,
				// and the catch block removes the file begun here and shows the failure toast.
				bm = BitmapFactory.decodeStream(is);
				response.body().close();
				out = new FileOutputStream(filePath);
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile));
				// 通知图库更新
				mActivity.sendBroadcast(intent);
				ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.bitmap_save_success));
			} catch (Exception e) {
				e.printStackTrace();
				// Deleting the file drops any partial output, so a later call does not mistake it
				// for an already-saved image and skip the download.
				saveFile.delete();
				ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.bitmap_save_fail));
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
