/*
 * Lists a playlist's members through a media cursor looked up by the playlist's name, and after
 * each removal or addition it swaps in a fresh cursor to keep the list current. A tap in normal
 * mode gives the bound music service a new cursor over the same playlist, along with its id, and
 * then opens the player on the tapped song. The add dialog copies every phone song into parallel
 * id and title arrays, then adds the checked ids when Add is pressed.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.activity.BaseActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.ui.adapter.PlaylistCursorAdapter;
import com.velrotro.party_rocker_android.util.MediaProvider;
import com.velrotro.party_rocker_android.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One playlist's songs. Opened with its name under MainActivity.PLAY_LIST_Name; with
 * "autoAddSong" it first offers the phone's songs to add. In edit mode a tap removes the song;
 * otherwise the playlist plays from the tapped song.
 */
public class PlaylistSongActivity extends BaseActivity {

	private long playlistId;
	private PlaylistCursorAdapter adapter;
	private TextView tv_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_songs);
		String name = getIntent().getStringExtra(MainActivity.PLAY_LIST_Name);
		// The id is looked up once; every later query, removal and addition uses it.
		playlistId = MediaProvider.getPlayListId(this, name);
		((TextView) findViewById(R.id.title_tv)).setText(name);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new PlaylistCursorAdapter(this, MediaProvider.getTargetPlaylistSongCursor(this, playlistId));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSongClick(position);
			}
		});
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is redrawn after the label changes so that its rows are rebuilt under
				// the new mode.
				adapter.setEdit(!adapter.isEdit());
				tv_edit.setText(adapter.isEdit() ? "Done" : "Edit");
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offerSongs();
			}
		});
		// Comes last, after the adapter exists, because the dialog's Add calls refresh on it.
		if (getIntent().getBooleanExtra("autoAddSong", false)) {
			offerSongs();
		}
	}

	private void refresh() {
		adapter.changeCursor(MediaProvider.getTargetPlaylistSongCursor(this, playlistId));
	}

	private void onSongClick(int position) {
		Cursor cursor = adapter.getCursor();
		// Moves the cursor to the tapped row before any column is read.
		cursor.moveToPosition(position);
		if (adapter.isEdit()) {
			// In edit mode the member's audio id, not the list row id, picks the song to remove.
			long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			MusicUtils.removeFromPlaylist(this, audioId, playlistId);
			// A fresh query drops the removed song, and every song after it moves up one position.
			refresh();
			return;
		}
		String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		// The application sets this once binding completes; until then it is null.
		LocalService service = ((MyApplication) getApplication()).getmService();
		MyConstant.isFirst = false;
		// A separate query from the adapter's cursor, so the service and the list each hold their
		// own.
		service.setPlayListCursor(MediaProvider.getTargetPlaylistSongCursor(this, playlistId));
		service.setPlaylistId(playlistId);
		Intent intent = new Intent(this, Mp3Activity.class);
		// The player gets the DISPLAY_NAME column, not the TITLE that the add dialog shows.
		intent.putExtra(Mp3Activity.Extra_Read_Play_SongName, songName);
		startActivity(intent);
	}

	/**
	 * A list of the phone's songs; the checked ones are added to the playlist.
	 */
	private void offerSongs() {
		Cursor songs = MediaProvider.getAllMusicCursor(this);
		// Sized from the count and filled by cursor position, so a song's id and title share one
		// index, the same index the dialog later passes as which.
		final long[] ids = new long[songs.getCount()];
		String[] titles = new String[songs.getCount()];
		// Starting from position -1, moveToNext visits each row once.
		while (songs.moveToNext()) {
			ids[songs.getPosition()] = songs.getLong(songs.getColumnIndex(MediaStore.Audio.Media._ID));
			titles[songs.getPosition()] = songs.getString(songs.getColumnIndex(MediaStore.Audio.Media.TITLE));
		}
		// Closed once copied; the dialog works only from the arrays.
		songs.close();
		// Holds ids in the order they were checked; unchecking takes that id out again.
		final List<Long> chosen = new ArrayList<Long>();
		new AlertDialog.Builder(this).setTitle("Add songs")
				.setMultiChoiceItems(titles, null, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) {
							chosen.add(ids[which]);
						} else {
							// The long is boxed to a Long, so this removes that value, not the
							// entry at an index.
							chosen.remove(ids[which]);
						}
					}
				}).setPositiveButton("Add", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Adds in check order, e.g. checking the third song and then the first
						// adds the third one first.
						for (long audioId : chosen) {
							MusicUtils.addToPlaylist(PlaylistSongActivity.this, audioId, playlistId);
						}
						// One query after all the additions refreshes the list.
						refresh();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
