/*
 * Builds one footer button for the product page: a vertical 85×50 dp block with a 40 dp icon over
 * a 12 sp white label. The icon comes from the given URL through the shared image loader. When the
 * URL is null or empty, a built-in drawable is chosen by type instead. A click dispatches on the
 * same type string to ProductPageActivity.showPanel or addToCart, or to an IntentChooser "call".
 */
package com.beldario.appid1507.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.IntentChooser;

import android.util.Log;

public class ProductPageBottomButton extends LinearLayout{

    final String tag = "ProductPageBottomButton";
    /**
     * context must be a ProductPageActivity for the product_info, product_description and busket
     * types, because the click handler casts it. type must not be null, since equals is called on
     * it.
     */
    public ProductPageBottomButton(final Context context, String name, String icon, final String type) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams((int) Helper.dipToPixels(context, 85), (int) Helper.dipToPixels(context, 50)));
        ImageView imageView = new ImageView(context);
        if (icon!=null && !icon.equals("")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            // Unlike list rows, footer icons are cached on disk as well as in memory.
            DisplayImageOptions imageLoadOptions =  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            imageLoader.displayImage(icon, imageView, imageLoadOptions);
        } else {
            // An unknown type with no icon URL leaves the image view empty, while the label still
            // shows.
            if (type.equals("product_info")) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));
            }
            if (type.equals("product_description")){
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
            }
            if (type.equals("make_call")){
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
            }
            if (type.equals("busket")){
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
            }

        }

        int iconSize = (int)Helper.dipToPixels(context, 40);
        addView(imageView, new LayoutParams(iconSize, iconSize, 1.0f));
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(name);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both panel types make the same call; showPanel chooses the content from the type
                // it receives.
                if (type.equals("product_info")){
                    ((ProductPageActivity)context).showPanel(type);
                }

                if (type.equals("product_description")){
                    ((ProductPageActivity)context).showPanel(type);
                }

                if (type.equals("make_call")) {
                    // The call request passes null where other IntentChooser uses pass a URL.
                    new IntentChooser(context, "call", null, "");
                }

                if (type.equals("busket")){
                    ((ProductPageActivity)context).addToCart();
                }

                Log.d(tag, "type= " + type);
            }
        });

    }
}
