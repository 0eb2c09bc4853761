/*
 * Builds MainActivity once, waits for the first pictures and another second for thumbnails, then
 * draws the window's whole decor view into a bitmap saved as PNG. The server is stopped in finally
 * even when a wait fails.
 */
package com.alronia.camu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import feed.FeedServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app's MainActivity against the feed server of stubs/ (or the data folder that
 * -Dfeed.data names), prints what its grid shows and writes the screen to target/screen.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started by hand, as this class uses no Feed rule.
		FeedServer feed = Feed.start(new File(System.getProperty("feed.data", "stubs/data")));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			GridView grid = (GridView) activity.findViewById(R.id.gridview);
			Feed.waitFor(() -> grid.getCount() > 0);
			Feed.run(1000);
			System.out.println("The grid shows " + grid.getCount() + " pictures");

			View screen = activity.getWindow().getDecorView();
			// The decor view's size after setup; createBitmap throws if either is zero.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// target/ must already exist, or the stream fails to open.
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The screen is in target/screen.png");
		} finally {
			feed.stop();
		}
	}
}
