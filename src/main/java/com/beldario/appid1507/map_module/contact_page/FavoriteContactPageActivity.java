/*
 * Fills the contact pager with the user's favourite points. loadItems reads the UserTable rows
 * whose favorite column equals 1, ordered by id, and closes the database before returning them.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1507.database.UserTable;

import java.util.HashMap;

public class FavoriteContactPageActivity extends ContactPageActivity  {

@Override
protected SparseArray<HashMap<String, String>> loadItems() {
		
	UserTable table = new UserTable(this);
	SparseArray<HashMap<String, String>> data = table.select(new String[]{"latitude","longitude","name","icon_url","server_id",
	   			 	  "more_info_url","favorite","id","map_id","author","gallery_author","gallery","user_point",
			 		  	"address","description"},"favorite=?",new String[]{"1"},null,null,"id",null);
			 
	table.closeDatabase();

		return data;
	}

 @Override
 public void setActionBarTitle(){
 }


}
