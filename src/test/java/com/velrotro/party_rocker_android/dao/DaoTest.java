/*
 * Exercises MP3Dao and PlayFolderDao against the database DaoCenter opens before each test and
 * closes after it. Songs are built with a title that the tests expect not to survive a round trip.
 * The last test checks that null songs and a closed database give -1, null or false rather than
 * errors.
 */
package com.velrotro.party_rocker_android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrotro.party_rocker_android.bean.Mp3;
import com.velrotro.party_rocker_android.bean.PlayFolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final MP3Dao songs = MP3Dao.getInstance();

	@Before
	public void open() {
		DaoCenter.getInstance().initDaoCenter(RuntimeEnvironment.getApplication());
		DaoCenter.getInstance().open();
	}

	@After
	public void close() {
		// The last test already closes the database itself, so this second close is expected to do
		// no harm.
		DaoCenter.getInstance().close();
	}

	private static Mp3 song(String name, int duration) {
		Mp3 mp3 = new Mp3();
		mp3.setName(name);
		// The title is set only to show it is not stored: the found song's title comes back null.
		mp3.setTitle("not stored");
		mp3.setUrl("/music/" + name);
		mp3.setDuration(duration);
		return mp3;
	}

	@Test
	public void songsAreAddedFoundListedAndDeleted() {
		Mp3 love = song("love.mp3", 180000);
		// add returns the new row id and also writes it into the song as its sql id.
		int id = songs.add(love);
		assertTrue(id > 0);
		assertEquals(id, love.getSqlId());
		songs.add(song("7years.mp3", 200000));

		Mp3 found = songs.findSongByID(id);
		assertEquals("love.mp3", found.getName());
		assertEquals("/music/love.mp3", found.getUrl());
		assertEquals(180000, found.getDuration());
		assertEquals(id, found.getSqlId());
		assertNull(found.getTitle());
		assertEquals(2, songs.getAllSongs().size());

		// After delete, the id no longer finds a song, and deleteById on it returns false.
		// deleteAll returns true while rows remain and false on an empty table.
		assertTrue(songs.delete(found));
		assertNull(songs.findSongByID(id));
		assertFalse(songs.deleteById(id));
		assertTrue(songs.deleteAll());
		assertEquals(0, songs.getAllSongs().size());
		assertFalse(songs.deleteAll());
	}

	@Test
	public void playFoldersAreAddedAndDeleted() {
		PlayFolderDao folders = PlayFolderDao.getInstance();
		PlayFolder folder = new PlayFolder();
		// A play folder's name is an int.
		folder.setPlayListName(7);
		int id = folders.add(folder);
		assertEquals(id, folder.getId());
		assertEquals(7, folders.findPlayListByID(id).getPlayListName());
		List<PlayFolder> all = folders.getAllFile();
		assertEquals(1, all.size());
		assertTrue(folders.deleteById(id));
		// The only folder is already deleted, so deleteAllFolder finds nothing to remove and
		// returns false.
		assertFalse(folders.deleteAllFolder());
	}

	@Test
	public void nullSongsAndClosedDatabaseAreRefused() {
		assertEquals(-1, songs.add(null));
		assertFalse(songs.delete(null));
		assertNull(songs.findSongByID(0));
		DaoCenter.getInstance().close();
		assertFalse(DaoCenter.getInstance().isOpen());
		assertEquals(-1, songs.add(song("love.mp3", 1)));
		assertNull(songs.findSongByID(1));
		assertFalse(songs.deleteById(1));
	}
}
