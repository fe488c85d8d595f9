package com.beldario.appid1507;

import android.app.Activity;
import android.content.Intent;

import com.beldario.appid1507.start.MainStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): starts the app from its launcher on the Robolectric host with
 * the backend replacement, and saves each screen that it reaches to target/screens/ with its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(30000);
		int n = 0;
		for (Activity activity : host.activities) {
			String name = ++n + "-" + activity.getClass().getSimpleName();
			AndroidHost.screenshot(activity, new File("target/screens/" + name + ".png"));
			System.out.println("screen " + name + ": " + AndroidHost.visibleTexts(activity));
		}
	}
}
