/*
 * Binds coupon rows to the invitation_adapter row layout and wires each row's buttons. Each row is
 * a HashMap of string fields, kept in a SparseArray keyed by list position. getView fills a fresh
 * InvitationViewHolder from the row view and shows or hides every part according to which fields
 * are present. It also attaches click handlers that reach the local coupon and marker tables, the
 * analytics tracker and the hosting activity. Favorite state and marker presence are read from the
 * database on each bind or click rather than held in memory. The casts in refreshMapScreen and
 * openMap require the context to be of those activity types.
 */
package com.beldario.appid1507.invitation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.CouponTable;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.images.ImageActivity;
import com.beldario.appid1507.map_module.BaseMapActivity;

import java.util.HashMap;

public class InvitationAdapter extends BaseAdapter {
    final String logTag = "InvitationAdapter";
    Context context;
    /**
     * Rows keyed by list position; getView reads items.get(position), so keys must run from 0 to
     * size-1 without gaps, or the lookup returns null and the bind throws.
     */
    SparseArray<HashMap<String, String>> items;
    int titleColor;
    /**
     * Read by lookupMapName before any database query; a non-empty entry for a map id skips the
     * query.
     */
    HashMap<String, String> mapNameCache = new HashMap<String, String>();
    /**
     * Receives every click event sent from row buttons, with category "clicks", the coupon id as
     * the action and the button as the label.
     */
    Tracker analytics;

