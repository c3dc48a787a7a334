/*
 * Holds one album's name, singer name, art path, track id and album id, each set through its own
 * setter; the class has no other behaviour.
 */
package com.velrotro.party_rocker_android.bean;

/**
 * An album as a list row shows it.
 */
public class Album {

	private String name;

	private String singerName;

	private String albumArt;

	private int trackId;

	private int albumId;

	public void setName(String name) {
		this.name = name;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
}
