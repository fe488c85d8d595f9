/*
 * Lets the user type an app ID, saves it as the APP_ID preference and opens StartActivity. The
 * text is stored as typed with no checks, and this screen is not finished, so Back returns to it.
 */
package com.beldario.appid1507.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;

public class EnterAppIdActivity extends Activity
{
  EditText appIdEditText;
  AlertDialog.Builder dialogBuilder;

  final String logTag = "EnterAppIdActivity";

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The action bar is hidden before setContentView from API 14 on, and after it on API 11 alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getActionBar().hide();
    }
    setContentView(R.layout.enter_app_id);

    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
      getActionBar().hide();
    }
    appIdEditText = (EditText) findViewById(R.id.enter_app_id_editText);
    dialogBuilder = new AlertDialog.Builder(this);

    Button startAppButton = (Button) findViewById(R.id.enter_app_id_button);

    startAppButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
          MyPreferencesManager sp = new MyPreferencesManager(EnterAppIdActivity.this);
          // Saved before StartActivity is started, so the new ID is already stored when that
          // screen opens.
          sp.saveStringPreferences("APP_ID", appIdEditText.getText().toString());

          Intent i = new Intent(EnterAppIdActivity.this, StartActivity.class);
          startActivity(i);
      }
    });
  }
}
