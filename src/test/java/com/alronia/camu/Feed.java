/*
 * JUnit rule that runs a FeedServer on the app's api_url around each test, plus static helpers
 * that the tests share.
 */
package com.alronia.camu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import feed.FeedServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Serves the feed of stubs/ on api_url for each test, and waits for the app's own threads.
 */
class Feed extends ExternalResource {
	/**
	 * Left open to the package so a test can stop it and put another server in its place; after()
	 * stops whichever server is there.
	 */
	FeedServer server;

	@Override
	protected void before() throws IOException {
		server = start(new File("stubs/data"));
	}

	@Override
	protected void after() {
		server.stop();
	}

	static FeedServer start(File data) throws IOException {
		return new FeedServer(RuntimeEnvironment.getApplication().getString(R.string.api_url), data);
	}

	/** Lets the app's threads and its main looper run for about this long. */
	static void run(int millis) throws InterruptedException {
		// Real sleeps let background threads work while idleFor moves the main looper's clock the
		// same 50 ms; 120 gives three rounds, 150 ms in all, and 0 gives none.
		for (int i = 0; i < millis; i += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the app until the condition holds, for ten seconds at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 checks, 50 ms apart; the condition is then checked once more for the
		// assertion.
		for (int i = 0; i < 200 && !condition.call(); i++)
			run(50);
		assertTrue(condition.call());
	}

	/** The colour of the top left pixel that the view shows, 0 for none. */
	static int colourOf(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
	}
}
