/*
 * Carries one song's ids, album, singer, file path, names, duration and art path, either set field
 * by field after the empty constructor or read in one step from a media store cursor row.
 */
package com.velrotro.party_rocker_android.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velrotro.party_rocker_android.util.MediaProvider;

/**
 * One song. The fields up to duration are the columns of mp3table; sqlId is the media store's _ID
 * for a song read from it.
 */
public class Mp3 {

	private int sqlId;

	private int playlistId;

	private String albumName;

	private String singerName;

	private String url;

	private String name;

	private int pictureID;

	private int duration;

	private String title;

	private String picUrl;

	/**
	 * Leaves every field at 0 or null; a reader that builds objects by reflection, as
	 * RootDao.queryOneData does through newInstance, needs this constructor.
	 */
	public Mp3() {
	}

	/**
	 * From the cursor's current media row; picUrl is the album's art.
	 */
	public Mp3(Context context, Cursor cursor) {
		// Reads the row the cursor already stands on and never moves it, so the caller steps the
		// cursor and builds one Mp3 per row.
		sqlId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		// A song read this way has pictureID equal to its media _ID.
		pictureID = sqlId;
		name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		singerName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		// Costs one more lookup per song: the art path comes from MediaProvider.getAlbumArt, keyed
		// by the row's ALBUM_ID column.
		picUrl = MediaProvider.getAlbumArt(context,
				cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
	}

	public int getSqlId() {
		return sqlId;
	}

	public void setSqlId(int sqlId) {
		this.sqlId = sqlId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPictureID(int pictureID) {
		this.pictureID = pictureID;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
