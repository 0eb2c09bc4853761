/*
 * Robolectric tests of MainActivity's grid against the Feed rule's server. The app loads on its
 * own threads, so every check first waits through Feed.waitFor rather than reading the grid at
 * once.
 */
package com.alronia.camu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give decoded bitmaps real pixels, which Feed.colourOf reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Matches the app's picture addresses only if api_url is at localhost:8089, as FeedServer
	 * builds its /files/ address from api_url.
	 */
	private static final String FILES = "http://localhost:8089/files/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Feed feed = new Feed();
	private MainActivity activity;
	private GridView grid;

	private void open(int count) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridview);
		waitForCount(count);
	}

	private void waitForCount(int count) throws Exception {
		Feed.waitFor(() -> grid.getCount() == count);
	}

	private void scrollToEnd() {
		grid.setSelection(grid.getCount() - 1);
	}

	private Intent tap(int position) {
		// Clicks with no view and the position as id; getNextStartedActivity gives the intent so
		// started, or null if none.
		grid.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheFeedsFirstPage() throws Exception {
		open(12);
		// p16, the newest, comes first; its thumbnail is red.png
		Feed.waitFor(() -> Feed.colourOf((ImageView) grid.getChildAt(0)) == Color.RED);
	}

	@Test
	public void scrollingToTheEndAppendsThePageOlderThanTheLastPicture() throws Exception {
		open(12);
		scrollToEnd();
		waitForCount(16);
		// Positions 11 and 12 straddle the pages: p05 ends the first, and p04, the next older,
		// starts the second; 16 = 12 + 4.
		assertEquals("p05", tap(11).getStringExtra("uuid"));
		assertEquals("p04", tap(12).getStringExtra("uuid"));
		assertEquals("p01", tap(15).getStringExtra("uuid"));
	}

	@Test
	public void reloadGoesBackToTheFirstRowAndShowsTheFirstPageOnce() throws Exception {
		open(12);
		scrollToEnd();
		waitForCount(16);
		activity.findViewById(R.id.reloader).performClick();
		// Twelve, not 28, shows that the first page replaces the grid instead of being appended to
		// it.
		waitForCount(12);
		assertEquals(0, grid.getFirstVisiblePosition());
		assertEquals("p16", tap(0).getStringExtra("uuid"));
		assertEquals("p05", tap(11).getStringExtra("uuid"));
	}

	@Test
	public void tappingAPictureOpensItsDetails() throws Exception {
		open(12);
		Intent intent = tap(0);
		assertEquals(PictureDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals(FILES + "green.png", intent.getStringExtra("full_picture_url"));
		assertEquals(FILES + "red.png", intent.getStringExtra("thumb_url"));
		assertEquals("p16", intent.getStringExtra("uuid"));
		assertEquals(FILES + "yellow.png", intent.getStringExtra("avatar"));
		assertEquals("dipark", intent.getStringExtra("username"));
		assertEquals("City lights #night #city #lights #neon #skyline #long", intent.getStringExtra("tweet"));
		assertEquals("https://twitter.com/dipark/status/16", intent.getStringExtra("displayurl"));
		assertEquals("Di Park", intent.getStringExtra("name"));
		assertEquals(1765054000, intent.getIntExtra("timestamp", 0));
	}

	@Test
	public void downloadImageToGallerySavesThatPicture() throws Exception {
		open(12);
		activity.DownloadImageToGallery("p16");
		File saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "picstitch/p16.png");
		byte[] green = Files.readAllBytes(new File("stubs/data/green.png").toPath());
		// Waiting for the full length keeps the comparison from reading a half-written file.
		Feed.waitFor(() -> saved.isFile() && saved.length() == green.length);
		assertArrayEquals(green, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFailedRequestLeavesTheGridAndALaterScrollAsksAgain() throws Exception {
		open(12);
		// With no server, the scroll's request fails; half a second later the grid must still hold
		// 12. feed.before() then starts a fresh server on the same port, which after() stops.
		feed.server.stop();
		scrollToEnd();
		Feed.run(500);
		assertEquals(12, grid.getCount());
		feed.before();
		scrollToEnd();
		waitForCount(16);
	}

	private static String picture(String uuid, String timestamp) {
		// One entry with every key the app reads, with paths relative to the data folder; the
		// timestamp is a JSON string.
		return "{\"uuid\":\"" + uuid + "\",\"name\":\"N\",\"twitter_name\":\"n\",\"avatar_url\":\"red.png\",\"tweet\":\"t\","
				+ "\"thumb_url\":\"red.png\",\"full_picture_url\":\"red.png\",\"display_url\":\"d\",\"timestamp\":\"" + timestamp + "\"}";
	}

	@Test
	public void picturesLackingAKeyOrWithABadTimestampAreSkipped() throws Exception {
		// The rule's server holds the port, so it stops before one on the temporary folder takes
		// it.
		feed.server.stop();
		Files.write(folder.getRoot().toPath().resolve("feed.json"), ("[" + picture("a", "300") + ","
				+ picture("b", "200").replace("\"tweet\":\"t\",", "") + "," + picture("c", "soon") + ","
				+ picture("d", "100") + "]").getBytes("UTF-8"));
		feed.server = Feed.start(folder.getRoot());
		// The server sorts by timestamp, reading "soon" as 0, giving a, b, d, c; the app drops b,
		// which lacks tweet, and c, leaving a then d.
		open(2);
		assertEquals("a", tap(0).getStringExtra("uuid"));
		assertEquals("d", tap(1).getStringExtra("uuid"));
	}
}
