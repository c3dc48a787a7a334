package com.velrotro.party_rocker_android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media store queries and playlist changes through the ContentResolver.
 */
public class MusicUtils {

	/**
	 * The query's cursor, or null when the store refuses it.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException ex) {
			return null;
		}
	}

	private static Uri membersUri(long playlistId) {
		return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
	}

	/**
	 * Removes every song from the playlist.
	 */
	public static void clearPlaylist(Context context, int playlistId) {
		context.getContentResolver().delete(membersUri(playlistId), null, null);
	}

	/**
	 * Appends the song to the end of the playlist.
	 */
	public static void addToPlaylist(Context context, long audioId, long playlistId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(membersUri(playlistId), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count);
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
		resolver.insert(membersUri(playlistId), values);
	}

	/**
	 * Takes the song out of the playlist.
	 */
	public static void removeFromPlaylist(Context context, long audioId, long playlistId) {
		context.getContentResolver().delete(membersUri(playlistId),
				MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
				new String[] { Long.toString(audioId) });
	}
}
