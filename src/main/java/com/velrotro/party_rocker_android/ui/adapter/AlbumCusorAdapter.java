/*
 * Shows album rows from a media cursor, using the same albumitem layout and view-holder pattern as
 * the list-based album adapter. CursorAdapter calls newView to inflate a row and attach its
 * holder, then bindView to fill that row from the cursor's current position. bindView reads the
 * album, artist, _ID and ALBUM_ART columns and asks MediaProvider for the album id of the track.
 * It stores all of these in an Album bean on the holder. The cursor it is given is therefore
 * expected to carry those four columns.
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
import com.velrotro.party_rocker_android.bean.Album;
import com.velrotro.party_rocker_android.listener.AlbumSelectListener;
import com.velrotro.party_rocker_android.util.ImageLoader;
import com.velrotro.party_rocker_android.util.ImageUtil;
import com.velrotro.party_rocker_android.util.MediaProvider;

public class AlbumCusorAdapter extends CursorAdapter {
	private static final String UNKNOW_ARTIST = "unknow artist";
	private static final String UNKNOW_ALBUM = "unknow album";
	private static final String UNKNOWN = "<unknown>";
	private static final String MP3 = "mp3";
	private static final String LAC = "lac";
	LayoutInflater inflater = null;	
	private ImageLoader imageLoader;
	/**
	 * Handing the cursor to super lets CursorAdapter supply the count and move the cursor to each
	 * row before bindView runs.
	 */
	public AlbumCusorAdapter(Context context,Cursor c) {
		super(context,c);
		this.imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {  
        // The holder is tagged once at inflation, which is what lets bindView cast the tag without
        // checking it.
        View convertView = inflater.inflate(R.layout.albumitem, null);  
        AlbumsViewHolder holder = new AlbumsViewHolder(convertView);  
        convertView.setTag(holder);
        return convertView;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Views passed here come from newView, so the tag is the holder set there.
		AlbumsViewHolder holder = (AlbumsViewHolder) view.getTag();
	
		String albumName = cursor.getString(
				cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		// Only the exact "<unknown>" value is replaced; a null album stays null.
		if (UNKNOWN.equals(albumName)) {
			albumName = UNKNOW_ALBUM;
		}
		String singerName = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if (UNKNOWN.equals(singerName)) {
			singerName = UNKNOW_ARTIST;
		}
		// The track id feeds both the bean and the album id lookup below.
		int trackId = cursor.getInt(
				cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		holder.tv_mp3.setText(albumName);
		holder.tv_singer_mp3.setText(singerName);
		
		// The album id is resolved from the track id by a MediaProvider call on each bind, not
		// read from a cursor column.
		int albumId = MediaProvider.getAlbumId(context,trackId);

        String albumArt = cursor.getString(cursor
        		.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
	
		Album currAlbum=new Album();
		currAlbum.setTrackId(trackId);
		currAlbum.setName(albumName);
		currAlbum.setSingerName(singerName);
		currAlbum.setAlbumId(albumId);
		currAlbum.setAlbumArt(albumArt);
		holder.album=currAlbum;
		
		// A null or empty art path clears the image, so a recycled row does not show the previous
		// album's art.
		if (!TextUtils.isEmpty(albumArt)) {
			imageLoader.DisplayImage(albumArt, holder.iv_mp3,false);
			holder.iv_mp3.setImageBitmap(ImageUtil.getInstance(context).getBitmapFromPath(albumArt));
		}else{
			holder.iv_mp3.setImageBitmap(null);
		}
	}

	AlbumSelectListener albumSelectListener;

	public AlbumSelectListener getAlbumSelectListener() {
		return albumSelectListener;
	}

	public void setAlbumSelectListener(AlbumSelectListener albumSelectListener) {
		this.albumSelectListener = albumSelectListener;
	}
	/**
	 * Holds the row's child views together with the Album last bound to them.
	 */
	public class AlbumsViewHolder{
		public TextView tv_mp3;
		public ImageView  iv_mp3;
		public TextView tv_singer_mp3;
		public com.velrotro.party_rocker_android.bean.Album album;
		
		public AlbumsViewHolder(View view){
			tv_mp3=(TextView) view
			.findViewById(R.id.mp3_tv);
			iv_mp3 = (ImageView) view
					.findViewById(R.id.mp3_iv);
			tv_singer_mp3=(TextView) view.
					findViewById(R.id.mp3_singer_tv);
		}
		
	}

}
