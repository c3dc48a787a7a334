/*
 * Answers the media store's audio uris from an in-memory SQLite database. Inserted songs get
 * derived keys and album and artist rows, and playlist members are joined to their songs for
 * queries.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store, which can't be had here: a ContentProvider over an
 * in-memory SQLite database, registered under the authority "media" by the start and the tests.
 * It answers content://media/external/audio/ media (and media/#), albums (and albums/id), artists,
 * playlists and playlists/id/members with the media store's column names. Songs inserted into
 * media get their title_key and artist_key, and their album and artist rows (album_id,
 * artist_id); an album's art is set by inserting into albums (album, album_art).
 */
public class MediaStoreProvider extends ContentProvider {

	private static final String AUDIO = "audio";
	private static final String ALBUMS = "albums";
	private static final String ARTISTS = "artists";
	private static final String PLAYLISTS = "playlists";
	private static final String MEMBERS = "members";
	private static final String MEMBERS_VIEW = "members_view";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL("create table " + AUDIO + " (_id integer primary key autoincrement, title text,"
						+ " title_key text, _display_name text, _data text, album text, album_id integer,"
						+ " artist text, artist_id integer, artist_key text, duration integer)");
				database.execSQL("create table " + ALBUMS + " (_id integer primary key autoincrement, album text,"
						+ " artist text, album_art text)");
				database.execSQL("create table " + ARTISTS + " (_id integer primary key autoincrement, artist text,"
						+ " artist_key text)");
				database.execSQL("create table " + PLAYLISTS + " (_id integer primary key autoincrement, name text,"
						+ " date_added integer)");
				database.execSQL("create table " + MEMBERS + " (_id integer primary key autoincrement,"
						+ " playlist_id integer, audio_id integer, play_order integer)");
				database.execSQL("create view " + MEMBERS_VIEW + " as select m._id as _id, m.playlist_id,"
						+ " m.audio_id, m.play_order, a.title, a.title_key, a._display_name, a._data, a.album,"
						+ " a.album_id, a.artist, a.artist_id, a.duration from " + MEMBERS + " m join " + AUDIO
						+ " a on a._id = m.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** The table a uri names, and the id condition it carries. */
	private static class Target {
		String table;
		String idColumn;
		String id;
		String defaultOrder;
	}

	private static Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		// Only audio uris are served, whereas the real media store also serves images, video and
		// files.
		if (path.size() < 3 || !"audio".equals(path.get(1))) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		Target target = new Target();
		String kind = path.get(2);
		String id = path.size() > 3 ? path.get(3) : null;
		if ("media".equals(kind)) {
			target.table = AUDIO;
		} else if ("albums".equals(kind)) {
			target.table = ALBUMS;
		} else if ("artists".equals(kind)) {
			target.table = ARTISTS;
		} else if ("playlists".equals(kind) && path.size() > 4 && "members".equals(path.get(4))) {
			target.table = MEMBERS_VIEW;
			target.idColumn = "playlist_id";
			target.id = id;
			target.defaultOrder = "play_order";
			return target;
		} else if ("playlists".equals(kind)) {
			target.table = PLAYLISTS;
		} else {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		if (id != null && id.matches("\\d+")) {
			target.idColumn = "_id";
			target.id = id;
		}
		return target;
	}

	private static String where(Target target, String selection) {
		if (target.id == null) {
			return selection;
		}
		String idWhere = target.idColumn + " = ?";
		return selection == null ? idWhere : idWhere + " and (" + selection + ")";
	}

	private static String[] args(Target target, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		if (target.id != null) {
			args.add(target.id);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target target = target(uri);
		Cursor cursor = db.query(target.table, projection, where(target, selection), args(target, selectionArgs),
				null, null, sortOrder != null ? sortOrder : target.defaultOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	private long idOf(String table, String column, String value, ContentValues extra) {
		Cursor cursor = db.query(table, new String[] { "_id" }, column + " = ?", new String[] { value }, null, null,
				null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		extra.put(column, value);
		return db.insert(table, null, extra);
	}

	/**
	 * A key here is just the lowercased text, unlike the real media store, which builds title and
	 * artist keys with MediaStore.Audio.keyFor as collation keys, so ordering by a key can differ.
	 */
	private static String key(String value) {
		return value == null ? null : value.toLowerCase(Locale.ROOT);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target target = target(uri);
		ContentValues row = new ContentValues(values);
		String table = target.table;
		if (AUDIO.equals(table)) {
			row.put("title_key", key(row.getAsString("title")));
			row.put("artist_key", key(row.getAsString("artist")));
			ContentValues album = new ContentValues();
			album.put("artist", row.getAsString("artist"));
			row.put("album_id", idOf(ALBUMS, "album", row.getAsString("album"), album));
			ContentValues artist = new ContentValues();
			artist.put("artist_key", key(row.getAsString("artist")));
			row.put("artist_id", idOf(ARTISTS, "artist", row.getAsString("artist"), artist));
		} else if (MEMBERS_VIEW.equals(table)) {
			table = MEMBERS;
			row.put("playlist_id", Long.parseLong(target.id));
		} else if (ALBUMS.equals(table)) {
			long id = idOf(ALBUMS, "album", row.getAsString("album"), new ContentValues());
			db.update(ALBUMS, row, "_id = ?", new String[] { Long.toString(id) });
			return notifyChange(uri, ContentUris.withAppendedId(uri, id));
		} else if (PLAYLISTS.equals(table)) {
			row.put("date_added", System.currentTimeMillis() / 1000);
		}
		long id = db.insert(table, null, row);
		return id < 0 ? null : notifyChange(uri, ContentUris.withAppendedId(uri, id));
	}

	private Uri notifyChange(Uri uri, Uri result) {
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target target = target(uri);
		String table = MEMBERS_VIEW.equals(target.table) ? MEMBERS : target.table;
		int count = db.delete(table, where(target, selection), args(target, selectionArgs));
		if (PLAYLISTS.equals(table)) {
			db.delete(MEMBERS, "playlist_id not in (select _id from " + PLAYLISTS + ")", null);
		}
		notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the real media store accepts updates to its rows.
		throw new UnsupportedOperationException("The app changes no rows");
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given, unlike the real media store, which reports a type for its audio
		// uris.
		return null;
	}
}
