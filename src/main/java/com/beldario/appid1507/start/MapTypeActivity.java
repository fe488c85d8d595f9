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
import com.beldario.appid1507.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity
{
  public DownloadHelper downloadHelper;
  MapForgeDownloadReceiver downloadReceiver;

  final String logTag = "MapTypeActivity";
  String logFilePath = "/mobotex/log.txt";
  Intent mapIntent;
  MyPreferencesManager preferencesManager;
  static FileHandler logFileHandler;
  String offlineMapName, offlineMapUrl;
  EasyTracker tracker;

  private static Logger logger = Logger.getLogger(MapTypeActivity.class.getName());

  final void startMapIntent() {
    startActivity(mapIntent);
  }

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

  public void startDownload() {
    downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, offlineMapName);
    IntentFilter filter = new IntentFilter();
    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
    registerReceiver(downloadReceiver, filter);
    downloadHelper.beginDownload(readOfflineMapFileSize(), offlineMapUrl, offlineMapName + ".zip", 0, false);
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

    if (mbTilesFileSizeStr.equals("") || mbTilesFileSizeStr.equals("0")) {
      preferencesManager.saveIntPreferences("map_setting_type_user", 2);
    }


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

      offlineMapName = preferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
      offlineMapUrl = preferencesManager.loadStringPreferences("offline_map_url");
      offlineMapUrl = offlineMapUrl.replace(".zip", "-v2.zip");


      // Запихиваем правильные данные для розмеров и масштабов для векторной карты
      String fileSizeStr1 = preferencesManager.loadStringPreferences("offline_map_file_size_v2");

      ColorsManager calculateColors = new ColorsManager(this);

      float fileSize1 = 0;
      if (fileSizeStr1 != null && !fileSizeStr1.equals(""))
        fileSize1 = Float.valueOf(fileSizeStr1);
      vectorOfflineMapSize.setText(getString(R.string.map_type_size) + String.format("%.2f", fileSize1 / (1024 * 1024)) + " Mb");
      vectorOfflineMapScale.setText(getString(R.string.map_type_scale) + "24");
      vectorOfflineRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_yes));
      vectorOfflineSelect.setBackgroundColor(calculateColors.getTitleColor());
      vectorOfflineSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());

          preferencesManager.saveIntPreferences("map_setting_type_user", 2);

          AlertDialog.Builder builder = new AlertDialog.Builder(MapTypeActivity.this);
          builder.setMessage(getString(R.string.download_map));
          builder.setPositiveButton(getString(R.string.default_ok),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      startDownload();
                      startMapIntent();
                    }
                  }
          ).setNegativeButton(getString(R.string.default_cancel),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                      startMapIntent();
                    }
                  }
          );
          builder.show();
        }
      });


      // Запихиваем правильные данные для розмеров и масштабов для растровой версии.
      String fileSizeStr2 = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");

      float fileSize2 = 0;
      if (fileSizeStr2 != null && !fileSizeStr2.equals(""))
        fileSize2 = Float.valueOf(fileSizeStr2);

      String offlineMbTilesScale = preferencesManager.loadStringPreferences("offline_map_scale_mbtiles");

      rasterOfflineMapSize.setText(getString(R.string.map_type_size) + String.format("%.2f", fileSize2 / (1024 * 1024)) + " Mb");
      rasterOfflineMapScale.setText(getString(R.string.map_type_scale) + offlineMbTilesScale);
      rasterOfflineRouting.setText(getString(R.string.map_type_get_directions_offline) + getString(R.string.default_no));

      rasterOfflineSelect.setBackgroundColor(calculateColors.getTitleColor());
      rasterOfflineSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());

          preferencesManager.saveIntPreferences("map_setting_type_user", 1);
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

    android.support.v7.app.ActionBar actionBar = getSupportActionBar();

    ColorsManager cM = new ColorsManager(this);
    if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      actionBar.setBackgroundDrawable(new ColorDrawable(cM.getTitleColor()));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
