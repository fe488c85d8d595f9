package com.beldario.appid1507;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's zoom buttons for osmdroid's map: Robolectric's framework builds the controller without
 * its buttons, so their state is only kept here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

	boolean visible;

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}
}
