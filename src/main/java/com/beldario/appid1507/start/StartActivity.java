/*
 * Runs the launch screen: it checks that the system download service is enabled, then on a
 * background task copies a bundled offline map archive to external storage and unpacks it, then
 * requests the main JSON. On older platforms the request goes through a caching request manager,
 * on newer ones through a plain GET task. startDbDownload registers StartDownloadReceiver and
 * starts the database download; a failed download or a missing network falls back to
 * checkDatabase, which installs the database from a downloaded file or from assets. Successful
 * paths end in finishStart, and finishCalled keeps it from running twice. A 1.5 s timer also
 * finishes early when a stored hash exists and no update is flagged.
 */
package com.beldario.appid1507.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.network.start.MainJsonRequest;
import com.beldario.appid1507.network.start.MainJsonService;
import com.octo.android.robospice.SpiceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import retrofit.client.Response;

public class StartActivity extends Activity {

    final String logTag = "StartActivity";
    public boolean launchDone = false;
    int state = 0;
    /**
     * Expected byte size of the downloaded database file; checkDatabase reuses the downloaded file
     * only when its length equals this value.
     */
    float dbFileSize = 0.0F;
    /**
     * Guards finishStart so the map screen opens and the receiver is unregistered at most once;
     * the receiver also sets it after handing off to the copy service, and onDestroy reads it to
     * decide whether to unregister.
     */
    boolean finishCalled = false;
    MyPreferencesManager preferences;
    Intent mapIntent;
    TextView launchStatusView;
    ProgressBar progressBar, dbProgressBar;
    TextView dbProgressText;
    Logger logger = Helper.getMyLog(StartActivity.class.getName());
    DownloadHelper downloadHelper;
    public StartDownloadReceiver downloadReceiver;
    JSONArray mapManager;
    /**
     * Thread returned by DownloadHelper.showProgress that updates the database progress views;
     * onResume starts a new one when this one is missing or has ended.
     */
    Thread progressThread;
    public DbUpdater dbUpdater;
    /**
     * Preference key for the stored database hash, built in onCreate as "sqlite_hash_" plus appId.
     */
    protected String sqliteHashKey = "";
    protected String appId = "";
    /**
     * Started only on the pre-Lollipop branch of loadMainJson, which is why onDestroy checks
     * isStarted before stopping it.
     */
    protected SpiceManager spiceManager = new SpiceManager(MainJsonService.class);
    EasyTracker tracker;
    /**
     * Hash passed to the receiver when a download is set up; the receiver forwards it to the copy
     * service.
     */
    String pendingHash;

