/*
 * Drives the full-screen player through Robolectric against the four test songs. queue() builds a
 * Host with the songs, fetches the application's LocalService and loads every song as its queue;
 * play() then starts Mp3Activity with a file name in the "name" extra. The helpers read a view's
 * text, or the drawable resource id its background or image was created from, so tests can check
 * which drawable the player chose. Because the activity and the service share playback state, each
 * test checks both side by side; the last two tests call the service directly.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.util.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Mp3ActivityTest {

	/**
	 * Set by queue() and play(). Each test calls one of them first, and these fields are null
	 * until then.
	 */
	private Host host;
	private LocalService service;
	private Mp3Activity player;

	/** The queue of all songs, as the library sets it (by title: (intro), 7 Years, love, 爱你). */
	private void queue() throws Exception {
		host = new Host().withSongs();
		service = ((MyApplication) host.context).getmService();
		// Loads every song from the media store as the playing queue. The position texts such as
		// "3 of 4" depend on this order, which is by title.
		service.setPlayListCursor(MediaProvider.getAllMusicCursor(host.context));
		// The flag is static, so it can outlive a test; it is set here before every start rather
		// than left from an earlier test.
		MyConstant.isFirst = false;
	}

	private void play(String name) throws Exception {
		queue();
		// The song is chosen by file name, not title. Host.start returns the created activity.
		player = Host.start(new Intent(host.context, Mp3Activity.class).putExtra("name", name));
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		// Returns the drawable resource the background was created from, so assertions compare
		// R.drawable ids rather than images.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private int image(int id) {
		return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	@Test
	public void playsChosenSongWithTitlePositionTimesAndArt() throws Exception {
		play("love.mp3");
		assertTrue(service.isPlay());
		assertEquals("love", text(R.id.music_play_tv));
		assertEquals("3 of 4", text(R.id.music_number_tv));
		assertEquals("3:00", text(R.id.time2));
		assertEquals("0:00", text(R.id.time1));
		// love's album art becomes a bitmap background, so it is checked by type rather than by
		// resource id.
		assertTrue(player.findViewById(R.id.mp3_picture).getBackground() instanceof BitmapDrawable);
		assertEquals(R.drawable.audioplayerpause, background(R.id.pause));

		click(R.id.next);
		Host.waitFor(() -> "4 of 4".equals(text(R.id.music_number_tv)));
		assertEquals("爱你", text(R.id.music_play_tv));
		// The fourth song shows the default music icon instead of album art.
		assertEquals(R.drawable.icon_music, background(R.id.mp3_picture));
		click(R.id.front);
		Host.waitFor(() -> "3 of 4".equals(text(R.id.music_number_tv)));
		assertEquals("love", service.getCurrentSongName());
	}

	@Test
	public void playPauseTogglesAndItsImageFollows() throws Exception {
		play("love.mp3");
		// Each tap flips the service's playing state. The button shows the action the next tap
		// would take: play while paused, pause while playing.
		click(R.id.pause);
		assertFalse(service.isPlay());
		assertEquals(R.drawable.audioplayerplay, background(R.id.pause));
		click(R.id.pause);
		assertTrue(service.isPlay());
		assertEquals(R.drawable.audioplayerpause, background(R.id.pause));
	}

	@Test
	public void shuffleTogglesAndRepeatCyclesOffAllOne() throws Exception {
		play("love.mp3");
		// Shuffle and repeat both start off. The repeat button cycles off, all, one, then off
		// again.
		assertEquals(R.drawable.audioplayerrepeatoff, image(R.id.play_model_btn));
		Host.tap(player, R.id.play_randmo_btn);
		assertTrue(service.isRandom());
		assertEquals(R.drawable.audioplayershuffleon, image(R.id.play_randmo_btn));
		click(R.id.play_model_btn);
		// Repeat all is the state in which neither the finish flag nor the single flag is set.
		assertFalse(service.isFinish() || service.isSingle());
		assertEquals(R.drawable.audioplayerrepeaton, image(R.id.play_model_btn));
		click(R.id.play_model_btn);
		assertTrue(service.isSingle());
		// Choosing repeat one also turns shuffle off, and the shuffle image follows.
		assertFalse(service.isRandom());
		assertEquals(R.drawable.audioplayerrepeatoneon, image(R.id.play_model_btn));
		assertEquals(R.drawable.audioplayershuffleoff, image(R.id.play_randmo_btn));
		click(R.id.play_model_btn);
		assertTrue(service.isFinish());
		assertEquals(R.drawable.audioplayerrepeatoff, image(R.id.play_model_btn));
	}

	@Test
	public void endOfQueueWithRepeatOffReplaysLastSongPaused() throws Exception {
		// aini.mp3 (爱你) is last of the four, so with repeat off, playback past its end has no next
		// song.
		play("aini.mp3");
		assertEquals("4 of 4", text(R.id.music_number_tv));
		// Advances the main looper's clock by Host.SONG_MS plus 100 ms, after which playback is
		// expected to have stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 100));
		Host.waitFor(() -> !service.isPlay());
		// The index stays at 3, the last song, and the button returns to the play image.
		assertEquals(3, service.getCurrentPlaylistIndex());
		assertEquals("爱你", service.getCurrentSongName());
		assertEquals(R.drawable.audioplayerplay, background(R.id.pause));
	}

	@Test
	public void seekBarMovesPlaybackAndVolumeFollowsBarAndKeys() throws Exception {
		play("love.mp3");
		SeekBar seek = player.findViewById(R.id.seekBar1);
		// Calls the seek listener as if the user dragged to 60000 ms (1:00). The service's
		// position is then expected to land within a second of that.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
		Host.waitFor(() -> Math.abs(service.getCurrentPlayProgress() - 60000) < 1000);

		AudioManager audio = (AudioManager) host.context.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = player.findViewById(R.id.voice_seekbar);
		// The bar spans the music stream's whole range, so a bar value is a stream volume index.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		// Moving the bar to 5 sets the stream to 5. A volume-up key then raises both the stream
		// and the bar by one step, to 6.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 5, true);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, volume.getProgress());
		MyConstant.volume = 1;
		service.setVolume();
		// Reads the service's mediaPlayer field by reflection to check the volume setVolume gave
		// it from MyConstant.volume; 1 is full volume.
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(service, "mediaPlayer");
		assertEquals(1f, shadowOf(mediaPlayer).getRightVolume(), 0f);
	}

	@Test
	public void listButtonFlipsToQueueMarkingPlayingRowAndTapPlaysRow() throws Exception {
		play("love.mp3");
		click(R.id.change_list_btn);
		// The list button swaps the album picture for the queue list.
		Host.waitFor(() -> player.findViewById(R.id.mp3_list_rlt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, player.findViewById(R.id.mp3_picture).getVisibility());
		ListView queue = player.findViewById(R.id.mp3_lv);
		// Makes the ListView create its rows, so getChildAt can return them.
		shadowOf(queue).populateItems();
		// Row 2 is love, the playing song, and only it shows the playing mark. Other rows hide the
		// mark as INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, queue.getChildAt(2).findViewById(R.id.mp3_play_iv).getVisibility());
		assertEquals(View.INVISIBLE, queue.getChildAt(0).findViewById(R.id.mp3_play_iv).getVisibility());
		// Tapping row 0 plays (intro), the first of four songs.
		queue.performItemClick(queue.getChildAt(0), 0, 0);
		assertEquals("(intro)", service.getCurrentSongName());
		Host.waitFor(() -> "1 of 4".equals(text(R.id.music_number_tv)));
	}

	@Test
	public void backButtonAndQuickRightSwipeLeave() throws Exception {
		play("love.mp3");
		long now = SystemClock.uptimeMillis();
		// A swipe right of 90 px in 100 ms is too short to leave the screen.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		assertFalse(player.isFinishing());
		// A swipe of 290 px in the same 100 ms finishes the activity.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 200, 0));
		assertTrue(player.isFinishing());

		// Started without a name extra, only to test the back button.
		player = Host.start(new Intent(host.context, Mp3Activity.class));
		click(R.id.play_back_btn);
		assertTrue(player.isFinishing());
	}

	@Test
	public void serviceNextAndPreviousWrapAndRepeatOneKeepsTheSong() throws Exception {
		// Only the queue is set up here; no activity is started.
		queue();
		service.playSongByName("aini.mp3");
		// Next from the last song (index 3) wraps to index 0, and previous from 0 wraps back to 3.
		service.nextMusic();
		assertEquals(0, service.getCurrentPlaylistIndex());
		assertEquals("(intro)", service.getCurrentSongName());
		service.FrontMusic();
		assertEquals(3, service.getCurrentPlaylistIndex());
		// With repeat one set, both next and previous stay on the current song.
		service.setSingle(true);
		service.nextMusic();
		assertEquals(3, service.getCurrentPlaylistIndex());
		service.FrontMusic();
		assertEquals("爱你", service.getCurrentSongName());
		// Maps a file name to its 0-based queue index: love.mp3 is 2, matching "3 of 4".
		assertEquals(2, service.getSongPlaylistPositon("love.mp3"));
	}

	@Test
	public void refreshWithNoCurrentSongShowsNoPosition() throws Exception {
		play("love.mp3");
		// A name that matches no song leaves no current song, so the position reads "0 of 4" after
		// the refresh.
		service.playSongByName("none.mp3");
		player.updateMp3();
		// Runs main-looper work queued within the next 200 ms before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("0 of 4", text(R.id.music_number_tv));
	}
}
