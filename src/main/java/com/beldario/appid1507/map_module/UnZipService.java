package com.beldario.appid1507.map_module;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded vector map <ext>/mobotex/<mapFileName>.zip into <ext>/mobotex/ (its
 * <name>-gh folder with the map and the routing graph) and deletes the zip.
 */
public class UnZipService extends IntentService {

	static final String LOG_TAG = "UnZipService";

	public UnZipService() {
		super("UnZipService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		unzip(mapZip(intent.getStringExtra("mapFileName")));
	}

	public static File mapZip(String mapFileName) {
		return new File(Environment.getExternalStorageDirectory(), "mobotex/" + mapFileName + ".zip");
	}

	/**
	 * True when every entry was written into the zip's folder; the zip is then deleted.
	 */
	public static boolean unzip(File zip) {
		File dir = zip.getParentFile();
		try {
			ZipFile zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			}
			zipFile.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "unzip failed: " + e);
			return false;
		}
		return zip.delete();
	}
}
