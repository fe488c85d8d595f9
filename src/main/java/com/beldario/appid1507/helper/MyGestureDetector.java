/*
 * A gesture listener that shows a toast for a vertical fling up or down, and reports every fling
 * as unhandled.
 */
package com.beldario.appid1507.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private static final String LOG_TAG = "MyGestureDetector";

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * The field is static, so all instances share it, and every detector uses the context of the
     * most recently constructed one.
     */
    private static Context context;
    public MyGestureDetector(Context context) {
        this.context = context;

    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {

            Log.d(LOG_TAG, "e1.getY()= " + e1.getY());
            Log.d(LOG_TAG, "e2.getY()= " + e2.getY());
            // Vertical travel over 250 px is ignored, so a toast needs travel between 121 and 250
            // px at more than 200 px/s. For example, moving from y=500 to y=320 is 180 px upward,
            // and at velocityY -900 it shows "UP Swipe".
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
                // too far off the path: not a swipe
            }
            else if(e1.getY()-e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
                Toast.makeText(context, "UP Swipe", Toast.LENGTH_SHORT).show();
            }
            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(context, "Down Swipe", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
        }
        // Returning false leaves the fling to other handlers, even when a toast was shown.
        return false;
    }

}