    /**
     * Sets the progress bar to full, stores the vector map type, and opens the map screen with an
     * "offline_map" trigger only when the launching intent asked for it. It then unregisters the
     * receiver if one exists and closes this screen. Calls after the first do nothing.
     */
    public void finishStart() {
        if (!finishCalled) {
            finishCalled = true;
            progressBar.setProgress(100);
            preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);
            if (getIntent().getBooleanExtra("is_need_easymap_activity", false)) {
                Log.d(logTag, "Start MainActivity");
                mapIntent.putExtra("map_trigger", "offline_map");
                startActivity(mapIntent);
            }
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            finish();
        }
    }

    /**
     * A null or empty URL does nothing. The receiver is registered before the download starts, so
     * the completion broadcast cannot be missed. Without a connected, available network, the
     * receiver stays registered and checkDatabase tries the local sources instead.
     */
    protected void startDbDownload(float fileDataSize, String sqliteUrl) {
        if (sqliteUrl != null && !sqliteUrl.equals("")) {
            Log.d(logTag, "fileDataSize = " + fileDataSize);
            Log.d(logTag, "sqliteUrl = " + sqliteUrl);
            downloadReceiver = new StartDownloadReceiver(tracker, StartActivity.this, downloadHelper, preferences);
            if (pendingHash != null) {
                downloadReceiver.setNewHash(pendingHash);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            registerReceiver(downloadReceiver, intentFilter);

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo i = connectivityManager.getActiveNetworkInfo();
            if (i != null && i.isConnected() && i.isAvailable()) {
                Log.d(logTag, "startDownloadingDatabase");
                tracker.send(MapBuilder.createEvent("start", "db updater", "start download", null).build());
                downloadHelper.startDownloadSQLite(tracker, fileDataSize, sqliteUrl);
                dbProgressBar.setVisibility(View.VISIBLE);
                dbProgressText.setVisibility(View.VISIBLE);
                progressThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);

            } else {
                // These checks are independent, so a network that is both disconnected and
                // unavailable sends two events.
                if (i == null) {
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i==null", null).build());
                }
                if (i != null && !i.isConnected()) {
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i.isConnected==false", null).build());
                }
                if (i != null && !i.isAvailable()) {
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i.isAvailable==false", null).build());
                }
                checkDatabase();
            }
        }
    }

    /**
     * Copies and unpacks the map off the UI thread, skipping both steps when the extracted map
     * already exists. onPostExecute runs loadMainJson on the UI thread whether or not the copy
     * succeeded.
     */
    protected void startMapCopyTask() {
        AsyncTask<Void, Void, Void> copyMapTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (!isMapExtracted()) {
                    String zipName = "offlineMap" + appId + ".zip";
                    // Because of the short-circuit, the unzip and delete in deleteMapFile run only
                    // after the copy succeeded. The copy is named "offlineMap<appId>.zip", while
                    // the asset read is "offlineMap<appId>-v2.zip".
                    if (copyMapFromAssets(zipName) && deleteMapFile(zipName)) {
                        Log.d(logTag, "Map copied success");
                    } else {
                        Log.d(logTag, "Map not copied");
                    }
                } else {
                    Log.d(logTag, "Map not copied");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadMainJson();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The thread-pool executor keeps this task from queuing behind other AsyncTasks on the
            // default serial executor.
            copyMapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            copyMapTask.execute();
        }
    }

    final void loadMainJson() {
        tracker.send(MapBuilder.createEvent("start", "main json", "start download", null).build());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            spiceManager.start(StartActivity.this);
            MainJsonRequest mainJsonRequest = new MainJsonRequest(Settings.ID);
            // The result is cached under the key "main_json" for 604800000 ms, which is 7 × 24 ×
            // 3600 × 1000, or seven days; MainJsonRequestListener handles the response.
            spiceManager.execute(mainJsonRequest, "main_json", 604800000L, new MainJsonRequestListener(this));
        } else {
            // On Lollipop and later, the request manager is skipped and the center menu URL is
            // fetched with MyTaskGet.
            String url = new Settings().getCenterMenuUrl(StartActivity.this);
            new MyTaskGet(this, "StartActivity").execute(url);
        }
    }

    final void cancelSpiceRequests() {
        spiceManager.shouldStop();
    }

    /**
     * Returns true only when both the folder and the map file inside it exist; for appId "7" these
     * are offlineMap7-gh and offlineMap7-gh/offlineMap7.map.
     */
    final boolean isMapExtracted() {
        boolean res = false;
        File extracted = new File(Environment.getExternalStorageDirectory() + "/mobotex/offlineMap" + appId + "-gh");
        File mapFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/offlineMap" + appId + "-gh/offlineMap" + appId + ".map");
        if (extracted.isDirectory() && mapFile.exists()) {
            Log.d(logTag, "Map exist");
            res = true;
        }
        return res;
    }

    /**
     * Returns null for a null response, a null body, a read IOException or unparsable JSON;
     * otherwise it returns whatever JSONParser builds from the body.
     */
    Object parseResponse(Response response) {
        Object result = null;
        if (response != null) {
            String body;
            try {
                body = new com.beldario.appid1507.network.Helper().getMyBodyString(response);
                if (body == null) {
                    Log.d(logTag, "Body is null");
                    return result;
                }

            } catch (IOException e) {
                Log.d(logTag, "IOException");
                return result;
            }
            JSONParser parser = new JSONParser();
            try {
                result = parser.parse(body);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    /**
     * Streams the bundled archive into the external folder in 1 KB chunks and returns true only
     * when every step completed.
     */
    private boolean copyMapFromAssets(String targetFileName) {
        boolean result = false;
        final int BUFFER = 1024;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String fileNameFromAssets = "offlineMap" + appId + "-v2.zip";
            inputStream = getAssets().open(fileNameFromAssets);
            String extFolder = Environment.getExternalStorageDirectory() + "/mobotex/";
            String fileNameExt = extFolder + targetFileName;
            outputStream = new FileOutputStream(fileNameExt);
            byte[] buffer = new byte[BUFFER];
            int length;
            // read returns -1 at end of stream, so the loop stops there.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            result = true;
        } catch (IOException e) {
            Log.d(logTag, "Map copy IOException");
        } finally {
            // On success the streams are already closed; these calls close them when an exception
            // skipped the explicit closes.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
        return result;
    }

    /**
     * Returns true only when the folder was missing and mkdirs created it; an existing folder and
     * a failed creation both give false, and onCreate ignores the result.
     */
    private boolean ensureMapDirectory() {
        boolean result = false;
        String extFolder = Environment.getExternalStorageDirectory() + "/mobotex/";
        File dir = new File(extFolder);
        if (!dir.isDirectory()) {
            result = dir.mkdirs();
        }
        return result;
    }

    /**
     * Unzips the copied archive and then deletes it. The result reflects only the unzip, not
     * whether the delete worked.
     */
    private boolean deleteMapFile(String zipName) {
        boolean result = false;
        File mapZipFile = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + zipName);
        if (unzipFile(mapZipFile)) {
            mapZipFile.delete();
            result = true;
        }
        return result;
    }

    /**
     * Extracts every entry into the archive's own parent folder, which is where isMapExtracted
     * looks. Any exception gives false, including the RuntimeException from makeDirectory. Entries
     * extracted before the failure stay on disk.
     */
    public boolean unzipFile(File zipFile) {
        boolean returnValue = false;
        String tempPath = zipFile.getParent();
        try {
            ZipFile zipFileTemp = new ZipFile(zipFile);
            Enumeration entries = zipFileTemp.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                this.extractEntry(zipFileTemp, entry, tempPath);
            }
            returnValue = true;
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Entry names are resolved against tempPath exactly as stored in the archive.
     */
    private void extractEntry(ZipFile zipFile, ZipEntry entry, String tempPath) throws IOException {
        if (entry.isDirectory()) {
            File dir = new File(tempPath, entry.getName());
            if (!dir.exists()) {
                makeDirectory(dir);
            }
        } else {
            File destFile = new File(tempPath, entry.getName());
            // Creates the parent folder for files whose directory entry is absent or listed later
            // in the archive.
            if (!destFile.getParentFile().exists()) {
                makeDirectory(destFile.getParentFile());
            }
            Log.d(logTag, "Extracting: " + entry);
            BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
            BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile));
            try {
                IOUtils.copy(is, dest);
            } finally {
                dest.close();
                is.close();
            }
        }
    }

    /**
     * Turns a failed mkdirs into an unchecked exception, so unzipFile's catch stops the whole
     * extraction.
     */
    private void makeDirectory(File dir) {
        Log.d(logTag, "Creating dir " + dir.getName());
        if (!dir.mkdirs())
            throw new RuntimeException("Can not create dir " + dir);
    }

    /**
     * When the main menu table already exists, this finishes only if it holds at least one row;
     * with zero rows the screen stays open. Otherwise it first tries the downloaded file, then the
     * assets copy, and shows a close-or-retry dialog if both fail.
     */
    protected void checkDatabase() {
        tracker.send(MapBuilder.createEvent("start", "installation db error", "loads", null).build());
        MainMenu mainMenuDb = new MainMenu(StartActivity.this, new Settings().getDbFileName(StartActivity.this));
        if (mainMenuDb.isTableExists()) {
            tracker.send(MapBuilder.createEvent("start", "installation db error", "db exist", null).build());
            SparseArray<HashMap<String, String>> d = mainMenuDb.select(new String[]{"id"});
            mainMenuDb.closeDatabase();
            if (d.size() > 0 && !finishCalled) {
                finishStart();
            }
        } else {
            tracker.send(MapBuilder.createEvent("start", "installation db error", "db isn't exist", null).build());

            //проверка на существование файла main.sqlite в папке mobotex
            File pathMobotex = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
            //если файл главной БД уже скачан и его размер совпадает с ожидаемым, скопировать его
            if (pathMobotex.length() != 0 && pathMobotex.length() == dbFileSize) {
                tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist", null).build());
                UserTable userTableDb = new UserTable(StartActivity.this);
                userTableDb.closeDatabase();

                // The target is the app's database folder, the parent of user_db.sqlite;
                // copyFileToDirectory keeps the name main.sqlite.
                String destDatabase = getDatabasePath("user_db.sqlite").getParent();
                File destination = new File(destDatabase);
                try {
                    FileUtils.copyFileToDirectory(pathMobotex, destination);
                    tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist copy complete", null).build());
                    Log.d(logTag, "Копирование выполнено");
                    finishStart();
                    mainMenuDb.closeDatabase();
                    return;
                } catch (IOException e) {
                    Log.d(logTag, "Ошибка копирования");
                    tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist copy error", null).build());
                }
            }
            //иначе (или при ошибке копирования) взять БД из assets
            mainMenuDb.copyDatabaseFromAsset();
            // Re-checks the table to confirm that the assets copy produced a usable database.
            if (mainMenuDb.isTableExists()) {
                tracker.send(MapBuilder.createEvent("start", "installation db error", "db exist, copied", null).build());
                finishStart();
                mainMenuDb.closeDatabase();
                return;
            }
            tracker.send(MapBuilder.createEvent("start", "installation db error", "db isn't exist, copied fail", null).build());
            final AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
            builder.setMessage(getResources().getString(R.string.installation_error));
            builder.setPositiveButton(getResources().getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.default_try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Retry closes this instance and starts a fresh StartActivity, so the whole
                    // launch sequence runs again.
                    finish();
                    startActivity(new Intent(StartActivity.this, StartActivity.class));
                }
            });
            // show() is posted to the UI thread so the dialog is built there whichever thread
            // called checkDatabase.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
        // Closes the database on the paths that did not return early.
        mainMenuDb.closeDatabase();
    }

    /**
     * The Handler is created on the calling UI thread, so the check runs there 1500 ms later. It
     * finishes only when a hash was stored earlier and is_db_need_update is 0. A first launch
     * without a stored hash waits for another path.
     */
    private void showLaunchMessage() {
        launchStatusView.setText(R.string.start_begin_receive_data);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int isNeedUpdate = preferences.loadIntPreferences("is_db_need_update");
                final String dbHash = preferences.loadStringPreferences(sqliteHashKey);
                if (!dbHash.equals("") && isNeedUpdate == 0) {
                    Log.d(logTag, "Launch by timer");
                    finishStart();
                }
            }
        }, 1500L);
    }

    /**
     * Any state other than the three disabled ones counts as enabled, including the default state.
     * For example, a user who turned the service off gives DISABLED_USER, which returns false.
     */
    private boolean isDownloadManagerEnabled() {
        boolean isEnable = false;
        int setting = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Preferences, the download helper and appId must be set before any task starts, because the
     * map paths and the hash key depend on them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.info("User language is " + Locale.getDefault().getLanguage());
        tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder.createEvent("start", "loads counter", "loads", null).build());
        preferences = new MyPreferencesManager(StartActivity.this);
        mapIntent = new Intent(this, EasyMapActivity.class);
        downloadHelper = new DownloadHelper(StartActivity.this);
        Settings setting = new Settings();
        appId = setting.getAppId(this);
        sqliteHashKey = "sqlite_hash_" + appId;
        setContentView(R.layout.start);
        progressBar = (ProgressBar) findViewById(R.id.start_progressBar);
        dbProgressBar = (ProgressBar) findViewById(R.id.start_progressBarDb);
        dbProgressText = (TextView) findViewById(R.id.start_progressBarDb_int);
        RelativeLayout startLayout = (RelativeLayout) findViewById(R.id.start_main_layout);
        ColorsManager colors = new ColorsManager(this);
        int titleColor = colors.getTitleColor();
        if (titleColor != 0) {
            startLayout.setBackgroundColor(titleColor);
        }
        TextView startText = (TextView) findViewById(R.id.start_text);
        startText.setText(getString(R.string.app_name));
        launchStatusView = (TextView) findViewById(R.id.start_launchstatus);
        dbUpdater = new DbUpdater(this, tracker);
        // With the download service disabled, nothing loads. The dialog cannot be dismissed, and
        // both buttons close the screen; OK first opens the service's settings page.
        if (!isDownloadManagerEnabled()) {
            tracker.send(MapBuilder.createEvent("start", "download manager", "not active", null).build());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Download Manager not active. Activate?");
            builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tracker.send(MapBuilder.createEvent("start", "download manager", "try active", null).build());
                    openDownloadSettings();
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.start_close_app), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tracker.send(MapBuilder.createEvent("start", "download manager", "close app", null).build());
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // The folder must exist before startMapCopyTask writes the archive into it.
            ensureMapDirectory();
            showLaunchMessage();
            startMapCopyTask();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        // When finishCalled is set, finishStart or the receiver has already unregistered the
        // receiver.
        if (downloadReceiver != null && !finishCalled) {
            unregisterReceiver(downloadReceiver);
        }
        if (spiceManager.isStarted()) {
            cancelSpiceRequests();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "on Resume");
        // This also runs on the first resume, before any download, and again after the polling
        // thread has ended.
        if (progressThread == null || (progressThread != null && !progressThread.isAlive())) {
            progressThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the details page of the download service. Where no activity handles that intent, it
     * falls back to the general application list.
     */
    final void openDownloadSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }


}
