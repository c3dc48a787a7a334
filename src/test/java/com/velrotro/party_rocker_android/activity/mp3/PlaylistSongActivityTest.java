/*
 * Checks the playlist screen end to end. A playlist named Party is inserted into the media store,
 * and the screen, opened on it with autoAddSong, offers a multi-choice dialog of all songs. Two
 * songs are picked and added, one is removed by tapping it in edit mode, and tapping the remaining
 * row starts Mp3Activity and hands the playlist to the shared LocalService.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.util.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSongActivityTest {

	@Test
	public void addsSongsRemovesOneInEditModeAndPlaysFromTappedSong() throws Exception {
		Host host = new Host().withSongs();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, "Party");
		// The screen receives only the playlist's name, so the playlist row must be inserted
		// before the screen starts.
		host.context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(host.context, PlaylistSongActivity.class);
		intent.putExtra(MainActivity.PLAY_LIST_Name, "Party");
		// With autoAddSong set, the song picker dialog is expected to be open right after start,
		// where the next lines read it.
		intent.putExtra("autoAddSong", true);
		PlaylistSongActivity screen = Host.start(intent);
		assertEquals("Party", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = offer.getListView();
		shadowOf(choices).populateItems();
		// sorted by title: (intro), 7 Years, love, 爱你
		choices.performItemClick(choices.getChildAt(2), 2, 0);
		// Picks rows 2 and 3, love and 爱你. OK adds both, so the list reaches two rows with love
		// first.
		choices.performItemClick(choices.getChildAt(3), 3, 0);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView songs = screen.findViewById(R.id.listView);
		Host.waitFor(() -> songs.getAdapter().getCount() == 2);
		shadowOf(songs).populateItems();
		assertEquals("love", ((TextView) songs.getChildAt(0).findViewById(R.id.songName)).getText().toString());

		// In edit mode, tapping a row removes that song from the playlist instead of playing it.
		// The second tap on edit ends the mode.
		screen.findViewById(R.id.tv_edit).performClick();
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		assertEquals(1, songs.getAdapter().getCount());
		screen.findViewById(R.id.tv_edit).performClick();

		// The remaining row is 爱你, so the player starts with aini.mp3, and the service's playlist
		// becomes Party with its one song.
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(Mp3Activity.class.getName(), player.getComponent().getClassName());
		assertEquals("aini.mp3", player.getStringExtra("name"));
		LocalService service = ((MyApplication) host.context).getmService();
		assertEquals(MediaProvider.getPlayListId(host.context, "Party"), service.getPlaylistId());
		assertEquals(1, service.getPlayListSize());
	}
}