    /**
     * Keeps the given list reference, reads the title color once and gets the analytics tracker
     * from the GoogleAnalytics singleton for this context.
     */
    public InvitationAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        final ColorsManager colorsManager = new ColorsManager(this.context);
        titleColor = colorsManager.getTitleColor();
        analytics = GoogleAnalytics.getInstance(this.context).getTracker("UA-00000000-0");
    }

    /**
     * Asks the hosting InvitationMapActivity to reload its coupons after a deletion; a context of
     * any other type throws ClassCastException here.
     */
    final void refreshMapScreen() {
        ((InvitationMapActivity)context).reloadCoupons();
    }

    /**
     * Starts ImageActivity with the full image URL. click_url and title are added only when site
     * and name are non-null and non-empty, so a missing value sends no extra rather than an empty
     * one.
     */
    final void openImage(Object site, String imageUrl, Object name) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("url", imageUrl);
        if ((site != null) && (!site.equals(""))) {
            intent.putExtra("click_url", site.toString());
        }
        if ((name != null) && (!name.equals(""))) {
            intent.putExtra("title", name.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Removes every coupon table row whose coupon_id matches, then calls closeDatabase on the
     * table it opened.
     */
    private void deleteCoupon(String itemId) {
        CouponTable couponTable = new CouponTable(context);
        couponTable.delete("coupon_id=?", new String[]{itemId});
        couponTable.closeDatabase();
    }

    /**
     * Flips the stored favorite flag. isFavorite reads the current state first, then the opposite
     * value is written to all rows with this coupon_id and the row's heart icon is swapped
     * directly, without notifyDataSetChanged. ContentValues booleans are stored by SQLite as 1 or
     * 0, which matches the "1" that isFavorite queries for.
     */
    private void toggleFavorite(String itemId, InvitationViewHolder viewHolder) {
        if (isFavorite(itemId)) {
            Log.d(logTag, "Купон в Избранном, удалить");
            // Удаляем из избранного.
            CouponTable couponTable = new CouponTable(context);
            ContentValues newValues = new ContentValues();
            newValues.put("is_favorite", false);
            couponTable.update(newValues, "coupon_id=?", new String[]{itemId});
            couponTable.closeDatabase();

            viewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);
        } else {
            Log.d(logTag, "Купон в не Избранном, добавить");
            // Добавляем в избранное.
            CouponTable couponTable = new CouponTable(context);
            ContentValues newValues = new ContentValues();
            newValues.put("is_favorite", true);
            couponTable.update(newValues, "coupon_id=?", new String[]{itemId});
            couponTable.closeDatabase();

            viewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);
        }
    }

    /**
     * Does nothing for a null or empty site. Otherwise it logs a "site" click and builds an
     * IntentChooser for the URL; the instance is not kept.
     */
    private void openSite(String itemId, Object site) {
        if ((site != null) && (!site.equals(""))) {
            analytics.send(MapBuilder.createEvent("clicks", itemId, "site", null).build());
            new IntentChooser(context, "site", site.toString(), null);
        }
    }

    /**
     * Hands the whole row map to the hosting BaseMapActivity's contact page, so the context must
     * be a BaseMapActivity.
     */
    private void openMap(HashMap<String, String> item) {
        ((BaseMapActivity)context).openContactPage(item);
    }

    /**
     * Called on every bind because a recycled row may still show the previous coupon's icon; this
     * costs one database query per row.
     */
    private void updateFavoriteIcon(String itemId, InvitationViewHolder viewHolder) {
        // Устанавливаем иконку сохранения в зависимости от нахождения в Избранном.
        if (isFavorite(itemId)) {
            viewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_grey600_24dp);
        } else {
            viewHolder.saveIcon.setImageResource(R.drawable.ic_favorite_outline_grey600_24dp);
        }
    }

    /**
     * Looks for a marker with this server_id in the map database file named by Settings, and
     * returns true when at least one row comes back. It is called from click listeners, so the
     * query runs on the UI thread.
     */
    final boolean isMarkerSaved(String serverId) {
        Settings settings = new Settings();
        String mapFileName = settings.getDbFileName(context);

        MarkersTable markersTable = new MarkersTable(context, mapFileName);
        SparseArray<HashMap<String, String>> markers = markersTable.select(new String[]{"id"}, "server_id=?", new String[]{serverId});
        markersTable.closeDatabase();

        return (markers.size() > 0);
    }

    /**
     * True when a coupon row with this coupon_id has is_favorite stored as 1; the table is opened
     * and closed on every call.
     */
    private boolean isFavorite(String itemId) {
        CouponTable couponTable = new CouponTable(context);
        SparseArray<HashMap<String, String>> couponsList =
                couponTable.select(new String[]{"_id"},
                        "coupon_id=? AND is_favorite=?", new String[] {itemId, "1"});
        couponTable.closeDatabase();

        return (couponsList.size() > 0);
    }

    /**
     * Returns the map_name for a map id. A null or empty mapId gives an empty string, and a
     * non-empty cached name is returned as is. Otherwise the first matching row of the map list
     * table is used, if that table exists. With no cache entry and no matching row the result is
     * null, which setText shows as empty text.
     */
    private String lookupMapName(String mapId) {
        Log.d(logTag, "Map id = " + mapId);
        String mapName = "";
        if (mapId != null && !mapId.equals("")) {
            mapName = mapNameCache.get(mapId);
            if ((mapName == null) || (mapName.equals(""))) {
                Settings settings = new Settings();
                String mapDbFileName = settings.getDbFileName(context);
                MapList mapList = new MapList(context, mapDbFileName);
                // select runs only on an existing table; closeDatabase is called either way.
                if (mapList.isTableExists()) {
                    SparseArray<HashMap<String, String>> mapsList = mapList.select(new String[]{ "map_name" }, "map_id=?", new String[]{mapId}, null, null, null, null);
                    if (mapsList != null && mapsList.size() > 0) {
                        // Only the first row is used if several maps share the id.
                        mapName = mapsList.get(0).get("map_name");
                    }
                }
                mapList.closeDatabase();
            }
        }

        return mapName;
    }

    /**
     * Replaces the row source and asks attached lists to rebind from the new SparseArray.
     */
    public void setItems(SparseArray<HashMap<String, String>> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position; rows are read straight from items inside getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row. convertView may be a recycled row that showed another coupon, so every branch
     * sets each part's visibility and listeners again instead of relying on layout defaults.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new holder is built on every call and not stored on the view, so the findViewById
        // lookups below run on each bind.
        final InvitationViewHolder viewHolder = new InvitationViewHolder();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.invitation_adapter, parent, false);
        }
        viewHolder.titleText = (TextView) convertView.findViewById(R.id.invitation_adapter_text);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.invitation_adapter_name);
        viewHolder.typeText = (TextView) convertView.findViewById(R.id.invitation_adapter_type);
        viewHolder.image = (ImageView) convertView.findViewById(R.id.invitation_adapter_image);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.invitation_adapter_icon);
        viewHolder.codeText = (TextView) convertView.findViewById(R.id.invitation_adapter_code);
        viewHolder.enlargeLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_enlarge);
        viewHolder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_phone);
        viewHolder.saveLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_save);
        viewHolder.saveIcon = (ImageView) convertView.findViewById(R.id.invitation_adapter_save_icon);
        viewHolder.siteLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_site);
        viewHolder.aboutLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_about);
        viewHolder.aboutTopLayout = (LinearLayout) convertView.findViewById(R.id.invitation_adapter_about_top);

        final HashMap<String, String> item = items.get(position);

        // text and name are shown whenever present, even as empty strings; code must also be
        // non-empty to be shown.
        final Object text = item.get("text");
        if (text != null) {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(text.toString());
        } else {
            viewHolder.titleText.setVisibility(View.GONE);
        }

        final Object name = item.get("name");
        if (name != null) {
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(name.toString());
        } else {
            viewHolder.nameText.setVisibility(View.GONE);
        }

        final Object code = item.get("code");
        if ((code != null) && (!code.equals(""))) {
            viewHolder.codeText.setVisibility(View.VISIBLE);
            // The label is the coupon_code string upper-cased in the default locale, followed by
            // ": " and the code; for example, code 7F2 ends the line with ": 7F2".
            viewHolder.codeText.setText(context.getString(R.string.coupon_code).toUpperCase() + ": " + code.toString());
        } else {
            viewHolder.codeText.setVisibility(View.GONE);
        }

        final Object id = item.get("coupon_id");
        // Rows without a coupon_id get only text, name and code. Icon, buttons and long press are
        // cleared for them.
        if ((id != null) && (!id.equals(""))) {
            final String itemId = id.toString();
            final String iconUrl = item.get("icon_url");
            if ((iconUrl != null) && (!iconUrl.equals(""))) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                // Picasso shows ic_noimage_small until the icon URL finishes loading.
                Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(viewHolder.icon);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            // These values are final so that the click listeners below capture the values of this
            // bind.
            final Object serverId = item.get("server_id");
            final Object site = item.get("site");
            if ((site != null) && (!site.equals(""))) {
                viewHolder.enlargeLayout.setVisibility(View.VISIBLE);
                viewHolder.enlargeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSite(itemId, site);
                    }
                });
                // Tapping the top area prefers the map. A server_id whose marker is saved locally
                // logs "about" and opens the map contact page. With no server_id, or no saved
                // marker, the tap falls back to the site.
                viewHolder.aboutTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((serverId == null) || (serverId.equals(""))) {
                            openSite(itemId, site);
                        } else {
                            // Проверяем, есть ли в БД маркер с таким сервер ИД.
                            if (isMarkerSaved(serverId.toString())) {
                                analytics.send(MapBuilder.createEvent("clicks", itemId, "about", null).build());
                                openMap(item);
                            } else {
                                openSite(itemId, site);
                            }
                        }
                    }
                });
            }  else {
                viewHolder.enlargeLayout.setVisibility(View.GONE);
                // Without a site, the top area opens the map only when a saved marker exists;
                // otherwise the tap does nothing and logs nothing.
                viewHolder.aboutTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((serverId != null) && (!serverId.equals("")) && (isMarkerSaved(serverId.toString()))) {
                            analytics.send(MapBuilder.createEvent("clicks", itemId, "about", null).build());
                            openMap(item);
                        }
                    }
                });
            }

            // The list shows the cropped picture, but a tap opens the full pic_url. The picture
            // appears only when the crop URL is non-empty, whatever pic_url holds.
            final String imageUrl = item.get("pic_url");
            final String imageUrlCrop = item.get("pic_url_crop");
            Log.d(logTag, "imageUrlCrop = " + imageUrlCrop);
            if ((imageUrlCrop != null) && (!imageUrlCrop.equals(""))) {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.send(MapBuilder.createEvent("clicks", itemId, "enlarge image click", null).build());
                        openImage(site, imageUrl, name);
                    }
                });
                Picasso.with(context).load(imageUrlCrop).into(viewHolder.image);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }

            final String mapId = item.get("map_id");
            // One map name lookup per bind; an empty or null result both show as blank text.
            final String mapName = lookupMapName(mapId);
            viewHolder.typeText.setText(mapName);

            final Object phone = item.get("phone");
            if ((phone != null) && (!phone.equals(""))) {
                viewHolder.phoneLayout.setVisibility(View.VISIBLE);
                viewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If no app handles dialing, the phone button is hidden in this row view
                        // only. The next bind of this view shows it again, because the phone field
                        // is still present.
                        try {
                            analytics.send(MapBuilder.createEvent("clicks", itemId, "phone", null).build());
                            // ACTION_DIAL opens the dialer with the number filled in and needs no
                            // call permission; placing the call is left to the user.
                            Uri number = Uri.parse("tel:" + phone.toString());
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            context.startActivity(dial);
                        } catch (ActivityNotFoundException e) {
                            // На устройстве нет возможности звонить, убираем иконку.
                            viewHolder.phoneLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                viewHolder.phoneLayout.setVisibility(View.GONE);
            }

            if (!itemId.equals("")) {
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
                updateFavoriteIcon(itemId, viewHolder);
                viewHolder.saveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analytics.send(MapBuilder.createEvent("clicks", itemId, "save", null).build());
                        toggleFavorite(itemId, viewHolder);
                    }
                });
            } else {
                viewHolder.saveLayout.setVisibility(View.GONE);
            }

            // These two buttons are hidden for every coupon row.
            viewHolder.siteLayout.setVisibility(View.GONE);
            viewHolder.aboutLayout.setVisibility(View.GONE);

            // A long press asks for confirmation before deleting. Only OK deletes the coupon and
            // reloads the map screen; Cancel just closes the dialog.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Удаляем купон
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.delete_question));
                    builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!itemId.equals("")) {
                                // Удаляем купон из БД
                                deleteCoupon(itemId);
                                // Обновляем экран карты
                                refreshMapScreen();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();

                    // Returning false leaves the long click unconsumed, so the view's own
                    // long-click fallback may still run.
                    return false;
                }
            });
        } else {
            // A recycled row keeps nothing of a coupon row: no icon, picture, buttons or long press.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.enlargeLayout.setVisibility(View.GONE);
            viewHolder.phoneLayout.setVisibility(View.GONE);
            viewHolder.saveLayout.setVisibility(View.GONE);
            // Clears the map name left by a previous coupon row, since typeText is otherwise set
            // only in the coupon branch.
            viewHolder.typeText.setText("");
            viewHolder.aboutTopLayout.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
        }

        return convertView;
    }
}
