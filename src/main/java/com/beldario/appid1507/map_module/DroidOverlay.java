package com.beldario.appid1507.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Overlay that draws nothing. Its touch handler only logs the projected point.
 */
public class DroidOverlay extends org.osmdroid.e.a.a_2{

    final String tag = "DroidOverlay";
    Context context;
    public DroidOverlay(Context ctx) {
        super(ctx);
        context = ctx;
    }

    
    @Override
    protected void a(Canvas canvas, org.osmdroid.e.e mapView,
            boolean shadow) {
        
    }

    @Override
    public boolean a(MotionEvent event,
            org.osmdroid.e.e mapView) {
        // Touch coordinates are truncated to whole pixels before projection.
        Object p = mapView.getProjection_2().a((int)event.getX(), (int)event.getY());
        Log.d(tag, "p= "+p);
        // Always returns false after logging.
        return false;
    }
}
