/*
 * Builds the cart screen. It reads the stored orders from the local database, lists them through
 * BusketAdapter, prints the total item count and price, and adds an EasyButton carrying the
 * goToDeliveryType action name. The orders are loaded once in onCreate, and that single snapshot
 * feeds both the adapter and the totals line. hasOrders reads the database again on each call and
 * shows an alert when it finds nothing. The screen's layout is inflated into the drawer container
 * inherited from SubActivity.
 */
package com.beldario.appid1507.cart_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.menu.EasyButton;

import java.util.HashMap;

public class BusketActivity extends SubActivity implements ActivityInterface {

    ListView listView;
    BusketAdapter adapter;
    final String TAG = "BusketActivity";

    // Функция рассчитывает количество заказов и общую сумму
    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> orders){
        // Sums amount, and price times amount, over every order. Non-digit characters are stripped
        // from the price first, so "1 250 руб." counts as 1250. Example: orders of 100 × 2 and "1
        // 250 руб." × 1 give total_amount 3 and total_price 1450.
        int totalPrice = 0;
        int totalAmount = 0;
        Integer price;
        Integer amount;
        for (int i = 0; i < orders.size(); i++) {
            // SparseArray.get(i) looks up by key i, so the loop assumes the keys run from 0 to
            // size()-1.
            HashMap<String, String> order = orders.get(i);
            price = 0;
            try {
                // A missing price throws inside the try just as an unparsable one does, and both
                // leave price at 0.
                price = Integer.valueOf(order.get("price").replaceAll("\\D+",""));
            } catch (Exception e){
                // Нераспознанная цена считается нулевой
            }
            // The amount is parsed without a guard, so it must be a plain integer string.
            amount = Integer.valueOf(order.get("amount"));
            totalPrice += price * amount;
            totalAmount += amount;
        }
        HashMap<String, Integer> totals = new HashMap<String, Integer>();
        totals.put("total_price", totalPrice);
        totals.put("total_amount", totalAmount);

        return totals;

    }

    /**
     * Opens the orders store in the main database file on each call and returns the five listed
     * columns as one key-to-value map per order.
     */
    public SparseArray<HashMap<String, String>> loadOrders(){
        Orders orders = new Orders(this, mainDbFileName);
        String[] keys = new String[] {
            "product_name", "icon_url", "amount", "product_id", "price"
        };
        return orders.select(keys);
    }


    public void showTotals(SparseArray<HashMap<String, String>> orders) {
        TextView totals = (TextView) findViewById(R.id.busket_total);
        ColorsManager colorsManager = new ColorsManager(this);
        totals.setTextColor(colorsManager.getTitleColor());
        // computeTotals is called once for each figure. Both calls receive the same orders
        // argument, so the two numbers agree.
        totals.setText(
                "Всего заказов - "
                        + computeTotals(orders).get("total_amount")
                        + " , на сумму - "
                        + computeTotals(orders).get("total_price") + " руб."
        );
    }

    /**
     * Reads the database again instead of reusing the displayed list, so the answer reflects the
     * stored orders at call time. When the store is empty, it shows an alert whose OK button does
     * nothing and returns false.
     */
    public boolean hasOrders(){
        if(loadOrders().size()!=0){
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Добавьте хотя бы один товар в Корзину!");
            builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        }
    }

    /**
     * Delegates to the adapter created in onCreate, so it must not be called before onCreate has
     * run.
     */
    public void refreshAdapter(){
        adapter.reload();

    }

    @Override
    public void downloadJSON() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Создание нового View:
        // 1-пар. - XML-разметка внешнего вида.
        // 2-пар. - корневой элемент не назначен.
        // 3-пар. - не прикрепляется к родительскому элементу.
        View child = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.busket, null, false);

        /* Добавление контента(всех нходящих в нее View) на родительский View
        на позицию 0. При положительном индексе отсчет идет сверху вниз.*/
        mDrawer.addView(child, 0);

        listView = (ListView) findViewById(R.id.busket_listview);

        SparseArray<HashMap<String, String>> orders = loadOrders();

        adapter = new BusketAdapter(
                this,
                orders
        );


        listView.setAdapter(adapter);

        // Uses the same snapshot that was given to the adapter, so the list and the totals line
        // start out consistent.
        showTotals(orders);

        LinearLayout zakaz = (LinearLayout)findViewById(R.id.busket_zakaz);

        // MATCH_PARENT in both directions with weight 1 lets the button fill the zakaz container.
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        );

        ColorsManager colorsManager = new ColorsManager(this);
        zakaz.addView(
                new EasyButton(
                        this,
                        "Оформить",
                        colorsManager.getTitleColor(),
                        "goToDeliveryType",
                        null
                ),
                parameters
        );

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    @Override
    public void setActionBarTitle() {

    }

}
