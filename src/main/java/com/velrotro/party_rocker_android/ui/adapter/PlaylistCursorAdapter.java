/*
 * Shows a playlist's songs from a media cursor in the list_item layout, with a delete icon shown
 * only in edit mode. newView inflates a row and tags it with a PlaylistHolder. bindView fills in
 * the title and artist and looks up album art through MediaProvider, using the row's ALBUM_ID. The
 * edit flag is read on every bind, so callers switch it with setEdit and then have the list
 * redrawn. addSongIds is only stored and returned by this class.
 */
package com.velrotro.party_rocker_android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.util.ImageLoader;
import com.velrotro.party_rocker_android.util.ImageUtil;
import com.velrotro.party_rocker_android.util.MediaProvider;

import java.util.ArrayList;

public class PlaylistCursorAdapter extends CursorAdapter{
	private LayoutInflater listContainer;
	private ImageLoader mImageLoader;
	private Context context;
	private boolean mBusy = false;
	private boolean isEdit;
	private ArrayList<String> addSongIds;
	
	public PlaylistCursorAdapter(Context context,Cursor c) {
		super(context,c);
		mImageLoader = new ImageLoader(context);
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PlaylistHolder holder = (PlaylistHolder) view.getTag();
		// The delete drawable is set on every bind, and only the edit flag decides whether it is
		// visible.
		holder.icon.setBackgroundResource(R.drawable.delete_01);

		if (isEdit) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		String songName = cursor.getString(
				cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		String singerName = cursor.getString(
				cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		// Art is resolved per bound row from the album id, not read from the cursor.
		int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		String albumArt = MediaProvider.getAlbumArt(context, albumId);
		holder.songName.setText(songName);
		holder.singerName.setText(singerName);
		// Default artwork is set first so that, when this track has no art, a recycled row drops
		// the previous song's picture.
		holder.albumPicture.setImageResource(R.drawable.audioplayernoartwork);
		if (!TextUtils.isEmpty(albumArt)) {
			holder.albumPicture.setImageBitmap(ImageUtil.getInstance(context).getBitmapFromPath(albumArt));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is tagged here, once per inflated row, for bindView to cast.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item,
				null);
		PlaylistHolder holder = new PlaylistHolder(view);
		view.setTag(holder);
		return view;

	}

	/**
	 * Static, so it holds no reference to the adapter; it caches the four child views of
	 * list_item.
	 */
	static class PlaylistHolder {
		ImageView icon;
		TextView songName;
		TextView singerName;
		ImageView albumPicture;
		
		public PlaylistHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon);
			songName = (TextView) convertView.findViewById(R.id.songName);
			singerName = (TextView) convertView.findViewById(R.id.singerName);
			albumPicture = (ImageView) convertView
					.findViewById(R.id.albumPicture);
		}
	}

	/**
	 * The list is handed over by reference in both directions, not copied.
	 */
	public ArrayList<String> getAddSongIds() {
		return addSongIds;
	}

	public void setAddSongIds(ArrayList<String> addSongIds) {
		this.addSongIds = addSongIds;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
