/*
 * Binds a JSON array of product entries to list rows, each row showing a title, a price, an
 * optional special price over a red line, and a picture. getCount reports the array size, and
 * getView reuses or inflates a row and gives it a pressed/focused/normal background. It then fills
 * the row from the entry at that position and sets a click handler that passes the entry's
 * item_url to IntentChooser. Every entry must carry special_price, price, title, pic_url and
 * item_url keys, since each value is read with toString().
 */
package com.beldario.appid1507.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CategoriesAdapter extends BaseAdapter {

    /**
     * Supplies the inflater service, the ColorsManager and the image loader configuration, and is
     * handed to IntentChooser when a row is clicked.
     */
    Context context;
    /**
     * Read by position in getView; its size is the row count reported to the list.
     */
    JSONArray items;
    /**
     * Holds the row of the latest getView call; each call overwrites it before returning it.
     */
    private View convertView;
    /**
     * Picture view of the row most recently bound, reassigned on every getView call.
     */
    ImageView image;

    final String tag = "CategoriesAdapter";

    public CategoriesAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        Log.d(tag, "array.size()= " + items.size());
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always 0; entries are reached only by position inside
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(tag, "getView");
        // A recycled row is reused as is and a new one is inflated only when none is offered, so
        // each view property below is set in both branches of its if, or an older product's
        // visibility would carry over.
        this.convertView = convertView;
        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.convertView == null) {
            this.convertView = ltInflater.inflate(R.layout.products_listview_item, null);
        }

        TextView titleTextView = (TextView) this.convertView.findViewById(R.id.products_listview_title);

        image = (ImageView) this.convertView.findViewById(R.id.products_listview_image);
        RelativeLayout main = (RelativeLayout) this.convertView.findViewById(R.id.products_listview_main);
        TextView priceTextView = (TextView) this.convertView.findViewById(R.id.products_listview_price);
        TextView special_priceTextView = (TextView) this.convertView.findViewById(R.id.products_listview_special_price);
        LinearLayout lineLayer = (LinearLayout) this.convertView.findViewById(R.id.products_listview_line);

        //set selector background - item in array list
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
        pressedShape.getPaint().setColor(Color.DKGRAY); // Changes this drawbale to use a single color instead of a gradient
        states.addState(new int[]{android.R.attr.state_pressed},
                pressedShape);
        ShapeDrawable focusedShape = new ShapeDrawable(new RectShape());
        focusedShape.getPaint().setColor(Color.DKGRAY); // Changes this drawbale to use a single color instead of a gradient
        states.addState(new int[]{android.R.attr.state_focused},
                focusedShape);
        ShapeDrawable normalShape = new ShapeDrawable(new RectShape());
        normalShape.getPaint().setColor(Color.GRAY); // Changes this drawbale to use a single color instead of a gradient
        // StateListDrawable uses the first state that matches, so pressed and focused are added
        // before the empty set, which matches any state and must stay last.
        states.addState(new int[]{},
                normalShape);
        main.setBackgroundDrawable(states);

        // The cast requires every array element to be a JSON object.
        final JSONObject product = (JSONObject) items.get(position);

        // Its title colour is the background for the title and both price labels.
        ColorsManager colorsManager = new ColorsManager(context);

        // An empty special_price hides both the red line and the special price label; any other
        // text shows both.
        if (product.get("special_price").toString().equals("")) {
            lineLayer.setVisibility(View.GONE);
            special_priceTextView.setVisibility(View.GONE);
        } else {
            lineLayer.setVisibility(View.VISIBLE);
            special_priceTextView.setVisibility(View.VISIBLE);
            lineLayer.setBackgroundColor(Color.RED);
            // argb(125, 255, 255, 255) is white at alpha 125 of 255, about half transparent, the
            // same text colour used for price and title.
            special_priceTextView.setTextColor(Color.argb(125, 255, 255, 255));
            special_priceTextView.setBackgroundColor(colorsManager.getTitleColor());
            special_priceTextView.setText(product.get("special_price").toString());
        }



        String price = product.get("price").toString();
        // An empty price hides its label; a recycled row gets it shown again in the else branch.
        if (price.equals("")){
            priceTextView.setVisibility(View.GONE);
        } else {
            priceTextView.setVisibility(View.VISIBLE);
            priceTextView.setTextColor(Color.argb(125, 255, 255, 255));
            priceTextView.setBackgroundColor(colorsManager.getTitleColor());
            priceTextView.setText(price);
        }

        titleTextView.setTextColor(Color.argb(125, 255, 255, 255));
        titleTextView.setBackgroundColor(colorsManager.getTitleColor());
        titleTextView.setText(product.get("title").toString());
        //set image
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a shared singleton, configured with defaults only on its first use here or
        // on the product page screens that check isInited the same way.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // List pictures are cached in memory only; no disk cache option is set here.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).build();
        // The anonymous listener adds no behaviour beyond SimpleImageLoadingListener's.
        imageLoader.displayImage(product.get("pic_url").toString(), image, displayImageOptions, new SimpleImageLoadingListener() {});

        // product is final so the handler captures this row's entry; binding a recycled row
        // replaces the listener with one for the new entry.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentChooser(context, "product_page", product.get("item_url").toString(), "");
            }
        });

        return this.convertView;
    }




}
