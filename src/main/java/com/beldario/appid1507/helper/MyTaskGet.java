/*
 * Downloads one URL on a background thread, parses the body as JSON with json-simple, and hands
 * the result to the screen that the type string names. doInBackground fills obj and error_type.
 * onPostExecute then runs on the UI thread, hides the optional progress bar and calls
 * startMyActivity. startMyActivity casts context to the activity the type expects and calls its
 * callback with obj. On any failure obj stays null, so receivers are handed null and must cope
 * with it.
 */
package com.beldario.appid1507.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.MainActivity;
import com.beldario.appid1507.binder_module.NewBindActivity;
import com.beldario.appid1507.binder_module.RegionBindActivity;
import com.beldario.appid1507.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1507.catalog_module.ProductPageActivity;
import com.beldario.appid1507.catalog_module.ProductsActivity;
import com.beldario.appid1507.flights.FlightsResultActivity;
import com.beldario.appid1507.flights.FlightsSearchActivity;
import com.beldario.appid1507.map_module.MapActivity;
import com.beldario.appid1507.map_module.SearchActivity;
import com.beldario.appid1507.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.map_module.route.DownloadRouteActivity;
import com.beldario.appid1507.start.StartActivity;
import com.beldario.appid1507.text_module.StaticPageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MyTaskGet extends AsyncTask<String, Void, Object> {

    String LOG_TAG = "MyTask";
    Context context;
    /**
     * Holds whatever JSONParser returned, or null after a failed request or parse. It is written
     * on the worker thread and read in startMyActivity once the task completes.
     */
    Object obj;
    ProgressBar loader;
    String type;
    /**
     * This value is passed only to ContactPageActivity.setPageData, and it stays 0 in the
     * constructors that don't take it.
     */
    int itemPosition=0;
    Logger log = Helper.getMyLog(MyTaskGet.class.getName());
    EasyTracker easyTracker; // GoogleAnalitics
    /**
     * 0 means no error, 1 a parse failure and 2 a network or protocol failure. Only the
     * "AddressSearchFragment" receiver is given this value.
     */
    int error_type;

    /**
     * type should be one of the strings startMyActivity checks, and context the matching activity,
     * or the cast there throws. A type with no matching block fetches the data and drops it.
     */
    public MyTaskGet(Context context, String type) {

        this.context = context;
        this.type = type;
        easyTracker = EasyTracker.getInstance(this.context);


    }
    public MyTaskGet(Context context, String type, ProgressBar loader) {

        this.loader = loader;
        this.context = context;
        this.type = type;
        easyTracker = EasyTracker.getInstance(this.context);

    }
    public MyTaskGet(Context context, String type, int itemPosition, ProgressBar loader) {

        this.loader = loader;
        this.context = context;
        this.type = type;
        this.itemPosition = itemPosition;
        easyTracker = EasyTracker.getInstance(this.context);

    }
    @Override
    public Object doInBackground(String... urls) {

        InputStream is = null;
        DefaultHttpClient httpclient = null;


        httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urls[0]);
        Log.d(LOG_TAG, "parse url= " + urls[0]);

        HttpEntity entity = null;
        try {
            HttpResponse httpresponse = httpclient.execute(httpGet);
            entity = httpresponse.getEntity();

            // тут происходит получение ответа
            HttpEntity responseEntity = new BufferedHttpEntity(entity);
            is = responseEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine removes line breaks, so "\n" is added back. For example, the lines "{"
                // and "}" become "{\n}\n", which the parser accepts.
                stringBuilder.append(line + "\n");
            }
            is.close();
            String json = stringBuilder.toString();
            JSONParser jsonParser = new JSONParser();
            if(json != null)    {
                // json-simple gives a JSONObject for "{...}", a JSONArray for "[...]", and Long
                // values for whole numbers such as 1.
                obj = jsonParser.parse(json);
            }
            else {
                error_type = 1;
                log.info("Error. Object is NULL.");
            }



        }
        catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so its catch must come first;
            // the other order does not compile.
            log.log(Level.SEVERE, "ClientProtocolException", e);
            error_type = 2;
            // Only the start screen's main data load reports failures to analytics, with the
            // exception name as the event label.
            if(type.equals("StartActivity")){
                easyTracker.send(MapBuilder.createEvent(
                        "start",  // Event category (required)
                        "main json",  // Event action (required)
                        "ClientProtocolException",   // Event label
                        null           // Event value
                ).build());
            }

        }
        catch (IOException e) {
            log.log(Level.SEVERE, "IOException", e);
            if(type.equals("StartActivity")){
                easyTracker.send(MapBuilder.createEvent(
                        "start",  // Event category (required)
                        "main json",  // Event action (required)
                        "IOException",   // Event label
                        null           // Event value
                ).build());
            }
            error_type = 2;

        }
        catch (ParseException e) {
            log.log(Level.SEVERE, "ParseException", e);
            if(type.equals("StartActivity")){
                easyTracker.send(MapBuilder.createEvent(
                        "start",  // Event category (required)
                        "main json",  // Event action (required)
                        "ParseException",   // Event label
                        null           // Event value
                ).build());
            }
            error_type = 1;

        }

        // onPostExecute receives this as result, but startMyActivity reads the obj field.
        return obj;
    }




    // Hands the loaded result to the screen that matches the task type
    private void startMyActivity() {
        // Each block tests the type on its own, and the strings are distinct, so at most one
        // receiver is called.
        Log.d(LOG_TAG, "startMyActivity= " + type);


        if(type.equals("DownloadRouteActivity")) {
            ((DownloadRouteActivity)context).showRouteList(obj);
        }

        if(type.equals("StaticPageActivity")) {
            StaticPageActivity staticPageActivity = (StaticPageActivity)context;
            staticPageActivity.onPageDataLoaded(obj);
        }
        if(type.equals("ProductsActivity")) {
            ProductsActivity productsActivity = (ProductsActivity) context;
            productsActivity.bindProducts(obj);
        }
        if(type.equals("ProductPageActivity")) {
            ProductPageActivity productPageActivity = (ProductPageActivity) context;
            productPageActivity .bindProduct(obj);
        }
        if(type.equals("BindActivity")) {
            NewBindActivity bindActivity = (NewBindActivity)context;
            bindActivity.onBindDataLoaded(obj);
        }
        if(type.equals("MapActivity")) {
            MapActivity mapActivity = (MapActivity)context;
        }
        if(type.equals("ContactPageActivity")) {
            ContactPageActivity contactPageActivity = (ContactPageActivity) context;
            contactPageActivity.setPageData(obj, itemPosition);
        }
        if(type.equals("StartActivity")) {
            StartActivity startActivity = (StartActivity)context;
            // The main JSON goes to the start screen's dbUpdater field, not to the activity
            // itself.
            startActivity.dbUpdater.onMainJsonLoaded(obj);
        }
        if(type.equals("StartActivity_RefreshMap")) {
            StartActivity startActivity = (StartActivity)context;

        }
        // This type has no screen. The JSON is stored as text under "leftmenu", and a null result
        // leaves the stored value unchanged.
        if(type.equals("LeftMenuHelper")){
            MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
            if(obj!=null){
                preferencesManager.saveStringPreferences("leftmenu", obj.toString());
            }

        }
        if(type.equals("CartDeliveryTypeActivity")){
            CartDeliveryTypeActivity cartDeliveryTypeActivity = (CartDeliveryTypeActivity)context;
            cartDeliveryTypeActivity.showDeliveryTypes(obj);
        }
        if(type.equals("AddressSearchFragment")) {
            SearchActivity searchActivity = (SearchActivity)context;
            // Only this receiver gets error_type, so with a null obj it can tell a network failure
            // (2) from bad JSON (1).
            searchActivity.addressSearchFragment.onAddressSearchResult(obj, error_type);
        }

        if(type.equals("AddressSearchFragment_Yandex")) {
            SearchActivity searchActivity = (SearchActivity)context;
            // The result goes on as JSON text, and the call is skipped while the search screen has
            // no fragment.
            if(searchActivity.addressSearchFragment!=null){
                String jsonString = null;
                if(obj!=null){
                    jsonString = obj.toString();
                }
                searchActivity.addressSearchFragment.onYandexResult(jsonString);
            }
        }
        if(type.equals("AddressSearchFragment_Bing")) {
            SearchActivity searchActivity = (SearchActivity)context;
            if(searchActivity.addressSearchFragment!=null){
                String jsonString = null;
                if(obj!=null){
                    jsonString = obj.toString();
                }
                searchActivity.addressSearchFragment.onBingResult(jsonString);
            }
        }
        if(type.equals("WeatherWidget")) {
            MainActivity mainActivity = (MainActivity)context;
            mainActivity.showWeather(obj);
        }
        // Перелеты

        if(type.equals("FlightsSearchActivity_IP")) {
            FlightsSearchActivity flightsSearchActivity = (FlightsSearchActivity)context;
            flightsSearchActivity.onIpInfoLoaded(obj);
        }
        if(type.equals("FlightsSearchActivity_IP_START")) {
            FlightsSearchActivity flightsSearchActivity = (FlightsSearchActivity)context;
            flightsSearchActivity.onStartIpInfoLoaded(obj);
        }
        if(type.equals("FlightsResultActivity")) {
            FlightsResultActivity flightsResultActivity = (FlightsResultActivity)context;
            flightsResultActivity.onFlightsLoaded(obj);
        }
        if(type.equals("EasyMapActivity_Yandex")) {
            EasyMapActivity easyMapActivity = (EasyMapActivity)context;
            if(obj!=null){
                // Both easy-map search types share one callback. The second argument is 0 for this
                // type and 1 for the one below, and a failed load passes null text.
                easyMapActivity.addressSearchHelper.onSearchResult(obj.toString(), 0);
            }
            else {
                easyMapActivity.addressSearchHelper.onSearchResult(null, 0);
            }


        }
        if(type.equals("EasyMapActivity_Bing")) {
            EasyMapActivity easyMapActivity = (EasyMapActivity)context;
            if(obj!=null){
                easyMapActivity.addressSearchHelper.onSearchResult(obj.toString(), 1);
            }
            else {
                easyMapActivity.addressSearchHelper.onSearchResult(null, 1);
            }
        }
        if(type.equals("RegionBindActivity")) {
            RegionBindActivity activity = (RegionBindActivity)context;
            activity.onRegionListLoaded(obj);
        }
    }

    @Override
    protected void onPreExecute() {
        // Start-screen and left-menu loads run without the spinner, even when one was passed in.
        if(!type.equals("StartActivity")&& !type.equals("LeftMenuHelper") &&  loader!=null )
            loader.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Log.d(LOG_TAG, "onPostExecute");
        // The bar is hidden before dispatch, so it goes away after failures too. INVISIBLE keeps
        // its layout space.
        if(loader!=null)
            loader.setVisibility(View.INVISIBLE);
        startMyActivity();

    }

}
