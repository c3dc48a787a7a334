/*
 * Reads and writes Mp3 rows in the mp3 table through the RootDao held by the DaoCenter singleton.
 * Insert, lookup and the two single-row deletes first check DaoCenter.isOpen and then lock on the
 * DaoCenter instance, which PlayFolderDao also locks on. getAllSongs and deleteAll do neither.
 */
package com.velrotro.party_rocker_android.dao;

import com.velrotro.party_rocker_android.bean.Mp3;

import java.util.ArrayList;
import java.util.List;

public class MP3Dao {

	private DaoCenter center = null;

	private static MP3Dao mp3Dao;
	
	private String tableName = DBContent.MP3_TABLE; 
	
	public MP3Dao(){
		
		center = DaoCenter.getInstance();
	}


	public static MP3Dao getInstance(){
		
		if(mp3Dao == null){
			mp3Dao = new MP3Dao();
		}
		return mp3Dao;
	}	

	/**
	 * Get all the songs 
	 */
	public List<Mp3> getAllSongs(){
		//initial song playlist
		List<Mp3> mp3List = new ArrayList<Mp3>();
		//get the list from DB, it is the Object type
		List<Object> list = center.getDao().queryAllData(tableName, Mp3.class);
		
		// An empty or null query result gives an empty list, never null.
		if(list != null && list.size() > 0){
			for(Object object : list){
			    
				mp3List.add((Mp3)object);
			}
			
			return mp3List;
		}
		
		return mp3List;
		
	}
	
	
	public int add(Mp3 song) {

		int inserCode = -1;

		if (song != null) {

			if (center.isOpen()) {
				synchronized (center) {
					// insert returns a long, which is cast to int; a negative result leaves the
					// song's sqlId unchanged.
					inserCode = (int) center.getDao().insert(tableName,
							song, "sqlId");

					if (inserCode > -1) {
						// On success, the new row id is written back into the song so that later
						// deletes can find it.
						song.setSqlId(inserCode);
					}
				}
			}
		}

		return inserCode;
	}
	
	/*
	 * Read a song in the mp3 table
	 */
	public Mp3 findSongByID(int songId){
		
		// An id of 0 is treated as absent and returns null without a query; autoincrement ids
		// start at 1.
		if(songId != 0){
			
			if(center.isOpen()){
				synchronized (center) {
					
					String condition = "sqlId"+" = "+songId;
					
					List<Object> list = center.getDao().queryOneData(tableName, 
							Mp3.class, condition);
					
					if(list != null && list.size() > 0){
						return (Mp3)list.get(0);
					}
					

				}
				
			}

		}
		
		return null;
	}
	
	public boolean delete(Mp3 song){
		
		boolean flag = false;
		
		if(song != null){
			
			if(center.isOpen()){
				synchronized (center) {
					// Deletes by the song's stored sqlId; the result is true only if at least one
					// row was removed.
					if(center.getDao().deleteOneData(tableName, "sqlId", song.getSqlId()) >= 1){
						
						flag = true;
					}
					
				}
				
			}

		}

		return flag;
	}
	

	public boolean deleteById(int songId) {

		boolean flag = false;

		// This method treats -1 as the absent id, whereas findSongByID treats 0 that way.
		if (songId != -1) {
			if (center.isOpen()) {
				synchronized (center) {
					if (center.getDao().deleteOneData(tableName,
							"sqlId", songId) >= 1) {

						flag = true;
					}

				}

			}

		}

		return flag;
	}
	
	/*
	 * delete all of the songs
	 */
	public boolean deleteAll(){
		
		boolean result = false;
		
		// Returns false when the table was already empty, because no rows were removed.
		if(center.getDao().deleteAllData(tableName) >= 1){
			
			result = true;
		}
		return result;
	}

}
