/*
 * Lazily created singleton that owns one RootDao and the table creation statements. initDaoCenter
 * must run before open, close, isOpen or getDao, because dao stays null until then.
 */
package com.velrotro.party_rocker_android.dao;

import android.content.Context;

public class DaoCenter {
	
	private static DaoCenter daoCenter;
	
	private RootDao dao;
	
	private String[] createStrings;
	
	public static DaoCenter getInstance(){
		
		if(daoCenter == null){
			daoCenter = new DaoCenter();
		}
		
		return daoCenter;
	}
	
	
	public void initDaoCenter(Context context){
		dao = new RootDao(context);		
		
		createStrings = new String[]{
				DBContent.MP3_CREATE,
				DBContent.PLAYFOLDER_CREATE,
				};			
		
	}
	
	public void open(){
		dao.open(DBContent.DB_NAME, createStrings, DBContent.MP3_CREATE);
	}
	
	public void close(){
		dao.close();
	}


	public RootDao getDao() {
		return dao;
	}


	public void setDao(RootDao dao) {
		this.dao = dao;
	}
	
	public boolean isOpen() {
		// Reports open only when RootDao holds a non-null database handle.
		return dao.getDb() == null ? false : true;
	}
	
	

}
