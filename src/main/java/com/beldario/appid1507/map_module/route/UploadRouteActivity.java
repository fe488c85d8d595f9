/*
 * Lets the user publish the saved day routes with a title and a description. The upload button
 * first requires every route of this app to have at least one point, then requires both text
 * fields to be non-empty, and only then calls submitRoute. submitRoute gathers each route's point
 * server ids in my_order, serializes them with the title and description through Gson, and posts
 * the JSON from an AsyncTask. Every outcome, including validation failures, is shown by
 * showMessage in a dialog whose OK button closes the activity.
 */
package com.beldario.appid1507.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UploadRouteActivity extends SubActivity {

    EditText titleInput;
    EditText descriptionInput;
    Button uploadButton;

    final String tag = "UploadRouteActivity";

    /**
     * Codes for showMessage. The 0 and 1 results of uploadRoute are mapped to thankYouCode and
     * networkErrorCode in onPostExecute, not passed to showMessage directly.
     */
    final int fieldsRequiredCode = 0;
    final int networkErrorCode = 1;
    final int thankYouCode = 2;
    final int emptyDaysCode = 3;

    /**
     * Read in onCreate. It limits route rows to this app when the route table version is above 1.
     */
    String appId = "";

    @Override
    public void setActionBarTitle() {
    }

    // returns 0 when the server accepted the route, 1 otherwise
    private int uploadRoute(String json) throws IOException {
        // execute() blocks until the server answers, so this must run off the main thread, as the
        // AsyncTask in submitRoute does. The form carries one field, json, and the path includes
        // the device language code, such as en.
        OkHttpClient okClient = new OkHttpClient();
        RequestBody body = new FormEncodingBuilder().add("json", json).build();
        String url = "http://routes.example/gid/api/saveNewRouter/lang/" + Locale.getDefault().getLanguage() + "/appId/1507";

        Response response = okClient.newCall(new Request.Builder().url(url).post(body).build()).execute();
        response.body();
        // isSuccessful means a 2xx status, so any other status, such as 500, gives 1.
        return response.isSuccessful() ? 0 : 1;
    }

    /**
     * The codes 0 and 1 pick the same messages as fieldsRequiredCode and networkErrorCode, and an
     * unknown code shows an empty message. OK always calls finish, so the form closes even after a
     * validation error.
     */
    private void showMessage(int code) {
        String message = "";
        if (code == 0) {
            message = getString(R.string.all_fields_required);
        } else if (code == thankYouCode) {
            message = getString(R.string.default_thank_you);
        } else if (code == 1) {
            message = getString(R.string.network_error);
        } else if (code == emptyDaysCode) {
            message = getString(R.string.route_has_empty_days);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Returns false when this app has no routes at all, or as soon as one route has no points. For
     * example, with routes 5 and 7 where only 5 has points, it returns false after checking 7. The
     * points table is closed on both exit paths.
     */
    final boolean allRoutesHavePoints() {
        boolean result = false;

        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> routes = null;
        if (routeTable.getVersion() > 1)
            routes = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        else
            routes = routeTable.select(new String[]{"id"});

        routeTable.closeDatabase();

        if (routes.size() > 0) {
            RoutePointsTable rpTable = new RoutePointsTable(this);
            for (int i = 0; i < routes.size(); i++) {
                HashMap<String, String> value = routes.get(i);
                // Route points link to their route through the map_id column, which holds the
                // route id.
                SparseArray<HashMap<String, String>> routePoints = rpTable.select(new String[]{"id"}, "map_id=?", new String[]{value.get("id")});
                if (routePoints.size() == 0) {
                    rpTable.closeDatabase();
                    return result;
                }
            }
            rpTable.closeDatabase();
            result = true;
        }
        return result;
    }

    final boolean areFieldsEmpty() {
        // Only truly empty text fails, so a title made of spaces passes.
        return titleInput.getText().toString().equals("") || descriptionInput.getText().toString().equals("");
    }

    /**
     * For two routes the payload looks like
     * {"title":"T","description":"D","points":[["a","b"],["c"]]}. There is one inner array per
     * route, in the order the route rows come back.
     */
    final void submitRoute() {
        HashMap<String, Object> mainParams = new HashMap<String, Object>();
        mainParams.put("title", titleInput.getText().toString());
        mainParams.put("description", descriptionInput.getText().toString());

        ArrayList<String[]> points = new ArrayList<String[]>();

        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> result = null;
        if (routeTable.getVersion() > 1)
            result = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        else
            result = routeTable.select(new String[]{"id"});

        routeTable.closeDatabase();

        RoutePointsTable rpTable = new RoutePointsTable(this);
        for (int i = 0; i < result.size(); i++) {
            HashMap<String, String> value = result.get(i);
            // Ordering by my_order ascending keeps each day's points in their stored sequence.
            SparseArray<HashMap<String, String>> routePoints = rpTable.select(new String[]{"server_id"}, "map_id=?", new String[]{value.get("id")}, "my_order ASC");
            String[] dayPoints = new String[routePoints.size()];
            for (int j = 0; j < routePoints.size(); j++) {
                HashMap<String, String> point = routePoints.get(j);
                dayPoints[j] = point.get("server_id");
            }
            // A route with no points would add an empty array, but the upload button checks
            // allRoutesHavePoints before calling this.
            points.add(dayPoints);
        }
        mainParams.put("points", points);
        rpTable.closeDatabase();

        Gson gson = new Gson();
        // Gson writes each String[] as a JSON array. The key order in the output follows the
        // HashMap and is not fixed.
        final String json = gson.toJson(mainParams);

        // The JSON is built on the main thread from the local tables, and only the network call
        // runs in doInBackground.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Starts at 1 so that an IOException, such as having no connection, is reported as
                // a network error.
                int result = 1;
                try {
                    result = uploadRoute(json);
                } catch (IOException e) { }

                return result;
            }

            @Override
            protected void onPostExecute(Integer aBoolean) {
                // Only 0 or 1 can arrive here, and they lead to the network-error and thank-you
                // dialogs.
                if (aBoolean == 1) {
                    onUploadError();
                } else if (aBoolean == 0) {
                    onUploadSuccess();
                }
            }
        }.execute();
    }

    final void onUploadSuccess() {
        showMessage(thankYouCode);
    }

    final void onUploadError() {
        showMessage(networkErrorCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the screen load before the layout is built.
        easyTracker.send(MapBuilder.createEvent("route activity", "upload", "loads", null).build());

        appId = new Settings().getAppId(this);

        LayoutInflater testInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addList = testInflater.inflate(R.layout.route_upload, null, false);
        // Inserted at index 0 so the form is the first child of the drawer layout.
        mDrawer.addView(addList, 0);

        TextView ru_description = (TextView) findViewById(R.id.route_upload_ru_description);
        String lang = Locale.getDefault().getLanguage();

        // The extra description is shown only when the device language is ru.
        if (lang.equals("ru")) {
            ru_description.setVisibility(View.VISIBLE);
        } else {
            ru_description.setVisibility(View.GONE);
        }

        titleInput = (EditText) findViewById(R.id.route_upload_title);
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done hides the keyboard and consumes the action. Any other action returns false,
                // so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        descriptionInput = (EditText) findViewById(R.id.route_upload_description);
        // Same Done handling as the title field.
        descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        uploadButton = (Button) findViewById(R.id.route_upload);
        ColorsManager colorsManager = new ColorsManager(this);
        uploadButton.setBackgroundColor(colorsManager.getTitleColor());
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty days are reported before missing text. A user with both problems sees only
                // the empty-days message, and its OK button then closes the screen.
                if (!allRoutesHavePoints()) {
                    showMessage(emptyDaysCode);
                } else if (areFieldsEmpty()) {
                    showMessage(fieldsRequiredCode);
                } else {
                    // The press event is logged only for submissions that passed both checks.
                    easyTracker.send(MapBuilder.createEvent("route activity", "upload", "upload press = " + getPackageName(), null).build());
                    submitRoute();
                }
            }
        });
    }

}
