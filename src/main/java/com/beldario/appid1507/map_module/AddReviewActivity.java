/*
 * Lets the user send a text review for the object whose id arrives in the "server_id" extra. The
 * send button gets a pressed/normal background built in code, grey when pressed and the title
 * colour otherwise. When both fields are filled, a press records an analytics event, posts type,
 * name, review and server_id, and at once shows a thank-you dialog whose OK returns RESULT_OK and
 * closes the screen. onReviewPosted only reacts to an "Error" status.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyTaskPost;
import com.beldario.appid1507.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReviewActivity extends SubActivity {
	
	/**
	 * Assigned in onCreate and read by the send handler, which can only run after that.
	 */
	EasyTracker tracker;
    public void trackEvent(String action){
    }
	
	/**
	 * Replaced in onCreate by getStringExtra, which yields null rather than "" when the extra is
	 * absent.
	 */
	String serverId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review);
		loadLeftMenu();
        tracker = EasyTracker.getInstance(this);
		
		final EditText nameEdit = (EditText) this.findViewById(R.id.add_review_name_edittext);
		final EditText reviewEdit = (EditText) this.findViewById(R.id.add_review_text_edittext);
		TextView sendButton = (TextView) this.findViewById(R.id.add_review_send_button);
		
		// A state list uses the first entry whose states match, and the empty state set matches
		// everything, so the pressed entry has to be added before the default one.
		StateListDrawable states = new StateListDrawable();
        ShapeDrawable pressedShape = new ShapeDrawable (new RectShape());
        pressedShape.getPaint().setColor(getResources().getColor(R.color.Gray));
        states.addState(new int[] {android.R.attr.state_pressed},  pressedShape);
        ShapeDrawable standardShape = new ShapeDrawable (new RectShape());
        
        ColorsManager colorManager = new ColorsManager(this);
        standardShape.getPaint().setColor(colorManager.getTitleColor());
        states.addState(new int[] {},  standardShape);
        
        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            sendButton.setBackground(states);
        } else{
            sendButton.setBackgroundDrawable(states);
        }
        
		serverId = getIntent().getStringExtra("server_id");
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only exactly empty text blocks sending; a field holding just spaces still counts
				// as filled.
				if(!nameEdit.getText().toString().equals("") 
						&& !reviewEdit.getText().toString().equals("")){
				
					tracker.send(MapBuilder.createEvent("contact page", "review", "send review press", null).build());
					
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
			        params.add(new BasicNameValuePair("type", "review"));
			        params.add(new BasicNameValuePair("name", nameEdit.getText().toString()));
			        params.add(new BasicNameValuePair("review", reviewEdit.getText().toString()));
			        params.add(new BasicNameValuePair("server_id", serverId));
			        
			        // The tag "add_review_to_object" identifies this request to the post task.
			        MyTaskPost taskPost = new MyTaskPost(AddReviewActivity.this, "add_review_to_object", params, null);
			        taskPost.execute("http://backend.example/map/api/saveDataFromApp");
					
			        // The dialog appears right after the request is started, without waiting for
			        // its outcome, so thanks are shown even when the post later fails.
			        AlertDialog.Builder builder = new AlertDialog.Builder(AddReviewActivity.this);
					builder.setMessage(getString(R.string.default_thank_you));

					builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							AddReviewActivity.this.setResult(RESULT_OK);
							AddReviewActivity.this.finish();
						}
					});
					builder.show();
				}
			}
		});
	}

	/**
	 * The review was already thanked for; a failed post is reported.
	 */
	public void onReviewPosted(String status) {
		// Only the exact status "Error" produces the toast; any other status is ignored.
		if (status.equals("Error")) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setActionBarTitle() {
	}
}
