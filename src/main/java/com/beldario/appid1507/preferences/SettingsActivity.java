/*
 * Settings screen that inflates its layout into the drawer inherited from SubActivity and ties its
 * controls to MyPreferencesManager: a spinner for the online map type, a traffic checkbox, a
 * database update button and a notifications button. It also shows the offline vector map's size
 * and folder and manages its download. refreshVectorButton picks the button state from whether the
 * map file exists. startVectorDownload registers a MapForgeDownloadReceiver and starts the
 * download and a progress thread. onResume restarts progress threads that have stopped, and the
 * receiver is unregistered before a new one is registered and in onDestroy.
 */
package com.beldario.appid1507.preferences;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.invitation.NotificationSettingsActivity;
import com.beldario.appid1507.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1507.menu.DownloadButton;
import com.beldario.appid1507.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity {
    final String tag = "SettingsActivity";
    EasyTracker tracker;
    public DownloadButton vectorButton;
    ProgressBar vectorLoader;
    DownloadButton onlineButton;
    ProgressBar onlineLoader;
    String mapName;
    String mapUrl;
    String onlineMapUrl;
    String onlineMapFileName;
    MyPreferencesManager preferencesManager;
    public DownloadHelper downloadHelper;
    public MapForgeDownloadReceiver mapDownloadReceiver;
    /**
     * Threads returned by showProgress; onResume checks them so it does not start a second
     * progress thread while one is alive.
     */
    Thread vectorProgressThread;
    Thread onlineProgressThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then inserted at index 0 of mDrawer, ahead of its existing
        // children.
        View rootView = inflater.inflate(R.layout.settings, null, false);
        mDrawer.addView(rootView, 0);
        preferencesManager = new MyPreferencesManager(this);
        tracker = EasyTracker.getInstance(this);
        downloadHelper = new DownloadHelper(this);
        // Strips the archive suffix, so a stored name of "moscow.zip" becomes "moscow"; that name
        // then forms the folder and file paths.
        mapName = preferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
        mapUrl = preferencesManager.loadStringPreferences("offline_map_url");
        // Points at the second version of the archive: "moscow.zip" in the stored URL becomes
        // "moscow-v2.zip".
        mapUrl = mapUrl.replace(".zip", "-v2.zip");

        vectorButton = (DownloadButton) findViewById(R.id.settings_vector_button);
        vectorLoader = (ProgressBar) findViewById(R.id.settings_vector_loader);

        TextView vectorMapSize = (TextView) findViewById(R.id.setting_vector_map_size);
        vectorMapSize.setText(this.getString(R.string.map_type_map_size) + ": " + formatVectorMapSize() + " Mb");

        TextView vectorMapPath = (TextView) findViewById(R.id.setting_vector_map_path);
        vectorMapPath.setText(Environment.getExternalStorageDirectory() + "/mobotex/");
        refreshVectorButton();

        Spinner onlineMapType = (Spinner) findViewById(R.id.settings_online_type);
        // The saved preference is the position in this array, so 0 means normal, 1 hybrid, 2
        // satellite and 3 terrain; reordering the array changes what saved values mean.
        final String[] onlineMapTypeList = {this.getString(R.string.map_type_normal),
                this.getString(R.string.map_type_hybrid),this.getString(R.string.map_type_satellite),
                this.getString(R.string.map_type_terrain)};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, onlineMapTypeList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        onlineMapType.setAdapter(spinnerAdapter);
        onlineMapType.setSelection(preferencesManager.loadIntPreferences("map_type_online"));

        onlineMapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                preferencesManager.saveIntPreferences("map_type_online", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CheckBox onlineTraffic = (CheckBox) findViewById(R.id.settings_online_traffic);
        // Stored as an int: 0 means off and any other value means on. The box is set before the
        // listener is attached, so restoring it does not write the preference back.
        if (preferencesManager.loadIntPreferences("map_is_traffic_on") == 0) {
            onlineTraffic.setChecked(false);
        } else {
            onlineTraffic.setChecked(true);
        }

        onlineTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    preferencesManager.saveIntPreferences("map_is_traffic_on", 1);
                } else {
                    preferencesManager.saveIntPreferences("map_is_traffic_on", 0);
                }
            }
        });

        Button updateDbButton = (Button) findViewById(R.id.settings_update_db);
        updateDbButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MyPreferencesManager preferencesManager = new MyPreferencesManager(SettingsActivity.this);
                // Marks the database as needing an update and blanks the hash stored under a key
                // built from the app id; both writes happen before StartActivity is opened.
                String hashKey = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);
                preferencesManager.saveIntPreferences("is_db_need_update", 1);
                preferencesManager.saveStringPreferences(hashKey, "");

                Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
                startActivity(intent);
            }
        });

        Button notificationsButton = (Button) findViewById(R.id.settings_notifications);
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                intent.putExtra("from_settings", true);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows delete at full progress when the map file exists and a map name is known, otherwise
     * start-download at zero progress; the click setup gets the "<name>-gh" folder rather than the
     * .map file.
     */
    public void refreshVectorButton() {
        File file = getVectorMapFile();
        Log.d(tag, "file.exists()= " + file.exists());
        Log.d(tag, "mapFileName= " + mapName);
        // An empty name still yields a path, mobotex/-gh/.map, so the name check stops a stray
        // file there from counting as a downloaded map.
        if (file.exists() && !mapName.equals("")) {
            vectorButton.setType("delete", 0);
            vectorLoader.setProgress(100);
        } else {
            vectorButton.setType("startDownload", 0);
            vectorLoader.setProgress(0);
        }
        File localMapPath = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
        vectorButton.setupClick(this, this, localMapPath, tracker, true);
    }

    /**
     * Counts the online map as downloaded only when the file length equals the stored size
     * exactly, so a partial file shows the download button again. With no stored size the target
     * is 0, and only an empty existing file would match.
     */
    public void refreshOnlineButton() {
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + onlineMapFileName);
        Log.d(tag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d(tag, "Размер файла= " + file.length());
        if (file.exists() && file.length() == loadOnlineMapSize()) {
            onlineButton.setType("delete", 0);
            onlineLoader.setProgress(100);
        } else {
            onlineButton.setType("startDownload", 0);
            onlineLoader.setProgress(0);
        }
        onlineButton.setupClick(this, this, file, tracker, false);
    }

    /**
     * Divides the stored byte count by 1048576 (2^20) and keeps at most two decimals in the
     * locale's format: 1572864 becomes "1.5" and 0 becomes "0".
     */
    private String formatVectorMapSize() {
        float mapSize = loadVectorMapSize();
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(mapSize / 1048576);
    }

    /**
     * Returns 0 when the preference is null, empty or not a whole number; "12.5" also gives 0
     * because Long.valueOf rejects fractions.
     */
    private long loadOnlineMapSize() {
        String mapSizeString = preferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
        long mapSize = 0;
        if (mapSizeString != null && !mapSizeString.equals("")) {
            try {
                mapSize = Long.valueOf(mapSizeString);
            } catch (NumberFormatException exception) {

            }
        }
        return mapSize;
    }

    /**
     * Same fallback to 0 as loadOnlineMapSize, but parsed as a float, so a fractional value such
     * as "12.5" is accepted.
     */
    private float loadVectorMapSize() {
        String mapSizeString = preferencesManager.loadStringPreferences("offline_map_file_size_v2");
        float mapSize = 0;
        if (mapSizeString != null && !mapSizeString.equals("")) {
            try {
                mapSize = Float.parseFloat(mapSizeString);
            } catch (NumberFormatException exception) {

            }
        }
        return mapSize;
    }

    private File getVectorMapFile() {
        // For mapName "moscow" this is mobotex/moscow-gh/moscow.map under external storage.
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
    }

    public void startVectorDownload() {
        // Drops any receiver left from an earlier download first, so at most one is registered at
        // a time.
        unregisterMapDownloadReceiver();
        mapDownloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(mapDownloadReceiver, filter);
        // Vector calls pass VECTOR_MAP and online calls pass RASTER_MAP to both beginDownload and
        // showProgress; keep them paired.
        downloadHelper.beginDownload(loadVectorMapSize(), mapUrl, mapName + ".zip", DownloadHelper.VECTOR_MAP, true);
        vectorProgressThread = downloadHelper.showProgress(vectorLoader, null, vectorButton, DownloadHelper.VECTOR_MAP);
        vectorButton.setType("cancel", 0);
    }

    /**
     * A receiver that saw its download succeed has unregistered itself and cleared the field.
     */
    void unregisterMapDownloadReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the field is checked first and cleared right after.
        if (mapDownloadReceiver != null) {
            unregisterReceiver(mapDownloadReceiver);
            mapDownloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps the destroyed activity from leaving a receiver registered.
        unregisterMapDownloadReceiver();
        super.onDestroy();
    }

    public void startOnlineDownload() {
        // Unlike the vector download, no completion receiver is registered here.
        downloadHelper.beginDownload(loadOnlineMapSize(), onlineMapUrl, onlineMapFileName, DownloadHelper.RASTER_MAP, true);
        onlineProgressThread = downloadHelper.showProgress(onlineLoader, null, onlineButton, DownloadHelper.RASTER_MAP);
        onlineButton.setType("cancel", 0);
    }

    @Override
    public void setActionBarTitle() {
        // A title passed in the intent takes precedence; the default settings title is set only
        // when none is given and an action bar exists.
        if (getIntent().getStringExtra("title") == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings));
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        super.onResume();
        // Amounts to null or not alive: a progress thread is restarted only when none is running,
        // so coming back to the screen does not stack threads.
        if (vectorProgressThread == null || (vectorProgressThread != null && !vectorProgressThread.isAlive())) {
            vectorProgressThread = downloadHelper.showProgress(vectorLoader, null, vectorButton, DownloadHelper.VECTOR_MAP);
        }
        if (onlineProgressThread == null || (onlineProgressThread != null && !onlineProgressThread.isAlive())) {
            onlineProgressThread = downloadHelper.showProgress(onlineLoader, null, onlineButton, DownloadHelper.RASTER_MAP);
        }
        // Re-reads the file state so the button shows a map that finished downloading or was
        // deleted while the screen was hidden.
        refreshVectorButton();

    }
}
