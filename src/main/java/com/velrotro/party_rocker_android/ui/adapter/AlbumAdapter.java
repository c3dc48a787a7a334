/*
 * Binds a list of string maps, one map per album, to rows built from the albumitem layout. Each
 * map is read through the keys albumName, singerName and albumPicPath, and the "<unknown>"
 * placeholder is swapped for readable fallback text before it is shown. getView reuses rows
 * through an AlbumsViewHolder kept as the row's tag. It also attaches a new Album bean to that
 * holder on each bind, so code holding the row can read what it displays. The backing list can be
 * replaced with setListItems, and getCount always reports the size of the list currently held.
 */
package com.velrotro.party_rocker_android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.bean.Album;
import com.velrotro.party_rocker_android.listener.AlbumSelectListener;
import com.velrotro.party_rocker_android.util.ImageLoader;
import com.velrotro.party_rocker_android.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseAdapter {
	private static final String UNKNOW_ARTIST = "unknow artist";
	private static final String UNKNOW_ALBUM = "unknow album";
	/**
	 * Placeholder compared exactly against album and artist values; any other string, null
	 * included, is passed to the views unchanged.
	 */
	private static final String UNKNOWN = "<unknown>";
	private static final String MP3 = "mp3";
	private static final String LAC = "lac";
	LayoutInflater inflater = null;
	
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Keeps a reference to the caller's list rather than a copy, and calls size() on it, so the
	 * list must not be null.
	 */
	public AlbumAdapter(Context context,List<Map<String, String>> listItems) {
		this.context = context;
		this.imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listItems = listItems;
		Log.v("1", listItems.size()+"-3");
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		AlbumsViewHolder holder = null;
		// A recycled view without a tag is inflated afresh like a missing one, so the cast in the
		// else branch only meets a holder that an earlier call tagged in this branch.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(
					R.layout.albumitem, null);
			holder = new AlbumsViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (AlbumsViewHolder) convertView.getTag();
	
		// A map without the key yields null here, and null is not replaced by the fallback text.
		String albumName = listItems.get(arg0).get("albumName");
		if (UNKNOWN.equals(albumName)) {
			albumName = UNKNOW_ALBUM;
		}
		String singerName = listItems.get(arg0).get("singerName");
		if (UNKNOWN.equals(singerName)) {
			singerName = UNKNOW_ARTIST;
		}
		
		holder.tv_mp3.setText(albumName);
		holder.tv_singer_mp3.setText(singerName);
		String strUri = listItems.get(arg0).get("albumPicPath");
		// A new bean is built on every bind because the holder may have described a different
		// album before its row was recycled.
		Album currAlbum=new Album();
		currAlbum.setName(albumName);
		currAlbum.setSingerName(singerName);
		currAlbum.setAlbumArt(strUri);	
		holder.album=currAlbum;
		
		// A null or empty path clears the image; without the else branch a recycled row would keep
		// the previous album's art.
		if (!TextUtils.isEmpty(strUri)) {
			imageLoader.DisplayImage(strUri, holder.iv_mp3,false);
			holder.iv_mp3.setImageBitmap(ImageUtil.getInstance(context).getBitmapFromPath(strUri));
		}else{
			holder.iv_mp3.setImageBitmap(null);
		}


		return convertView;
	}

	AlbumSelectListener albumSelectListener;

	public AlbumSelectListener getAlbumSelectListener() {
		return albumSelectListener;
	}

	public void setAlbumSelectListener(AlbumSelectListener albumSelectListener) {
		this.albumSelectListener = albumSelectListener;
	}
	/**
	 * Caches the three child views of albumitem so findViewById runs once per inflated row, not on
	 * every bind.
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
	@Override
	public int getCount() {
		// The count comes from the list held now, including one set later through setListItems.
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}
	public List<Map<String, String>> getListItems() {
		return listItems;
	}

	public void setListItems(List<Map<String, String>> listItems) {
		this.listItems = listItems;
	}
}
