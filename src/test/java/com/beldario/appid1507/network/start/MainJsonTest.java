/*
 * Builds the start service's REST interface against the service's own server url and requests the
 * main menu for guide 1507. The answer must hold a database url, a 32-character hash and a
 * positive size. A request for guide 9999 must fail with status 404.
 */
package com.beldario.appid1507.network.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.network.Helper;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class MainJsonTest {

	@Test
	public void backendAnswersTheMainJsonRequestOfTheStartServiceAndRefusesOtherGuides() throws Exception {
		// The instance is not kept, and it is created only for the setup its constructor does.
		new AndroidHost();
		MainJsonService service = Robolectric.buildService(MainJsonService.class).create().get();
		MainJsonInterface api = service.createRestAdapterBuilder().setEndpoint(service.getServerUrl()).build()
				.create(MainJsonInterface.class);

		Response response = api.getMainJson("getMainMenu", "en", "1507");
		JSONObject json = (JSONObject) new JSONParser().parse(new Helper().getMyBodyString(response));
		assertEquals("http://maps.appvendor.example/files/main1507.sqlite", json.get("sqlite_url"));
		assertEquals(32, json.get("sqlite_hash").toString().length());
		assertTrue(((Number) json.get("sqlite_size")).longValue() > 0);

		// Retrofit throws RetrofitError for a non-2xx status, so reaching the throw means the
		// other guide's menu was served.
		try {
			api.getMainJson("getMainMenu", "en", "9999");
			throw new AssertionError("another guide's menu was served");
		} catch (RetrofitError e) {
			assertEquals(404, e.getResponse().getStatus());
		}
	}
}
