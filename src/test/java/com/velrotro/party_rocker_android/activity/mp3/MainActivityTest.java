/*
 * Tests the music library against the four songs Host.withSongs adds. It covers the song list
 * grouped under index letters with a count footer, the letter bar, the album, artist and playlist
 * tabs with their track views, shuffle and now playing, and the swipe and back key that return to
 * the control screen. openLibrary starts every test but one and waits out the Loading dialog, so
 * the lists are filled before any assert. Each started() call takes the next intent the library
 * started, so the calls consume intents in order.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.ui.view.RightLetterListView;
import com.velrotro.party_rocker_android.util.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Host host;
	private MainActivity library;

	/** The library as the control screen's swipe opens it, after its songs loaded. */
	private void openLibrary(boolean withSongs) throws Exception {
		// No speaker is added here; the library needs only the songs.
		host = new Host();
		if (withSongs) {
			host.withSongs();
		}
		library = Host.start(new Intent(host.context, MainActivity.class));
		// The first shown dialog is the Loading progress. It is dismissed once the songs have been
		// read.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading", shadowOf(loading).getMessage().toString());
		Host.waitFor(() -> !loading.isShowing());
	}

	private LocalService service() {
		// The play list lives in the application's LocalService, which is how the shuffle and
		// now-playing results are checked.
		return ((MyApplication) host.context).getmService();
	}

	private ListView songList() {
		// The song list is not in the layout; it is the first child placed into parentLL.
		return (ListView) ((LinearLayout) library.findViewById(R.id.parentLL)).getChildAt(0);
	}

	/**
	 * Switching tabs or opening an album changes this list's adapter, so rows are rebuilt on every
	 * call.
	 */
	private ListView list() {
		ListView list = library.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		return list;
	}

	private String text(int id) {
		return ((TextView) library.findViewById(id)).getText().toString();
	}

	/**
	 * Fails at once if the last action started no activity.
	 */
	private Intent started() {
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void songsGroupedUnderLettersWithFooterAndTapPlays() throws Exception {
		openLibrary(true);
		ListView songs = songList();
		// Nine rows: a letter header before each of the four songs, plus one footer. A null key in
		// keys means the song row's key is compared with itself, so it is not checked.
		assertEquals(9, songs.getCount());
		String[] keys = { "A", null, "L", null, "#", null, "Num", null };
		String[] songNames = { null, "aini.mp3", null, "love.mp3", null, "intro.mp3", null, "7years.mp3" };
		for (int i = 0; i < keys.length; i++) {
			LocalService.AllSongItem item = (LocalService.AllSongItem) songs.getItemAtPosition(i);
			assertEquals(keys[i] != null ? keys[i] : item.key, item.key);
			assertEquals(songNames[i], item.songName);
		}
		shadowOf(songs).populateItems();
		// The footer is row 8 and gives the song count followed by blank lines.
		assertEquals("4  Songs \n\n", ((TextView) songs.getChildAt(8)).getText().toString());

		RightLetterListView letters = library.findViewById(R.id.rightLetterListView);
		// The letter bar is treated as four equal rows. A touch at 3.5 row heights hits the fourth
		// letter, Num, whose header sits at position 6.
		float rowHeight = letters.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		letters.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, rowHeight * 3.5f, 0));
		Host.waitFor(() -> songs.getSelectedItemPosition() == 6);

		// Clicking a header row starts nothing. Position 3 is love.mp3, which opens the player
		// with that name.
		songs.performItemClick(null, 6, 0);
		assertEquals(null, shadowOf(library).getNextStartedActivity());
		songs.performItemClick(null, 3, 0);
		Intent player = started();
		assertEquals(Mp3Activity.class.getName(), player.getComponent().getClassName());
		assertEquals("love.mp3", player.getStringExtra("name"));
	}

	@Test
	public void noSongsShowsEmptyImageAndNowPlayingAndShuffleAllDoNothing() throws Exception {
		openLibrary(false);
		assertEquals(View.VISIBLE, library.findViewById(R.id.no_song_iv).getVisibility());
		assertEquals(View.GONE, library.findViewById(R.id.rightLetterListView).getVisibility());
		View nowPlaying = library.findViewById(R.id.nowplay_btn);
		// The button is not clickable, yet performClick still reaches its listener, which shows
		// the toast.
		assertFalse(nowPlaying.isClickable());
		nowPlaying.performClick();
		assertEquals("No Song Is Playing!", ShadowToast.getTextOfLatestToast());
		library.findViewById(R.id.random_play_rlt).performClick();
		assertNull(shadowOf(library).getNextStartedActivity());
	}

	@Test
	public void albumsTabShowsTracksCountAndArtAndBackReturns() throws Exception {
		openLibrary(true);
		// the tap lands on the tab's word
		Host.tap(library, R.id.album_rb);
		assertEquals("Albums", text(R.id.title_tv));
		ListView albums = list();
		assertEquals(2, albums.getCount());
		// Row 0 is Second, so the row 1 tapped next is First, the album with two tracks.
		assertEquals("Second", ((TextView) albums.getChildAt(0).findViewById(R.id.mp3_tv)).getText().toString());
		tap(albums, 1);
		assertEquals("First", text(R.id.album_name_tv));
		assertEquals("2  Songs", text(R.id.album_count_tv));
		assertNotNull(shadowOf(((android.widget.ImageView) library.findViewById(R.id.album_img_iv)).getDrawable()));
		ListView tracks = list();
		assertEquals(2, tracks.getCount());
		tap(tracks, 1);
		assertEquals("7years.mp3", started().getStringExtra("name"));

		// Album shuffle loads only that album's two tracks into the service's play list.
		library.findViewById(R.id.album_random_btn).performClick();
		Intent shuffle = started();
		assertTrue(shuffle.getBooleanExtra("isRandom", false));
		assertEquals(2, service().getPlayListSize());

		Host.tap(library, R.id.back_btn);
		assertEquals("Albums", text(R.id.title_tv));
		assertEquals(2, list().getCount());
		// one album after another: the one left behind lets its tracks go
		tap(list(), 0);
		// The tracks cursor of the album at row 0 is kept. Opening another album afterwards must
		// close it.
		Cursor second = ((CursorAdapter) list().getAdapter()).getCursor();
		Host.tap(library, R.id.back_btn);
		tap(list(), 1);
		assertTrue(second.isClosed());
		assertEquals("2  Songs", text(R.id.album_count_tv));
	}

	@Test
	public void resumedWhileLoadingLoadsOnce() throws Exception {
		host = new Host().withSongs();
		List<Runnable> loads = new ArrayList<Runnable>();
		// Async tasks are collected instead of run, so a pause and resume during loading can be
		// seen to queue exactly one load.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.pause().resume();
		assertEquals(1, loads.size());
		loads.get(0).run();
		// Waits until no dialog the screen showed is still on screen.
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		library = screen.get();
		assertEquals(9, songList().getCount());
	}

	@Test
	public void artistsTabShowsArtistTracks() throws Exception {
		openLibrary(true);
		library.findViewById(R.id.singer_rb).performClick();
		assertEquals("Artists", text(R.id.title_tv));
		ListView artists = list();
		assertEquals(2, artists.getCount());
		// The Alpha artist is row 1, and tapping it lists its two songs, starting with love.mp3.
		assertEquals("Alpha", ((TextView) artists.getChildAt(1)).getText().toString());
		tap(artists, 1);
		assertEquals("Alpha", text(R.id.album_name_tv));
		assertEquals("2  Songs", text(R.id.album_count_tv));
		ListView tracks = list();
		tap(tracks, 0);
		assertEquals("love.mp3", started().getStringExtra("name"));
		library.findViewById(R.id.back_btn).performClick();
		assertEquals("Artists", text(R.id.title_tv));
	}

	/**
	 * The dialog's view is the name field. The dialog is awaited until dismissed before the caller
	 * checks toasts or started intents.
	 */
	private AlertDialog addPlaylist(String name) {
		library.findViewById(R.id.btn_addplaylist).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !dialog.isShowing());
		return dialog;
	}

	@Test
	public void playlistsTabCreatesPlaylistOrReusesAndEmptiesExistingName() throws Exception {
		openLibrary(true);
		library.findViewById(R.id.playlist_rb).performClick();
		assertEquals(View.VISIBLE, library.findViewById(R.id.rl_addplaylist).getVisibility());
		// A blank name is refused with a toast and starts nothing.
		addPlaylist("  ");
		assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast());

		addPlaylist("Party");
		Intent open = started();
		assertEquals(PlaylistSongActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Party", open.getStringExtra(MainActivity.PLAY_LIST_Name));
		// A new playlist opens its song screen with autoAddSong set and gets a playlist id.
		assertTrue(open.getBooleanExtra("autoAddSong", false));
		long id = MediaProvider.getPlayListId(host.context, "Party");
		assertTrue(id >= 0);
		Host.waitFor(() -> list().getCount() == 1);
		assertEquals("Party", ((TextView) list().getChildAt(0)).getText().toString());

		// One song is added, then the same name is entered again. It keeps the same id and the
		// playlist is emptied.
		com.velrotro.party_rocker_android.util.MusicUtils.addToPlaylist(host.context, 1, id);
		addPlaylist("Party");
		assertEquals(id, MediaProvider.getPlayListId(host.context, "Party"));
		assertEquals(0, MediaProvider.getTargetPlaylistSongCursor(host.context, id).getCount());
		tap(list(), 0);
		assertEquals("Party", started().getStringExtra(MainActivity.PLAY_LIST_Name));
	}

	@Test
	public void shuffleAllNowPlayingAndWaysBack() throws Exception {
		openLibrary(true);
		library.findViewById(R.id.random_play_rlt).performClick();
		Intent shuffle = started();
		assertEquals(Mp3Activity.class.getName(), shuffle.getComponent().getClassName());
		assertTrue(shuffle.getBooleanExtra("isRandom", false));
		// Shuffle all loads all four songs into the service's play list.
		assertEquals(4, service().getPlayListSize());

		library.findViewById(R.id.nowplay_btn).performClick();
		assertEquals(Mp3Activity.class.getName(), started().getComponent().getClassName());
		// The service's play list is replaced with this cursor, after which now playing reports
		// that no song is playing.
		Cursor empty = MediaProvider.getTargetPlaylistSongCursor(host.context, 99);
		service().setPlayListCursor(empty);
		library.findViewById(R.id.nowplay_btn).performClick();
		assertEquals("No Song Is Playing!", ShadowToast.getTextOfLatestToast());

		long now = SystemClock.uptimeMillis();
		// A right swipe from x 10 to x 300 returns to the control screen, and so does the back
		// key.
		library.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		library.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 200, 0));
		assertEquals(MainControlActivity.class.getName(), started().getComponent().getClassName());
		library.onBackPressed();
		assertEquals(MainControlActivity.class.getName(), started().getComponent().getClassName());
	}
}
