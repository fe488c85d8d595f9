/*
 * Collects the customer's name, phone and e-mail and posts them with the cart's contents as an
 * order. onCreate reads the cart rows from the orders database, shows the item and price totals,
 * and adds a send button. A tap needs the static postParams to have been set through setPostParams
 * and all three fields to be filled. It then copies those params, appends the contact fields, the
 * app id, an action name and one pair per product, and hands the list to MyTaskPost. onOrderSent
 * clears the cart rows when the status is success and tells the user the outcome.
 */
package com.beldario.appid1507.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyTaskPost;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.map_module.MapActivity;
import com.beldario.appid1507.menu.SimpleEasyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUserDataActivity extends SubActivity implements ActivityInterface {

    final String logTag = "CartUserDataActivity";
    /**
     * Cart rows are loaded once in onCreate, and the send handler reads this array, not the
     * database, when it builds the order.
     */
    SparseArray<HashMap<String, String>> cartItems;
    /**
     * Static, so it is shared by all instances; it is set from outside through setPostParams
     * before the button is tapped. A null value makes the tap show an error that leads to
     * MapActivity.
     */
    static List<NameValuePair> postParams;

    public static void setPostParams(List<NameValuePair> map) {
        postParams = map;
    }

    /**
     * Sums price times amount, and the amounts alone, over all positions, with keys assumed to run
     * from 0 to size-1. For example, price "450 rub." becomes 450, and with amount "3" it adds
     * 1350 to total_price and 3 to total_amount.
     */
    private HashMap<String, Integer> calculateTotals(SparseArray<HashMap<String, String>> positions) {
        HashMap<String, Integer> totals = new HashMap<String, Integer>();
        int total_price = 0;
        int total_amount = 0;
        // получаем итоги
        for (int i = 0; i < positions.size(); i++) {
            HashMap<String, String> product = positions.get(i);
            String strPrice = product.get("price");
            // удалить все нецифровые символы, заменив их (с помощью replaceAll) пустой строкой ""
            strPrice = strPrice == null ? "" : strPrice.replaceAll("\\D+", "");
            // A missing or empty price counts as 0, as in the cart; the number must fit in an int.
            int price = strPrice.equals("") ? 0 : Integer.valueOf(strPrice);
            String amount_str = product.get("amount");
            // The amount must be a numeric string; a null or empty value makes Integer.valueOf
            // throw NumberFormatException.
            int amount = Integer.valueOf(amount_str);
            total_price += (price * amount);
            total_amount += amount;
        }
        totals.put("total_price", total_price);
        totals.put("total_amount", total_amount);
        return totals;
    }

    public SparseArray<HashMap<String, String>> loadProducts() {
        // Reads the five columns that the totals and the order need, from the orders database file
        // named by mainDbFileName.
        Orders db = new Orders(this, mainDbFileName);
        String[] columns = {"product_name", "icon_url", "amount", "product_id", "price"};
        SparseArray<HashMap<String, String>> data = db.select(columns);
        return data;
    }

    public void showTotals(SparseArray<HashMap<String, String>> positions) {
        TextView totals = (TextView) findViewById(R.id.busket_userdata_total);
        ColorsManager cm = new ColorsManager(this);
        totals.setTextColor(cm.getTitleColor());
        HashMap<String, Integer> totalMap = calculateTotals(positions);
        int total_price = totalMap.get("total_price");
        int total_amount = totalMap.get("total_amount");
        // Both totals go into one fixed message, and the price is a whole number because
        // calculateTotals keeps only its digits.
        totals.setText("\u0412\u0441\u0435\u0433\u043E \u0437\u0430\u043A\u0430\u0437\u043E\u0432 - " + total_amount + " , \u043D\u0430 \u0441\u0443\u043C\u043C\u0443 - " + total_price + " \u0440\u0443\u0431., \u0431\u0435\u0437 \u0443\u0447\u0435\u0442\u0430 \u0441\u0442\u043E\u0438\u043C\u043E\u0441\u0442\u0438 \u0434\u043E\u0441\u0442\u0430\u0432\u043A\u0438");
    }

    @Override
    public void downloadJSON() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cart_user_data, null, false);
        // The screen's layout is inserted at index 0 of mDrawer, and the findViewById calls below
        // can reach its views only after this insertion.
        mDrawer.addView(view, 0);

        cartItems = loadProducts();
        showTotals(cartItems);

        // назначаем функцию для кнопки отправки данных
        LinearLayout lin_button = (LinearLayout) findViewById(R.id.busket_userdata_button);
        LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        ColorsManager cm = new ColorsManager(this);

        // The button uses the same title color as the totals text.
        SimpleEasyButton button = new SimpleEasyButton(this, "\u041E\u0442\u043F\u0440\u0430\u0432\u0438\u0442\u044C", cm.getTitleColor(), 16);
        lin_button.addView(button, button_params);
        final EditText nameField = (EditText) findViewById(R.id.busket_userdata_name);
        final EditText telephoneField = (EditText) findViewById(R.id.busket_userdata_telephone);
        final EditText emailField = (EditText) findViewById(R.id.busket_userdata_email);

        // The click handler is set on the container layout that holds the button.
        lin_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postParams is checked before the fields, so an empty form with no params still
                // shows the error dialog that leads to the map.
                if (postParams != null){
                    String yourName = nameField.getText().toString();
                    String telephone = telephoneField.getText().toString();
                    String email = emailField.getText().toString();

                    // No trimming is done, so a field holding only a space counts as filled.
                    if (!yourName.equals("") && !telephone.equals("") && !email.equals("")) {
                        // собираем данные в параметры для отправки
                        List<NameValuePair> order = new ArrayList<NameValuePair>(postParams);
                        order.add(new BasicNameValuePair("name", yourName));
                        order.add(new BasicNameValuePair("telephone", telephone));
                        order.add(new BasicNameValuePair("email", email));
                        Settings settings = new Settings();
                        order.add(new BasicNameValuePair("app_id", settings.getAppId(CartUserDataActivity.this)));
                        order.add(new BasicNameValuePair("action", "send_offer"));  // для сервера

                        // cartItems - товары в корзине
                        for (int i = 0; i < cartItems.size(); i++) {
                            HashMap<String, String> product = cartItems.get(i);
                            // Each product adds a pair named by its product id, with the amount as
                            // the value; duplicate ids in the cart give duplicate pair names.
                            order.add(new BasicNameValuePair(product.get("product_id"), product.get("amount")));
                            Log.d(logTag, "product_id= " + product.get("product_id"));
                            Log.d(logTag, "amount= " + product.get("amount"));
                         }

                        // The order list is handed to MyTaskPost, and the API address is passed to
                        // execute.
                        MyTaskPost myTaskPost = new MyTaskPost(CartUserDataActivity.this, "cart", order, null);
                        Log.d(logTag, "Отправка заказа");
                        myTaskPost.execute("https://shop-api.example/map/api/saveDataFromApp");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);
                        builder.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                        builder.setPositiveButton("\u041E\u041A", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               // пока ничего не заполнили или что то не заполнили
                            }
                        });
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);
                    builder.setMessage(getResources().getString(R.string.info_error));
                    builder.setPositiveButton("\u041E\u041A", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK opens MapActivity.
                            startActivity(new Intent(CartUserDataActivity.this, MapActivity.class));
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    /**
     * The shop's answer to the order: on success the cart is emptied and the user thanked.
     */
    public void onOrderSent(String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Any status other than exactly "success" is reported as a network error and leaves the
        // cart as it is; a null status throws NullPointerException.
        if (status.equals("success")) {
            // The cart's rows are removed before the thank-you message is shown.
            new Orders(this, mainDbFileName).delete();
            builder.setMessage(getString(R.string.default_thank_you));
        } else {
            builder.setMessage(getString(R.string.network_error));
        }
        // A null listener only closes the dialog.
        builder.setPositiveButton(getString(R.string.default_ok), null);
        builder.show();
    }

    @Override
    public void setActionBarTitle() {

    }
}
