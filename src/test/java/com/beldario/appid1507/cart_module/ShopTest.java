/*
 * Robolectric tests of the shop flow: the product list and page, the cart, the delivery type and
 * user data screens, and the order reaching the backend replacement. addOrder writes cart lines
 * straight into the Orders table of the database file that Settings names, and orders() counts the
 * rows there. Tests can therefore set up and check the cart without going through its screens.
 * Each screen's successor is read from the intents the shadow application recorded and started by
 * hand with host.start.
 */
package com.beldario.appid1507.cart_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.backend.BackendServer;
import com.beldario.appid1507.catalog_module.ProductPageActivity;
import com.beldario.appid1507.catalog_module.ProductsActivity;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.Settings;

import java.util.Map;

import org.json.simple.parser.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	AndroidHost host;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
	}

	/** One unsent cart line of two, as the cart holds it. */
	Orders addOrder(int productId, String name, String price) {
		// This is the same database file that the cart screens and orders() open, so the inserted
		// line shows up in them.
		Orders table = new Orders(host.app, new Settings().getDbFileName(host.app));
		android.content.ContentValues order = new android.content.ContentValues();
		order.put("product_id", productId);
		order.put("icon_url", "");
		order.put("product_name", name);
		order.put("price", price);
		// With amount 2, the checkout test's line at price 500 totals 2 × 500 = 1000.
		order.put("amount", 2);
		table.insert(order);
		return table;
	}

	static void fillAddress(CartDeliveryTypeActivity delivery) {
		// Each address field gets "1", so none of them is left empty when the button is pressed.
		for (int field : new int[] { R.id.cart_delivery_type_index, R.id.cart_delivery_type_city, R.id.cart_delivery_type_street,
				R.id.cart_delivery_type_house, R.id.cart_delivery_type_flat }) {
			((EditText) delivery.findViewById(field)).setText("1");
		}
	}

	int orders() {
		// Selecting only product_id is enough to count the rows.
		return new Orders(host.app, new Settings().getDbFileName(host.app)).select(new String[] { "product_id" }).size();
	}

	@Test
	public void productsListOpensAProductWhosePageAddsItToTheCart() throws Exception {
		ProductsActivity products = host.start(ProductsActivity.class, new Intent(host.app, ProductsActivity.class)
				.putExtra("url", "http://shop.deliveryvendor.example/api/json.php?option=get_products&app_id=1507"));
		host.run(10000);
		ListView list = (ListView) products.findViewById(R.id.products_listview);
		assertEquals(2, list.getAdapter().getCount());
		// The row built for position 1 is passed as convertView for position 0, so the check
		// covers a recycled row getting its special price shown again.
		View withoutSpecialPrice = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, withoutSpecialPrice, list).findViewById(R.id.products_listview_special_price).getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.products_listview_main).performClick();
		Intent page = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ProductPageActivity.class.getName(), page.getComponent().getClassName());

		ProductPageActivity product = host.start(ProductPageActivity.class, page);
		host.run(10000);
		assertEquals("City map", ((TextView) product.findViewById(R.id.product_page_title)).getText().toString());
		LinearLayout footer = (LinearLayout) product.findViewById(R.id.product_page_bottom_footer);
		assertEquals(4, footer.getChildCount());
		// Footer child 3 adds the product to the cart; the second click still leaves one row, so
		// the same product is not added twice.
		footer.getChildAt(3).performClick();
		assertEquals(1, orders());
		footer.getChildAt(3).performClick();
		assertEquals(1, orders());
	}

	@Test
	public void productWithoutPicturePriceOrParametersIsShownAndAdded() throws Exception {
		ProductPageActivity product = host.start(ProductPageActivity.class, new Intent(host.app, ProductPageActivity.class));
		// bindProduct is fed a product with no picture, price or parameters and only two buttons:
		// child 0 is Info and child 1 the busket button.
		product.bindProduct(new JSONParser().parse("{\"product_id\": \"9\", \"product_name\": \"Postcard\", \"product_buttons\": ["
				+ "{\"name\": \"Info\", \"icon\": \"\", \"type\": \"product_info\"}, {\"name\": \"Cart\", \"icon\": \"\", \"type\": \"busket\"}]}"));
		LinearLayout footer = (LinearLayout) product.findViewById(R.id.product_page_bottom_footer);
		footer.getChildAt(0).performClick();
		footer.getChildAt(1).performClick();
		assertEquals(1, orders());
	}

	@Test
	public void unpricedProductAndAnEmptyAmountKeepTheCheckoutWorking() throws Exception {
		// An empty price stands for an unpriced product.
		Orders table = addOrder(3, "Leaflet", "");

		BusketActivity cart = host.start(BusketActivity.class, new Intent(host.app, BusketActivity.class));
		ListView list = (ListView) cart.findViewById(R.id.busket_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.busket_item_amount).performClick();
		// The amount dialog is confirmed as it comes up, and the stored amount stays 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2", table.select(new String[] { "amount" }).get(0).get("amount"));

		// The post parameters are set before the screen starts, here to an empty list; the total
		// is then expected to show the amount 2 of the unpriced line.
		CartUserDataActivity.setPostParams(new java.util.ArrayList<org.apache.http.NameValuePair>());
		CartUserDataActivity user = host.start(CartUserDataActivity.class, new Intent(host.app, CartUserDataActivity.class));
		assertTrue(((TextView) user.findViewById(R.id.busket_userdata_total)).getText().toString().contains("- 2 ,"));
	}

	@Test
	public void withNoDeliveryTypesTheOrderGoesOnWithoutOne() throws Exception {
		CartDeliveryTypeActivity delivery = host.start(CartDeliveryTypeActivity.class, new Intent(host.app, CartDeliveryTypeActivity.class));
		host.run(10000);
		// This is called after host.run, so the empty list replaces whatever the backend sent.
		delivery.showDeliveryTypes(new JSONParser().parse("{\"delivery_types\": []}"));
		fillAddress(delivery);
		delivery.findViewById(R.id.cart_delivery_type_button).performClick();
		assertEquals(CartUserDataActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyCartAndEmptyFieldsAreRefused() throws Exception {
		BusketActivity cart = host.start(BusketActivity.class, new Intent(host.app, BusketActivity.class));
		((LinearLayout) cart.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick();
		// With the cart table empty, the order button starts nothing.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());

		CartUserDataActivity.setPostParams(new java.util.ArrayList<org.apache.http.NameValuePair>());
		CartUserDataActivity user = host.start(CartUserDataActivity.class, new Intent(host.app, CartUserDataActivity.class));
		((EditText) user.findViewById(R.id.busket_userdata_name)).setText("Anna");
		user.findViewById(R.id.busket_userdata_button).performClick();
		// With only the name filled in and no delivery type chosen, the screen refuses with the
		// delivery type note.
		assertEquals(user.getString(R.string.cart_delivery_type_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cartOrderGoesThroughDeliveryAndUserDataToTheShop() throws Exception {
		addOrder(2, "Museum ticket", "500");

		BusketActivity cart = host.start(BusketActivity.class, new Intent(host.app, BusketActivity.class));
		assertTrue(((TextView) cart.findViewById(R.id.busket_total)).getText().toString().contains("1000"));
		((LinearLayout) cart.findViewById(R.id.busket_zakaz)).getChildAt(0).performClick();
		// The intent is the one the cart click queued, so the delivery screen gets the extras that
		// the click set.
		CartDeliveryTypeActivity delivery = host.start(CartDeliveryTypeActivity.class, shadowOf(host.app).getNextStartedActivity());
		host.run(10000);
		// The backend replacement is expected to offer two delivery types.
		assertEquals(2, ((android.widget.Spinner) delivery.findViewById(R.id.cart_delivery_type_spinner)).getAdapter().getCount());
		fillAddress(delivery);
		delivery.findViewById(R.id.cart_delivery_type_button).performClick();
		CartUserDataActivity user = host.start(CartUserDataActivity.class, shadowOf(host.app).getNextStartedActivity());
		((EditText) user.findViewById(R.id.busket_userdata_name)).setText("Anna");
		((EditText) user.findViewById(R.id.busket_userdata_telephone)).setText("+70000000002");
		((EditText) user.findViewById(R.id.busket_userdata_email)).setText("anna@example.org");
		// The size of BackendServer.received before the click is the index that the order request
		// takes once it is received.
		int before = BackendServer.received.size();
		user.findViewById(R.id.busket_userdata_button).performClick();
		host.run(10000);

		Map<String, String> sent = BackendServer.received.get(before);
		assertEquals("shop-api.example/map/api/saveDataFromApp", sent.get("request"));
		assertEquals("send_offer", sent.get("action"));
		assertEquals("courier", sent.get("delivery_type"));
		// The line's product id and amount are both 2, so this is the line's key and its value.
		assertEquals("2", sent.get("2"));
		assertEquals(user.getString(R.string.default_thank_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once the order is sent, the cart table is expected to be empty.
		assertEquals(0, orders());
		// Runs what is still queued on the main looper, so nothing is left pending when the test
		// ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
