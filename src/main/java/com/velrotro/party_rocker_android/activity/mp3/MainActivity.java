/*
 * Shows the phone's music library as four tabs (all songs, albums, artists and playlists) and
 * opens the player screen with a chosen queue. onCreate wires the views and listeners and gives
 * the shared LocalService an all-music cursor. onResume starts LoadingTask while the service holds
 * no song data, and the task's progress callback builds the letter-indexed all-songs list. The tab
 * choosers set mode flags that the shared listView click handler reads, and opening an album or
 * artist swaps in fresh song cursors after closing the previous ones. Playlists are created or
 * cleared through MediaStore, and a fast right swipe, the back key or the back button opens
 * MainControlActivity.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.activity.BaseActivity;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.bean.Album;
import com.velrotro.party_rocker_android.bean.Mp3;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.listener.AlbumSelectListener;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.ui.adapter.AlbumAdapter;
import com.velrotro.party_rocker_android.ui.adapter.AllSongAdapter;
import com.velrotro.party_rocker_android.ui.adapter.Mp3CursorAdapter;
import com.velrotro.party_rocker_android.ui.view.RightLetterListView;
import com.velrotro.party_rocker_android.util.ImageUtil;
import com.velrotro.party_rocker_android.util.LoadingDialog;
import com.velrotro.party_rocker_android.util.MediaProvider;
import com.velrotro.party_rocker_android.util.MusicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements AlbumSelectListener so that AlbumAdapter can be given this activity as its listener;
 * the callback itself is empty.
 */
public class MainActivity extends BaseActivity implements AlbumSelectListener{

	Random random ;
	TabHost tabHost;
	ListView listView;
	AlbumAdapter albumAdapter;
	/**
	 * Tab mode flags read by the listView click handler. Each choose method sets exactly one of
	 * isAlbum, isSong, isSinger and isPlaylist to true, but only when songs were found.
	 */
	boolean isAlbum;
	/**
	 * Set before PlaylistSongActivity is opened, so that onResume re-attaches the playlist adapter
	 * when the user comes back; onResume then clears it.
	 */
	boolean isReturePlaylist;
	private LinearLayout linearLayout;
	private RelativeLayout rlt_allmp3;
	SimpleAdapter singerAdapter;	
	SimpleCursorAdapter playlistCusorAdapter;
	LinearLayout group;
	boolean isSong=true;
	boolean isSinger;
	boolean isPlaylist;
	 
	LoadingTask loadingTask;
	LoadingDialog loadingDialog;
	LocalService mService;
	private ListView mListView;
	private RightLetterListView letterListView;
	private OnItemListSelectedListener onItemListSelectedListener;// 条目点击事件
	/**
	 * Stays 0 until LoadingTask reports a count. While it is 0, the tab choosers and Shuffle All
	 * leave the views unchanged.
	 */
	public int phoneSongSize ;// 手机歌曲数量
	/**
	 * True while listView rows are songs from mp3CursorAdapter. The click handler tests it before
	 * any mode flag, so rows of an opened album or artist start playback.
	 */
	boolean isMp3;
	private HashMap<String, Integer> alphaIndexer;// 通过首字母查找数据
	List<String> frists;
	RelativeLayout tv_all_random,rl_addplaylist;
	private Button btn_back;
	Button btn_addplaylist;
	private Button btn_nowplay;
	ImageView rb_album,rb_all,rb_singer,rb_playlist;
	RelativeLayout rlt_show;
	private TextView tv_title;
	TextView tv_count;
	TextView tv_name;
	Button btn_random;
	ImageView iv_img;
	Mp3CursorAdapter mp3CursorAdapter;
	/**
	 * Songs of the album or artist opened last; the album random button hands this cursor to the
	 * service as the queue.
	 */
	Cursor currPlayListCursor;
	ImageView iv_no_song;
	boolean mBound=false;
	ArrayAdapter<String> muAdapter;
	AudioManager am;
	/**
	 * Queried once in onCreate and given to the service both there and when a row of the all-songs
	 * list is tapped.
	 */
	private Cursor allMusicCursor;
	int count=0;
	boolean isCount=false;
	float startX=0;
	long startTime=0;
	
	
	/**
	 * Intent extra key that carries the playlist name to PlaylistSongActivity.
	 */
	public static final String PLAY_LIST_Name = "PLAY_LIST_Name";
	
