package com.velrotro.party_rocker_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.ui.adapter.AlbumCusorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void albumRowsPopupAndImageLoadersWorkForCallers() throws Exception {
		Host host = new Host().withSongs();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String art = new File(new File(host.context.getFilesDir(), "music"), "First.png").getPath();

		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(new AlbumCusorAdapter(activity, host.context.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null)));
		shadowOf(list).populateItems();
		assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.mp3_tv)).getText().toString());
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.mp3_singer_tv)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.mp3_iv)).getDrawable());

		Button save = new DialogUtil().showDialog2Btn(activity);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.dialog_btn_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(R.id.dialog_et_content, ((TextView) save.getTag()).getId());

		Bitmap bitmap = ImageUtil.getInstance(activity).getBitmapFromPath(art);
		assertEquals(8, bitmap.getWidth());
		assertSame(bitmap, ImageUtil.getInstance(activity).getBitmapFromPath(art));

		// two rows at once, each with its own file's picture (a tenth of each side)
		File wide = new File(host.context.getFilesDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(wide)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(activity);
		view.setTag(art);
		ImageView other = new ImageView(activity);
		other.setTag(wide.getPath());
		Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		AsynImageLoader loader = new AsynImageLoader((BaseAdapter) list.getAdapter());
		loader.loadBitmap(view, placeholder);
		loader.loadBitmap(other, placeholder);
		Thread.sleep(500);
		Host.waitFor(() -> ((BitmapDrawable) view.getBackground()).getBitmap() != placeholder
				&& ((BitmapDrawable) other.getBackground()).getBitmap() != placeholder);
		assertEquals(1, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		assertEquals(4, ((BitmapDrawable) other.getBackground()).getBitmap().getWidth());
	}
}
