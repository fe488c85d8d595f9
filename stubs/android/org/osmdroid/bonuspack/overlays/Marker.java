/*
 * Stand-in for osmbonuspack's Marker (org.osmdroid.bonuspack is not served by any registry):
 * an osmdroid 4.3 overlay that draws an icon at a position, anchored at a fraction of the icon,
 * and reports a tap on the icon to onMarkerClickDefault.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	protected GeoPoint mPosition;
	protected Drawable mIcon;
	protected float mAnchorU = 0.5f;
	protected float mAnchorV = 1.0f;

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setAnchor(float anchorU, float anchorV) {
		mAnchorU = anchorU;
		mAnchorV = anchorV;
	}

	public void remove(MapView mapView) {
		mapView.getOverlays().remove(this);
	}

	private Rect iconBounds(MapView mapView) {
		Point point = mapView.getProjection().toPixels(mPosition, null);
		int width = mIcon.getIntrinsicWidth();
		int height = mIcon.getIntrinsicHeight();
		int left = point.x - Math.round(width * mAnchorU);
		int top = point.y - Math.round(height * mAnchorV);
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mIcon == null || mPosition == null) {
			return;
		}
		mIcon.setBounds(iconBounds(mapView));
		mIcon.draw(canvas);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		if (mIcon == null || mPosition == null) {
			return false;
		}
		Rect screen = mapView.getProjection().getScreenRect();
		if (!iconBounds(mapView).contains((int) event.getX() + screen.left, (int) event.getY() + screen.top)) {
			return false;
		}
		return onMarkerClickDefault(this, mapView);
	}

	protected boolean onMarkerClickDefault(Marker marker, MapView mapView) {
		return true;
	}
}
