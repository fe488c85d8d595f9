/*
 * Turns an action type string into a screen launch, an outside intent or a notice dialog, all
 * inside the constructor, so creating an instance is the whole call. The type is compared against
 * a fixed set of strings, and each matching block replaces the pending intent. The optional data
 * and title travel on as "url" and "title" extras. Two types start their own activity and stop
 * there: "routing_from_easy_map" launches for a result, and "email" opens a chooser. Every other
 * type ends in one shared launch step, and when no intent was built an alert asks the user to
 * update.
 */
package com.beldario.appid1507.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1507.R;
import com.beldario.appid1507.billing.BillingActivity;
import com.beldario.appid1507.binder_module.NewBindActivity;
import com.beldario.appid1507.binder_module.RegionBindActivity;
import com.beldario.appid1507.cart_module.BusketActivity;
import com.beldario.appid1507.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1507.catalog_module.ProductPageActivity;
import com.beldario.appid1507.catalog_module.ProductsActivity;
import com.beldario.appid1507.flights.FlightsSearchActivity;
import com.beldario.appid1507.images.ImageActivity;
import com.beldario.appid1507.invitation.InvitationMapActivity;
import com.beldario.appid1507.map_module.CategoriesListActivity;
import com.beldario.appid1507.map_module.FavoriteMapActivity;
import com.beldario.appid1507.map_module.MapActivity;
import com.beldario.appid1507.map_module.RoutingActivity;
import com.beldario.appid1507.map_module.contact_page.ContactActivity;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.map_module.route.RouteActivity;
import com.beldario.appid1507.preferences.SettingsActivity;
import com.beldario.appid1507.text_module.StaticPageActivity;
import com.beldario.appid1507.web_module.WebActivity;

public class IntentChooser {
    final String LOG_TAG = "IntentChooser";
    /**
     * context must be an Activity for "routing_from_easy_map" and a BusketActivity for
     * "goToDeliveryType", because both branches cast it. data and title may be null unless a
     * branch uses data directly.
     */
    public IntentChooser(Context context, String type, String data, String title){

        Intent intent = null;
        Log.d("IntentChooser", type);

        // With null data no intent is made here, so the update dialog at the end is shown instead.
        if(type.equals("link") && data != null){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        }

        if(type.equals("static")){
            intent = new Intent(context, StaticPageActivity.class);
        }
        // Only this check ignores case, so "Search" or "SEARCH" also opens the map with its search
        // panel. Every other type must match exactly.
        if(type.equalsIgnoreCase("search")){
            intent = new Intent(context, MapActivity.class);
            intent.putExtra("isNeedShowSearch", true);
            intent.putExtra("backToMainMenu", true);
        }
        if(type.equals("favorites")){
            intent = new Intent(context, FavoriteMapActivity.class);
            // The "map_trigger" extra is what separates this entry from "map_editable", which
            // opens the same activity with "online_map".
            intent.putExtra("map_trigger", "list");
        }
        if(type.equals("route")){
            intent = new Intent(context, RouteActivity.class);
            intent.putExtra("map_trigger", "list");
        }
        if(type.equals("map")){
            intent = new Intent(context, MapActivity.class);
        }
        if(type.equals("flights")){
            intent = new Intent(context, FlightsSearchActivity.class);
        }

        if(type.equals("picture")){
            intent = new Intent(context, ImageActivity.class);
        }

        if(type.equals("invitation")){
            intent = new Intent(context, InvitationMapActivity.class);
        }

        if(type.equals("add_company")){
            String add_company_link = "http://catalog.example/client/reg";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(add_company_link));
        }

        if(type.equals("map_editable")){
            intent = new Intent(context, FavoriteMapActivity.class);
            intent.putExtra("map_trigger", "online_map");
        }

        if(type.equals("apps_relations")){
            intent = new Intent(context, NewBindActivity.class);
        }

