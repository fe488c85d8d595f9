/*
 * Runs a registration form: the user enters a name and an email, and the send button checks first
 * for empty fields, then for an "@" in the email. A valid form is posted from an AsyncTask with
 * OkHttp, adding the app id from Settings and the device language. The outcome appears as a
 * dialog, where success closes the screen on OK and failure leaves it open. The running task is
 * kept in a field so onDestroy can cancel it.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

public class AddYourCompanyActivity extends SubActivity{
	final String tag = "AddYourCompanyActivity";
	
	EditText emailEdit, nameEdit;
	/**
	 * Holds only the latest request; a second submit replaces the reference, so onDestroy cancels
	 * only the last one.
	 */
	AsyncTask<Void, Void, Boolean> task;
	
	/**
	 * OK only closes the dialog, leaving the form open so the user can try again.
	 */
	final void showNetworkError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.network_error));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	final void showRegisteredDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.you_are_registered_check_your_email));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * The field texts are read here on the main thread into finals, because doInBackground runs on
	 * another thread.
	 */
	final void submitForm(){
		Settings settings = new Settings();
		final String appId = settings.getAppId(this);
		final String name = nameEdit.getText().toString();
		final String email = emailEdit.getText().toString();
		

		task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				OkHttpClient httpClient = new OkHttpClient();
				
				RequestBody formBody = new FormEncodingBuilder()
				.add("name", name)
				.add("email", email)
				.add("app_id", appId)
				.add("lang", Locale.getDefault().getLanguage())
				.build();

				Request request = new Request.Builder().url("http://backend.example/contactUs/api/contactSender").post(formBody).build();
				try{
					Response response = httpClient.newCall(request).execute();
					
					Log.d(tag, "response.message() = "+response.message());
					Log.d(tag, "response.body() = "+response.body());

					// isSuccessful is true only for codes 200 to 299; for example, a 404 returns
					// false and leads to the network-error dialog.
					return response.isSuccessful();
				}catch (IOException ex){
					// a failed request is reported as unsuccessful
				}
				// Reached only when the call throws IOException.
				return false;
			}

			// Not an AsyncTask callback; it is called from onPostExecute, which runs on the main
			// thread, so showing dialogs here is allowed.
			protected void handleResult(Boolean isSuccessful) {
				if(isSuccessful)
					showRegisteredDialog();
				else
					showNetworkError();
			};

			protected void onPostExecute(Boolean item_list) {
				handleResult(item_list);
			};
		};
		task.execute();
	}
	
	/**
	 * A request still running when the screen goes away shows no answer on it.
	 */
	@Override
	public void onDestroy() {
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	final boolean hasEmptyFields(){
		// Untrimmed text is checked, so a field holding spaces counts as filled.
		if(emailEdit.getText().toString().equals("") || nameEdit.getText().toString().equals(""))return true;
		return false;
	}
	
	final boolean isValidEmail(){
		// The only check is for an "@"; for example, "a@" passes.
		if(!emailEdit.getText().toString().contains("@"))return false;
		return true;
	}
	
	final void showAllFieldsRequired(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_fields_required));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	final void showInvalidEmail(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Invalid email");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = inflater.inflate(R.layout.addyourcompany, null, false);
		// The form is inserted at index 0 of the drawer provided by SubActivity, ahead of its
		// existing children.
		mDrawer.addView(v1, 0);
		
		easyTracker.send(MapBuilder.createEvent("add your company", "loads counter", "loads", null).build());
		
		ColorsManager colorManager = new ColorsManager(this);
		emailEdit = ((EditText)findViewById(R.id.addyourcompany_edittext));
		nameEdit = ((EditText)findViewById(R.id.addyourcompany_name_et));
		Button send = (Button) findViewById(R.id.addyourcompany_send);
		send.setBackgroundColor(colorManager.getTitleColor());
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields are checked first, so an empty email shows the all-fields message
				// rather than the invalid-email one.
				if(hasEmptyFields())showAllFieldsRequired();
				else{
					if(!isValidEmail())showInvalidEmail();
					else{
						// The event label carries the typed email.
						easyTracker.send(MapBuilder.createEvent("add your company", "send press", emailEdit.getText().toString(), null).build());
						submitForm();
					}
				
				}
			}
		});
	}
	
	@Override
	public void setActionBarTitle(){}
}
