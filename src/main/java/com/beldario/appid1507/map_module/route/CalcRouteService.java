/*
 * Background service that computes walking route distances between consecutive points of a stored
 * route, using an offline GraphHopper graph. onHandleIntent reads the points for the intent's
 * mapId in my_order and routes each point to the next, with the last point going back to the
 * first. Each result is written to that point's distance column; then the last point is reset to 0
 * and a completion broadcast is sent. The graph is loaded on the first calcDistance call and
 * reused by later calls on the same service instance.
 */
package com.beldario.appid1507.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

public class CalcRouteService extends IntentService {
    final String profile = "Foot";
    final String tag = "CalcRouteService";
    /**
     * Created inside loadGraph; calcDistance tries to load the graph only while this is null.
     */
    GraphHopper graphHopper;

    public CalcRouteService() {
        super("CalcRouteService");
    }

    /**
     * Рассчитывает расстояние между двумя маркерами
     *
     * @param fromLat      Широта начального маркера
     * @param fromLon      Долгота начального маркера
     * @param toLat        Широта конечного маркера
     * @param toLon        Долгота конечного маркера
     * @return Расстояние между маркерами
     */
    private String calcDistance(double fromLat, double fromLon, double toLat, double toLon) {

        // Any exception while loading makes this call return an empty distance instead of failing
        // the whole intent.
        if (graphHopper == null) {
            try {
                loadGraph();
            } catch (Exception e) {
                Log.d(tag, "Неудалось подключить карту");
                return "";
            }
        }

        Log.d(tag, "fromLat= " + fromLat);
        Log.d(tag, "fromLon= " + fromLon);
        Log.d(tag, "toLat= " + toLat);
        Log.d(tag, "toLon= " + toLon);

        String distance;
        try {
            // Bidirectional Dijkstra is requested without turn instructions, because only the
            // total distance is read.
            GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon)
                .setAlgorithm("dijkstrabi");
            req.getHints().put("instructions", false);
            req.getHints().put("douglas.minprecision", 1);
            GHResponse resp = graphHopper.route(req);
            // GraphHopper reports the distance in metres, and the double is stored as text, e.g.
            // "1234.5". A routing exception gives "" instead.
            distance = String.valueOf(resp.getDistance());
        } catch (Exception e) {
            Log.d(tag, "Ошибка при прокладке маршрута");
            distance = "";
        }


        return distance;
    }

    private void loadGraph() {
        // Получаем имя текущего файла карты
        final MyPreferencesManager settings = new MyPreferencesManager(this);
        String mapRegion = settings.loadStringPreferences("offline_map_name");
        // Strips the archive suffix so the name matches the unpacked graph, e.g. "region.zip"
        // becomes "region".
        mapRegion = mapRegion.replaceAll(".zip", "");
        graphHopper = new GraphHopper().forMobile();
        // Contraction hierarchies are switched off, so requests are answered by plain graph search
        // such as the dijkstrabi set on each request.
        graphHopper.setCHEnable(false);
        File mapDir;
        //decide if a graph will be used for "car" or for "foot" transport
        if ("Foot".equals("car")) {
            Log.d(tag, "Auto");
            mapDir = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
        } else {
            Log.d(tag, "Foot");
            // The graph folder is <external storage>/mobotex/<region>-gh/. The path passed to load
            // is that folder plus the region name again, e.g. .../mobotex/region-gh/region.
            mapDir = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapRegion + "-gh/");
        }
        // get file by name
        File mapFile = new File(mapDir, mapRegion);
        graphHopper.load(mapFile.getAbsolutePath());
        Log.d(tag, "found graph " + graphHopper.getGraphHopperStorage().toString() + ", nodes:" + graphHopper.getGraphHopperStorage().getNodes());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(tag, "Начинаем расчет растояния");
        String mapId = intent.getStringExtra("mapId");
        // Without a mapId there is nothing to update, and no completion broadcast is sent.
        if (mapId == null) {
            return;
        }

        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        // Извлекаем из БД список маркеров (названия + координаты)
        SparseArray<HashMap<String, String>> pointsList = routePointsTable.select(
            new String[]{"name", "id", "latitude", "longitude"}, // what to select
            "map_id=?", // where
            new String[]{mapId}, // args
            "my_order ASC"
        );

        // Each point stores the distance to the point after it, and the last one wraps to the
        // first. For A, B, C: A gets A→B, B gets B→C, and C briefly gets C→A.
        for (int i = 0; i < pointsList.size(); i++) {
            HashMap<String, String> fromPoint = pointsList.get(i);
            HashMap<String, String> toPoint;
            if (i + 1 < pointsList.size()) {
                toPoint = pointsList.get(i + 1);
            } else {
                toPoint = pointsList.get(0);
            }
            // A missing or non-numeric coordinate makes Double.valueOf throw out of
            // onHandleIntent.
            double fromLat = Double.valueOf(fromPoint.get("latitude"));
            double fromLon = Double.valueOf(fromPoint.get("longitude"));
            double toLat = Double.valueOf(toPoint.get("latitude"));
            double toLon = Double.valueOf(toPoint.get("longitude"));
            String distance = calcDistance(fromLat, fromLon, toLat, toLon);

            ContentValues values = new ContentValues();
            values.put("distance", distance);

            Log.d(tag, "От " + fromPoint.get("name"));
            Log.d(tag, "до " + toPoint.get("name"));
            Log.d(tag, "расстояние равно= " + distance);

            routePointsTable.update(values, "id=?", new String[]{fromPoint.get("id")});
        }
        // The last point's distance is then overwritten with 0, so the closing leg is not kept. An
        // empty list only closes the database.
        if (pointsList.size() > 0) {
            HashMap<String, String> lastPoint = pointsList.get(pointsList.size() - 1);
            // Записываем в БД
            ContentValues values = new ContentValues();
            values.put("distance", 0);
            routePointsTable.update(values, "id=?", new String[]{lastPoint.get("id")});
            routePointsTable.closeDatabase();
        } else {
            routePointsTable.closeDatabase();
        }
        // Sent after any points list has been handled, including an empty one.
        sendBroadcast(new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE"));
    }
}
