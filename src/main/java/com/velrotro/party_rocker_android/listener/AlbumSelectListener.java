/*
 * Callback that reports a selected album together with its list position.
 */
package com.velrotro.party_rocker_android.listener;

import com.velrotro.party_rocker_android.bean.Album;

public interface AlbumSelectListener {
	public void selectPosition(int position ,Album album);
}
