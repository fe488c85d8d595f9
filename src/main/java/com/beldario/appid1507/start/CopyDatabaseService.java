/*
 * Installs the app's main SQLite database on a background worker thread and then opens the map
 * screen. onHandleIntent first tries to copy a downloaded main.sqlite from the mobotex folder on
 * external storage into the app's database directory. If that file is missing or unreadable, it
 * falls back to the bundled asset copy for the device language, unless the main table already
 * exists. It then deletes the downloaded .sqlite files, saves the new hash only after a successful
 * copy, copies favorite flags from the user table onto the new markers table and selects the
 * vector map. One path skips these steps: when the asset fallback succeeds, it returns right after
 * opening the map.
 */
package com.beldario.appid1507.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class CopyDatabaseService extends IntentService
{
    final String TAG = "CopyDatabaseService";
    /**
     * Hash of the downloaded database, taken from the "newHash" extra; it becomes null when the
     * extra is absent and is only saved when non-empty.
     */
    String dbHash = "";
    /**
     * File name, inside the app database directory, that the downloaded or bundled database is
     * written to.
     */
    String dbFile = "";
    /**
     * Filled by the same Settings call as dbFile; used to open MainMenu and MarkersTable on the
     * installed database.
     */
    String dbFile_new = "";
    /**
     * Analytics tracker, assigned in onHandleIntent, so copyDatabaseFromAssets must only run after
     * that assignment.
     */
    EasyTracker tracker;

    public CopyDatabaseService()
    {
        super("CopyDatabaseService");
    }

    /**
     * Copies from into to in 1 KB chunks, overwriting to, and returns false on any IOException
     * instead of throwing. read returns -1 at end of file, which ends the loop. The closeQuietly
     * calls in finally release the streams when an exception skips the explicit closes; on success
     * they act on already closed streams and do nothing.
     */
    private boolean copyFile(File from, File to)
    {
        InputStream fis = null;
        OutputStream fos = null;
        try
        {
            fis = new FileInputStream(from); // читаем исходный файл
            fos = new FileOutputStream(to); // создаем поток для записи
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) > 0)
            { // пока не достигнут конец файла
                fos.write(buf, 0, i); // записываем буфер
            }
            fos.flush();
            fos.close(); // закрываем поток для записи
            fis.close();// закрываем поток для чтения
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Opens the map in offline mode. A service has no activity task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required; from API 11 FLAG_ACTIVITY_CLEAR_TASK also clears any
     * existing task so the map becomes its root.
     */
    private void startEasyMapActivity() {
        Intent eIntent = new Intent(this, EasyMapActivity.class);
        eIntent.putExtra("map_trigger", "offline_map");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startActivity(eIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            startActivity(eIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Copies the bundled main.sqlite for the device language into the database directory under
     * dbFile. Failures are only reported to analytics, not thrown, so callers learn the result by
     * querying the database, as onHandleIntent does.
     */
    public void copyDatabaseFromAssets()
    {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try
        {
            // Directory holding the app's databases, taken from the path of the user database.
            String dbPath = getDatabasePath("user_db.sqlite").getParent();

            String appLanguage = Locale.getDefault().getLanguage();

            // Localized databases exist only for these languages, others use English
            String assetLanguage = "en/";
            // Example: language "de" reads "de/main.sqlite", while "nl" falls back to
            // "en/main.sqlite".
            if (appLanguage.equals("ru") || appLanguage.equals("de") || appLanguage.equals("fr") ||
                    appLanguage.equals("es") || appLanguage.equals("pt") || appLanguage.equals("it") ||
                    appLanguage.equals("ja") || appLanguage.equals("zh") || appLanguage.equals("ko")) {
                assetLanguage = Locale.getDefault().getLanguage() + "/";
            }

            String filename = assetLanguage + "main.sqlite";

            myInput = getAssets().open(filename);

            // Path to the output db
            String outFileName = dbPath + "/" + dbFile;
            tracker.send(MapBuilder.createEvent("start",
                    "db updater",
                    "copy database to " + outFileName, null).build());

            Log.d(TAG, "outputFileName= " + outFileName);

            // Open the db file as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
        catch (IOException e)
        {
            tracker.send(MapBuilder.createEvent("start",
                    "db updater",
                    "copy database IOException", null).build());
        }
        finally
        {
            IOUtils.closeQuietly(myInput);
            IOUtils.closeQuietly(myOutput);
        }
    }

    /**
     * Binding yields no interface; work only arrives through started intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        Log.d(TAG, "onStartCommand");

        if (intent != null) {
            dbHash = intent.getStringExtra("newHash");
        }

        tracker = EasyTracker.getInstance(this);

        MyPreferencesManager sp = new MyPreferencesManager(this);

        tracker.send(MapBuilder.createEvent("start",
                "db updater",
                "service is started", null).build());

        /*
         * Блок копирования обновленной БД
         */
        dbFile = new Settings().getDbFileNameIfDbNotExisting(this);
        dbFile_new = new Settings().getDbFileNameIfDbNotExisting(this);

        // Downloaded database expected on external storage; whether it can be read decides between
        // the download path and the asset fallback.
        File from = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
        UserTable tableHelper;
        tableHelper = new UserTable(this);
        tableHelper.closeDatabase();

        String dbPath = getDatabasePath("user_db.sqlite").getParent();
        File dbPathFile = new File(dbPath + "/" + dbFile);

        boolean copied = false;
        // The installed database is overwritten only when the downloaded file is present and
        // readable; otherwise copied stays false, which blocks the hash update below.
        if (from.exists() && from.canRead()) {
            copied = copyFile(from, dbPathFile);
            if (copied) {
                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy complete", null).build());
                Log.d(TAG, "Копирование выполнено");
            }
            else
            {
                Log.d(TAG, "Ошибка копирования");

                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy file error", null).build());
            }
        }
        else
        {
            Log.d(TAG, "Копирование скаченной БД невозможно");

            tracker.send(MapBuilder.createEvent("start",
                    "db updater",
                    "service copy impossible", null).build());

            // Only the first failing check in this chain is reported.
            if (!from.exists()){
                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy impossible - from isn't exist!", null).build());
            } else if (!from.canRead()){
                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy impossible - from can't read!", null).build());
            }else if (!dbPathFile.canWrite()){
                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy impossible - dbPathFile can't write!", null).build());
            }

            MainMenu mainMenu = new MainMenu(this, dbFile_new);

            // An existing main table means a usable database is already installed, so the map
            // opens without copying the asset.
            if (mainMenu.isTableExists()) {
                tracker.send(MapBuilder.createEvent("start",
                        "db updater",
                        "service copy impossible, table exist", null).build());

                startEasyMapActivity();
            } else {
                // Nothing usable is installed, so the bundled database is copied and the table is
                // queried again to see whether the copy worked.
                copyDatabaseFromAssets();

                if (mainMenu.isTableExists()) {
                    tracker.send(MapBuilder.createEvent("start",
                            "db updater",
                            "service copy impossible, copied", null).build());

                    mainMenu.closeDatabase();

                    startEasyMapActivity();
                    // Returns early, so after a successful asset install the deletion, hash
                    // update, favorites restore and map type setting below are all skipped.
                    return;
                } else {
                    tracker.send(MapBuilder.createEvent("start",
                            "db updater",
                            "service copy impossible, table isn't exist", null).build());

                    startEasyMapActivity();
                }
            }

            mainMenu.closeDatabase();
        }

        /*
         * Блок удаления файлов
         */

        File directory = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex");
        // listFiles returns null when the folder is missing or unreadable, which the check treats
        // like an empty folder. Every .sqlite file is removed, including the main.sqlite just
        // copied, whether or not the copy succeeded.
        File[] files = directory.listFiles();
        if(files != null && files.length>0){
            for (File file : files)
            {
                if (file.getName().endsWith(".sqlite"))
                {
                    file.delete();
                }
            }
        }

        Log.d(TAG, "Выполнили удаление старых файлов");

        /*
         * Блок обновления записи хэша БД и установки флага is_db_need_update
         */

        // Only a copied download counts as the new database; otherwise the update is tried again.
        if (copied && dbHash != null && !dbHash.equals("")) {
            sp.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), dbHash);
            // Выставляем в ноль значение обновления БД
            sp.saveIntPreferences("is_db_need_update", 0);
        }

        /*
         * Блок заполнения главной таблицы избранным по server_id
         */

        // Заполняем обратно favorite

        UserTable userTable = new UserTable(this);

        // Server ids of rows the user has marked favorite (favorite = 1) in the user database.
        SparseArray<HashMap<String, String>> usFav = userTable.select(new String[]{"server_id"}, "favorite=?", new String[]{"1"});

        userTable.closeDatabase();

        String serverIdFav = "";

        // Markers table in the newly installed database file.
        MarkersTable mapTable = new MarkersTable(this, dbFile_new);

        // For each favorite, the flag is set only when a marker with that server id exists in the
        // new database; ids with no match are skipped.
        for (int i = 0; i < usFav.size(); i++){
            serverIdFav = usFav.get(i).get("server_id");

            SparseArray<HashMap<String, String>> checkSQL = mapTable.select(new String[]{"id"}, "server_id=?", new String[]{serverIdFav});
            // Если точка с этим id существует, то обновляем
            if (checkSQL.size() > 0) {
                Log.d(TAG, "Обновили точку " + serverIdFav);
                ContentValues fav = new ContentValues();
                fav.put("favorite", "1");

                mapTable.update(fav, "server_id=?", new String[]{serverIdFav});
            }
        }

        mapTable.closeDatabase();


        /*
         * Блок что читать для настроек
         */

        sp.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);

        Log.d(TAG, "Запустили MainActivity");

        // Final launch of the map after all updates above have been applied.
        startEasyMapActivity();
    }

}
