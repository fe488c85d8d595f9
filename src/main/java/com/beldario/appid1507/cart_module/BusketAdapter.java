/*
 * Binds each cart row from a position-keyed map of strings to a row layout: the icon is loaded
 * through Universal Image Loader, and the product name, amount and price are shown as text.
 * Tapping the amount opens a digits-only dialog; its Ok button writes the new amount to the orders
 * database and calls reload. reload asks the hosting BusketActivity for fresh rows and totals,
 * then notifies the list. The remove icon is wired through DeleteButton, which deletes the product
 * and has the activity refresh the adapter, so both paths need the adapter's context to be a
 * BusketActivity.
 */
package com.beldario.appid1507.cart_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;

public class BusketAdapter extends BaseAdapter {

    /**
     * Rows keyed by list position. getView looks up items.get(position), so keys must run from 0
     * to size-1, or the lookup yields null and the row fails. reload replaces the whole array.
     */
    SparseArray<HashMap<String, String>> items;
    /**
     * Must be a BusketActivity: reload casts it, and DeleteButton receives it for its own cast.
     */
    Context context;
    final String tag = "Busketadapter";

    public BusketAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(tag, "getView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, and every view and listener below is set again on
        // each call, so nothing from the row's previous item survives.
        if (convertView == null) convertView = inflater.inflate(R.layout.busket_item, null);
        final HashMap<String, String> item = items.get(position);
        // изображение
        ImageView image = (ImageView) convertView.findViewById(R.id.busket_item_image);
        ImageLoader imageLoader;
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so init runs only for the first row ever bound
        // and later rows reuse that configuration.
        if (!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // Icons are cached in memory and on disk, so scrolling back to a row does not fetch its
        // URL again.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader.displayImage(item.get("icon_url"), image, defaultOptions);
        // название
        TextView name = (TextView) convertView.findViewById(R.id.busket_item_title);
        name.setText(item.get("product_name"));
        // количество
        TextView amount = (TextView) convertView.findViewById(R.id.busket_item_amount);
        amount.setText(item.get("amount"));
        // The listener captures this row's item, so the dialog edits the product that was shown
        // when the amount was tapped.
        amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final EditText edittext = new EditText(context);
                // Only the ten digits can be typed, so the text is a non-negative whole number or
                // empty.
                edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                builder.setView(edittext);
                builder.setMessage("Введите количество:");
                builder.setPositiveButton("Ok",   // текст кнопки
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A whole number is written; an empty field changes nothing. Every
                                // row with this product_id is updated.
                                String amountStr = edittext.getText().toString().trim();
                                if (amountStr.equals("")) {
                                    return;
                                }
                                // A new database helper is made for each Ok, opened on the file
                                // that Settings names for this context.
                                DbManager db = new Orders(context, new Settings().getDbFileName(context));
                                ContentValues cv = new ContentValues();
                                cv.put("amount", amountStr); // новое количество
                                db.update(cv, "product_id=?", new String[] {item.get("product_id")});
                                // Reloading after the write makes the list and the totals show the
                                // stored amount instead of the old text.
                                reload();
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }) ;
                builder.show();
            }
        });
        // цена
        TextView price = (TextView) convertView.findViewById(R.id.busket_item_price);
        price.setText(item.get("price"));
        // удаление записи
        ImageView delete = (ImageView) convertView.findViewById(R.id.busket_item_remove);
        // The DeleteButton object is not kept; its constructor only attaches a click listener that
        // holds the context and the product id.
        new DeleteButton(context, delete, item.get("product_id"));
        return convertView;
    }



    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    // перезагружаем список и обновляем адаптер
    public void reload(){
        // Precondition: the adapter was built with a BusketActivity as its context, otherwise this
        // cast throws ClassCastException.
        BusketActivity activity = ((BusketActivity)context);
        this.items = activity.loadOrders();
        activity.showTotals(this.items);
        // The items are swapped before notifying, so getCount and getView read the new array when
        // the list redraws.
        this.notifyDataSetChanged();
    }
}
