/*
 * Loads image files named by each ImageView's String tag as downsampled bitmaps on one background
 * LoaderThread, and keeps them in a path-keyed cache of soft references. loadBitmap shows a cached
 * bitmap at once, or the default one, and then queues the path. The thread takes the oldest queued
 * path, decodes it, and posts the result through a Handler created on the thread that built this
 * loader. It then calls the adapter's notifyDataSetChanged. When the queue is empty the thread
 * waits until load() notifies it.
 */
package com.velrotro.party_rocker_android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlalix.partyrockerapp.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AsynImageLoader {
	/**
	 * Work fields written by the loader thread: bm holds the latest decoded bitmap, which
	 * recycleBmp recycles.
	 */
	Bitmap bm;
	BitmapDrawable bd;
	FileInputStream f = null;
	BitmapFactory.Options options = null;
	BaseAdapter myAdapter;

	private Handler handler = new Handler();

	private LoaderThread thread;

	// 图片缓存,使用软引用
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public AsynImageLoader(BaseAdapter ma) {
		myAdapter = ma;
	}

	/*
	 * 对外开放的加载图片方法
	 */
	public void loadBitmap(ImageView imageview, Bitmap defauBitmap) {
		// The tag must be the image's file path as a String, because it is both the cache key and
		// the queue key.
		String name = (String) imageview.getTag();
		if (imageCache.containsKey(name)) {
			SoftReference<Bitmap> sofrReference = imageCache.get(name);
			Bitmap bitmap = sofrReference.get();
			if (bitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				if (!imageview.getTag().equals("")
						&& imageview.getTag().equals(name)) {
					imageview.setBackgroundDrawable(bd);
				}
				return;
			} else {
				// The bitmap was reclaimed, so the stale entry is dropped and the path is queued
				// again below.
				imageCache.remove(name);
			}
		}
		imageview.setBackgroundDrawable(new BitmapDrawable(defauBitmap));

		// 首次加载时启动线程，否则把任务交给已有线程
		if (thread == null) {
			thread = new LoaderThread(imageview, name);
			thread.start();
		} else {
			thread.load(imageview, name);
		}
	}

	public class LoaderThread extends Thread {

		// 待加载的图片任务
		LinkedHashMap<String, ImageView> mTaskMap = new LinkedHashMap<String, ImageView>();
		private volatile boolean mIsWait;

		public LoaderThread(ImageView imageview, String name) {

			mTaskMap.put(name, imageview);

		}

		/**
		 * Removing before putting moves an already queued path to the end and binds it to the
		 * newest view. For example, queue [a, b] followed by load(a) becomes [b, a].
		 */
		public synchronized void load(ImageView imageview, String name) {
			mTaskMap.remove(name);
			mTaskMap.put(name, imageview);
			if (mIsWait) {
				synchronized (this) {
					notify();
				}
			}
		}

		public void run() {

			while (mTaskMap.size() > 0) {
				mIsWait = false;
				// 移除并返回集合中的第一个条目
				String name;
				final ImageView iv;
				// load() changes the map on the UI thread meanwhile.
				synchronized (this) {
					name = mTaskMap.keySet().iterator().next();
					iv = mTaskMap.remove(name);
				}

				// 判断引用是否相同
				if (iv.getTag() == name) {
					try {
						// Opening the file only probes that it exists. If it is missing, the
						// no-artwork image is posted, and the decode below still runs.
						f = new FileInputStream(name);
						f.close();
					} catch (FileNotFoundException e1) {
                       handler.post(new Runnable() {
						
						@Override
						public void run() {
							iv.setImageResource(R.drawable.audioplayernoartwork);
							myAdapter.notifyDataSetChanged();
						}
					});
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					options = new BitmapFactory.Options();
					// BitmapFactory rounds a sample size down to a power of two, so 10 acts as 8
					// and a 1000x1000 picture decodes at 125x125.
					options.inSampleSize = 10;
					bm = BitmapFactory.decodeFile(name, options);
					// This copy is fixed for the posted Runnable, because bm is overwritten by the
					// next task.
					final Bitmap decoded = bm;

					imageCache.put(name, new SoftReference<Bitmap>(bm));// 加入缓存
					// 比较路径引用
					if (name == iv.getTag()) {
						handler.post(new Runnable() {

							@Override
							public void run() {

								bd = new BitmapDrawable(decoded);
								// The tag is checked again on the UI thread, since the view may
								// have been rebound after posting.
								if (!iv.getTag().equals("")
										&& iv.getTag().equals(name)) {
									iv.setBackgroundDrawable(bd);
									myAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}

				// 任务处理完后等待，直到有新任务唤醒
				if (mTaskMap.isEmpty()) {
					try {
						// This is set before waiting so that load() knows it must call notify.
						mIsWait = true;
						synchronized (this) {
							// A task that load() put in since the check is not waited past.
							if (mTaskMap.isEmpty()) {
								wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 释放所有图片缓存空间
	 */
	public void releaseBitmapCache() {
		// Recycles every bitmap still held by the cache and then empties it.
		if (imageCache != null) {
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> entryIter = imageCache
					.entrySet().iterator();
			while (entryIter.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> entry = entryIter.next();
				SoftReference<Bitmap> softRef = entry.getValue();
				Bitmap cacheBmp = softRef.get();
				if (cacheBmp != null) {
					cacheBmp.recycle();
				}
			}
			imageCache.clear();
			return;
		}
	}

	public void recycleBmp() {
		if (bm != null) {
			bm.recycle();
		}

	}

}
