/*
 * An osmdroid overlay that draws nothing and only logs the geographic point under each confirmed
 * single tap.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class DroidOverlay extends Overlay{

    final String tag = "DroidOverlay";
    Context context;
    public DroidOverlay(Context ctx) {
        super(ctx);
        context = ctx;
    }

    
    @Override
    protected void draw(Canvas canvas, MapView mapView,
            boolean shadow) {
        
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event,
            MapView mapView) {
        // Screen pixels are turned into a map position through the map's current projection.
        Object p = mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
        Log.d(tag, "p= "+p);
        // Returning false leaves the tap unconsumed, so other overlays and the map still receive
        // it.
        return false;
    }
}
