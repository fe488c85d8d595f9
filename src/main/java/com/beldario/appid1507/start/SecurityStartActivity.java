/*
 * Gates entry to MainActivity behind a PIN. The typed text must equal the security_pin setting
 * exactly. On a match MainActivity opens; otherwise an error dialog with a close button appears
 * and the user can try again.
 */
package com.beldario.appid1507.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1507.MainActivity;
import com.beldario.appid1507.R;

public class SecurityStartActivity extends Activity
{
  EditText pinEditText;
  AlertDialog.Builder dialogBuilder;

  final String logTag = "SecurityStartActivity";

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The action bar is hidden before setContentView from API 14 on, and after it on API 11 alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getActionBar().hide();
    }
    setContentView(R.layout.security_start);

    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
      getActionBar().hide();
    }
    pinEditText = (EditText) findViewById(R.id.security_start_editText);
    // One builder serves the whole activity; each failed try sets its message and button again,
    // and show builds a new dialog from it.
    dialogBuilder = new AlertDialog.Builder(this);

    Button startAppButton = (Button) findViewById(R.id.security_start_button);

    startAppButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The PIN is a setting; until one is stored the default resource applies.
        String pin = PreferenceManager.getDefaultSharedPreferences(SecurityStartActivity.this).getString("security_pin", getString(R.string.security_pin));
        // Exact comparison with no trimming, so a trailing space makes the entry fail.
        if (pinEditText.getText().toString().equals(pin)) {
          // This screen is not finished, so Back from MainActivity returns to the PIN entry.
          Intent i = new Intent(SecurityStartActivity.this, MainActivity.class);
          startActivity(i);
        } else {
          dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
          dialogBuilder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener()
          {
            // Empty handler; the button only dismisses the dialog.
            public void onClick(DialogInterface dialog, int which)
            {
            }
          });
          dialogBuilder.show();
        }
      }
    });
  }
}
