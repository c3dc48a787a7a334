/*
 * No-argument callback that LocalService fires once sequential playback has run past the last
 * song.
 */
package com.velrotro.party_rocker_android.listener;

public interface AllSongsFinishListener {
	public abstract void allSongsFinishListener();
}
