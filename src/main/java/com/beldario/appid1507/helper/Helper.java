/*
 * Collects Android utilities: clearing a view group, copying files through channels, dp-to-pixel
 * conversion, starting the start activities, a process-wide file logger, a package check and
 * screen size checks. Most methods are static. The instance methods use the Context passed to the
 * constructor.
 */
package com.beldario.appid1507.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1507.start.MainStart;
import com.beldario.appid1507.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {
	/**
	 * Shared across the process and set once by the first getMyLog call.
	 */
	static Logger log;
	Context context ;
		
	final String LOG_TAG = "Helper"; 
	
		public Helper(Context context){
			this.context=context;
		}

		/**
		 * A null or empty group is left alone. An exception from removeViews is printed and not
		 * rethrown.
		 */
		public static void cleanView(ViewGroup vp) {
			if (vp != null) {
				if (vp.getChildCount() > 0) {
					try {
						vp.removeViews(0, vp.getChildCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		/**
		 * If f1 cannot be opened, f2 has already been created empty. Opening FileOutputStream
		 * truncates f2, so it is overwritten from the start.
		 */
		public static void copyFile(File f1, File f2) throws IOException {
			if (!f2.exists()) {
				f2.createNewFile();
			}
			FileChannel src = null;
			FileChannel dst = null;
			try {
				src = new FileInputStream(f1).getChannel();
				dst = new FileOutputStream(f2).getChannel();
				// One transferFrom call copies from position 0 for up to src.size() bytes.
				dst.transferFrom(src, 0, src.size());
			} finally {
				if (src != null) {
					src.close();
				}
				if (dst != null) {
					dst.close();
				}
			}
		}

		public static float dipToPixels(Context context,  float dipValue) {
			DisplayMetrics metrics =context.getResources().getDisplayMetrics();
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, metrics);
		}
		
		/**
		 * Starts StartActivity without flags; the calling activity is not finished here.
		 */
		public static void restartActivity(Context ctx){
			Intent rIntent =new Intent(ctx, StartActivity.class); 
		
			
			ctx.startActivity(rIntent);
			
			
		}
		public static void restartApp(Context ctx){
			Intent rIntent =new Intent(ctx, MainStart.class); 			
			ctx.startActivity(rIntent);
		}

		/**
		 * Returns one logger shared by the whole process. The first caller's name is used and
		 * later names are ignored. The first call also adds a handler writing to
		 * /mobotex/log.txt, capped at 1,000,000 bytes in one file. If that handler fails it is
		 * logged, and the logger is still returned.
		 */
		public static Logger getMyLog(String className) {
			if (log!=null){
				return log;
			}else{
				log=Logger.getLogger(className);
				FileHandler fh;
				try {
				    fh = new FileHandler(Environment.getExternalStorageDirectory()+"/mobotex/"+"log.txt", 1000000, 1);
				    fh.setFormatter(new SimpleFormatter());
				    log.addHandler(fh);
				} catch (SecurityException e) {
				    log.log(Level.SEVERE, "SecurityException", e);
				} catch (IOException e) {
				    log.log(Level.SEVERE, "IOException", e);
				} 
				return log;
			}		
			
			
		}
		
		
		/**
		 * Installed means getPackageInfo finds the name; NameNotFoundException means not
		 * installed.
		 */
		public static boolean isPackageInstalled(String packagename, Context context) {
	        PackageManager pm = context.getPackageManager();
	        try {
	            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	            return true;
	        } catch (PackageManager.NameNotFoundException e) {		           
	            return false;
	        }
	    }
		
		/**
		 * The context must be an Activity, or the cast throws ClassCastException.
		 */
		public static int getScreenHeight(Context context){
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			return metrics.heightPixels;
		}
		
		
		/**
		 * Classes the screen by its smaller side in dp: 10 above 720, 7 above 600, else 0. For
		 * example, 1200 by 1920 pixels at density 2.0 is 600 by 960 dp, and 600 is not above 600,
		 * so it returns 0.
		 */
		public int checkDeviceType(Activity activity){
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int widthPixels = metrics.widthPixels;
	        int heightPixels = metrics.heightPixels;
	        float scaleFactor = metrics.density;
	        
	        float widthDp = widthPixels / scaleFactor;
	        float heightDp = heightPixels / scaleFactor;
	        
	        float smallestWidth = Math.min(widthDp, heightDp);
	        
	    	if (smallestWidth > 720 ){
	    		return 10;
	    	}
	    	else if (smallestWidth > 600){
	    		return 7;
	    	}
			else {
				return 0;
			}
		}
		
		/**
		 * Same conversion as dipToPixels, using the constructor's Context.
		 */
		public float dipToPixel(float dipValue) {		
			Resources resources =context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		}	
	
}
