package com.velrotro.party_rocker_android.bean;

/**
 * One row of playFoldertable. After PlayFolderDao.add succeeds, id holds that row's sqlId.
 */
public class PlayFolder {
	// The name of the playFolder
	private int playListName;
	
	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the playListName
	 */
	public int getPlayListName() {
		return playListName;
	}

	/**
	 * @param playListName the playListName to set
	 */
	public void setPlayListName(int playListName) {
		this.playListName = playListName;
	}
	 



}
