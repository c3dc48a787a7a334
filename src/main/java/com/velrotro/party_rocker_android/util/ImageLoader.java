package com.velrotro.party_rocker_android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows the picture of a file path in an image view, through ImageUtil's cache.
 */
public class ImageLoader {

	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * asBackground puts the picture behind the view instead of in it.
	 */
	public void DisplayImage(String path, ImageView imageView, boolean asBackground) {
		Bitmap bitmap = ImageUtil.getInstance(context).getBitmapFromPath(path);
		if (asBackground) {
			imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
