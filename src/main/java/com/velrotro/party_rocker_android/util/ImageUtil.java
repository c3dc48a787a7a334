/*
 * A process-wide singleton that decodes bitmaps from file paths and raw resources. It caches them
 * in two soft-reference maps, one keyed by path and one by resource id, where a cleared reference
 * counts as a miss. It also writes a contact's photo through the contacts provider and registers a
 * picture file with MediaStore. getInstance must be called first, because it creates both caches
 * and stores the Context used for toasts, contacts and broadcasts.
 */
package com.velrotro.party_rocker_android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class ImageUtil {
	private static ImageUtil instance = null;
	private static HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private static HashMap<Integer, SoftReference<Bitmap>> resImageCache = null;
	private static Context context = null;
	/**
	 * Only stored and returned here.
	 */
	private int animTime = 300;

	public int getAnimTime() {
		return animTime;
	}

	public void setAnimTime(int animTime) {
		this.animTime = animTime;
	}

	/**
	 * Reference screen size that getScaledBitmap scales against.
	 */
	private static final int DISPLAY_HEIGHT = 800;
	private static final int DISPLAY_WIDTH = 480;
	/**
	 * A sample size of 1 decodes at full resolution.
	 */
	private final int SAMPLE_SIZE = 1;
	private final int picScale = 8;

	/**
	 * Only the first caller's Context is kept. Contexts passed on later calls are ignored.
	 */
	public static ImageUtil getInstance(Context getContext) {
		if (instance == null) {
			instance = new ImageUtil();
			context = getContext;
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
			resImageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		}
		return instance;
	}

	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap getBitmapFromPath(String pngPath) {
		return getBitmapFromPath(pngPath, SAMPLE_SIZE);
	}

	/**
	 * A null or empty path returns null. A cache hit is returned whatever sampleSize is asked for,
	 * so a path first decoded at one size is served at that size afterwards. RGB_565 drops alpha
	 * and uses 2 bytes per pixel. A missing file prints the exception, caches nothing and returns
	 * null.
	 */
	public Bitmap getBitmapFromPath(String pngPath, int sampleSize) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pngPath)) {
			if (imageCache.containsKey(pngPath)) {
				SoftReference<Bitmap> reference = imageCache.get(pngPath);
				bitmap = reference.get();
				if (bitmap != null) {
					return bitmap;
				}
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = sampleSize;
			File file = new File(pngPath);
			try {
				FileInputStream fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis, null, opt);
				imageCache.put(pngPath, new SoftReference<Bitmap>(bitmap));
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public Bitmap getBitmap(Context context, int resId) {
		return getBitmap(context, resId, SAMPLE_SIZE);
	}

	/**
	 * ARGB_4444 keeps alpha at 2 bytes per pixel. Any exception is printed and whatever was
	 * decoded so far, possibly null, is returned.
	 */
	public Bitmap getBitmap(Context context, int resId, int sampleSize) {
		Bitmap bitmap = null;
		if (resImageCache.containsKey(resId)) {
			SoftReference<Bitmap> reference = resImageCache.get(resId);
			bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = sampleSize;
		try {
			InputStream is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			resImageCache.put(resId, new SoftReference<Bitmap>(bitmap));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shares resImageCache with getBitmap under the same resId key, so whichever version was
	 * stored last is returned. getBitmap first caches the unscaled bitmap, then the scaled one
	 * overwrites it. For example, a 720x1280 display and a 100x50 bitmap give 720/480*100 = 150
	 * wide and 1280/800*50 = 80 high.
	 */
	public Bitmap getScaledBitmap(Context context, int resId, Display display) {
		Bitmap bitmap = null;
		if (resImageCache.containsKey(resId)) {
			SoftReference<Bitmap> reference = resImageCache.get(resId);
			bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap tempBitmap = getBitmap(context, resId);
		int width = display.getWidth();
		int height = display.getHeight();
		int scaledHeight = (int) (height / (float) DISPLAY_HEIGHT * tempBitmap
				.getHeight());
		int scaledWidth = (int) (width / (float) DISPLAY_WIDTH * tempBitmap
				.getWidth());
		bitmap = Bitmap.createScaledBitmap(tempBitmap, scaledWidth,
				scaledHeight, false);
		resImageCache.put(resId, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * Uses the path cache, or else decodes at full size and shows the result. A missing file
	 * returns null and leaves the view as it was.
	 */
	public ImageView setTbuddyView(ImageView tbuddyView, String pictruePath) {
		if (imageCache.containsKey(pictruePath)) {
			SoftReference<Bitmap> reference = imageCache.get(pictruePath);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				tbuddyView.setImageBitmap(bitmap);
				return tbuddyView;
			}
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = SAMPLE_SIZE;
		File file = new File(pictruePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
			closeQuietly(fis);

			imageCache.put(pictruePath, new SoftReference<Bitmap>(bitmap));
			tbuddyView.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			tbuddyView = null;
			e.printStackTrace();
		}
		return tbuddyView;
	}

	private static void closeQuietly(FileInputStream fis) {
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes and caches exactly like setTbuddyView. No squaring or cropping happens here.
	 */
	public ImageView setSquareTbuddyView(ImageView tbuddyView,
			String pictruePath) {
		if (imageCache.containsKey(pictruePath)) {
			SoftReference<Bitmap> reference = imageCache.get(pictruePath);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				tbuddyView.setImageBitmap(bitmap);
				return tbuddyView;
			}
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = SAMPLE_SIZE;
		File file = new File(pictruePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
			closeQuietly(fis);

			imageCache.put(pictruePath, new SoftReference<Bitmap>(bitmap));
			tbuddyView.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			tbuddyView = null;
			e.printStackTrace();
		}
		return tbuddyView;
	}

	/**
	 * 添加联系人图像
	 * 
	 * @param nameString
	 * @param picpath
	 */
	public void setContactPhoto(String nameString, String picpath) {
		// picpath must not be null; an empty path, or a picture that can't be read, shows a toast
		// instead.
		if (!picpath.equals("") && getBitmapFromPath(picpath) != null) {

			// This second call is normally answered from the cache filled by the check above.
			Bitmap photo = getBitmapFromPath(picpath);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] avatar = os.toByteArray();
			setContactPhoto(nameString, avatar);
		} else {
			Toast.makeText(context, "图片为空", Toast.LENGTH_SHORT).show();
		}

	}

	public void setContactPhoto(String name, byte[] avatarByte) {
		ContentResolver c = context.getContentResolver();
		ContentValues values = new ContentValues();
		int photoRow = -1;

		// Takes the first Data row whose data1 contains name anywhere. If nothing matches, no photo
		// is written.
		String where2 = "data1 like ?";

		// The % wildcards make this a substring match. A % or _ inside name also acts as a
		// wildcard.
		Cursor cursor = c.query(ContactsContract.Data.CONTENT_URI, null, where2,
				new String[] { "%" + name + "%" }, null);

		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
		int rawContactIdIdx = 0;
		if (cursor.moveToFirst()) {
			photoRow = cursor.getInt(idIdx);
			rawContactIdIdx = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
		}
		cursor.close();

		// These values are built even when nothing matched, but they are only written when
		// photoRow was found.
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactIdIdx);
		// IS_SUPER_PRIMARY marks this photo as the contact's default one.
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, avatarByte);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

		if (photoRow >= 0) {
			// The contact's photo row is updated, or added when it has none.
			if (c.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
					+ ContactsContract.Data.MIMETYPE + " = ?", new String[] { String.valueOf(rawContactIdIdx),
					ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }) == 0) {
				// For example, a raw contact with no photo row makes update return 0, so a new
				// photo row is inserted.
				c.insert(ContactsContract.Data.CONTENT_URI, values);
			}
		}
	}

	/**
	 * 释放图片的资源
	 * 
	 * @param key
	 */
	public void removeBitmap(String key) {
		// The entry is removed first. If the key is absent or its reference was cleared, the
		// resulting exception is caught and printed.
		try {
			if (imageCache != null && imageCache.size() > 0) {
				SoftReference<Bitmap> bitmaRef = imageCache.get(key);
				imageCache.remove(key);
				Bitmap bitmap = bitmaRef.get();
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放图片的资源
	 * 
	 * @param key
	 */
	public void removeResource(int key) {
		// Null checks let an absent key or a reclaimed bitmap pass silently. A live bitmap is
		// recycled.
		try {
			if (resImageCache != null && resImageCache.size() > 0) {
				SoftReference<Bitmap> bitmaRef = resImageCache.get(key);
				if (bitmaRef != null) {
					resImageCache.remove(key);
					Bitmap bitmap = bitmaRef.get();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加图片到系统相册
	 * 
	 * @param picpath
	 * 
	 */
	public void insertImage(Context context, String picpath) {
		if (!picpath.equals("")) {
			getBitmapFromPath(picpath);
			ContentResolver cr = context.getContentResolver();
			Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.Media.TITLE, "");
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.ORIENTATION, 0);
			values.put(MediaStore.Images.Media.DATA, picpath);
			values.put(MediaStore.Images.Media.SIZE, 100);
			// The new row points at picpath through DATA, and the file itself is not copied.
			cr.insert(STORAGE_URI, values);
		} else {
			Toast.makeText(context, "图片为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 更新android系统库
	 * 
	 * @param imgFileName
	 */
	private void scanPhoto(String imgFileName) {
		// Asks the media scanner to index the file, using the Context stored by getInstance.
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 清除图片缓存
	 */
	public void cleanCache() {
		// Entries are dropped without recycling, so bitmaps still shown elsewhere stay usable.
		if (imageCache != null && imageCache.size() > 0)
			imageCache.clear();
		if (resImageCache != null && resImageCache.size() > 0)
			resImageCache.clear();
	}
}
