/*
 * Bound Android service that owns one MediaPlayer, plays songs from a playlist cursor that the
 * caller supplies, and builds grouped song, album and artist lists from the device media store.
 * Callers bind through LocalBinder and must call setPlayListCursor before any position-based play
 * or lookup, and setNote before getAllMusice or album-art loading, because both use that context.
 * Playback goes from playSongByPosition or playSongByName through playProcess into playControl,
 * whose completion listener calls nextMusic, which picks the next index from the random, single
 * and sequential flags. getAllMusice fills allSongData with header rows plus songs grouped by
 * first-letter key, with the "#" and "Num" groups last.
 */
package com.velrotro.party_rocker_android.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.velrotro.party_rocker_android.bean.Mp3;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.listener.AllSongsFinishListener;
import com.velrotro.party_rocker_android.util.HanZiToPinYin;
import com.velrotro.party_rocker_android.util.ImageUtil;
import com.velrotro.party_rocker_android.util.MediaProvider;
import com.velrotro.party_rocker_android.util.PxUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocalService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mediaPlayer = null;
	private Bitmap mp3_bp;
	private Context context;
	/**
	 * Path of the song last handed to playProcess, stored even when nothing restarted; playProcess
	 * compares a new path against it to avoid restarting the song that is already playing.
	 */
	public static String currentSongUrl = "";
	private Mp3 currPlayingMp3;
	private Cursor playListCursor;

	private List<AllSongItem> allSongData;
	private List<Map<String, String>> albumNameList;
	private List<Map<String, String>> singerNameList;
	private ArrayList<String> firstWordList;
	private HashMap<String, Integer> firstWordKeyPosition;
	/**
	 * Index into playListCursor that all navigation reads and writes; getSongFromPlaylist also
	 * overwrites it, and the value -111 stops the completion listener from advancing.
	 */
	private int currentPosition = 0;
	private long playlistId = -1;

	private static final String Split_Flag = "-";
	private static final String KEY_JING = "#";// key值为“#”
	private static final String KEY_NUM = "Num";// key值为"Num"
	public final static String FIRST_WORD_SHOW = "FIRST_WORD_SHOW";

	/***
	 * 暂停或跳转时记录的播放进度
	 */
	private int currentSongPlayProgress;
	Random random;
	private FileInputStream fis;
	private AllSongsFinishListener allSongsFinishListener;
	boolean isRandom = false;
	boolean isSingle = false;
	/**
	 * When true, a natural finish of the last song in sequential mode stays on that song and
	 * raises isAllSongsFinish instead of wrapping to the first song.
	 */
	boolean isFinish = true;
	/**
	 * Set by nextMusic at the end of the list; it forces playProcess to replay the same path, and
	 * playControl clears it after notifying allSongsFinishListener once.
	 */
	boolean isAllSongsFinish = false;
	String frist = "";
	private boolean hasDeleteSong;

	@Override
	public void onCreate() {
		super.onCreate();
		random = new Random();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		comparatorUser = new ComparatorUser();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which keeps the
		// player host alive between bindings.
		return Service.START_STICKY;
	}

	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 跳转到指定播放进度
	 * @param progress
	 */
	public void movePlay(int progress) {
		mediaPlayer.seekTo(progress);
		// The seek target is saved so that getCurrentPlayProgress can report it while the player
		// is paused.
		currentSongPlayProgress = progress;
	}

	/**
	 * 暂停和继续播放时获得播放进度
	 */
	public int getCurrentPlayProgress() {
		// While playing, the player's live position is returned; otherwise the value last saved by
		// pausePlay or movePlay is returned.
		if(mediaPlayer.isPlaying()){
			return mediaPlayer.getCurrentPosition(); 
		}
		return currentSongPlayProgress;
	}
	/**
	 * 获得当前正在播放的歌曲的名字
	 * @return
	 */
	public String getCurrentSongName() {
		String name = "";
		if (currPlayingMp3 != null) {
			name = currPlayingMp3.getTitle();
		}
		return name;
	}

	/**
	 * 开始播放
	 */
	public void startPlay() {
		// An index left beyond a shrunken playlist restarts from the top; for example, index 7
		// with a 5-row cursor plays row 0.
		if(currentPosition >= getPlayListSize()){
			currentPosition = 0;
		}
		playSongByPosition(currentPosition);	
	}
	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		// The same call toggles: it pauses and saves the position if the player is playing, and
		// resumes otherwise.
		if (mediaPlayer.isPlaying()) {
			currentSongPlayProgress = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
	}
	/**
	 * 释放播放器
	 */
	public void releasePlay() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			mediaPlayer.release();
		}
	}
	/**
	 * 按设置中的音量设置播放器音量
	 */
	public void setVolume() {
		if (mediaPlayer.isPlaying()) {
			// Volume is applied only while playing, to both channels.
			mediaPlayer.setVolume(
					PxUtil.changeIntToFlaot(MyConstant.volume), PxUtil.changeIntToFlaot(MyConstant.volume));
		}
	}
	/*
	 * 降低音量，值为float型
	 * 
	 * @param volume
	 */
	public void LowerVolume(float volume) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.setVolume(volume, volume);
		}
	}
	/**
	 * 增加音量
	 */
	public void UpVolume(float volume) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.setVolume(volume, volume);
		}

	}
	public String getRamdomSongName() {

		int playListSize = getPlayListSize();
		// nextInt throws IllegalArgumentException when the playlist is empty, so callers shuffle
		// only a queue that has songs.
		int ramdomSongId = random.nextInt(playListSize);
		// getSongFromPlaylist also moves currentPosition to this random index, so asking for a
		// random name changes the current playlist position.
		Mp3 songFromPlaylist = getSongFromPlaylist(ramdomSongId);
		return songFromPlaylist.getName();
	}
	public int getMusicLenght() {
		return mediaPlayer.getDuration();
	}

	public void nextMusic() {
		// Random mode may pick the current index again, because nextInt ranges over 0 to size-1.
		if (isRandom) {
			Log.v("528", "1111111111");
			currentPosition = random.nextInt(getPlayListSize());
		} 
		else if (isSingle) {

			// Single mode keeps the same index, and playProcess replays it because isSingle
			// bypasses the same-path check.
			if(currentPosition >=getPlayListSize()){
				currentPosition = 0;
			}
			Log.v("528", "2222222222" + currentPosition);
		}
		else {
			Log.v("528", "3333333333");
			Log.v("currentPosition",currentPosition+" "+getPlayListSize());
			currentPosition++;
			// Past the end, a manual next (isNext false) wraps to 0; after a completion with
			// isFinish set, the index steps back to the last song. For example, with size 5 the
			// index goes 4 to 5 and back to 4, and isAllSongsFinish is set.
			if (currentPosition >= getPlayListSize()) {
				if(!isNext){
					isNext = false;
					currentPosition = 0;
				}else{
					if(isFinish){
						currentPosition--;
						isAllSongsFinish = true;
					}
					else
					currentPosition = 0;
				}
			}
			Log.v("currentPosition2",currentPosition+" ");
		}
		playSongByPosition(currentPosition);
	}
	public void setCurrentPositonUp(){
		currentPosition ++;
	}
	public void setCurrentPositonDown(){
		currentPosition --;
	}
	public void FrontMusic() {
		if (isRandom) {
			currentPosition = random.nextInt(getPlayListSize());
		}
		else if (isSingle) {
			if(currentPosition < 0){
				currentPosition = getPlayListSize()-1;
			}
		}
		else {
			// Sequential back-stepping wraps from the first song to the last: with size 5, index 0
			// becomes -1 and then 4.
			currentPosition--;
			if (currentPosition < 0) {
				currentPosition = getPlayListSize() - 1;
			}
		}
		playSongByPosition(currentPosition);

	}
	
	public void  playSongByName(String name){
		Log.v("currentSongName",currentSongUrl+" "+name);
		// The index comes from a linear DISPLAY_NAME scan of the cursor and is stored even when it
		// is -1 (not found); the song itself is then loaded by name from the media store rather
		// than from the cursor row.
		int playlistPositionMp3 = getPlaylistPositionSong(name);
		
		setCurrentPlaylistIndex(playlistPositionMp3);
		
	
		
		currPlayingMp3 = MediaProvider.getSongByName(
				getApplicationContext(), name);

		playProcess(currPlayingMp3);
	}
	
	private void playSongByPosition(int playlistPosition) {
		setCurrentPlaylistIndex(playlistPosition);
		Mp3 targetPositionMp3 = getSongFromPlaylist(playlistPosition);
		playProcess(targetPositionMp3);
	}
	
	private void playProcess(Mp3 mp3){
		currPlayingMp3 = mp3;
		String url = null;
		if (currPlayingMp3 != null) {
			url = currPlayingMp3.getUrl();
		}
		// 重新选择，或者处于不同状态
		if ((!TextUtils.isEmpty(url)) && (!url.equals(currentSongUrl) || isSingle || isAllSongsFinish)) {
			playControl(url);
		} 
		// Updated even when playControl was skipped, and set to null when the song could not be
		// resolved.
		currentSongUrl = url;
	}
	private void playControl(String path) {
		try {
			Log.i("PLAYPATH",path);
			
			if (!TextUtils.isEmpty(path)) {
				// reset returns a used player to its idle state, which setDataSource requires.
				mediaPlayer.reset();
				fis = new FileInputStream(path);
				mediaPlayer.setDataSource(fis.getFD());
				// The player keeps its own copy of the descriptor.
				fis.close();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare is synchronous, so this call blocks until the file is ready to play.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// allSongsFinishListener must be set before the end of a sequential list is
				// reached with isFinish on, because it is called here without a null check.
				if(isAllSongsFinish){
					allSongsFinishListener.allSongsFinishListener();
					isAllSongsFinish = false;
				}
				
				// The listener is registered again on every play; it sets isNext so that nextMusic
				// can tell a natural finish from a manual skip.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (currentPosition != -111) {
									isNext = true;
									nextMusic();
								}
							}
						});
				
			}
		} catch (IOException e) {
		}
	}

	public int getSongPlaylistPositon(Mp3 mp3) {
		return getSongPlaylistPositon(mp3.getName());
	}

	/**
	 * The same lookup by DISPLAY_NAME as getPlaylistPositionSong, as getSongPlaylistPositon(Mp3)
	 * passes the name.
	 */
	public int getSongPlaylistPositon(String songName) {
		return getPlaylistPositionSong(songName);
	}
	
	public int getPlaylistPositionSong(String songName) {
		int index = -1;
		// An empty cursor, or no matching DISPLAY_NAME, yields -1; the scan leaves the cursor on
		// the match, or past the last row.
		if (playListCursor.moveToFirst()) {
			do {

				String name = playListCursor
						.getString(playListCursor
								.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				Log.i("PlayListSongName",name);
				if (name.equals(songName)) {
					index = playListCursor.getPosition();
					break;
				}
			} while (playListCursor.moveToNext());
		}
		return index;
	}

	public int getCurrentPlaylistIndex() {
		return currentPosition;
	}
	public void setCurrentPlaylistIndex(int targetIndex) {
		currentPosition = targetIndex;
	}
	public boolean isHasDeleteSong() {
		return hasDeleteSong;
	}
	public void setHasDeleteSong(boolean hasDeleteSong) {
		this.hasDeleteSong = hasDeleteSong;
	}
	
	public Mp3 getSongFromPlaylist(int position) {
		// Calling this moves currentPosition and the cursor as a side effect, not just reads the
		// row.
		currentPosition = position;
		playListCursor.moveToPosition(currentPosition);
		String name = playListCursor.getString(playListCursor
				.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		Mp3 mp3 = MediaProvider.getSongByName(getApplicationContext(), name);
		return mp3;

	}
	/**
	 * 是否正在播放
	 * @return
	 */
	public boolean isPlay(){
		return mediaPlayer.isPlaying();
	}

	public int getPlayListSize() {
		// Requires setPlayListCursor to have been called first, as do all the position-based
		// methods.
		return playListCursor.getCount();

	}

	public Bitmap getCurrentSongAlbumsArtPicture() {
		if (currPlayingMp3 != null) {
			String picUrl = currPlayingMp3.getPicUrl();
			mp3_bp = ImageUtil.getInstance(context).getBitmapFromPath(
					picUrl);
			return mp3_bp;
		}

		// With no current song, the bitmap from the last successful lookup, possibly null, is
		// returned.
		return mp3_bp;
	}

	/**
	 * Rebuilds every list from a fresh media store query and returns the row count, or -1 when the
	 * query returns no cursor.
	 */
	public int getAllMusice() {
		allSongData = new ArrayList<AllSongItem>();
		albumNameList = new ArrayList<Map<String, String>>();
		singerNameList = new ArrayList<Map<String, String>>();
		FirstWordGroup firstWordGroup;
		Map<String, FirstWordGroup> songDataMap = new HashMap<String, FirstWordGroup>();

		ContentResolver cr = context.getContentResolver();

		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		
		if (cursor != null) {
			int size = cursor.getCount();

			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					String albumsName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					String singerName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String albumID = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					String artistID = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
					
					Log.i("AllSongContent", "albumsName: " + albumsName
							+ " albumID: " + albumID + " singerName: "
							+ singerName + " artistID: " + artistID);

					String fWord = getFirstWordKey(title);

					// The first song with a new key creates its group, with a header item titled
					// FIRST_WORD_SHOW at the front, so each group list starts with exactly one
					// header.
					if (!songDataMap.containsKey(fWord)) {
						firstWordGroup = new FirstWordGroup(fWord);
						AllSongItem firstWordItem = new AllSongItem();
						firstWordItem.key = fWord;
						firstWordItem.title = FIRST_WORD_SHOW;
						firstWordGroup.mp3List.add(firstWordItem);
						songDataMap.put(fWord, firstWordGroup);

					} else {
						firstWordGroup = songDataMap.get(fWord);
					}
					AllSongItem songItem = new AllSongItem();
					songItem.key = fWord;
					songItem.title = title;
					songItem.content = albumsName + Split_Flag + singerName;
					songItem.songName = name;
					firstWordGroup.mp3List.add(songItem);

					Map<String, String> item = new HashMap<String, String>();
					item.put("albumName", albumsName);
					item.put("singerName", singerName);
					// ALBUM_ID is parsed as an int to look up the album art path stored with the
					// item.
					item.put(
							"albumPicPath",
							MediaProvider.getAlbumArt(context,
									Integer.parseInt(albumID)));
					// Albums are deduplicated by name with a linear scan, so the first song seen
					// supplies the map; the same map object can also enter singerNameList.
					boolean isSame = false;
					for (Map<String, String> mapTemp : albumNameList) {
						if (mapTemp.get("albumName").equals(albumsName)) {

							isSame = true;
							break;
						}
					}
					if (!isSame) {
						albumNameList.add(item);
					}
					isSame = false;
					for (Map<String, String> singerTemp : singerNameList) {
						if (singerTemp.get("singerName").equals(singerName)) {
							isSame = true;
							break;
						}
					}
					if (!isSame) {
						singerNameList.add(item);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			String[] keyStrArray = new String[songDataMap.size()];
			songDataMap.keySet().toArray(keyStrArray);
			// Keys are sorted in natural String order, and "#" and "Num" are skipped here so they
			// can be appended after all other groups.
			Arrays.sort(keyStrArray);
			firstWordList = new ArrayList<String>();
			firstWordKeyPosition = new HashMap<String, Integer>();
			int lastSongSize=0 ;
			for (int i = 0; i < keyStrArray.length; i++) {
				String tempKey = keyStrArray[i];
				// "#"和"Num"分组放在最后
				if (tempKey.equals(KEY_JING) || tempKey.equals(KEY_NUM)) {
					continue;
				}
				
					List<AllSongItem> mp3List = songDataMap.get(tempKey).mp3List;
					firstWordList.add(tempKey);
					// Start positions count header rows too. For example, if group A holds a
					// header and 3 songs, A maps to 0 and the next key maps to 4.
					if(i==0){
						firstWordKeyPosition.put(tempKey, 0);
					}else{
						firstWordKeyPosition.put(tempKey, lastSongSize);
					}
					lastSongSize +=mp3List.size();
					allSongData.addAll(mp3List);

				
			}
			// The "#" group follows the sorted keys and is itself followed by "Num", each starting
			// at the running total so far.
			if (songDataMap.containsKey(KEY_JING)) {
				firstWordList.add(KEY_JING);
				firstWordKeyPosition.put(KEY_JING,lastSongSize);
				List<AllSongItem> mp3List = songDataMap.get(KEY_JING).mp3List;
				lastSongSize += mp3List.size();

				allSongData.addAll(mp3List);
			}
			if (songDataMap.containsKey(KEY_NUM)) {
				firstWordList.add(KEY_NUM);
				firstWordKeyPosition.put(KEY_NUM,lastSongSize);
				List<AllSongItem> mp3List = songDataMap.get(KEY_NUM).mp3List;
				lastSongSize += mp3List.size();
				allSongData.addAll(songDataMap.get(KEY_NUM).mp3List);
			}
			Log.i("SongAllData", firstWordList.toString());
			Log.i("SongAllData", firstWordKeyPosition.toString());
			songDataMap.clear();
			return size;
		}
		return -1;
	}

	/**
	 * Titles starting with a character in 0x4E00 to 0x9FA5 use the uppercase first pinyin letter.
	 * Other titles use their uppercased first character: digits become "Num", and anything but
	 * ASCII letters becomes "#". An empty title throws on charAt(0).
	 */
	private String getFirstWordKey(String title) {
		String fWord;
		// 取得第一个字符匹配
		if (title.charAt(0) >= 0x4e00 && title.charAt(0) <= 0x9fa5) {// 判断歌名首字为中文
			fWord = HanZiToPinYin.toPinYin(title.charAt(0)).toUpperCase()
					.substring(0, 1);
		} else {
			fWord = title.substring(0, 1).toUpperCase();
			if (isNum(fWord)) {
				fWord = KEY_NUM;
			} else if (!isNumAndWord(fWord)) {
				fWord = KEY_JING;
			}
		}
		return fWord;
	}

	public static class AllSongItem {
		public String key;
		public String title;
		public String content;
		public String songName;

	}

	public class FirstWordGroup {

		public FirstWordGroup(String key) {
			super();
			this.key = key;
			mp3List = new ArrayList<AllSongItem>();
		}

		@Override
		public String toString() {
			return "FirstWordGroup [key=" + key + ", songId=" + mp3List + "]";
		}

		public String key;
		public List<AllSongItem> mp3List;
	}

	public void setNote(Context context) {
		this.context = context;
	}

	public void recycleBitmap() {

	}

	public void makeNote(String musicName) {

	}

	public static boolean isNum(String str) {
		// For the single characters passed in from getFirstWordKey, this matches exactly the
		// digits 0 to 9.
		if (str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
			return true;
		}
		return false;
	}

	public static boolean isNumAndWord(String str) {
		// Only the first character is tested, against ASCII digits and letters.
		if ((str.charAt(0) >= '0' && str.charAt(0) <= '9')
				|| (str.charAt(0) >= 'a' && str.charAt(0) <= 'z')
				|| (str.charAt(0) >= 'A' && str.charAt(0) <= 'Z')) {
			return true;
		}
		return false;
	}
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public boolean isRandom() {
		return isRandom;
	}
	public boolean isSingle() {
		return isSingle;
	}
	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}
	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}
	boolean isNext=false;
	public boolean isNext() {
		return isNext;
	}
	public void setNext(boolean isNext) {
		this.isNext = isNext;
	}
	public void release(){
		// Only the song list and the key list are cleared; the album, artist and key-position data
		// stay as they are.
		if (allSongData != null) {
			allSongData.clear();
			allSongData = null;
		}
		if (firstWordList != null) {
			firstWordList.clear();
			firstWordList = null;
		}
	}
	public Mp3 getCurrPlayingMp3() {
		return currPlayingMp3;
	}
	public void setCurrPlayingMp3(Mp3 currPlayingMp3) {
		this.currPlayingMp3 = currPlayingMp3;
	}
	public Cursor getPlayListCursor() {
		return playListCursor;
	}
	public void setPlayListCursor(Cursor playListCursor) {
		this.playListCursor = playListCursor;
	}
	
	public ArrayList<String> getFirstWordList() {
		return firstWordList;
	}
	public long getPlaylistId() {
		return playlistId;
	}
	public void setPlaylistId(long playlistId) {
		this.playlistId = playlistId;
	}
	public void setFirstWordList(ArrayList<String> firstWordList) {
		this.firstWordList = firstWordList;
	}
	public List<AllSongItem> getAllSongData() {
		return allSongData;
	}
	public void setAllSongData(List<AllSongItem> allSongData) {
		this.allSongData = allSongData;
	}
	public HashMap<String, Integer> getFirstWordKeyPosition() {
		return firstWordKeyPosition;
	}
	public void setFirstWordKeyPosition(
			HashMap<String, Integer> firstWordKeyPosition) {
		this.firstWordKeyPosition = firstWordKeyPosition;
	}
	public List<Map<String, String>> getAlbumNameList() {
		return albumNameList;
	}
	public void setAlbumNameList(List<Map<String, String>> albumNameList) {
		this.albumNameList = albumNameList;
	}
	public List<Map<String, String>> getSingerNameList() {
		return singerNameList;
	}
	public void setSingerNameList(List<Map<String, String>> singerNameList) {
		this.singerNameList = singerNameList;
	}
	public AllSongsFinishListener getAllSongsFinishListener() {
		return allSongsFinishListener;
	}
	public void setAllSongsFinishListener(AllSongsFinishListener allSongsFinishListener) {
		this.allSongsFinishListener = allSongsFinishListener;
	}


	ComparatorUser comparatorUser;
	/**
	 * Orders Mp3 objects by the uppercase first letter of their names, using pinyin for characters
	 * in the same range as getFirstWordKey; names that share a letter compare equal, and non-Mp3
	 * arguments fail the cast.
	 */
	class ComparatorUser implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			Mp3 user1 = (Mp3) object1; // 强制转换
			Mp3 user2 = (Mp3) object2;
			String frist1 ;
			if(user1.getName().charAt(0) >= 0x4e00 && user1.getName().charAt(0)<= 0x9fa5){
				frist1 = HanZiToPinYin.toPinYin(user1.getName().charAt(0)).toUpperCase().substring(0, 1);
			}else{
				frist1 = user1.getName().substring(0, 1).toUpperCase();
			}
			String frist2 ;
			if(user2.getName().charAt(0) >= 0x4e00 && user2.getName().charAt(0)<= 0x9fa5){
				frist2 = HanZiToPinYin.toPinYin(user2.getName().charAt(0)).toUpperCase().substring(0, 1);
			}else{
				frist2 = user2.getName().substring(0, 1).toUpperCase();
			}
			return frist1.compareTo(frist2);
		}
	}
}
