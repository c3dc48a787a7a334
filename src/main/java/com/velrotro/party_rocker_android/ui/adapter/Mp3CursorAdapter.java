/*
 * Shows track rows from a media cursor, either a plain audio query or a playlist members query, in
 * the mp3item layout. newView inflates a row and tags it with an MP3CursorHolder. bindView fills
 * that row with a two-digit row number, the title and an m:ss duration, and stores an Mp3 bean on
 * the holder. A play marker appears only on the row whose audio id equals selectPosition, which
 * callers set through setSelectPosition before the list is redrawn. The type given to the
 * constructor chooses the text colours.
 */
package com.velrotro.party_rocker_android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.bean.Mp3;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class Mp3CursorAdapter extends CursorAdapter {
	LayoutInflater inflater = null;
	/**
	 * Compared in bindView against each row's audio id, not its list position; 0 until set.
	 */
	int selectPosition = 0;
	List<Mp3> mp3s;
	int type;
	/**
	 * The type is fixed for the adapter's lifetime and read on every bind.
	 */
	public Mp3CursorAdapter(Context context,Cursor c,int type) {
		super(context,c);
		this.type=type;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		MP3CursorHolder holder = (MP3CursorHolder) view.getTag();
		// Types 1 and 2 both set white text; any other value leaves the colours from the layout.
		switch (type) {
		case 1:
			holder.tv_mp3_number.setTextColor(Color.WHITE);
			holder.tv_mp3_name.setTextColor(Color.WHITE);
			holder.tv_mp3_time.setTextColor(Color.WHITE);
			break;
		case 2:
			holder.tv_mp3_number.setTextColor(Color.WHITE);
			holder.tv_mp3_name.setTextColor(Color.WHITE);
			holder.tv_mp3_time.setTextColor(Color.WHITE);
			break;
		}
		// Playlist member cursors carry the track id in AUDIO_ID; when that column is absent
		// getColumnIndex returns -1 and the plain _ID column is used, so one adapter serves both
		// kinds of cursor.
		int _idColIndex=cursor.getColumnIndex(Audio.Playlists.Members.AUDIO_ID);
		if(_idColIndex==-1)
			_idColIndex=cursor.getColumnIndex(Media._ID);
		int _id = cursor.getInt(_idColIndex);
		String title = cursor.getString(cursor.getColumnIndex(Media.TITLE));
		String url=cursor.getString(cursor.getColumnIndex(Media.DATA));
        String _displayName=cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
        int duration=cursor.getInt(cursor.getColumnIndex(Media.DURATION));
        Log.i("Mp3Selection", "selection: "+selectPosition+" id: "+_id);
        // Visibility is set in both branches so a recycled row does not keep the play marker of
        // another track.
        if(selectPosition==_id){
			holder.iv_mp3_play.setVisibility(View.VISIBLE);
		}else{
			holder.iv_mp3_play.setVisibility(View.INVISIBLE);
		}
		Mp3 mp3=new Mp3();
		mp3.setDuration(duration);
		mp3.setName(_displayName);
		mp3.setTitle(title);
		// The audio id is stored in the bean's picture id field.
		mp3.setPictureID(_id);
		mp3.setUrl(url);
		holder.mp3 = mp3;
		// Cursor positions start at 0, so the first row is labelled 01.
		holder.tv_mp3_number.setText(changeNumber(cursor.getPosition()+1));
		holder.tv_mp3_name.setText(mp3.getTitle());
		holder.tv_mp3_time.setText(Change2AllTime(mp3.getDuration()));		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.mp3item, null);
		MP3CursorHolder holder = new MP3CursorHolder(view);
		view.setTag(holder);
		return view;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	/**
	 * Pads to at least two digits: 7 gives "07" and 12 gives "12"; numbers of three or more digits
	 * come back unchanged.
	 */
	public String changeNumber(int number) {
		if (number < 10) {
			return "0" + number;
		} else {
			return number + "";
		}

	}

	/**
	 * Converts milliseconds with integer division, dropping partial seconds: 185400 ms is 185 s,
	 * which gives "3:05". Minutes are never carried into hours, so 3725000 ms gives "62:05".
	 */
	public String Change2AllTime(int alltime) {
		String time = null;
		int allsecond = alltime / 1000;
		int allmin = allsecond / 60;

		if (allsecond % 60 < 10) {
			time = allmin + ":" + "0" + allsecond % 60;
		} else {
			time = allmin + ":" + allsecond % 60;
		}
		return time;
	}
	
	/**
	 * Caches the row's views plus the Mp3 bean built for the row last bound to them.
	 */
	public class MP3CursorHolder{
		public TextView tv_mp3_number;
		public TextView tv_mp3_name;
		public TextView tv_mp3_time;
		public ImageView  iv_mp3_play;
		public RelativeLayout rlt_mp3_main;
		public Mp3 mp3;
		
		public MP3CursorHolder(View view){
			tv_mp3_name = (TextView) view.findViewById(R.id.mp3_name_tv);
			tv_mp3_number = (TextView) view.findViewById(R.id.mp3_number_tv);
			tv_mp3_time = (TextView) view.findViewById(R.id.mp3_time_tv);
			iv_mp3_play = (ImageView) view.findViewById(R.id.mp3_play_iv);
			rlt_mp3_main = (RelativeLayout) view.findViewById(R.id.mp3_bg_rlt);	
		}
	}
}
