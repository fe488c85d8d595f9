/*
 * Sends URL-encoded form fields by HTTP POST on a background thread, parses the reply as JSON and
 * passes the result back to the screen that started the request. The constructor stores the form
 * pairs, a caller-chosen type string and an optional progress bar. onPreExecute shows the bar, and
 * doInBackground posts to params[0] and returns the parsed object, or null after a protocol, I/O
 * or parse error. onPostExecute then hides the bar and uses the type to pick which activity the
 * context is cast to and which callback gets the status. The context must therefore be the
 * activity that matches the chosen type.
 */
package com.beldario.appid1507.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1507.map_module.AddReviewActivity;
import com.beldario.appid1507.cart_module.CartUserDataActivity;
import com.beldario.appid1507.map_module.contact_page.ContactActivity;
import com.beldario.appid1507.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1507.map_module.contact_page.ContactPageFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

//////////////////////////////////////////////////////////////////////////////
//This class connect to server and get data.
//////////////////////////////////////////////////////////////////////////////

public class MyTaskPost extends AsyncTask<String, Void, Object>{
	/**
	 * Holds the parsed reply of the request and is set to null when any of the caught errors
	 * occurs; doInBackground returns it.
	 */
	Object obj;
	String type;
	Context context;
	ArrayList<String> urls = new ArrayList<String>();
	int error_type;
	List<NameValuePair> nameValuePairs;
	String LOG_TAG = "MyTaskPost";
	ProgressBar loader;
	public static String comment_type;
	Logger log = Helper.getMyLog(ContactPageFragment.class.getName());
	
	@SuppressWarnings("deprecation")//Ignore warning for HttpVersion.HTTP_1_1
	@Override
	public Object doInBackground(String... params) {
		HttpParams myParams = new BasicHttpParams();
		
		HttpProtocolParams.setContentCharset(myParams, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(myParams, "UTF-8");
		
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// Read timeout of 4000 ms: if the server sends nothing for four seconds, execute throws an
		// IOException and the task ends with a null result.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000);
		
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		myParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		
		// params[0] is the target URL, so execute must be given at least one string.
		HttpPost httpPost = new HttpPost(params[0]);
		
		try {
			Log.d(LOG_TAG, "Начинаем отправку");
			// The form body is built from the pairs passed to the constructor and encoded as
			// UTF-8.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(ent);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			
			// BufferedHttpEntity reads the whole response body into memory before the reader below
			// is opened.
			HttpEntity entity = new BufferedHttpEntity(httpEntity);
	        InputStream is = entity.getContent();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        // Lines are joined again with "\n", so the text gets a trailing newline, which the
	        // JSON parser ignores as whitespace.
	        while ((line = reader.readLine()) != null){
	        	sb.append(line + "\n");
	        }
	        is.close();
	        String json = sb.toString();
	        
	        JSONParser jp = new JSONParser();
	        if (json == null) return null;
	        obj = jp.parse(json);
	        
	    } catch (ClientProtocolException e) {
	    	obj = null;
	    }catch (IOException e) {
	    	obj = null;
	    } catch (ParseException e) {
	    	obj = null;
		}
		
		return obj;
	}
	
	/**
	 * loader may be null, and then no progress is shown or hidden.
	 */
	public MyTaskPost(Context context, String type, List<NameValuePair> nameValuePairs, ProgressBar loader){
		this.nameValuePairs = nameValuePairs;
		this.context = context;
		this.type = type;
		if (loader!=null){
			this.loader = loader;
		}
	}

	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (loader!=null)
			loader.setVisibility(View.GONE);
		
		
		// On a null result, the three form-posting types get the literal status "Error", and any
		// other type gets no callback.
		if (result == null) {
			if (this.type.equals("add_rating_to_object")) {
				((ContactPageActivity)context).currentFragment.showResultMessage("Error");
			} else if (this.type.equals("add_review_to_object")) {
				((AddReviewActivity)context).onReviewPosted("Error");
			} else if (this.type.equals("cart")) {
				((CartUserDataActivity)context).onOrderSent("Error");
			}
			return;
		}
		
		JSONObject jObj = null;
		try {
			// A reply that parses to something other than a JSON object, for example an array,
			// fails this cast. The exception is logged, jObj stays null and status stays "".
			jObj = (JSONObject) result;
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception", e);
		}
		
		String status = "";
		if (jObj != null) {
			// Only status is used after this block; message and type are read but not passed on.
			status = jObj.get("status").toString();
			String message = jObj.get("message").toString();
			String type = jObj.get("type").toString();
		}
		
		// Example: with type "cart" and the reply {"status":"ok","message":"...","type":"..."},
		// this calls onOrderSent("ok"). The location type passes the whole object instead, and
		// only when it was parsed.
		if (this.type.equals("add_rating_to_object")) {
			((ContactPageActivity)context).currentFragment.showResultMessage(status);
		} else if (this.type.equals("add_review_to_object")) {
			((AddReviewActivity)context).onReviewPosted(status);
		} else if (this.type.equals("cart")) {
			((CartUserDataActivity)context).onOrderSent(status);
		} else if (this.type.equals("MyCurrentLocationListener") && jObj != null) {
			((ContactActivity)context).onContactsLoaded(jObj);
		}
	}
	
	@Override
	protected void onPreExecute() {
		if (loader!=null)
			loader.setVisibility(View.VISIBLE);
	}

}
