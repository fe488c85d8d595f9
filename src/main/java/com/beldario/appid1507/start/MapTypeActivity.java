/*
 * Decides which offline map type is used and, if none is set yet, lets the user choose vector or
 * raster. onCreate stores vector when no raster (mbtiles) size is saved, then opens
 * EasyMapActivity at once if map_setting_type_user is non-zero. Only otherwise does it show the
 * chooser, with sizes, scales and routing support read from preferences. Choosing vector offers to
 * download the vector archive through DownloadHelper, after registering a MapForgeDownloadReceiver
 * for completion and notification clicks. Choosing raster saves the type and opens the map. A file
 * logger on external storage is set up along with the chooser.
 */
package com.beldario.appid1507.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity
{
  /**
   * Starts map downloads; it is also handed to the receiver created in startDownload.
   */
  public DownloadHelper downloadHelper;
  /**
   * Receiver for the current download, created and registered in startDownload.
   */
  MapForgeDownloadReceiver downloadReceiver;

  final String logTag = "MapTypeActivity";
  /**
   * Path relative to the external storage root.
   */
  String logFilePath = "/mobotex/log.txt";
  /**
   * Map screen intent, built once in onCreate and reused by every path that opens the map.
   */
  Intent mapIntent;
  MyPreferencesManager preferencesManager;
  /**
   * Static like logger, so a handler added by one instance stays attached after that instance is
   * gone, until a later onCreate replaces it.
   */
  static FileHandler logFileHandler;
  /**
   * Archive name without ".zip" and the vector download URL, both filled in onCreate before either
   * select button can be pressed.
   */
  String offlineMapName, offlineMapUrl;
  EasyTracker tracker;

  private static Logger logger = Logger.getLogger(MapTypeActivity.class.getName());

  /**
   * Opens the map with whatever flags mapIntent carries; flags are only set on the direct start
   * path in onCreate.
   */
  final void startMapIntent() {
    startActivity(mapIntent);
  }

  /**
   * Vector archive size as stored in preferences; returns 0 when the value is missing, empty or
   * not a number, such as "abc".
   */
  private float readOfflineMapFileSize() {
    String fileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
    float fileSize = 0;
    if (fileSizeStr != null && !fileSizeStr.equals("")) {
      try {
        fileSize = Float.parseFloat(fileSizeStr);
      } catch (NumberFormatException e) {
      }
    }
    return fileSize;
  }

  /**
   * The receiver is registered before beginDownload, so a completion or notification click that
   * follows is delivered to it. The file is saved as offlineMapName plus ".zip", e.g. "city.zip".
   */
  public void startDownload() {
    downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, offlineMapName);
    IntentFilter filter = new IntentFilter();
    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    registerReceiver(downloadReceiver, filter);
    downloadHelper.beginDownload(readOfflineMapFileSize(), offlineMapUrl, offlineMapName + ".zip", DownloadHelper.VECTOR_MAP, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    tracker = EasyTracker.getInstance(this);
    tracker.send(MapBuilder.createEvent("start",
            "db updater",
            "activity started", null).build());

    //Запускаем класс для скачивая карты
    downloadHelper = new DownloadHelper(this);

    mapIntent = new Intent(this, EasyMapActivity.class);
    preferencesManager = new MyPreferencesManager(this);

    // Если нет растровой версии - ставим автоматом, что используем оффлайн

    String mbTilesFileSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");

    // An empty or "0" raster size means no raster version exists, so vector is stored before the
    // check below reads the setting back.
    if (mbTilesFileSizeStr.equals("") || mbTilesFileSizeStr.equals("0")) {
      preferencesManager.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);
    }


    // A stored non-zero type skips the chooser. CLEAR_TOP reuses a map activity already in the
    // task and closes the activities above it.
    if (preferencesManager.loadIntPreferences("map_setting_type_user") != 0) {
      mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startMapIntent();
    } else {
      tracker.send(MapBuilder.createEvent("start", "raster or vector map", "loads", null).build());

      setContentView(R.layout.map_type);

      try {
        // One handler at a time: the one an earlier screen added is closed first.
        if (logFileHandler != null) {
          logger.removeHandler(logFileHandler);
          logFileHandler.close();
        }
        // The log holds up to 1000000 bytes in a single file (count 1); when it reaches the limit
        // it starts over instead of rolling to a second file.
        logFileHandler = new FileHandler(Environment.getExternalStorageDirectory() + logFilePath, 1000000, 1);
        SimpleFormatter formatter = new SimpleFormatter();
        logFileHandler.setFormatter(formatter);
        logger.addHandler(logFileHandler);
      } catch (SecurityException e) {
        logger.log(Level.SEVERE, "SecurityException", e);
      } catch (IOException e) {
        logger.log(Level.SEVERE, "IOException", e);
      }


      TextView vectorOfflineMapSize = (TextView) findViewById(R.id.map_type_vector_offline__map_size);
      TextView vectorOfflineMapScale = (TextView) findViewById(R.id.map_type_vector_map_scale);
      TextView vectorOfflineRouting = (TextView) findViewById(R.id.map_type_vector_routing);
      TextView vectorOfflineSelect = (TextView) findViewById(R.id.map_type_vector_select);

      TextView rasterOfflineMapSize = (TextView) findViewById(R.id.map_type_rast_offline_map_size);
      TextView rasterOfflineMapScale = (TextView) findViewById(R.id.map_type_rast_map_scale);
      TextView rasterOfflineRouting = (TextView) findViewById(R.id.map_type_rast_routing);
      TextView rasterOfflineSelect = (TextView) findViewById(R.id.map_type_rast_select);

      // Example: "city.zip" becomes "city", and a URL ending in city.zip is changed to end in
      // city-v2.zip, the vector archive.
      offlineMapName = preferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
      offlineMapUrl = preferencesManager.loadStringPreferences("offline_map_url");
      offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");


      // Запихиваем правильные данные для розмеров и масштабов для векторной карты
      String vectorSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_v2");

      ColorsManager colorsManager = new ColorsManager(this);

      float vectorSize = 0;
      if (vectorSizeStr != null && !vectorSizeStr.equals(""))
        vectorSize = Float.valueOf(vectorSizeStr);
      // The stored size is divided by 1048576 for display, e.g. 5242880 gives "5.00 Mb".
      vectorOfflineMapSize.setText(getString(R.string.map_type_size) + String.format("%.2f", vectorSize / (1024 * 1024)) + " Mb");
      vectorOfflineMapScale.setText(getString(R.string.map_type_scale) + "24");
      vectorOfflineRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_yes));
      vectorOfflineSelect.setBackgroundColor(colorsManager.getTitleColor());
      vectorOfflineSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());

          // The vector type is saved before the dialog, so it stays selected whichever button is
          // pressed.
          preferencesManager.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);

          AlertDialog.Builder builder = new AlertDialog.Builder(MapTypeActivity.this);
          builder.setMessage(getString(R.string.download_map));
          builder.setPositiveButton(getString(R.string.default_ok),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      // The download is started first, then the map opens.
                      startDownload();
                      startMapIntent();
                    }
                  }
          ).setNegativeButton(getString(R.string.default_cancel),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      // Cancel opens the map without downloading.
                      startMapIntent();
                    }
                  }
          );
          builder.show();
        }
      });


      // Запихиваем правильные данные для розмеров и масштабов для растровой версии.
      String rasterSizeStr = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");

      float rasterSize = 0;
      if (rasterSizeStr != null && !rasterSizeStr.equals(""))
        rasterSize = Float.valueOf(rasterSizeStr);

      String offlineMbTilesScale = preferencesManager.loadStringPreferences("offline_map_scale_mbtiles");

      rasterOfflineMapSize.setText(getString(R.string.map_type_size) + String.format("%.2f", rasterSize / (1024 * 1024)) + " Mb");
      // The raster scale is shown as stored, while the vector scale above is fixed at 24.
      rasterOfflineMapScale.setText(getString(R.string.map_type_scale) + offlineMbTilesScale);
      rasterOfflineRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_no));

      rasterOfflineSelect.setBackgroundColor(colorsManager.getTitleColor());
      rasterOfflineSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());

          // Raster needs no download here, so the map opens straight away.
          preferencesManager.saveIntPreferences("map_setting_type_user", BaseMapActivity.RASTER);
          startMapIntent();
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The Up button closes this screen.
      case android.R.id.home:
        Log.d(logTag, "home click");
        finish();

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Log.d(logTag, "on Resume");

    ActionBar actionBar = getSupportActionBar();

    ColorsManager colorsManager = new ColorsManager(this);
    // Tints the action bar with the title color each time the screen resumes.
    if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Analytics activity tracking starts and stops with the screen's visible lifetime.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