        if(type.equals("easy_apps_relations")){
            intent = new Intent(context, RegionBindActivity.class);
        }
        if(type.equals("settings")){
            intent = new Intent(context, SettingsActivity.class);
        }
        if(type.equals("product")){
            intent = new Intent(context, ProductsActivity.class);
        }
        // This needs the context to be an Activity. The result comes back to that activity with
        // request code EasyMapActivity.ROUTING. It skips everything below, so no extras are added and no dialog is
        // shown.
        if(type.equals("routing_from_easy_map")){
            Intent routingIntent = new Intent(context,RoutingActivity.class);
            ((Activity) context).startActivityForResult(routingIntent, EasyMapActivity.ROUTING);
        }
        else {
            // From here the checks run only when the type is not "routing_from_easy_map". An
            // intent set by an earlier match stays in intent unless a later block replaces it.
            if(type.equals("routing")){
                intent = new Intent(context, RoutingActivity.class);
            }
            if(type.equals("product_page")){
                intent = new Intent(context, ProductPageActivity.class);
            }
            if(type.equals("mymap")){
                intent = new Intent(context, FavoriteMapActivity.class);
            }
            if(type.equals("webview")){
                intent = new Intent(context, WebActivity.class);
            }
            if(type.equals("categories_list")){
                intent = new Intent(context, CategoriesListActivity.class);
            }
            if(type.equals("contact")){
                intent = new Intent(context, ContactActivity.class);
            }
            if(type.equals("main")){
                intent = new Intent(context, EasyMapActivity.class);
                // With CLEAR_TOP, an EasyMapActivity already in the task is brought forward and
                // the activities above it are finished, instead of a new copy being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if(type.equals("review")){
                // This store link is built from this app's own package name, while
                // "link_to_single_guide" below takes the package id from data.
                String myAppPackage = context.getPackageName();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myAppPackage));
            }
            if(type.equals("link_to_single_guide")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + data));
            }
            if(type.equals("contact_us")){
                // data is the recipient address in a mailto URI, so only apps that handle SENDTO
                // mail are matched.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", data, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
            }
            if(type.equals("busket")){
                intent = new Intent(context, BusketActivity.class);
            }
            if(type.equals("call")){
                // ACTION_CALL dials at once without a confirmation screen, and it needs the call
                // permission to succeed.
                intent = new Intent(Intent.ACTION_CALL);
                // The number comes from the "telephone" preference. A missing key loads as an
                // empty string, which gives the URI "tel:".
                String tel = new MyPreferencesManager(context).loadStringPreferences("telephone");
                intent.setData(Uri.parse("tel:" + tel));
                Log.d(LOG_TAG, "Звоноим по номеру: " + new MyPreferencesManager(context).loadStringPreferences("telephone"));
            }
            if(type.equals("tel")){
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + data));
            }
            // "email" builds and starts its own chooser. Because the else below belongs to this
            // if, no extras are added, no resolve check runs and no dialog appears for this type.
            if(type.equals("email")){
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { data });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос отправлен из мобильного приложения");
                // This second setType replaces the first one, so the MIME type sent is text/plain.
                emailIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(emailIntent , "Отправка письма..."));
            }
            else {
                if(type.equals("site")){
                    Uri website = null;
                    try {
                        website = Uri.parse(data);
                    }
                    catch(Exception e) {

                    }
                    if (website != null) {
                        intent = new Intent(Intent.ACTION_VIEW, website);
                    }
                }
                if(type.equals("premium_access")){
                    intent = new Intent(context, BillingActivity.class);

                }
                // The delivery screen opens only when the cart activity has orders. With an empty
                // cart intent stays null and the update dialog shows.
                if(type.equals("goToDeliveryType") && ((BusketActivity) context).hasOrders()){
                    intent = new Intent(context, CartDeliveryTypeActivity.class);

                }
                if(intent != null && (intent.resolveActivity(context.getPackageManager()) != null)){
                    if(data != null){
                        // Every launched intent gets data under "url", outside ACTION_VIEW and
                        // ACTION_CALL intents included.
                        intent.putExtra("url", data);
                    }
                    // An empty title such as "" is still non-null, so an empty "title" extra is
                    // attached.
                    if(title!=null){
                        intent.putExtra("title", title);
                    }

                    try{
                        Log.d(LOG_TAG, "Start Activity");
                        // The exception is caught and only logged, so the caller never learns that
                        // the launch failed.
                        context.startActivity(intent);

                    }
                    catch (ActivityNotFoundException e){
                        Log.d(LOG_TAG, "ActivityNotFoundException");
                    }
                }
                // This runs when no block built an intent: an unknown type, "link" with null data,
                // "site" whose data fails to parse, or "goToDeliveryType" with no orders. The
                // exact type "search" is excluded.
                if(intent == null && !type.equals("search")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.start_update_requited));
                    builder.setPositiveButton(context.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        // The OK button has no action beyond closing the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            }
        }
    }
}
