/*
 * Checks DailyMotionWebView's loading and back key, and that GridViewVideoAdapter fills and reuses
 * rows. Both run under the Feed rule, whose server provides the thumbnails.
 */
package com.alronia.camu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alronia.camu.objects.Video;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
	@Rule
	public Feed feed = new Feed();

	@Test
	public void dailyMotionLoadsTheEmbedAddressAndBackBlanksIt() {
		// embed_html carries a plain address here, which the activity loads as a URL.
		Intent intent = new Intent().putExtra("embed_html", "http://localhost:8089/files/video");
		DailyMotionWebView activity = Robolectric.buildActivity(DailyMotionWebView.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// Robolectric's shadow records the last loadUrl argument.
		assertEquals("http://localhost:8089/files/video", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// onKeyDown is called directly; back must blank the page, then finish.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoAdapterShowsEachThumbnailAndRecyclesItsHolder() throws Exception {
		// Built only to give the adapter a context; its own feed loading runs alongside.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<Video> videos = new ArrayList<>();
		for (String colour : new String[] {"red", "blue"}) {
			Video video = new Video();
			video.thumbUrl = "http://localhost:8089/files/" + colour + ".png";
			videos.add(video);
		}
		GridViewVideoAdapter adapter = new GridViewVideoAdapter(main, videos);
		// No convertView, so the adapter inflates a row and keeps its ViewHolder as the tag.
		View row = adapter.getView(0, null, null);
		GridViewVideoAdapter.ViewHolder holder = (GridViewVideoAdapter.ViewHolder) row.getTag();
		Feed.waitFor(() -> Feed.colourOf(holder.thumbnail) == Color.RED);

		// Handing the row back must reuse it and its holder, while the thumbnail turns from red to
		// blue.
		assertSame(row, adapter.getView(1, row, null));
		assertSame(holder, row.getTag());
		Feed.waitFor(() -> Feed.colourOf(holder.thumbnail) == Color.BLUE);
	}
}
