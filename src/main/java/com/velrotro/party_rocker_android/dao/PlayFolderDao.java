/*
 * Reads and writes PlayFolder rows in the play folder table through the RootDao held by the
 * DaoCenter singleton. add, findPlayListByID and deleteById first check DaoCenter.isOpen and lock
 * on the DaoCenter instance, which MP3Dao also uses. getAllFile and deleteAllFolder skip both
 * steps.
 */
package com.velrotro.party_rocker_android.dao;

import com.velrotro.party_rocker_android.bean.PlayFolder;

import java.util.ArrayList;
import java.util.List;

public class PlayFolderDao {

	private DaoCenter center = null;

	private static PlayFolderDao playFolderDao;
	
	private String tableName = DBContent.PLAYFOLDER_TABLE; 
	
	public PlayFolderDao(){
		
		center = DaoCenter.getInstance();
	}


	public static PlayFolderDao getInstance(){
		
		if(playFolderDao == null){
			playFolderDao = new PlayFolderDao();
		}
		return playFolderDao;
	}	

	/**
	 * Get all the playlist 
	 */
	public List<PlayFolder> getAllFile(){
		//initial folder list
		List<PlayFolder> folderList = new ArrayList<PlayFolder>();
		//get the list from DB, it is the Object type
		List<Object> list = center.getDao().queryAllData(tableName, PlayFolder.class);
		
		// An empty or null query result gives an empty list, never null.
		if(list != null && list.size() > 0){
			for(Object object : list){
			    
				folderList.add((PlayFolder)object);
			}
			
			return folderList;
		}
		
		return folderList;
		
	}
	
	
	public int add(PlayFolder folder) {

		int inserCode = -1;

		if (folder != null) {

			if (center.isOpen()) {
				synchronized (center) {
					// insert returns a long, which is cast to int; only a non-negative code is
					// written back as the folder's id.
					inserCode = (int) center.getDao().insert(tableName,
							folder, "sqlId");

					if (inserCode > -1) {
						// The folder's id field receives the row's sqlId, and deleteById later
						// uses that value.
						folder.setId(inserCode);
					}
				}
			}
		}

		return inserCode;
	}
	
	/*
	 * Read a folder in PlayFolder table
	 */
	public PlayFolder findPlayListByID(int playFolderId){
		
		// An id of 0 is treated as absent and returns null without a query.
		if(playFolderId != 0){
			
			if(center.isOpen()){
				synchronized (center) {
					
					// The condition is built as plain text, for example "sqlId = 7".
					String condition = "sqlId"+" = "+playFolderId;
					
					List<Object> list = center.getDao().queryOneData(tableName, 
							PlayFolder.class, condition);
					
					if(list != null && list.size() > 0){
						return (PlayFolder)list.get(0);
					}
					

				}
				
			}

		}
		
		return null;
	}

	

	public boolean deleteById(int folderID) {

		boolean flag = false;

		// -1 is the absent id here; the result is true only if at least one row was deleted.
		if (folderID != -1) {
			if (center.isOpen()) {
				synchronized (center) {
					if (center.getDao().deleteOneData(tableName,
							"sqlId", folderID) >= 1) {

						flag = true;
					}

				}

			}

		}

		return flag;
	}
	
	/*
	 * delete all of the folders
	 */
	public boolean deleteAllFolder(){
		
		boolean result = false;
		
		// Returns false for an already-empty table, because no rows were removed.
		if(center.getDao().deleteAllData(tableName) >= 1){
			
			result = true;
		}
		return result;
	}

}
