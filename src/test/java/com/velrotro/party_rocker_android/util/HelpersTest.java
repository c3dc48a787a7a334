/*
 * Exercises several util and adapter helpers in one Robolectric test over the Host's test songs.
 * It covers the album adapter's rows, DialogUtil's two-button popup, album art lookup and
 * ImageUtil's bitmap cache, AsynImageLoader filling two image views at once, and
 * ImageUtil.setContactPhoto against a small contacts provider. The nested Contacts provider keeps
 * only the contacts data table, in an in-memory SQLite database, which is enough for a photo to be
 * written, replaced and read back.
 */
package com.velrotro.party_rocker_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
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
		// Album First's art file in the app's music folder; later steps use it as an image 8 px
		// wide.
		String art = new File(new File(host.context.getFilesDir(), "music"), "First.png").getPath();

		ListView list = new ListView(activity);
		activity.setContentView(list);
		// The adapter takes the raw albums cursor, whose first row is album First by Alpha.
		list.setAdapter(new AlbumCusorAdapter(activity, host.context.getContentResolver()
				.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null)));
		shadowOf(list).populateItems();
		assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.mp3_tv)).getText().toString());
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.mp3_singer_tv)).getText().toString());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.mp3_iv)).getDrawable());

		// showDialog2Btn returns the save button, tagged with the dialog's text field, so a caller
		// can read the entered text from the tag.
		Button save = new DialogUtil().showDialog2Btn(activity);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The cancel button closes the popup.
		popup.getContentView().findViewById(R.id.dialog_btn_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(R.id.dialog_et_content, ((TextView) save.getTag()).getId());

		// the third song, 7 Years, is on the album First
		assertEquals(art, MediaProvider.getAlbumsArtByTrackId(host.context, 3));
		// The art decodes at its full width of 8 px. A second call for the same path returns the
		// very same Bitmap, so bitmaps are cached by path.
		Bitmap bitmap = ImageUtil.getInstance(activity).getBitmapFromPath(art);
		assertEquals(8, bitmap.getWidth());
		assertSame(bitmap, ImageUtil.getInstance(activity).getBitmapFromPath(art));

		// two rows at once, each with its own file's picture (a tenth of each side)
		File wide = new File(host.context.getFilesDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(wide)) {
			// A 40 by 20 PNG, so the two views get pictures of different sizes.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView view = new ImageView(activity);
		// The loader reads each view's file path from its tag.
		view.setTag(art);
		ImageView other = new ImageView(activity);
		other.setTag(wide.getPath());
		// Shown until the real picture arrives; the wait ends once both backgrounds differ from
		// it.
		Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		AsynImageLoader loader = new AsynImageLoader((BaseAdapter) list.getAdapter());
		loader.loadBitmap(view, placeholder);
		loader.loadBitmap(other, placeholder);
		Thread.sleep(500);
		Host.waitFor(() -> ((BitmapDrawable) view.getBackground()).getBitmap() != placeholder
				&& ((BitmapDrawable) other.getBackground()).getBitmap() != placeholder);
		// The widths are 8 px to 1 and 40 px to 4, so each view got its own file's picture, not
		// the other's.
		assertEquals(1, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		assertEquals(4, ((BitmapDrawable) other.getBackground()).getBitmap().getWidth());

		// a contact's photo: set, then replaced; none for a missing picture or a name that matches no one
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContentValues name = new ContentValues();
		// One contact, raw contact 7, named "Ann Lee". The lookup by "Ann" below finds it, so
		// setContactPhoto matches on part of a name.
		name.put(Data.RAW_CONTACT_ID, 7);
		name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(Data.DATA1, "Ann Lee");
		host.context.getContentResolver().insert(Data.CONTENT_URI, name);
		ImageUtil util = ImageUtil.getInstance(activity);
		util.setContactPhoto("Ann", art);
		util.setContactPhoto("Ann", wide.getPath());
		// A path with no file, and next a name matching no one, both leave the stored photo as it
		// was.
		util.setContactPhoto("Ann", new File(host.context.getFilesDir(), "none.png").getPath());
		util.setContactPhoto("Bob", art);
		Cursor photos = host.context.getContentResolver().query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
				new String[] { Photo.CONTENT_ITEM_TYPE }, null);
		// Only one photo row exists, for raw contact 7: the second call replaced the first photo
		// instead of adding a row, and its bytes decode to width 40.
		assertEquals(1, photos.getCount());
		photos.moveToFirst();
		assertEquals(7, photos.getInt(photos.getColumnIndexOrThrow(Data.RAW_CONTACT_ID)));
		byte[] photo = photos.getBlob(photos.getColumnIndexOrThrow(Photo.PHOTO));
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
	}

	/** The phone's contacts, as far as setContactPhoto reads and writes them: their data rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Created in onCreate with no file behind it, so rows last only as long as this provider.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only the columns setContactPhoto uses. data15 is the column Photo.PHOTO names, and
			// is_super_primary marks the contact's primary row.
			db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer,"
					+ " mimetype text, data1 text, is_super_primary integer, data15 blob)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every uri maps to the one data table; selection, arguments and order pass straight
			// to SQLite.
			return db.query("data", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the uri. SQLite gives -1 on a failed insert, and that
			// value would be appended as is.
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("data", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("data", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any uri.
			return null;
		}
	}
}
