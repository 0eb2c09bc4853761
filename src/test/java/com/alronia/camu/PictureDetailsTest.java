/*
 * Robolectric tests of PictureDetails, each opened with the very intent MainActivity starts on a
 * tap, so the extras' names and values come from the app itself. They check the texts and images
 * shown, the close, share, Twitter, save and full-screen actions, and a restart where the image
 * loader was never set up.
 */
package com.alronia.camu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureDetailsTest {
	@Rule
	public Feed feed = new Feed();
	private PictureDetails details;

	/** The intent that MainActivity starts for the picture at this position of its first page. */
	private static Intent tapped(int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		Feed.waitFor(() -> grid.getCount() > position);
		grid.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private void open(Intent intent) {
		details = Robolectric.buildActivity(PictureDetails.class, intent).setup().get();
	}

	private Intent click(int id) {
		details.findViewById(id).performClick();
		// The intent that the click started, taken off Robolectric's queue, or null if none.
		return shadowOf(details).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view's top-left pixel is this colour, since images arrive on the loader's
	 * threads.
	 */
	private void waitForColour(int id, int colour) throws Exception {
		Feed.waitFor(() -> Feed.colourOf((ImageView) details.findViewById(id)) == colour);
	}

	@Test
	public void showsThePictureItWasOpenedWith() throws Exception {
		Intent intent = tapped(0);
		// Now minus three hours, in seconds, so the relative time reads "3 hours ago" whatever the
		// feed's own timestamp is.
		intent.putExtra("timestamp", (int) (System.currentTimeMillis() / 1000) - 3 * 3600);
		open(intent);
		assertEquals("Di Park (@dipark)", text(R.id.name));
		assertEquals("3 hours ago", text(R.id.time));
		assertEquals("City lights #night #city #lights #neon #skyline #long", text(R.id.tweet));
		// Hashtag views show the tweet's tags upper-cased in order: #night first, #skyline fifth.
		assertEquals("#NIGHT", text(R.id.hashtag1));
		assertEquals("#SKYLINE", text(R.id.hashtag5));
		assertEquals(View.VISIBLE, details.findViewById(R.id.hashtag5).getVisibility());
		waitForColour(R.id.detail_thumb, Color.RED);
		waitForColour(R.id.detail_full_pic, Color.GREEN);
		waitForColour(R.id.user_icon, Color.YELLOW);

		// Restored in a new process, where MainActivity has not set the loader up.
		ImageLoader.getInstance().destroy();
		// Same intent again, so only the full picture must still load after the destroy.
		open(intent);
		waitForColour(R.id.detail_full_pic, Color.GREEN);

		// p12: "Morning at the pier #sea #sunrise"
		open(tapped(4));
		assertEquals("#SUNRISE", text(R.id.hashtag2));
		assertEquals(View.VISIBLE, details.findViewById(R.id.hashtag2).getVisibility());
		// A tweet with two tags leaves the third view GONE, taking no room.
		assertEquals(View.GONE, details.findViewById(R.id.hashtag3).getVisibility());
	}

	@Test
	public void closeFinishesTheScreen() throws Exception {
		open(tapped(0));
		click(R.id.close_icon);
		assertTrue(details.isFinishing());
	}

	@Test
	public void shareOffersTheDisplayUrlAsText() throws Exception {
		open(tapped(0));
		Intent chooser = click(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://twitter.com/dipark/status/16", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void viewOnTwitterViewsTheDisplayUrl() throws Exception {
		open(tapped(0));
		Intent view = click(R.id.view_on_twitter);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://twitter.com/dipark/status/16", view.getDataString());
	}

	@Test
	public void saveDownloadsTheFullPictureIntoTheGallery() throws Exception {
		open(tapped(0));
		Button save = (Button) details.findViewById(R.id.save);
		click(R.id.save);
		// The button's text is the sign that the download ended; after success the button stays
		// disabled.
		Feed.waitFor(() -> save.getText().toString().equals("Image downloaded to gallery"));
		assertFalse(save.isEnabled());
		File saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "picstitch/p16.png");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/green.png").toPath()), Files.readAllBytes(saved.toPath()));
		// Robolectric records each path handed to MediaScannerConnection.scanFile, so this shows
		// the file was passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
	}

	@Test
	public void saveWritesNothingOutsideTheGalleryFolder() throws Exception {
		Intent intent = tapped(0);
		// A uuid with "../" would put the file in Pictures itself if joined as is; the test wants
		// the failure text, the button left enabled for a retry, and no such file.
		intent.putExtra("uuid", "../escaped");
		open(intent);
		Button save = (Button) details.findViewById(R.id.save);
		click(R.id.save);
		Feed.waitFor(() -> save.getText().toString().equals("could not download image, click to try again"));
		assertTrue(save.isEnabled());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory("Pictures"), "escaped.png").exists());
	}

	@Test
	public void fullScreenAndATapOnThePictureShowItFullScreen() throws Exception {
		open(tapped(0));
		Intent tap = click(R.id.detail_full_pic);
		assertEquals(TouchImageViewActivity.class.getName(), tap.getComponent().getClassName());
		Intent button = click(R.id.full_screen);
		assertEquals(TouchImageViewActivity.class.getName(), button.getComponent().getClassName());
		// The extra carries the same address as the full picture shown on this screen, green.png.
		assertEquals("http://localhost:8089/files/green.png", button.getStringExtra("full_picture_url"));

		// With the loader destroyed, the full screen must set it up itself before it can load
		// green.png.
		ImageLoader.getInstance().destroy();
		TouchImageViewActivity full = Robolectric.buildActivity(TouchImageViewActivity.class, button).setup().get();
		ImageView image = (ImageView) full.findViewById(R.id.full_screen_image);
		Feed.waitFor(() -> Feed.colourOf(image) == Color.GREEN);
	}
}
