/*
 * Reads the platform MediaStore audio tables on external storage. Static helpers either return
 * open cursors over songs, albums, artists and playlists, or read a single value (album art path,
 * album id, playlist id) and close their cursor before returning. Song lookups share one private
 * helper that turns the first matching row into an Mp3. Album art by track runs two queries in
 * sequence: track id to album id, then album id to art path.
 */
package com.velrotro.party_rocker_android.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.util.Log;

import com.velrotro.party_rocker_android.bean.Mp3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {

	/**
	 * The returned cursor is left open, so the caller must close it. Songs come back sorted by
	 * title_key ascending.
	 */
	public static Cursor getAllMusicCursor(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, "title_key asc");
		return cursor;
	}
	
	public static Cursor getAlbumCursor(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Audio.Albums.EXTERNAL_CONTENT_URI, null, null,
				null, null);
		return cursor;
	}
	
	public static Cursor getSingerCursor(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Audio.Artists.EXTERNAL_CONTENT_URI, null, null,
				null, Audio.Artists.ARTIST_KEY);
		Log.i("MediaProvider", "singer size: " + cursor.getCount());
		return cursor;
	}
	
	public static Cursor getTargetSingerCursor(Context context, String key) {
		ContentResolver cr = context.getContentResolver();
		// The artist name must match exactly. It is passed as a bound argument, so the key needs
		// no quoting.
		String selections = Audio.Artists.ARTIST + " = ?";
		String[] selectionsParams = new String[] { key };
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null,
				selections, selectionsParams, null);
		return cursor;
	}
	
	public static Cursor getTargetAlbumsCursor(Context context, String key) {
		ContentResolver cr = context.getContentResolver();
		String selections = Audio.Media.ALBUM + " = ? ";
		String[] selectionsParams = new String[] { key };
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null,
				selections, selectionsParams, null);
		return cursor;
	}
	
	public static Cursor getTargetPlaylistSongCursor(Context context, long playlistId) {
		ContentResolver cr = context.getContentResolver();
		// The members URI is already scoped to playlistId, and the selection applies the same id
		// as a filter.
		String selections = Audio.Playlists.Members.PLAYLIST_ID + " = ? ";
		String[] selectionsParams = new String[] { Long.toString(playlistId) };
		Cursor cursor = cr.query(Audio.Playlists.Members.getContentUri("external", playlistId), null,
				selections, selectionsParams, null);
		return cursor;
	}
	
	public static String getAlbumArt(Context context, int albumId) {
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { "album_art" };
		Cursor cur = context.getContentResolver().query(
				Uri.parse(mUriAlbums + "/" + Integer.toString(albumId)),
				projection, null, null, null);
		String album_art = null;
		// Only the first row is read. Both the row count and the column count must be positive
		// before the column is fetched.
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(cur.getColumnIndex("album_art"));
		}
		cur.close();
		return album_art;
	}

	public static String getAlbumsArtByTrackId(Context context, int trackId) {
		Uri mUriAlbums = Audio.Albums.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] { "album_art" };
		String selections = "_id = ?";
		// getAlbumId returns 0 when the track is not found, so this query then looks up album _id
		// 0.
		String[] selectionsParams = new String[] { Integer.toString(getAlbumId(context, trackId)) };
		Cursor cur = context.getContentResolver().query(mUriAlbums, projection, selections, selectionsParams, null);
		String album_art = null;
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_art = cur.getString(cur.getColumnIndex("album_art"));
		}
		cur.close();
		return album_art;
	}

	public static int getAlbumId(Context context, int trackId) {
		String mUriTrack = "content://media/external/audio/media/#";
		String[] projection = new String[] { "album_id" };
		String selection = "_id = ?";
		String[] selectionArgs = { Integer.toString(trackId) };
		Cursor cur = context.getContentResolver().query(
				Uri.parse(mUriTrack), projection, selection, selectionArgs,
				null);
		// This 0 is the result when no track row matches trackId.
		int album_id = 0;
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			album_id = cur.getInt(cur.getColumnIndex("album_id"));
		}
		cur.close();
		return album_id;
	}

	public static Mp3 getSongByName(Context context, String key) {
		ContentResolver cr = context.getContentResolver();
		String selections = Audio.Media.DISPLAY_NAME + " = ? ";
		String[] selectionsParams = new String[] { key };
		Mp3 targetMp3 = createMp3Process(context, cr, selections, selectionsParams);
		return targetMp3;
	}

	public static Mp3 getSongByBaseId(Context context, int id) {
		ContentResolver cr = context.getContentResolver();
		String selections = BaseColumns._ID + " = ? ";
		String[] selectionsParams = new String[] { Integer.toString(id) };
		Mp3 targetMp3 = createMp3Process(context, cr, selections, selectionsParams);
		return targetMp3;
	}
	
	/**
	 * Both getSongByName and getSongByBaseId use this helper. Only the first matching row becomes
	 * an Mp3, and null is returned when nothing matches. The cursor is closed as soon as the Mp3
	 * constructor returns, so the constructor is the only code that reads the row.
	 */
	private static Mp3 createMp3Process(Context context, ContentResolver cr, String selections, String[] selectionsParams) {
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null, selections, selectionsParams, null);
		Log.i("PlayCurrCursor", "count: " + cursor.getCount() + " cursor: " + Arrays.toString(cursor.getColumnNames()));
		Mp3 targetMp3 = null;
		if (cursor.moveToFirst()) {
			targetMp3 = new Mp3(context, cursor);
		}
		cursor.close();
		return targetMp3;
	}
	
	/**
	 * Builds one Mp3 per row, in cursor order. If no row matches, it returns an empty list rather
	 * than null.
	 */
	private static List<Mp3> createMp3ListProcess(Context context, ContentResolver cr, String selections, String[] selectionsParams) {
		Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, null, selections, selectionsParams, null);
		List<Mp3> mp3List = new ArrayList<Mp3>();
		if (cursor.moveToFirst()) {
			do {
				Mp3 targetMp3 = new Mp3(context, cursor);
				mp3List.add(targetMp3);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mp3List;
	}

	/**
	 * Returns -1 when no playlist has this name. listName must be non-null because equals is
	 * called on it.
	 */
	public static long getPlayListId(Context context, String listName) {
		long listId = -1;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Audio.Playlists.EXTERNAL_CONTENT_URI, null,
				null, null, BaseColumns._ID + " desc");
		int len = cursor.getCount();
		int id = cursor.getColumnIndexOrThrow(BaseColumns._ID);
		int name = cursor.getColumnIndexOrThrow(Audio.PlaylistsColumns.NAME);
		// Advances from before the first row once per counted row. The loop has no break, so the
		// last match wins. With _id descending, that is the lowest id among playlists sharing the
		// name: ids 9 and 4 both named "Party" give 4.
		for (int i = 0; i < len; i++) {
			cursor.moveToNext();
			long id_temp = cursor.getLong(id);
			String temp = cursor.getString(name);
			if (listName.equals(temp)) {
				listId = id_temp;
			}
		}
		cursor.close();
		return listId;
	}

	/**
	 * Playlists are ordered newest id first, and the caller must close the cursor.
	 */
	public static Cursor getAllPlaylistCursor(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Audio.Playlists.EXTERNAL_CONTENT_URI, null,
				null, null, BaseColumns._ID + " desc");
		return cursor;
	}
	
	/**
	 * These provider overrides return false, null or zero without touching any store. All media
	 * access goes through the static helpers above.
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
