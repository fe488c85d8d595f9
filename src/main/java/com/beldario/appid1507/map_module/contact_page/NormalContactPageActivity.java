/*
 * Fills the contact pager from one of three queries chosen by the intent values. It takes all
 * markers of mapId when that is non-empty, otherwise the user point with itemId, or the markers
 * matching serverId when itemId is -1. It first reads the database version from VersionTable to
 * decide whether marker queries include the extended contact columns.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageActivity {
	final String logTag3 = "NormalContactPageAct";

	@Override
	protected SparseArray<HashMap<String, String>> loadItems() {
		Log.d(logTag3, "map_id= "+mapId);
		
		MarkersTable markersTable = new MarkersTable(this,mainDbFileName);
		UserTable userTable = new UserTable(this);
		
		VersionTable version_t = new VersionTable(this, mainDbFileName);
		if(version_t.isTableExists())
		{	
		 SparseArray<HashMap<String,String>>	 list_version = version_t.select(new String[]{"sqlite"});
		 if(list_version!=null && list_version.size()!=0){
		    // The first row's "sqlite" value becomes both dbVersion and databaseType. Without the
		    // table or a row, both keep their earlier values, which start at 0.
		    dbVersion = Integer.valueOf(list_version.get(0).get("sqlite"));
		    databaseType = dbVersion;
		 }
		}
		version_t.closeDatabase();
		
		String[] columns={"latitude","longitude","name","icon_url","server_id",
	   			 	  "more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point",
			 		  	"address","description"};
		
		// Databases newer than version 1 carry the extended contact columns.
		if(dbVersion>1)
		{
			// Used only for the map_id query. For version 2 and up it adds contact, source and
			// rating columns to the basic fifteen.
			columns=new String[]{"latitude","longitude","name","icon_url","server_id",
		   			 	  "more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point",
				 		  	"address","description","tel_ext","website", "email","opening_hours",
				 		  	"descriptionAuthor","descriptionUrl",
				 		  	"ratingPlus","ratingMinus"};
		}				 		
		
		// Always the basic set, so the user-table and server-id lookups never request the extended
		// columns.
		String[] select_columns={"latitude","longitude","name","icon_url","server_id",
	   			 	  "more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point",
		 		  	"address","description"};
		
		SparseArray<HashMap<String, String>> data=null;
		// Example: with an empty mapId and itemId -1 the server_id query runs. With no "id" extra,
		// itemId is 0, which still queries the user table.
		if(mapId!=null && (!mapId.equals("")))
		{
			data = markersTable.select(columns,"map_id=?",new String[]{mapId},null,null,"id",null);
		}else{
			if(this.itemId!=-1)
			{	
				data = userTable.select(select_columns,"id=?", new String[]{String.valueOf(this.itemId)},null,null,"id",null);
			}else{
				Log.d(logTag3, "server id = "+serverId);
				data = markersTable.select(select_columns,"server_id=?",new String[]{serverId},null,null,"id",null);
			}
		}
		
		// Both tables are closed although only one of them was queried.
		markersTable.closeDatabase();
		userTable.closeDatabase();
		Log.d(logTag3, "data.size= "+data.size());
		return data;
	}

	@Override
	public void setActionBarTitle(){
	}
	
}
