/*
 * Shows an offline raster map drawn from a downloaded tile archive, with markers for the host
 * activity's items, a my-location overlay, a buy window and a download toolbar with progress.
 * onAttach stores the host and onCreateView inflates the layout. onActivityCreated reads the
 * download URL, file name, expected size, max zoom and map type from preferences, wires the
 * listeners and builds the map through initMap. onResume reloads the markers, restores the camera
 * once the view is laid out and refreshes download progress; onPause stops location updates and
 * saves the camera for the next resume. The small listener classes in this package reach into its
 * package-private fields, and startDownload registers a DownloadReceiver that rebuilds the map
 * when the file arrives.
 */
package com.beldario.appid1507.map_module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.marker.MarkerIconHelper;
import com.beldario.appid1507.map_module.route.RouteMapActivity;
import com.beldario.appid1507.menu.DownloadButton;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class RasterMapFragment extends Fragment {
    /**
     * Replaced by each initMap call and set to null in onDestroy, so methods that may run later
     * check it for null.
     */
    protected MapView mapView;
    protected ResourceProxy resourceProxy;
    protected MyLocationNewOverlay myLocationOverlay;
    /**
     * Set in onAttach by casting the activity, so attaching to anything other than a
     * BaseMapActivity throws ClassCastException.
     */
    BaseMapActivity host;
    View rootView;
    ProgressBar progressBar;
    Context context;
    public DownloadButton downloadButton;
    TextView progressValue;
    LinearLayout buyWindow;
    Button buyButton;
    MyPreferencesManager preferences;
    RelativeLayout mapLayout;
    String mbtilesUrl;
    /**
     * Name of the archive under the mobotex folder of external storage; an empty name makes
     * initMap build a map without tiles.
     */
    String mapFileName;
    /**
     * The user's stored choice; when that is 0, onActivityCreated derives it from the server
     * setting instead.
     */
    int mapSettingType;
    public DroidMarker markerOverlay;
    public DownloadHelper downloadHelper;
    /**
     * Progress thread returned by DownloadHelper.showProgress; onResume starts another only when
     * this is null or no longer alive.
     */
    Thread progressThread;
    /**
     * Non-null only while registered on the host; DownloadReceiver and unregisterDownloadReceiver
     * both clear it after unregistering.
     */
    BroadcastReceiver downloadReceiver;
    MarkerIconHelper markerIconProvider;
    LinearLayout downloadToolbar;
    /**
     * Highest zoom for both the tile source and the map view: 17 unless offline_map_scale_mbtiles
     * holds a number.
     */
    int mapScale = 17;
    /**
     * Expected archive size in bytes, 0 when not stored or not a number; initMap treats a shorter
     * local file as unfinished.
     */
    long fileSizeOnServer = 0;

    Logger log = Helper.getMyLog(RasterMapFragment.class.getName());

    /**
     * removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), and older devices need
     * the deprecated removeGlobalOnLayoutListener, hence the version check and the two
     * suppressions.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    final void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else
            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    /**
     * Builds a new MapView and adds it to the map layout, so a caller replacing an existing view
     * must remove the old one first, as DownloadReceiver does. It needs rootView, context,
     * buyWindow and downloadToolbar already set, which onActivityCreated does before calling it.
     */
    final void initMap() {
        mapLayout = (RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_raster_maplayout);
        MapView.LayoutParams summaryLayoutParams = new MapView.LayoutParams(MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.MATCH_PARENT, null, 0, 0, 0);
        // Tiles are 256-pixel PNGs for zoom levels 1 through mapScale, served from the archive
        // below.
        XYTileSource tileSource = new XYTileSource(
                "mbtiles", ResourceProxy.string.offline_mode,
                1, mapScale, 256, ".png", new String[]{"http://example.org/"});
        resourceProxy = new DefaultResourceProxyImpl(context.getApplicationContext());

        SimpleRegisterReceiver cacheManager = new SimpleRegisterReceiver(getActivity());

        MapTileProviderArray foregroundTileProvider;
        Log.d("MapOsmDroidFragment", "mapFileName= " + mapFileName);

        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
        // The archive counts as missing when the name is empty, the file is absent or the file is
        // shorter than expected. For example, 5000000 bytes against an expected 10485760 gives a
        // view with no tile provider and shows the download toolbar, unless the buy window is
        // visible.
        if (mapFileName.equals("") || !file.exists() || file.length() < fileSizeOnServer) {
            mapView = new MapView(context, 256, resourceProxy, null);
            if (buyWindow.getVisibility() != View.VISIBLE)
                downloadToolbar.setVisibility(View.VISIBLE);
        } else {
            downloadToolbar.setVisibility(View.GONE);
            // The single-entry array holds the downloaded file, and MapTileProviderArray gets the
            // file-archive provider as its only module.
            IArchiveFile archiveArr[] = new IArchiveFile[1];
            archiveArr[0] = ArchiveFileFactory.getArchiveFile(file);
            MapTileFileArchiveProvider foregroundProvider = new MapTileFileArchiveProvider(cacheManager, tileSource, archiveArr);
            foregroundTileProvider = new MapTileProviderArray(tileSource, null, new MapTileModuleProviderBase[]{foregroundProvider});
            mapView = new MapView(context, 256, resourceProxy, foregroundTileProvider);
        }
        mapLayout.addView(mapView, summaryLayoutParams);
        // Brings the buy window above the map view just added to the same layout, so it stays
        // drawn on top.
        buyWindow.bringToFront();
        mapView.setUseDataConnection(false); // оставляем только офлайн
        mapView.setTileSource(TileSourceFactory.MAPNIK);

        TextView textFileSize = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_size);
        // Same conversion as in the map-type dialog: 15728640 / 1048576 = 15, shown with two
        // decimals.
        String sizeString = String.format("%.2f", ((float) fileSizeOnServer / 1048576)) + " Mb";
        textFileSize.setText(sizeString);

        // My location
        myLocationOverlay = new MyLocationNewOverlay(context, new GpsMyLocationProvider(context), mapView);
        // The overlay gets fixes from GpsMyLocationProvider; enableMyLocation below starts them,
        // onPause stops them and onResume restarts them.
        mapView.getOverlays().add(myLocationOverlay);

        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);
        myLocationOverlay.enableMyLocation();
    }


    /**
     * Applies the default view from preferences. The zoom comes from map_zoom, or 12 when that is
     * empty, and the max zoom is capped at mapScale. The centre comes from latitude_center and
     * longitude_center, each 0 when empty. With nothing stored, the map shows zoom 12 at 0,0; a
     * non-numeric stored value throws NumberFormatException.
     */
    final void centerMap() {
        int mapZoom = 12;
        String zoomStr = preferences.loadStringPreferences("map_zoom");
        if (!zoomStr.equals(""))
            mapZoom = Integer.valueOf(preferences.loadStringPreferences("map_zoom"));

        mapView.getController().setZoom(mapZoom);
        mapView.setMaxZoomLevel(mapScale);
        String latitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d("MapOsmDroidFragment", "centerLatitudeString= " + latitudeString);
        double centerLatitude = 0;

        if (!latitudeString.equals("")) {
            centerLatitude = Double.valueOf(latitudeString);
        }

        String longitudeString = preferences.loadStringPreferences("longitude_center");
        Log.d("MapOsmDroidFragment", "centerLongitudeString= " + longitudeString);
        double centerLongitude = 0;
        if (!longitudeString.equals("")) {
            centerLongitude = Double.valueOf(longitudeString);
        }
        GeoPoint centerPoint = new GeoPoint(centerLatitude, centerLongitude);
        Log.d("MapOsmDroidFragment", "centerLatitude= " + centerLatitude);
        Log.d("MapOsmDroidFragment", "centerLongitude= " + centerLongitude);
        mapView.getController().setCenter(centerPoint);
    }

    /**
     * Создать маркер по информации об объекте mapItem
     */
    protected DroidMarker createMarker(HashMap<String, String> mapItem, boolean isSelected) {
        // A missing latitude or longitude key throws NullPointerException and a non-numeric one
        // throws NumberFormatException, so every item needs both as numeric strings.
        double latitude = Double.valueOf(mapItem.get("latitude"));
        double longitude = Double.valueOf(mapItem.get("longitude"));
        GeoPoint point = new GeoPoint(latitude, longitude);
        DroidMarker marker = new DroidMarker(mapView, mapItem, this);
        marker.setPosition(point);
        // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point, so a pin's tip marks
        // the spot.
        marker.setAnchor(0.5f, 1.0f);
        // A selected marker gets the fixed selected drawable; the others get a per-item icon from
        // markerIconProvider.
        if (isSelected)
            marker.setIcon(context.getResources().getDrawable(R.drawable.ic_point_selected_osm_droid));
        else
            marker.setIcon(markerIconProvider.getMarkerDrawable(mapItem));
        return marker;
    }

    /**
     * Acts only for a RouteMapActivity host. It shows the distance view and, when the route
     * distance is not null, sets it with a " km." suffix; with null, the view shows its layout
     * text. It reads rootView, so onCreateView calls it after inflation.
     */
    public void showRouteDistance() {
        if (host instanceof RouteMapActivity) {
            TextView distanceTextView = (TextView) rootView.findViewById(R.id.map_fragment_route_distance);
            distanceTextView.setVisibility(View.VISIBLE);
            String distance = ((RouteMapActivity) host).getRouteDistance();
            if (distance != null)
                distanceTextView.setText(distance + " km.");
        }
    }

    /**
     * The receiver lives on the host activity. DownloadReceiver unregisters it after a successful
     * download; a new download or the fragment's end unregisters one still waiting.
     */
    protected void registerDownloadReceiver() {
        // Dropping any earlier receiver first leaves at most one registered, so a restarted
        // download does not rebuild the map twice on completion.
        unregisterDownloadReceiver();
        downloadReceiver = new DownloadReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        host.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Replaces everything on the map with one marker per host item. The tile cache and all
     * overlays are cleared first, including any overlay initMap added, and then markers are added
     * in list order. With exactly one item, its default click handling runs at once. Nothing
     * happens when mapView or host is null, and no markers are added when the item list is null.
     */
    protected void addMarkersToMap() {
        Log.d("MapOsmDroidFragment", "addMarkersToMap");
        if (mapView != null && host != null) {
            mapView.getTileProvider().clearTileCache();
            mapView.getOverlays().clear();
            if (host.mapItems != null) {
                for (int i = 0; i < host.mapItems.size(); i++) {
                    DroidMarker marker = createMarker(host.mapItems.get(i), false);
                    mapView.getOverlays().add(marker);
                    if (host.mapItems.size() == 1)
                        marker.onMarkerClickDefault(marker, mapView);
                }
            }
            // Forces a redraw so the new overlays appear without waiting for another change.
            mapView.invalidate();
        }
    }

    public void updateBuyWindow() {
        int offlineMapAccess = preferences.loadIntPreferences("offline_map_access");
        String isPaid = preferences.loadStringPreferences("is_offline_map_paid");
        if (offlineMapAccess != 1 && !isPaid.equals("0"))
            buyWindow.setVisibility(View.GONE);
        else
            buyWindow.setVisibility(View.GONE);
    }

    /**
     * Sets the download button and progress from the local file. A missing file, or one whose
     * length is not exactly fileSizeOnServer, shows startDownload and 0%; an exact match shows
     * delete and 100%. The button's click is then rebound to the same file.
     */
    public void updateDownloadState() {
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapFileName);
        Log.d("MapOsmDroidFragment", "Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d("MapOsmDroidFragment", "Размер файла= " + file.length());
        Log.d("MapOsmDroidFragment", "Размер файла на сервере= " + fileSizeOnServer);
        if (!file.exists() || file.length() != fileSizeOnServer) {
            downloadButton.setType("startDownload", 0);
            progressBar.setProgress(0);
            progressValue.setText("0%");
        } else {
            downloadButton.setType("delete", 0);
            progressBar.setProgress(100);
            progressValue.setText("100%");
        }
        downloadButton.setupClick(host, this, file, host.easyTracker, false);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The null check and clearing the field let repeated calls, such as from onDestroy after a
     * completed download, pass without error.
     */
    void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            host.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * The receiver is registered before the download is enqueued, so the completion broadcast
     * cannot arrive with no receiver in place. A progress thread is then started and the button
     * turns into cancel.
     */
    public void startDownload() {
        registerDownloadReceiver();
        downloadHelper.beginDownload(fileSizeOnServer, mbtilesUrl, mapFileName, DownloadHelper.RASTER_MAP, true);
        progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
        downloadButton.setType("cancel", 0);
    }


    /**
     * Stores the map centre and zoom for refreshMarkers to restore on the next resume, and
     * requires a non-null mapView. Coordinates are cast to float, which holds about seven
     * significant digits, so the restored centre can differ slightly from the saved one.
     */
    protected void saveMapState() {
        preferences.saveFloatPreferences("last_latitude", (float) mapView.getMapCenter().getLatitude());
        preferences.saveFloatPreferences("last_longitude", (float) mapView.getMapCenter().getLongitude());
        preferences.saveIntPreferences("last_zoom", mapView.getZoomLevel());
        log.info("SAVED ZOOM = " + mapView.getZoomLevel());
    }

    /**
     * Reloads the host's items and reads the saved camera before rebuilding the overlays. The
     * click-detecting DroidOverlay is added after the markers because addMarkersToMap clears every
     * overlay. LayoutReadyListener applies the camera on the next global layout, once the map view
     * has been laid out. Nothing happens until initMap has created mapView.
     */
    protected void refreshMarkers() {
        Log.d("MapOsmDroidFragment", "refreshMarkers");
        if (mapView != null) {
            host.getMapItems();
            // позиция карты
            double lastLatitude = preferences.loadFloatPreferences("last_latitude");
            double lastLongitude = preferences.loadFloatPreferences("last_longitude");
            int lastZoom = preferences.loadIntPreferences("last_zoom");
            addMarkersToMap();

            // Click-detect
            DroidOverlay droidOverlay = new DroidOverlay(context);
            mapView.getOverlays().add(droidOverlay);

            // wait for layout ready
            ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new LayoutReadyListener(this, lastLatitude, lastLongitude, lastZoom));
        }
    }

    /**
     * The altitude of the point from calculateCenterPoint is used as the zoom level, so one call
     * gives both zoom and centre. With no items or a null item list it falls back to centerMap;
     * with a null mapView it does nothing.
     */
    public void centerOnMarkers() {
        if (host.mapItems != null && host.mapItems.size() > 0 && mapView != null) {
            GeoPoint centerPoint = host.calculateCenterPoint();
            mapView.getController().setZoom(centerPoint.getAltitude());
            mapView.getController().setCenter(centerPoint);
        } else if (mapView != null)
            centerMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * Здесь уже есть ссылка на getActivity()
         */
        Log.d("MapOsmDroidFragment", "onActivityCreated");
        // The host activity serves as the context for preferences, dialogs and views from here on;
        // initMap and the listeners need it set.
        context = getActivity();
        downloadHelper = new DownloadHelper(host);
        preferences = new MyPreferencesManager(context);
        mbtilesUrl = preferences.loadStringPreferences("offline_map_url_mbtiles");
        String fileSizeStr = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        // A size that is not a number falls back to 0, so in initMap any existing file with the
        // right name counts as complete.
        if (fileSizeStr != null && !fileSizeStr.equals("")) {
            try {
                fileSizeOnServer = Long.valueOf(fileSizeStr);
            } catch (NumberFormatException e) {
                fileSizeOnServer = 0;
            }
        }
        mapFileName = preferences.loadStringPreferences("offline_map_name_mbtiles");

        LinearLayout viewAll = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_show_all);
        viewAll.setOnClickListener(new ShowAllClickListener(this));

        TextView licenseText = (TextView) rootView.findViewById(R.id.license_text);
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());

        downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_download_toolbar);
        /**
         * установка масштабирования карты
         */
        String scaleString = preferences.loadStringPreferences("offline_map_scale_mbtiles");
        // Unlike the size above, a non-numeric scale is not caught and throws
        // NumberFormatException.
        if (scaleString != null && !scaleString.equals("")) {
            mapScale = Integer.valueOf(scaleString);
            Log.d("MapOsmDroidFragment", "mapScale= " + mapScale);
        }

        LinearLayout layersFrame = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_layout_frame);
        mapSettingType = preferences.loadIntPreferences("map_setting_type_user");
        // A value of 0 means the user has not picked a type, so the server setting decides: server
        // 0 gives RASTER and any other value gives VECTOR.
        if (mapSettingType == 0) {
            int mapSettingType_server = preferences.loadIntPreferences("map_setting_type_server");
            if (mapSettingType_server == 0)
                mapSettingType = BaseMapActivity.RASTER;
            else
                mapSettingType = BaseMapActivity.VECTOR;
        }
        layersFrame.setOnClickListener(new MapTypeClickListener(this));
        /**
         * my position click
         */
        LinearLayout myPositionFrame = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_my_position_frame);
        myPositionFrame.setOnClickListener(new MyPositionClickListener(this));

        /**
         * кнока покупки карты
         */
        buyWindow = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_buy_window);
        // buyWindow is found here, before initMap reads its visibility to decide whether to show
        // the download toolbar.
        updateBuyWindow();
        buyButton = (Button) rootView.findViewById(R.id.map_osm_fragment_raster_buy_button);
        buyButton.setOnClickListener(new BuyClickListener(this));

        progressBar = (ProgressBar) rootView.findViewById(R.id.map_osm_fragment_raster_progressbar);
        progressValue = (TextView) rootView.findViewById(R.id.map_osm_fragment_raster_progress_value);
        downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_raster_download);
        ColorsManager colorsManager = new ColorsManager(context);
        downloadButton.setBackgroundColor(colorsManager.getTitleColor());
        // The button, bar and text are found just above because updateDownloadState uses them.
        // initMap runs last since it also needs buyWindow, downloadToolbar and context.
        updateDownloadState();
        initMap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (BaseMapActivity) activity;
        markerIconProvider = new MarkerIconHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MapOsmDroidFragment", "onCreateView");
        host.easyTracker.send(MapBuilder.createEvent("map", "raster", "loads", null).build());
        // A root view kept from an earlier creation is detached from its old parent before a fresh
        // inflation replaces it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws InflateException, rootView keeps its previous value, which is null
        // on first creation, and a null root makes the host restart the app.
        try {
            rootView = inflater.inflate(R.layout.map_osm_fragment_rastr, container, false);
        } catch (InflateException ignored) {
        }
        if (rootView == null) {
            host.restartApp();
        }
        showRouteDistance();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistered first so a later download broadcast does not reach a receiver that would
        // work on this destroyed fragment.
        unregisterDownloadReceiver();
        super.onDestroy();
        Log.d("MapOsmDroidFragment", "onDestroy");
        if (mapView != null) {
            mapView.getTileProvider().clearTileCache();
            mapView.getOverlays().clear();
        }
        // With these cleared, the mapView null checks in addMarkersToMap, refreshMarkers and
        // centerOnMarkers skip their work.
        mapView = null;
        resourceProxy = null;
        myLocationOverlay = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MapOsmDroidFragment", "onDestroyView");
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("MapOsmDroidFragment", "onPause");
        // Location updates stop while paused; onResume starts them again.
        if (myLocationOverlay != null)
            myLocationOverlay.disableMyLocation();
        if (host.mapViewController != null)
            host.mapViewController.pause();
        downloadHelper.downloading = false;
        // refreshMarkers reads back the centre and zoom saved here on the next onResume.
        saveMapState();
    }


    @Override
    public void onResume() {
        super.onResume();
        host.showPurchaseDialog();
        if (myLocationOverlay != null)
            myLocationOverlay.enableMyLocation();
        // refreshMarkers needs mapView, which initMap has already set during onActivityCreated
        // before the first resume.
        refreshMarkers();
        Log.d("MapOsmDroidFragment", "showProgressThread= " + progressThread);
        // A new progress thread starts only when none exists or the last one has ended, so
        // repeated resumes do not start parallel threads from here.
        if (progressThread == null || (progressThread != null && !progressThread.isAlive())) {
            progressThread = downloadHelper.showProgress(progressBar, progressValue, downloadButton, DownloadHelper.RASTER_MAP);
        }
        updateDownloadState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
