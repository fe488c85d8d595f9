/*
 * Hosts the offline vector map inside a BaseMapActivity, which onAttach stores as host before any
 * view exists. The view is a FrameLayout that refreshMap fills with a download panel while the
 * host's vector map file is missing, or else with a mapsforge MapView that renders that file and
 * shows one marker per host map item. setRoutingProfile loads a GraphHopper graph from the folder
 * beside the map file on a background thread. buildRoute then routes with the chosen profile and
 * posts the drawing to the UI thread. onDestroyView releases the map view and closes the graph.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.map_module.marker.MarkerIconHelper;
import com.beldario.appid1507.menu.DownloadButton;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The offline vector map: the host's points on the mapsforge map <ext>/mobotex/<name>-gh/<name>.map
 * and routes over the GraphHopper graph in the same folder. Without the map file it offers its
 * download.
 */
public class VectorMapFragment extends Fragment {

	static final String LOG_TAG = "VectorMapFragment";

	BaseMapActivity host;
	MapView mapView;
	TileCache tileCache;
	ArrayList<Marker> markers = new ArrayList<Marker>();
	Polyline routeLine;
	GraphHopper graphHopper;
	String routingProfile = "foot";
	FrameLayout rootView;
	DownloadButton downloadButton;
	ProgressBar downloadProgress;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseMapActivity) activity;
		// The graphic factory has to exist before a MapView is built or a marker drawable is
		// converted to a bitmap.
		AndroidGraphicFactory.createInstance(activity.getApplication());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// refreshMap returns early while rootView is null, so calls made before the view exists do
		// nothing.
		rootView = new FrameLayout(host);
		refreshMap();
		return rootView;
	}

	/**
	 * Shows the map with the points when the map file is there, else its download button.
	 */
	public void refreshMap() {
		if (rootView == null) {
			return;
		}
		File file = host.vectorMapFile();
		if (!file.exists()) {
			// Guards against stacking another download panel on each refresh while the file is
			// still missing.
			if (mapView == null && downloadButton == null) {
				showDownload();
			}
			return;
		}
		if (mapView == null) {
			// Removes the download panel once the file has appeared; clearing downloadButton also
			// stops registerDownloadProgress from using it.
			rootView.removeAllViews();
			downloadButton = null;
			mapView = new MapView(host);
			mapView.setClickable(true);
			mapView.setBuiltInZoomControls(true);
			tileCache = AndroidUtil.createTileCache(host, LOG_TAG, mapView.getModel().displayModel.getTileSize(), 1f,
					mapView.getModel().frameBufferModel.getOverdrawFactor());
			TileRendererLayer tileLayer = new TileRendererLayer(tileCache, new MapFile(file),
					mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
			tileLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
			mapView.getLayerManager().getLayers().add(tileLayer);
			GeoPoint centre = host.calculateCenterPoint();
			mapView.setCenter(new LatLong(centre.getLatitude(), centre.getLongitude()));
			// The centre point's altitude is used as the zoom level, cast to a byte.
			mapView.setZoomLevel((byte) centre.getAltitude());
			rootView.addView(mapView);
			loadMarkers();
		}
		// Runs on every refresh, including when the map view already existed.
		mapView.getLayerManager().redrawLayers();
	}

	void showDownload() {
		LinearLayout panel = (LinearLayout) LayoutInflater.from(host).inflate(R.layout.vector_map_download, rootView, false);
		downloadButton = (DownloadButton) panel.findViewById(R.id.vector_map_download_button);
		downloadProgress = (ProgressBar) panel.findViewById(R.id.vector_map_download_progress);
		downloadButton.setType("startDownload", 0);
		downloadButton.setupClick(host, host, host.vectorMapFile(), host.easyTracker, false);
		rootView.addView(panel);
	}

	public void registerDownloadProgress() {
		if (downloadButton != null) {
			// Only reaches the download helper while the download panel is shown.
			host.downloadHelper.showProgress(downloadProgress, null, downloadButton, DownloadHelper.VECTOR_MAP);
		}
	}

	public void loadMarkers() {
		if (mapView == null) {
			return;
		}
		MarkerIconHelper iconHelper = new MarkerIconHelper(host);
		SparseArray<HashMap<String, String>> items = host.mapItems;
		// A null item list leaves the map without markers.
		for (int i = 0; items != null && i < items.size(); i++) {
			final HashMap<String, String> item = items.valueAt(i);
			LatLong position;
			try {
				position = new LatLong(Double.parseDouble(item.get("latitude")), Double.parseDouble(item.get("longitude")));
			} catch (NullPointerException | NumberFormatException e) {
				continue;
			}
			Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(iconHelper.getMarkerDrawable(item));
			// The vertical offset of minus half the height lifts the icon so its bottom edge sits
			// on the point; a 48-pixel icon moves up 24.
			Marker marker = new Marker(position, bitmap, 0, -bitmap.getHeight() / 2) {
				@Override
				public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
					// Only taps inside this icon open the details; returning false passes other
					// taps on to the remaining layers.
					if (contains(layerXY, tapXY)) {
						host.showMapDetails(item, host.mapLayout, mapView, null);
						return true;
					}
					return false;
				}
			};
			markers.add(marker);
			mapView.getLayerManager().getLayers().add(marker);
		}
	}

	public void clearMarkers() {
		if (mapView != null) {
			for (Marker marker : markers) {
				mapView.getLayerManager().getLayers().remove(marker);
			}
		}
		// The list is emptied even without a map view, so a later loadMarkers starts fresh.
		markers.clear();
	}

	public void refreshRoutePoints() {
		// Reloads the host's items first, so loadMarkers reads the fresh list.
		host.getMapItems();
		clearMarkers();
		loadMarkers();
		refreshMap();
	}

	public void setRoutingProfile(String profile) {
		routingProfile = profile;
		// The graph is loaded only once; later calls just change the profile used by the next
		// route.
		if (graphHopper == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadGraph();
				}
			}).start();
		}
	}

	void loadGraph() {
		File graphFolder = new File(host.vectorMapFile().getParentFile(), host.vectorMapName() + "-gh");
		GraphHopper hopper = new GraphHopper().forMobile().setCHEnable(false);
		if (hopper.load(graphFolder.getAbsolutePath())) {
			// Assigned only after a successful load, so isRoutingReady stays false while loading
			// and after a failure.
			graphHopper = hopper;
		} else {
			Log.d(LOG_TAG, "no routing graph in " + graphFolder);
		}
	}

	public boolean isRoutingReady() {
		return graphHopper != null;
	}

	/**
	 * Finds the route for the chosen profile and draws it on the map; without a graph or a route a
	 * message says so.
	 */
	public void buildRoute(double fromLat, double fromLon, double toLat, double toLon) {
		GHResponse response = null;
		if (graphHopper != null) {
			// Routing runs on whichever thread calls buildRoute; only the drawing is posted to the
			// UI thread.
			response = graphHopper.route(new GHRequest(fromLat, fromLon, toLat, toLon).setVehicle(routingProfile));
		}
		// A final copy is needed so the Runnable can capture the response.
		final GHResponse route = response;
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRoute(route);
			}
		});
	}

	void showRoute(GHResponse route) {
		// The same message also appears when the map view is gone after onDestroyView.
		if (route == null || route.hasErrors() || mapView == null) {
			Toast.makeText(host, R.string.no_route, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one route is shown at a time, so the previous line is removed first.
		if (routeLine != null) {
			mapView.getLayerManager().getLayers().remove(routeLine);
		}
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
		paint.setStyle(Style.STROKE);
		routeLine = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
		PointList points = route.getPoints();
		for (int i = 0; i < points.getSize(); i++) {
			routeLine.getLatLongs().add(new LatLong(points.getLatitude(i), points.getLongitude(i)));
		}
		mapView.getLayerManager().getLayers().add(routeLine);
		// The distance in metres is divided by 1000, so 2345.6 m shows as "2.35" followed by the
		// kilometre label.
		Toast.makeText(host, String.format("%.2f", route.getDistance() / 1000) + " "
				+ host.getString(R.string.default_kilometers), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.destroyAll();
			// Set to null so a later refreshMap builds a new map view.
			mapView = null;
		}
		if (graphHopper != null) {
			graphHopper.close();
		}
	}
}
