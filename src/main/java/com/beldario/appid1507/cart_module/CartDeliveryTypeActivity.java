/*
 * Collects the delivery details for an order. It shows the cart totals, fills a spinner with
 * delivery types, and reads a five-field postal address. downloadJSON starts a GET task.
 * showDeliveryTypes takes a parsed object holding a delivery_types array, stores it in
 * deliveryTypes, and binds the spinner; the selection listener and the submit handler both index
 * into that array. When every address field is filled, the submit handler builds POST parameters,
 * passes them to CartUserDataActivity through its static setter, and starts that activity;
 * otherwise it shows an alert. While deliveryTypes is still null, submitting leaves out
 * delivery_type.
 */
package com.beldario.appid1507.cart_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.menu.SimpleEasyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CartDeliveryTypeActivity extends SubActivity
        implements AdapterView.OnItemSelectedListener, ActivityInterface
{
    /**
     * Cart snapshot loaded in onCreate and used only to build the totals line.
     */
    private SparseArray<HashMap<String, String>> orders;
    EditText indexInput, cityInput, streetInput, houseInput, flatInput;
    private TextView deliveryInfo;
    Spinner deliverySpinner;
    /**
     * Null until showDeliveryTypes stores the response array. Spinner positions are used as direct
     * indexes into it.
     */
    JSONArray deliveryTypes;
    final String TAG = "CartDeliveryActivity";

    // Функция рассчитывает количество заказов и общую сумму
    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> orders){
        // Unlike the cart screen's version, an order with a missing or empty price is skipped
        // entirely, so its amount is not counted either. Example: "990 руб." × 3 plus an unpriced
        // item × 2 gives total_amount 3 and total_price 2970.
        int totalPrice = 0;
        int totalAmount = 0;
        Integer price;
        int amount;
        // get(i) looks up by key, so the loop assumes the order keys run from 0 to size()-1.
        for (int i = 0; i < orders.size(); i++) {

            HashMap<String, String> order = orders.get(i);
            String priceString = order.get("price");
            if (priceString == null || priceString.equals("")) {
                // Товары без цены не учитываются
                continue;
            } else {
                // A non-empty price must keep at least one digit after stripping, or
                // Integer.valueOf throws NumberFormatException.
                price = Integer.valueOf(priceString.replaceAll("\\D+",""));
            }
            amount = Integer.valueOf(order.get("amount"));
            totalAmount += amount;
            totalPrice += price * amount;
        }
        HashMap<String, Integer> totals = new HashMap<>();
        totals.put("total_price", totalPrice);
        totals.put("total_amount", totalAmount);

        return totals;
    }

    /**
     * Opens the orders store in the main database file on each call and returns the five listed
     * columns for each order.
     */
    public SparseArray<HashMap<String, String>> loadOrders(){
        Orders orders = new Orders(this, mainDbFileName);
        String[] keys = new String[] {
            "product_name", "icon_url", "amount", "product_id", "price"
        };
        return orders.select(keys);
    }


    public void showTotals(SparseArray<HashMap<String, String>> orders) {
        TextView totals = (TextView) findViewById(R.id.cart_delivery_type_total);
        ColorsManager colorsManager = new ColorsManager(this);
        totals.setTextColor(colorsManager.getTitleColor());
        // The sum covers only the goods; the shown code adds no delivery cost to it.
        totals.setText(
                "Всего заказов - "
                        + computeTotals(orders).get("total_amount")
                        + " , на сумму - "
                        + computeTotals(orders).get("total_price") + " руб."
                        + ", без учета стоимости доставки"
        );
    }

    /**
     * Expects o to be a JSONObject whose delivery_types array is present. A null o leaves
     * deliveryTypes unchanged and binds an empty spinner.
     */
    public void showDeliveryTypes(Object o) {
        JSONObject jsonObject = (JSONObject)o;
        deliverySpinner = (Spinner)findViewById(R.id.cart_delivery_type_spinner);
        List<String> spinnerArray =  new ArrayList<>();
        if (jsonObject != null) {
            deliveryTypes = (JSONArray)jsonObject.get("delivery_types");
            // Null entries add no spinner row.
            for (Object deliveryType: deliveryTypes) {
                if (deliveryType != null) {
                    // Each non-null entry must have a name, because toString is called on it
                    // directly.
                    spinnerArray.add(((JSONObject)deliveryType).get("name").toString());
                }
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliverySpinner.setAdapter(spinnerArrayAdapter);
        // The listener goes on after the adapter. Once the spinner lays out its initial selection,
        // onItemSelected shows the first type's description without any user input.
        deliverySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void downloadJSON() {
        // The URL comes from Settings. When it is null, no request starts and nothing here fills
        // the spinner.
        String url = new Settings().getDeliveryTypeUrl(this);
        MyTaskGet myTaskGet = new MyTaskGet(this, "CartDeliveryTypeActivity");
        if (url != null) {
            myTaskGet.execute(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Создание нового View:
        // 1-пар. - XML-разметка внешнего вида.
        // 2-пар. - корневой элемент не назначен.
        // 3-пар. - не прикрепляется к родительскому элементу.
        View child = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.cart_delivery_type, null, false
        );

        /* Добавление контента(всех нходящих в нее View) на родительский View
        на позицию 0. При положительном индексе отсчет идет сверху вниз.*/
        mDrawer.addView(child, 0);

        // Загрузка JSON с типами доставки
        downloadJSON();

        // The database is read after the GET task has been started, so the totals do not depend on
        // the download.
        orders = loadOrders();

        showTotals(orders);

        indexInput = (EditText) findViewById(R.id.cart_delivery_type_index);
        cityInput = (EditText) findViewById(R.id.cart_delivery_type_city);
        streetInput = (EditText) findViewById(R.id.cart_delivery_type_street);
        houseInput = (EditText) findViewById(R.id.cart_delivery_type_house);
        flatInput = (EditText) findViewById(R.id.cart_delivery_type_flat);

        LinearLayout deliveryButton = (LinearLayout) findViewById(R.id.cart_delivery_type_button);

        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );

        ColorsManager colorsManager = new ColorsManager(this);
        deliveryButton.addView(
                new SimpleEasyButton(
                        this,
                        "Далее",
                        colorsManager.getTitleColor(),
                        16
                ),
                parameters
        );
        // The click listener is attached to the container layout, not to the SimpleEasyButton
        // placed inside it.
        deliveryButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    String index = indexInput.getText().toString();
                    String city = cityInput.getText().toString();
                    String street = streetInput.getText().toString();
                    String house = houseInput.getText().toString();
                    String flat = flatInput.getText().toString();

                    // All five fields are required. Only exactly empty strings are rejected, so
                    // input made only of spaces counts as filled.
                    if (index.equals("") || city.equals("") || street.equals("") || house.equals("") || flat.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CartDeliveryTypeActivity.this);
                        builder.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                        builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();

                    } else {
                        List<NameValuePair> params = new ArrayList<>();
                        // delivery_type is sent only when types are loaded, one is selected and
                        // the selected entry has a "type".
                        if (deliveryTypes != null && deliverySpinner.getSelectedItemPosition() >= 0) {
                            int selectedItemPosition = deliverySpinner.getSelectedItemPosition();
                            // The spinner position is used directly as the index into
                            // deliveryTypes, as it is in onItemSelected.
                            JSONObject selectedDeliveryObj = (JSONObject) deliveryTypes.get(selectedItemPosition);
                            Object type = selectedDeliveryObj.get("type");
                            if (type != null) {
                                params.add(new BasicNameValuePair("delivery_type", type.toString()));
                                Log.d(TAG, "spinner= " + type);
                            }
                        }
                        params.add(new BasicNameValuePair("index", index));
                        params.add(new BasicNameValuePair("city", city));
                        params.add(new BasicNameValuePair("street", street));
                        params.add(new BasicNameValuePair("house", house));
                        params.add(new BasicNameValuePair("flat", flat));
                        // The parameters travel through a static setter on CartUserDataActivity
                        // rather than through the Intent, so they must be set before
                        // startActivity.
                        CartUserDataActivity.setPostParams(params);
                        Intent intent = new Intent(CartDeliveryTypeActivity.this, CartUserDataActivity.class);
                        startActivity(intent);
                    }
                }
            });

        // deliveryInfo is looked up last, but selection callbacks arrive only after onCreate
        // returns, so it is already set when onItemSelected reads it.
        deliveryInfo = (TextView) findViewById(R.id.cart_delivery_type_delivery_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    @Override
    public void setActionBarTitle() {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows the chosen type's description. When deliveryTypes is null or the entry has no
        // description, the previous text stays.
        Object description = null;
        if (deliveryTypes != null) {
            JSONObject deliveryObj = (JSONObject) deliveryTypes.get(position);
            description = deliveryObj.get("description");
            if (description != null) {
                deliveryInfo.setText(description.toString());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
