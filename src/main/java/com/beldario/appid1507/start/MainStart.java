/*
 * Routes app launch to the right first screen without showing a layout. When a database hash is
 * stored for the current app ID and no update is pending, the offline map opens directly.
 * Otherwise StartActivity opens with a flag asking it to continue to the map. The router then
 * finishes, so Back does not return to it.
 */
package com.beldario.appid1507.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

public class MainStart extends Activity
{
  final String logTag = "MainStart";
  MyPreferencesManager preferencesManager;

  /**
   * Ready means a non-empty stored hash and is_db_need_update equal to 0; for example, hash "abc"
   * with the flag at 1 is not ready. CopyDatabaseService saves both values after a successful
   * copy.
   */
  private boolean isDbReady(String dbHash){
    int is_need_update = preferencesManager.loadIntPreferences("is_db_need_update");
    boolean is_db_exist = false;

    if (!dbHash.equals("") && is_need_update == 0)
      is_db_exist = true;

    return is_db_exist;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    preferencesManager = new MyPreferencesManager(this);

    // The key includes the app ID, so each app ID keeps its own hash.
    String hashPrefName = "sqlite_hash_" + new Settings().getAppId(this);
    String dbHash = preferencesManager.loadStringPreferences(hashPrefName);

    boolean needStartEasymapActivity = isDbReady(dbHash);

    if (needStartEasymapActivity) {
      Intent eIntent = new Intent(this, EasyMapActivity.class);
      eIntent.putExtra("map_trigger", "offline_map");
      eIntent.putExtra("is_need_start_activity", true);
      startActivity(eIntent);
    } else {
      Intent eIntent = new Intent(this, StartActivity.class);
      eIntent.putExtra("is_need_easymap_activity", true);
      startActivity(eIntent);
    }

    finish();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Log.d(logTag, "on Resume");
  }
}
