/*
 * A button with three modes set by setType: start a map download, cancel a running one while
 * showing its percentage, or delete a downloaded map. setupClick binds clicks to one of three
 * hosts, a RasterMapFragment, a SettingsActivity or a BaseMapActivity, and sends start, cancel and
 * refresh calls to the matching host method. Delete asks for confirmation, removes the file or
 * directory tree on a background thread, and then refreshes the host on the UI thread. setType
 * must be called before the first click, because onClick compares type directly.
 */
package com.beldario.appid1507.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.RasterMapFragment;
import com.beldario.appid1507.preferences.SettingsActivity;

import java.io.File;

public class DownloadButton extends Button {
    /**
     * Stays null until setType runs. onClick acts only on "startDownload", "cancel" and "delete";
     * any other value does nothing on click.
     */
    String type;
    final String TAG = "DownloadButton";

    public DownloadButton(final Context context) {
        super(context);
    }

    public DownloadButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * vector picks the host method for a SettingsActivity source. true uses the vector methods and
     * stopDownload(VECTOR_MAP); false uses the online methods and stopDownload(RASTER_MAP).
     */
    public void setupClick(final Activity activity, final Object source, final File file,
                           final EasyTracker tracker, final boolean vector) {
        setOnClickListener(new View.OnClickListener() {

            // These are set on the first click and kept. Because source and activity are fixed,
            // every click resolves the same host, and at most one of the three is non-null.
            RasterMapFragment rasterFragment;
            SettingsActivity settingsActivity;
            BaseMapActivity mapScreen;

            // The host is resolved on each click, in this order: a RasterMapFragment source, then a
            // SettingsActivity source, then the activity if it is a BaseMapActivity.
            public void onClick(View v) {
                if (source instanceof RasterMapFragment) {
                    rasterFragment = (RasterMapFragment) source;
                } else if (source instanceof SettingsActivity) {
                    settingsActivity = (SettingsActivity) source;
                } else if (activity instanceof BaseMapActivity) {
                    mapScreen = (BaseMapActivity) activity;
                }
                if (type.equals("delete")) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The spinner is placed inside the alert and kept gone until OK is pressed.
                    final ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setVisibility(View.GONE);
                    builder.setMessage(activity.getString(R.string.map_delete_offline_map));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            progressBar.setVisibility(View.VISIBLE);
                            // Deletion runs on a background thread, and the resolved host then
                            // refreshes its state on the UI thread.
                            new Thread() {
                                public void run() {
                                    // The delete runs off the UI thread. The host refresh is
                                    // posted back with runOnUiThread because host views may only
                                    // be changed on the main thread.
                                    deleteRecursive(file);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            refreshHost();
                                        }
                                    });
                                }
                            }.start();
                        }
                    });
                    builder.setView(progressBar);
                    builder.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {

                        // Left empty: the alert closes itself when any of its buttons is pressed.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else if (type.equals("startDownload")) {
                    // Only the raster fragment path sends an analytics event.
                    if (rasterFragment != null) {
                        tracker.send(MapBuilder.createEvent(
                                "map",
                                "raster",
                                "start download",
                                null
                        ).build());
                        rasterFragment.startDownload();
                    } else if (settingsActivity != null) {
                        if (vector) {
                            settingsActivity.startVectorDownload();
                        } else {
                            settingsActivity.startOnlineDownload();
                        }
                    } else if (mapScreen != null) {
                        mapScreen.startOfflineDownload();
                    }
                } else if (type.equals("cancel")) {
                    if (rasterFragment != null) {
                        rasterFragment.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
                    } else if (settingsActivity != null) {
                        if (vector) {
                            settingsActivity.downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
                        } else {
                            settingsActivity.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
                        }
                    } else if (mapScreen != null) {
                        mapScreen.cancelDownload();
                    }
                    // Refreshes right away so the host shows the stopped download without waiting
                    // for anything else.
                    refreshHost();
                }
            }

            // The resolved host shows the map's state again: downloaded, missing or in progress.
            void refreshHost() {
                if (rasterFragment != null) {
                    rasterFragment.updateDownloadState();
                } else if (settingsActivity != null) {
                    if (vector) {
                        settingsActivity.refreshVectorButton();
                    } else {
                        settingsActivity.refreshOnlineButton();
                    }
                } else if (mapScreen != null) {
                    mapScreen.checkOfflineMapStatus();
                }
            }

        });
    }

    /**
     * Deletes depth first: children go before their directory, because File.delete does not remove
     * a directory that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File child : files) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * perc is used only in the cancel label, e.g. 42 gives the localized cancel text followed by "
     * (42%)". Any type other than startDownload and cancel gets the delete label.
     */
    public void setType(String type, final int perc) {
        this.type = type;
        Log.d(TAG, "setType= " + this.type);
        if (this.type.equals("startDownload")) {
            setText(getResources().getString(R.string.default_download));
        } else if (this.type.equals("cancel")) {
            setText(getResources().getString(R.string.default_cancel) + " (" + perc + "%)");
        } else {
            setText(getResources().getString(R.string.default_delete));
        }
    }

    public void setBackGround(final int color) {
        ColorDrawable cd1 = new ColorDrawable(color);
        ColorDrawable cd2 = new ColorDrawable(getResources().getColor(R.color.LightBlue));
        // A StateListDrawable uses the first state set that matches. The pressed LightBlue entry
        // is therefore added before the wild card, which matches every state and would otherwise
        // always win.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(
                new int[]{android.R.attr.state_pressed},
                cd2
        );
        sld.addState(
                StateSet.WILD_CARD,
                cd1
        );
        // setBackground exists only from API 16 (Jelly Bean); older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(sld);
        } else {
            setBackgroundDrawable(sld);
        }
    }

}
