/*
 * Adds a place to a route by copying its stored record into the route points table. saveRoutePoint
 * first reads the schema version from the version table and proceeds only when it is above 1. It
 * then looks the place up by server id in markers, falling back to users, and inserts the first
 * match. The inserted row gets the target map id and an order one past the route's highest.
 */
package com.beldario.appid1507.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.database.VersionTable;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;

public class RoutePointSaveHelper {

    Context context;

    final String logTag = "RoutePointSaveHelper";

    public RoutePointSaveHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the highest my_order among the route's points plus one, or 0 for a route with no
     * points; for example, orders 0, 1 and 4 give 5.
     */
    private int nextOrder(String mapId) {
        int next = 0;
        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        String[] to_select = new String[]{"my_order"};
        String where = "map_id=?";
        String[] where_args = new String[]{mapId};
        SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(to_select, where, where_args);
        routePointsTable.closeDatabase();

        if (routePoints.size() != 0) {
            int lastOrder = 0;
            for (int c = 0; c < routePoints.size(); c++) {
                int order = 0;
                try {
                    // An unparsable order counts as 0 and so never raises the maximum.
                    order = Integer.parseInt(routePoints.get(c).get("my_order"));
                } catch (Exception e) {}
                if (order > lastOrder) {
                    lastOrder = order;
                }
            }
            next = lastOrder + 1;
        }
        return next;
    }

    /**
     * Inserts nothing when the version is 1 or lower, or when no record matches search_server_id.
     */
    public void saveRoutePoint(String search_server_id, String map_id) {

        Log.d(logTag, "search_server_id= " + search_server_id);
        String dbFileName = new Settings().getDbFileName(context);

        VersionTable versionTable = new VersionTable(context, dbFileName);
        String[] userAllColumns = {"sqlite"};

        int sqlite = 0;

        if (versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> version = versionTable.select(userAllColumns);

            if (version != null && version.size() != 0) {
                // Only the first version row is read; Integer.valueOf throws if its sqlite value
                // is not an integer.
                sqlite = Integer.valueOf(version.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();

        if (sqlite > 1) {


            /*
            1. Ищет в таблице markers
            2. В случае неудачи ищет в таблице users
            3. Если объект найден, создает и вставляет запись в таблицу мест на маршруте.
            */

            String[] allMarkersColumns = {
                    "latitude",
                    "longitude",
                    "name",
                    "icon_url",
                    "server_id",
                    "more_info_url",
                    "favorite",
                    "map_id",
                    "author",
                    "gallery_author",
                    "gallery",
                    "user_point",
                    "address",
                    "description",
                    "tel_ext",
                    "website",
                    "email",
                    "opening_hours",
                    "descriptionAuthor",
                    "descriptionUrl",
                    "ratingPlus",
                    "ratingMinus"};

            MarkersTable markersTable = new MarkersTable(context, dbFileName);

            String where = "server_id=?";

            String[] whereArgs = new String[]{search_server_id};

            SparseArray<HashMap<String, String>> markers = markersTable.select(allMarkersColumns, where, whereArgs);

            markersTable.closeDatabase();

            if (markers != null && markers.size() > 0) {

                // The copied row keeps the marker's columns, but map_id is then overwritten so
                // every point of the route shares the target map id.
                ContentValues marker = DbManager.contentValues(markers.get(0));
                marker.put("map_id", map_id);  //Устанавливаем общий маршрут для всех чекпоинтов
                // Runs after map_id is replaced, so route_id gets the new map id rather than the
                // marker's own.
                marker.put("route_id", marker.getAsString("map_id"));
                // nextOrder opens and closes its own table connection before the insert below,
                // which places the new point at the end of the route.
                marker.put("my_order", nextOrder(map_id));

                RoutePointsTable routePointsTable = new RoutePointsTable(context);
                routePointsTable.insert(marker);
                routePointsTable.closeDatabase();

            } else {

                UserTable userTable = new UserTable(context);

                // Users are searched only when the user table version is at least 1.
                if (userTable.getVersion() >= 1) {
                    SparseArray<HashMap<String, String>> users = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{search_server_id});
                    if (users != null && users.size() > 0) {

                        ContentValues user = DbManager.contentValues(users.get(0));
                        user.put("map_id", map_id);
                        user.put("route_id", user.getAsString("map_id"));
                        user.put("my_order", nextOrder(map_id));

                        RoutePointsTable routePointsTable = new RoutePointsTable(context);
                        routePointsTable.insert(user);
                        routePointsTable.closeDatabase();
                    }
                }
                // The user table is closed whether or not the version check passed.
                userTable.closeDatabase();
            }
        }
    }
}
