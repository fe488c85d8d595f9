/*
 * Shows one product page. onCreate sets the layout and downloadJSON starts a MyTaskGet request for
 * the "url" intent extra. bindProduct takes a product JSON object, stores it and fills the
 * picture, prices, title and a footer of ProductPageBottomButton views. Those buttons call back
 * into showPanel, which fills and toggles a parameters or description panel, and into addToCart,
 * which records the product in the Orders database. The product field and paramsLayout are set
 * only in bindProduct, so showPanel and addToCart depend on it having run first.
 */
package com.beldario.appid1507.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.menu.BasketButton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductPageActivity extends SubActivity implements ActivityInterface {

    final String tag = "ProductPageActivity";


    /**
     * True when the Orders table already holds at least one row with this product_id; each check
     * opens a new Orders helper on the database file named by Settings.
     */
    private boolean isInCart(String product_id) {
        Orders ordersDb = new Orders(this, new Settings().getDbFileName(this));
        return ordersDb.select(new String[]{"product_id"}, "product_id=?", new String[]{product_id}).size() > 0;
    }

    /**
     * Inserts the product once; a later call for the same product_id inserts nothing and shows an
     * alert whose OK button only dismisses it. The basket count is refreshed in both cases, but
     * only on API level 11 (Honeycomb) and later.
     */
    public void addToCart() {
        if (!isInCart(product.get("product_id").toString())){
            Orders ordersDb = new Orders(this, new Settings().getDbFileName(this));
            ContentValues contentValues = new ContentValues();
            // product_id and product_name are read with toString() and must be present in the
            // product object.
            contentValues.put("product_id", product.get("product_id").toString());
            contentValues.put("product_name", product.get("product_name").toString());
            // Picture and price are optional in the download, as in bindProduct.
            contentValues.put("price", product.get("product_price") == null ? "" : product.get("product_price").toString());
            // A new basket line starts at amount 1 with sent set to 0.
            contentValues.put("amount", 1);
            contentValues.put("sent", 0);
            contentValues.put("icon_url", product.get("product_pic") == null ? "" : product.get("product_pic").toString());
            ordersDb.insert(contentValues);
        } else {
            AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
            dialogBuilder.setMessage("Товар уже добавлен в корзину!");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.show();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            BasketButton.updateCount(this);
        }
    }

    /**
     * Panel for parameters or description; hidden on binding and toggled by showPanel.
     */
    LinearLayout paramsLayout;
    //passed product json
    JSONObject product;

    /**
     * Fills the page from the downloaded product; the cast requires a JSONObject. Picture,
     * buttons, special price, price and name may each be missing, and the page then hides or
     * leaves out that part.
     */
    public void bindProduct(Object json) {
        Log.d(tag, "loadMyView");
        product = (JSONObject) json;
        ImageView image = (ImageView) findViewById(R.id.product_page_image);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).build();
        // Without product_pic no image request is made and the image view keeps what the layout
        // gave it.
        if (product.get("product_pic") != null) {
            imageLoader.displayImage(product.get("product_pic").toString(), image, displayImageOptions);
        }
        LinearLayout buttonsLayer = (LinearLayout) findViewById(R.id.product_page_bottom_footer);
        // argb(150, 0, 0, 0) is black at alpha 150 of 255, a translucent dark bar; the params
        // panel uses the same.
        buttonsLayer.setBackgroundColor(Color.argb(150, 0, 0, 0));
        // Each button entry needs name, icon and type strings; the type picks the fallback icon
        // and the click action in ProductPageBottomButton.
        JSONArray buttons = (JSONArray) product.get("product_buttons");
        if (buttons != null) {
            for (int i=0; i<buttons.size(); i++) {
                JSONObject button = (JSONObject) buttons.get(i);
                buttonsLayer.addView(new ProductPageBottomButton(this, button.get("name").toString(), button.get("icon").toString(), button.get("type").toString()));
            }
        }
        paramsLayout = (LinearLayout) findViewById(R.id.product_page_params);
        // Stays hidden until a footer button calls showPanel.
        paramsLayout.setVisibility(View.GONE);
        paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

        TextView titleTextView = (TextView) findViewById(R.id.product_page_title);
        TextView priceTextView = (TextView) findViewById(R.id.product_page_price);
        TextView special_priceTextView = (TextView) findViewById(R.id.product_page_special_price);
        LinearLayout lineLayer = (LinearLayout) findViewById(R.id.product_page_line);

        Object specialPrice = product.get("product_special_price");
        ColorsManager colorsManager = new ColorsManager(this);
        String special_price = "";
        // An empty string counts as missing, so the red line and special price appear only for
        // non-empty text.
        if (specialPrice != null && !specialPrice.toString().equals("")) {
            special_price = specialPrice.toString();
            lineLayer.setBackgroundColor(Color.RED);
            special_priceTextView.setTextColor(Color.argb(125, 255, 255, 255));
            special_priceTextView.setBackgroundColor(colorsManager.getTitleColor());
            special_priceTextView.setText(special_price);
        } else {
            lineLayer.setVisibility(View.GONE);
            special_priceTextView.setVisibility(View.GONE);
        }

        Object price = product.get("product_price");

        // Defaulting to an empty string makes a missing and an empty product_price both hide the
        // price label.
        String priceText = "";
        if (price != null) {
            priceText = price.toString();
        }
        if (priceText.equals("")) {
            priceTextView.setVisibility(View.GONE);
        } else {
            priceTextView.setTextColor(Color.argb(125, 255, 255, 255));
            priceTextView.setBackgroundColor(colorsManager.getTitleColor());
            priceTextView.setText(priceText);
        }

        titleTextView.setTextColor(Color.argb(125, 255, 255, 255));
        titleTextView.setBackgroundColor(colorsManager.getTitleColor());
        Object productName = product.get("product_name");
        // A missing name leaves the title text as the layout set it.
        if (productName != null) {
            titleTextView.setText(productName.toString());
        }
    }


    //is invoked from bottom buttons
    public void showPanel(String button_type) {
        //params
        if (button_type.equals("product_info")) {
            // The panel is rebuilt on each call, with one scrollable white text row per
            // product_parameters entry showing its title. The null check sits in the loop
            // condition, so a missing array gives zero rows.
            paramsLayout.removeAllViews();

            JSONArray parameters = (JSONArray) product.get("product_parameters");

            for (int i=0; parameters != null && i< parameters.size(); i++) {
                JSONObject param = (JSONObject) parameters.get(i);
                ScrollView paramsInfoScrollView = new ScrollView(this);
                paramsInfoScrollView.setScrollbarFadingEnabled(false);
                TextView productsDescriptionTextView = new TextView(this);
                productsDescriptionTextView.setText(param.get("title").toString());
                productsDescriptionTextView.setTextColor(Color.WHITE);
                // Padding is 10 dp converted to pixels, and the vertical half uses integer
                // division; for example 25 px sides give 12 px top and bottom.
                int padding = (int) Helper.dipToPixels(this, 10);
                productsDescriptionTextView.setPadding(padding, padding / 2, padding, padding / 2);
                paramsInfoScrollView.addView(productsDescriptionTextView);
                paramsLayout.addView(paramsInfoScrollView);
            }




        }
        //description
        if (button_type.equals("product_description")) {
            // product_text must be present; the whole description goes into one scroll view with
            // equal padding on all sides.
            paramsLayout.removeAllViews();
            ScrollView paramsInfoScrollView = new ScrollView(this);
            paramsInfoScrollView.setScrollbarFadingEnabled(false);
            TextView productsDescriptionTextView = new TextView(this);
            productsDescriptionTextView.setText(product.get("product_text").toString());
            productsDescriptionTextView.setTextColor(Color.WHITE);
            int padding = (int) Helper.dipToPixels(this, 10);
            productsDescriptionTextView.setPadding(padding, padding, padding, padding);
            paramsInfoScrollView.addView(productsDescriptionTextView);
            paramsLayout.addView(paramsInfoScrollView);
        }
        //toggle
        if (paramsLayout.getVisibility() == View.GONE) {
            paramsLayout.setVisibility(View.VISIBLE);
        } else {
            paramsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void downloadJSON() {
        // Without a url extra no task runs, product stays null and the page keeps its unbound
        // layout.
        String url = getIntent().getStringExtra("url");
        // The task gets this activity and the class name as a string key.
        MyTaskGet myGetTask = new MyTaskGet(this, "ProductPageActivity");
        if (url != null) {
            myGetTask.execute(url);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the download starts, so the views bindProduct looks up belong
        // to this page.
        setContentView(R.layout.product_page);
        downloadJSON();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
