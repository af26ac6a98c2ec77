/*
 * One test drives the launch. WelcomeActivity is built first and its string resource gives the
 * BackendServer address; then looper time passes until the next screen is started, and that screen
 * is opened. The screen gets a fixed 480 by 800 layout, is drawn into a bitmap and written as PNG.
 * The printed texts come from AppRunner.collectTexts on the same decor.
 */
package com.torreto.lianxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torreto.lianxue.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the
 * app from its launcher activity, lets the splash pass, prints the screen that shows and saves it
 * as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The server starts after the welcome screen is built but before any looper time passes,
		// so posted work that calls the backend finds it running.
		BackendServer server = BackendServer.start(welcome.getString(R.string.dataservice_post));
		try {
			// Three seconds of looper time run the welcome screen's delayed posts; one more second
			// after opening lets the next screen's own replies land.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Activity screen = AppRunner.follow(welcome);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View decor = screen.getWindow().getDecorView();
			// Measuring and laying out at a fixed 480 by 800 px give the decor a size, as no real
			// window does here.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// In native graphics mode the draw fills real pixels, so the PNG shows the screen.
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			List<String> texts = new ArrayList<>();
			AppRunner.collectTexts(decor, texts);
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + texts);
			System.out.println("Saved: " + png.getAbsolutePath());
		} finally {
			// Stopping in finally frees the port even when drawing or writing the file throws.
			server.stop();
		}
	}
}