	/**
	 * Default handler of btn_back; the album and artist handlers switch back to it after leaving a
	 * detail view.
	 */
	public OnClickListener backtocontrol=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MainControlActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			
		}
	};
	
	
	/**
	 * Leaves an opened album: hides the album header, shows the cached album adapter again and
	 * clears isMp3 so taps open albums rather than songs.
	 */
	public OnClickListener backtoalbum=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			tv_title.setText("Albums");
			
			btn_back.setBackgroundResource(R.drawable.button_back);
			btn_nowplay.setVisibility(View.VISIBLE);
			rlt_show.setVisibility(View.GONE);
			
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(albumAdapter);
			isMp3 = false;
			btn_back.setText("");
			
			btn_back.setOnClickListener(backtocontrol);
			
			
		}
	};
	
	/**
	 * Same as backtoalbum for artists. createSingerAdapter returns the cached adapter, so the list
	 * still holds the artist data it was first built with.
	 */
	public OnClickListener backtoartis=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			tv_title.setText("Artists");
			
			btn_back.setBackgroundResource(R.drawable.button_back);
			btn_nowplay.setVisibility(View.VISIBLE);
			rlt_show.setVisibility(View.GONE);
			
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			singerAdapter = createSingerAdapter();
			listView.setAdapter(singerAdapter);
			isMp3 = false;
			btn_back.setText("");
			
			btn_back.setOnClickListener(backtocontrol);
			
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because every findViewById there looks up views of this
		// layout.
		setContentView(R.layout.layout);
		MyApplication myApplication=(MyApplication) getApplication();
		mService=myApplication.getmService();
		am=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The cursor is opened at this point, before any song scan, and later becomes the service
		// queue.
		allMusicCursor=MediaProvider.getAllMusicCursor(getApplicationContext());
		
		
			
			isMp3 = true;
			
			
			random = new Random();
			// initListener attaches handlers to the fields that initView fills, so the two calls
			// must keep this order.
			initView();
			initListener();
			tv_title.setText("Songs");
			MyConstant.activity=this;
			// Gives the service a queue at once, so the now-playing button has a cursor to count.
			mService.setPlayListCursor(allMusicCursor);

	}
	


	/**
	 * Only looks up views; no listener or data is set here.
	 */
	private void initView() {
		iv_no_song=(ImageView) findViewById(R.id.no_song_iv);
		rlt_show=(RelativeLayout) findViewById(R.id.show_rlt);
		tv_count=(TextView) findViewById(R.id.album_count_tv);
		rl_addplaylist=(RelativeLayout) findViewById(R.id.rl_addplaylist);
		tv_name=(TextView) findViewById(R.id.album_name_tv);
		btn_random=(Button) findViewById(R.id.album_random_btn);
		iv_img=(ImageView) findViewById(R.id.album_img_iv);
		btn_back=(Button) findViewById(R.id.back_btn);
		btn_addplaylist=(Button) findViewById(R.id.btn_addplaylist);
		btn_nowplay=(Button) findViewById(R.id.nowplay_btn);
		tv_title=(TextView) findViewById(R.id.title_tv);
		rb_album = (ImageView) findViewById(R.id.album_rb);
		rb_all = (ImageView) findViewById(R.id.all_rb);
		rb_singer = (ImageView) findViewById(R.id.singer_rb);
		rb_playlist=(ImageView) findViewById(R.id.playlist_rb);
		listView=(ListView) findViewById(R.id.listView);
		group=(LinearLayout) findViewById(R.id.radioGroup);
		rlt_allmp3=(RelativeLayout) findViewById(R.id.allmp3_rlt);
		linearLayout=(LinearLayout) findViewById(R.id.parentLL);
		letterListView = (RightLetterListView) findViewById(R.id.rightLetterListView);
		tv_all_random=(RelativeLayout) findViewById(R.id.random_play_rlt);
	}

	/**
	 * Runs on the UI thread from LoadingTask's progress callback, after the service has scanned
	 * songs. It reads the service's song list and letter index and builds the all-songs ListView
	 * in code.
	 */
	private void initData() {
		List<LocalService.AllSongItem> allSongData = mService.getAllSongData(); // 得到手机里的歌曲数据
		alphaIndexer = mService.getFirstWordKeyPosition();// 得到歌曲首字母
		frists = mService.getFirstWordList();// 得到歌曲首字母数据
		letterListView.setLetters(frists);// 首字母数据赋值给右边侧导航ListView
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());// 右边侧导航ListView添加监听事件
		AllSongAdapter allSongAdapter = new AllSongAdapter(getApplicationContext(),allSongData);// 所有歌曲ListView设置Adapter
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		//主ListView
		onItemListSelectedListener = new OnItemListSelectedListener();
		mListView = new ListView(this);
		mListView.setLayoutParams(lp);
		//设置listView样式
		mListView.setCacheColorHint(0);
		ColorDrawable mcolordDrawable = new ColorDrawable ( Color.parseColor("#4b969696")) ;
		mListView.setDivider(mcolordDrawable);
		mListView.setDividerHeight(3);//设置分割线
		mListView.setOnItemClickListener(onItemListSelectedListener);
		mListView.setSelected(true);
		TextView textView = new TextView(this);
		// Reads phoneSongSize, which is why the caller sets that field before calling this method.
		textView.setText(phoneSongSize+"  Songs \n\n");
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER);

		// The footer takes the position right after the last song; OnItemListSelectedListener
		// ignores taps on it.
		mListView.addFooterView(textView);
		mListView.setAdapter(allSongAdapter);
		// The list is added to parentLL in code rather than declared in the layout.
		linearLayout.addView(mListView);
	
	}	
	
	
	/**
	 * Asks for a playlist name. Saving an existing name empties that playlist; saving a new name
	 * inserts a new MediaStore playlist row. Either way the user is then sent to
	 * PlaylistSongActivity to add songs.
	 */
	public void addplaylist(){	
		final EditText inputServer = new EditText(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Input Name").setIcon(
				android.R.drawable.ic_dialog_info).setView(
				inputServer).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Surrounding spaces are dropped, so "  Party  " is saved as "Party", and a name
				// of only spaces counts as empty.
				String name = inputServer.getText().toString().trim();
				
				
				if (! TextUtils.isEmpty(name)) {
					Uri uri;
					ContentResolver resolver = getContentResolver();
					// Need to check to see if the name exists already
					int id = idForplaylist(name);
					// A match keeps the playlist's id and removes its songs rather than creating a
					// second playlist with the same name.
					if (id >= 0) {
						uri = ContentUris.withAppendedId(
								MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
						MusicUtils.clearPlaylist(MainActivity.this, id);
					} else {
						//新建
						ContentValues values = new ContentValues(1);
						values.put(MediaStore.Audio.Playlists.NAME, name);
						// A one-value row holding only the name; the provider assigns the id and
						// returns the new row's URI.
						uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
					}
					
					// The result only matters if this activity was started for a result; the new
					// screen is opened in any case.
					setResult(RESULT_OK, (new Intent()).setData(uri));
					isReturePlaylist = true;					
					Intent it = new Intent();
					it.putExtra(PLAY_LIST_Name, name);
					// The autoAddSong flag goes only with a newly saved name, not with a tap on an
					// existing playlist.
					it.putExtra("autoAddSong", true);
					it.setClass(MainActivity.this, PlaylistSongActivity.class);
					startActivity(it);
				}
				else{
					Toast.makeText(getApplicationContext(), "Name cannot be empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.create().show();
	}
		
		/**
		 * Get the play list name id
		 * @param name
		 * @return int
		 */	
		private int idForplaylist(String name) {
			Cursor c = MusicUtils.query(this, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Playlists._ID },
					MediaStore.Audio.Playlists.NAME + "=?",
					new String[] { name },
					MediaStore.Audio.Playlists.NAME);
			// Stays -1 when the query returns null or no row. With duplicate names, the first row
			// in name order gives the id.
			int id = -1;
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					id = c.getInt(0);
				}
				c.close();
			}
			return id;
		}
	
	
	
	/**
	 * Attaches every click handler. It needs the views from initView, and several handlers read
	 * fields that are set later by LoadingTask or by the choose methods.
	 */
	public void initListener() {
	
	btn_addplaylist.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			addplaylist();
		}
	});
	rl_addplaylist.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			addplaylist();
		}
	});
	
	btn_random.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			MyConstant.isFirst=false;
			isCount=false;
			// Queues the songs of the opened album or artist, which onAlbumsItemClick or
			// onSingerItemClick stored in currPlayListCursor.
			mService.setPlayListCursor(currPlayListCursor);
			Intent intent=new Intent(MainActivity.this,Mp3Activity.class);
			intent.putExtra(Mp3Activity.Extra_Play_PlayRamdom, true);
			startActivity(intent);	
		}
	});
	
	
	btn_back.setOnClickListener(backtocontrol);
	tv_all_random.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no songs on the phone, Shuffle All does nothing.
			if(phoneSongSize>0){
				random.nextInt(phoneSongSize);
				MyConstant.isFirst=false;
				isCount=false;
				// Opens a new all-music cursor for the queue instead of reusing allMusicCursor.
				mService.setPlayListCursor(MediaProvider.getAllMusicCursor(getApplicationContext()));
				Intent intent=new Intent(MainActivity.this,Mp3Activity.class);
				intent.putExtra(Mp3Activity.Extra_Play_PlayRamdom, true);
				startActivity(intent);
			}
		}
	});
	
	btn_nowplay.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Counts the service's current queue; an empty queue shows a toast instead of opening
			// the player.
			if(mService.getPlayListCursor().getCount()>0){
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, Mp3Activity.class);
				startActivity(intent);
			}else{
				Toast.makeText(MainActivity.this, "No Song Is Playing!", Toast.LENGTH_SHORT).show();
			}
		}
	});
	rb_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chooseAlbum();
			}
		});
	rb_all.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chooseAllSong();
		}
	});
		
	rb_singer.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chooseSinger();
		}
	});
	rb_playlist.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			choosePlaylist();
		}
	});
	
	
		// One listener serves every mode of listView. The branch is chosen by isMp3 first and then
		// by the tab flag that matches the adapter currently attached.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				if(isMp3){
					// Song rows carry their Mp3 in the view tag. Its name is sent along with the
					// opened list's cursor, which becomes the queue.
					Mp3CursorAdapter.MP3CursorHolder mp3Hodler=(Mp3CursorAdapter.MP3CursorHolder) view.getTag();
					MyConstant.isFirst=false;
					isCount=false;
					mService.setPlayListCursor(mp3CursorAdapter.getCursor());
					Intent intent=new Intent(MainActivity.this,Mp3Activity.class);
					intent.putExtra(Mp3Activity.Extra_Read_Play_SongName, mp3Hodler.mp3.getName());
					startActivity(intent);
				}else if(isAlbum){
					onAlbumsItemClick(view, position);
				}else if(isSinger){
					onSingerItemClick(position);
				}else if(isPlaylist){
					onPlaylistItemClick(position);
				}
				
				
			} 

			// The row position is used directly as the cursor row of the playlist adapter.
			private void onPlaylistItemClick(int position) {
				Cursor cursor = playlistCusorAdapter.getCursor();
				cursor.moveToPosition(position);
				
				cursor.getColumnNames();
				String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));// 播放列表名
				isReturePlaylist = true;
				Intent it = new Intent();
				it.putExtra(PLAY_LIST_Name, playlistName);
				it.setClass(MainActivity.this, PlaylistSongActivity.class);
				startActivity(it);
			}
				
			

			private void onSingerItemClick(int position) {
				btn_nowplay.setVisibility(View.INVISIBLE);
				btn_back.setBackgroundResource(R.drawable.button_artists);
				
				rlt_show.setVisibility(View.VISIBLE);
				
				// Back now returns to the artist list. backtoartis restores backtocontrol.
				btn_back.setOnClickListener(backtoartis);
				// The position indexes the same service list that the singer adapter was built
				// from.
				Map<String, String> map = mService.getSingerNameList().get(position);
				String singerName = map.get("singerName");
				tv_title.setText(singerName);
				
				tv_name.setText(singerName);
				isMp3 = true;
				closeOpenedCursors();
				// Two cursors for the same artist: one kept for the random button and one owned by
				// the list adapter, so closeOpenedCursors can skip whichever one the service is
				// playing from.
				currPlayListCursor=MediaProvider.getTargetSingerCursor(getApplicationContext(), singerName);
				Cursor cursor=MediaProvider.getTargetSingerCursor(getApplicationContext(), singerName);
				updateMp3List(cursor);
				tv_count.setText(cursor.getCount()+"  Songs");
				listView.setAdapter(mp3CursorAdapter);
			}

			private void onAlbumsItemClick(View view, int position) {
				btn_nowplay.setVisibility(View.INVISIBLE);
				btn_back.setBackgroundResource(R.drawable.button_albums);
				rlt_show.setVisibility(View.VISIBLE);
				
				// Back now returns to the album list instead of leaving the screen. backtoalbum
				// restores backtocontrol.
				btn_back.setOnClickListener(backtoalbum);
				btn_back.setText("");
				isMp3 = true;
				String curAlbumName = mService.getAlbumNameList().get(position).get("albumName");
				
				tv_title.setText(curAlbumName);
				
				tv_name.setText(curAlbumName);
				// Must run before the cursor fields are replaced; afterwards the old cursors are
				// no longer reachable from here.
				closeOpenedCursors();
				currPlayListCursor=MediaProvider.getTargetAlbumsCursor(getApplicationContext(), curAlbumName);
				Cursor cursor=MediaProvider.getTargetAlbumsCursor(getApplicationContext(), curAlbumName);
				updateMp3List(cursor);
				tv_count.setText(cursor.getCount()+"  Songs");
				listView.setAdapter(mp3CursorAdapter);
				
				
			} 
		});
	}
	/**
	 * With songs present it switches to album mode and shows the cached album adapter. With none,
	 * only the title and tab icons change.
	 */
	private void chooseAlbum() {
		if(phoneSongSize>0){
			isAlbum = true;
			isSong = false;
			isSinger = false;
			isPlaylist = false;
			btn_back.setText("");

			btn_back.setBackgroundResource(R.drawable.button_back);

				btn_nowplay.setVisibility(View.VISIBLE);
				rlt_show.setVisibility(View.GONE);
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			createAlbumsAdapter();
			listView.setAdapter(albumAdapter);
			isMp3 = false;
			rl_addplaylist.setVisibility(View.GONE);
		}
		
		
		// Title and icons are updated even when no songs exist, so the chosen tab is still
		// highlighted.
		tv_title.setText("Albums");
		rb_album.setImageResource(R.drawable.icon_albums_down);
		rb_all.setImageResource(R.drawable.icon_songs);
		rb_singer.setImageResource(R.drawable.icon_artists);
		rb_playlist.setImageResource(R.drawable.icon_playlist);
	}
	
	private void chooseAllSong() {
		if(phoneSongSize>0){
			isAlbum = false;
			isSong = true;
			isSinger = false;
			isPlaylist = false;
			btn_back.setText("");

			btn_back.setBackgroundResource(R.drawable.button_back);

				btn_nowplay.setVisibility(View.VISIBLE);
				rlt_show.setVisibility(View.GONE);

			// Songs mode hides listView and shows the all-songs area instead; isMp3 is set, but
			// listView is not visible here.
			isMp3 = true;
			rlt_allmp3.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_addplaylist.setVisibility(View.GONE);
		}
		
		rb_all.setImageResource(R.drawable.icon_songs_down);
		rb_album.setImageResource(R.drawable.icon_albums);
		rb_singer.setImageResource(R.drawable.icon_artists);
		rb_playlist.setImageResource(R.drawable.icon_playlist);
		tv_title.setText("Songs");
	}
	
	private void chooseSinger() {
		if(phoneSongSize>0){
			isAlbum = false;
			isSong = false;
			isSinger = true;
			isPlaylist = false;
			btn_back.setText("");

			btn_back.setBackgroundResource(R.drawable.button_back);

				btn_nowplay.setVisibility(View.VISIBLE);
				rlt_show.setVisibility(View.GONE);
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			isMp3 = false;
			singerAdapter = createSingerAdapter();
			listView.setAdapter(singerAdapter);
			rl_addplaylist.setVisibility(View.GONE);
		}
		
		tv_title.setText("Artists");
		rb_singer.setImageResource(R.drawable.icon_artists_down);
		rb_album.setImageResource(R.drawable.icon_albums);
		rb_all.setImageResource(R.drawable.icon_songs);
		rb_playlist.setImageResource(R.drawable.icon_playlist);
	}
	
	/**
	 * The only tab that shows the add-playlist row.
	 */
	private void choosePlaylist() {
		if(phoneSongSize>0){
			isAlbum = false;
			isSong = false;
			isSinger = false;
			isPlaylist = true;
			btn_back.setText("");

			btn_back.setBackgroundResource(R.drawable.button_back);

				btn_nowplay.setVisibility(View.VISIBLE);
				rlt_show.setVisibility(View.GONE);
			rlt_allmp3.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			playlistCusorAdapter = createPlaylistAdapter();
			listView.setAdapter(playlistCusorAdapter);
			isMp3 = false;
			rl_addplaylist.setVisibility(View.VISIBLE);
		}
		
		tv_title.setText("Playlist");
		rb_playlist.setImageResource(R.drawable.icon_playlist_down);
		rb_singer.setImageResource(R.drawable.icon_artists);
		rb_album.setImageResource(R.drawable.icon_albums);
		rb_all.setImageResource(R.drawable.icon_songs);
	}
	
	
	

	/**
	 * Builds the adapter on first use and returns that same instance afterwards, bound to the
	 * artist list it was first built from.
	 */
	private SimpleAdapter createSingerAdapter() {
		if (singerAdapter == null) {
			singerAdapter = new SimpleAdapter(getApplicationContext(),
					mService.getSingerNameList(), R.layout.item,
					new String[] { "singerName" }, new int[] { R.id.show_tv });
		}
		return singerAdapter;
	}
	
	/**
	 * Built once over the MediaStore playlist cursor. Later calls, including the one in onResume,
	 * reuse this adapter and its cursor.
	 */
	private SimpleCursorAdapter createPlaylistAdapter() {
		if (playlistCusorAdapter == null) {
			Cursor singerCursor = MediaProvider.getAllPlaylistCursor(getApplicationContext());
			playlistCusorAdapter = new SimpleCursorAdapter(getApplicationContext(),
					R.layout.item, singerCursor,
					new String[] { MediaStore.Audio.Playlists.NAME }, new int[] { R.id.show_tv });
		}
		return playlistCusorAdapter;
	}
	
	/**
	 * Built once; the album adapter is also given this activity as its AlbumSelectListener.
	 */
	private void createAlbumsAdapter() {
		if(albumAdapter==null){
			albumAdapter = new AlbumAdapter(this, mService.getAlbumNameList());
			albumAdapter.setAlbumSelectListener(this);
		}
	}
	

	/**
	 * Empty: album rows are opened through the listView item click handler instead.
	 */
	@Override
	public void selectPosition(int position, Album curAlbum) {
	}
	
	/**
	 * Lets go of the queue and track list cursors of the album or artist opened before, unless
	 * the player plays from one of them.
	 */
	private void closeOpenedCursors() {
		// The adapter may still be null before any album or artist has been opened, so its cursor
		// is then treated as null.
		for (Cursor cursor : new Cursor[] { currPlayListCursor, mp3CursorAdapter == null ? null : mp3CursorAdapter.getCursor() }) {
			if (cursor != null && cursor != mService.getPlayListCursor()) {
				cursor.close();
			}
		}
	}

	/**
	 * An empty cursor fails moveToFirst, so the header keeps the previous album art. The adapter
	 * is replaced in either case.
	 */
	private void updateMp3List(Cursor cursor) {
		if(cursor.moveToFirst()){
			int albums_id=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String albumImg=MediaProvider.getAlbumArt(getApplicationContext(), albums_id);
			Bitmap bm=ImageUtil.getInstance(getApplicationContext()).getBitmapFromPath(albumImg);
			iv_img.setImageBitmap(bm);
		}
		// A new adapter over the given cursor. Callers attach it to listView themselves after
		// reading the count.
		mp3CursorAdapter=new Mp3CursorAdapter(this, cursor, CursorAdapter.FLAG_AUTO_REQUERY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading runs only while the service holds no song data and no load is under way, so
		// returning to this screen after a successful load, or while loading, does not scan again.
		if((mService.getAllSongData()==null||mService.getAllSongData().size()==0)
				&&(loadingTask==null||loadingTask.getStatus()==AsyncTask.Status.FINISHED)){
			loadingDialog=new LoadingDialog();
			loadingDialog.show(this, "Loading", false, false, null);
			loadingTask=new LoadingTask();
			loadingTask.execute();
		}
		// After returning from PlaylistSongActivity, re-attaches the playlist list, which may have
		// a new or changed entry.
		if(isReturePlaylist){
			playlistCusorAdapter = createPlaylistAdapter();
			listView.setAdapter(playlistCusorAdapter);
			isReturePlaylist = false;
		}
	}
	
	/**
	 * Turns songs into SimpleAdapter rows with keys "item" and "detail". For album "A" and artist
	 * "B", detail is "A-B".
	 */
	public ArrayList<HashMap<String, String>> getDataSource(List<Mp3> strings) {
		ArrayList<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		for (Mp3 mp3 : strings) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", mp3.getTitle());
			map.put("detail", mp3.getAlbumName()+"-"+mp3.getSingerName());
			map_list.add(map);
		}
		return map_list;
	}
	
	/**
	 * Same row shape as above but with only the "item" key, one row per string.
	 */
	public ArrayList<HashMap<String, String>> getDataSource(ArrayList<String> arrayList) {
		ArrayList<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		for (String str : arrayList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", str);
			map_list.add(map);
		}
		return map_list;
	}
	
	
	/**
	 * Scans the phone's music off the UI thread. The count is published once, so the list is built
	 * on the UI thread before onPostExecute runs.
	 */
	class LoadingTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			// Runs in the background thread; the service fills the song data that initData later
			// reads.
			int musicSize =mService.getAllMusice(); 
			publishProgress(musicSize);
			return musicSize;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]>0){
				// Set before initData, whose footer text shows this count.
				phoneSongSize=values[0];
				initData();
			}
			else{
				phoneSongSize=0;
				iv_no_song.setVisibility(View.VISIBLE);
				letterListView.setVisibility(View.GONE);
				btn_nowplay.setClickable(false);
			}
		}
		@Override
		protected void onPostExecute(Integer size){
			super.onPostExecute(size);
			if(size>0){
				// This local cursor hides the allMusicCursor field; the service gets a newly
				// opened cursor, and the field keeps the one from onCreate.
				Cursor allMusicCursor=MediaProvider.getAllMusicCursor(getApplicationContext());
				mService.setPlayListCursor(allMusicCursor);
			}
			// Cleared so the next load in onResume creates a new dialog.
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}
	
	
	/**
	 * Jumps the all-songs list to the first song whose initial matches the touched letter, using
	 * the position that the service's index stores for that letter.
	 */
	private class LetterListViewListener implements RightLetterListView.OnTouchingLetterChangedListener{
			
			@Override
			public void onTouchingLetterChanged(final String s) {
				int position = alphaIndexer.get(s);//alphaIndexer通过歌曲首字母查找在mprovider中的位置
				mListView.setSelection(position);//mListView通过指定首字母的那么item位置，让适配器加载数据
			}
			
		}
	/**
	 * Handles taps in the all-songs list. The queue becomes allMusicCursor, and the song name
	 * picked by row position is passed to the player.
	 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			
			MyConstant.isFirst=false;

			mService.setPlayListCursor(allMusicCursor);
			
			// With 10 songs the footer is at position 10; 10 <= 9 fails, so a footer tap does
			// nothing.
			if(position<=mService.getAllSongData().size()-1){
			String songName = mService.getAllSongData().get(position).songName;
				if (!TextUtils.isEmpty(songName)) {
					
					Intent intent = new Intent(MainActivity.this, Mp3Activity.class);
					intent.putExtra(Mp3Activity.Extra_Read_Play_SongName, songName);
					startActivity(intent);
				}
			}	
		}
	}
	
	@Override
	protected void onPause() {
		// Clears isCount each time the screen leaves the foreground.
		isCount=false;
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Watches every touch before the views see it, to detect a fast right swipe anywhere on the
	 * screen.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	switch (ev. getAction()) {
	case MotionEvent. ACTION_DOWN :
		startTime=System.currentTimeMillis();
		startX=ev.getX();		
		break;

	case MotionEvent. ACTION_UP:
		// Example: with screenW 1080, a press at x 100 and a release at x 700 within 400 ms gives
		// 600 > 540, so MainControlActivity opens.
		long endTime=System.currentTimeMillis();
		float endX=ev.getX();
		Log.e("down","startX:"+startX+"endX:"+endX);
		// a quick swipe to the right over half the screen returns to the main control screen
		if(endTime-startTime<1000&&endX-startX>MyConstant.screenW/2){
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, MainControlActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
		}
		// Reset after each release, so the next gesture starts from a new press.
		startTime=0;
		startX=0;
		break;
	default:
		break;
	}

	// The event is always passed on, so lists and buttons still get the touch even when a swipe
	// was detected.
	return super.dispatchTouchEvent(ev);
}
	/**
	 * super is not called, so this activity is not finished here; the back key opens
	 * MainControlActivity with the closing animation.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MainControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}
	
	/**
	 * True if any running process whose name contains this package name has foreground importance;
	 * false for a null process list or no match.
	 */
	protected boolean isAppOnForeground() {
		boolean flag=false;
	    // Returns a list of application processes that are running on the device
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);

	    String packageName = getApplicationContext().getPackageName();

	    List<RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;

	    // Matching by containment also counts processes whose names extend the package name, such
	    // as those with a colon suffix.
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.contains(packageName)
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }

	    return flag;
	}
}
