/*
 * Shows a grid of pictures fetched as JSON pages from the api_url string, with a spinner, a banner
 * ad and analytics. getTheJsonData builds each Volley request, and its listener appends parsed
 * Image objects to the list the adapter shares, records the last item's timestamp as the next
 * offset and clears the loading flag. Reaching the bottom queues the next page while none is
 * pending, and start-up or the reload button empties the list and queues the first page. Tapping a
 * cell opens PictureDetails with that picture's fields as extras.
 */
package com.alronia.camu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.alronia.camu.objects.Image;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends Activity {
	private static final float ROTATE_FROM = 0.0f;
	/**
	 * Ten full turns, negative so counter-clockwise, over the 3000 ms set below.
	 */
	private static final float ROTATE_TO = -3600.0f;

	private GridViewImageAdapter adapter;
	private GridView grid;
	private String instaframe_url;
	private RotateAnimation r;
	private ImageView rotate;
	private List<Image> images = new ArrayList<Image>();
	private RequestQueue queue; 
	/**
	 * True while a page request is pending, which keeps onScroll from queueing the same page
	 * again.
	 */
	private boolean loading = false;
	/**
	 * Timestamp of the last listed picture, as text, sent as the offset for the next page; it is
	 * null until a page has arrived.
	 */
	private String oldest_timestamp;
	private boolean listEnd = false;
	/**
	 * Static so the adapters and the other screens can reach it. Each screen that shows images
	 * initialises it, as a screen restored in a new process runs before this activity.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressLint("StringFormatMatches")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		instaframe_url = getString(R.string.api_url);

		rotate = (ImageView) findViewById(R.id.loader);
		queue = Volley.newRequestQueue(this);
		grid = (GridView) findViewById(R.id.gridview);
		// Must run before the adapter displays anything, since every cell uses this loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		adapter = new GridViewImageAdapter(MainActivity.this, images);
		
		PublisherAdView adView = (PublisherAdView) this.findViewById(R.id.adView);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These keys are the ones PictureDetails reads, and the position indexes images
				// directly because getItem returns only the position.
				Bundle bundle = new Bundle();
				bundle.putString("full_picture_url", images.get(position).fullPicUrl);
				bundle.putString("thumb_url", images.get(position).thumbUrl);
				bundle.putString("uuid", images.get(position).uuid);
				bundle.putString("avatar", images.get(position).avatarUrl);
				bundle.putString("username", images.get(position).userName);
				bundle.putString("tweet", images.get(position).description);
				bundle.putString("displayurl", images.get(position).source);
				bundle.putString("name", images.get(position).name);
				bundle.putInt("timestamp", images.get(position).timestamp);
				Intent intent = new Intent(MainActivity.this, PictureDetails.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	            // Fires when the last cell is on screen, e.g. first 12 + 9 visible = 21 total. The
	            // firstVisibleItem check skips the empty grid at start (0 + 0 = 0) and a list that
	            // fits on one screen.
	            if(((firstVisibleItem + visibleItemCount) == totalItemCount) && !loading && !listEnd && (firstVisibleItem != 0)) {
	                Log.d("SCROLLED", "TO BOTTOM");
	                loading = true;
	                queue.add(getTheJsonData(false));
	            }
			}
		});

	 	r = new RotateAnimation(ROTATE_FROM, ROTATE_TO,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF,
	            0.5f);
	        r.setDuration(3000);
	        // Plays once, and the first parsed picture cancels it earlier.
	        r.setRepeatCount(0);
		rotate.startAnimation(r);

		queue.add(getTheJsonData(true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * With reloader true, it resets the list and requests the first page; otherwise it requests
	 * the page after oldest_timestamp. Either way the caller must add the returned request to
	 * queue.
	 */
	public JsonArrayRequest getTheJsonData(final boolean reloader) {
		String url;
		
		if (reloader) {
			// Drops pending pages, so none of them appends to the new list.
			queue.cancelAll(MainActivity.this);
			// A cancelled request never reaches its listeners, so the flag is cleared here or it
			// would block paging.
			loading = false;
			images.clear();
			adapter.notifyDataSetChanged();
			url = instaframe_url;
		} else {
			// E.g. a last timestamp of 1234 gives api_url?offset=1234.
			url = instaframe_url + "?offset=" + oldest_timestamp;
		}
		JsonArrayRequest jsObjRequest = new JsonArrayRequest
				(url, 
						new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray mainobj) {
						// Each element needs all nine keys; a missing one skips that picture only,
						// and the rest of the page still loads.
						for (int i = 0; i < mainobj.length(); i++) {
							try {

								String thumb = mainobj.getJSONObject(i).getString("thumb_url");
								String image_url = mainobj.getJSONObject(i).getString("full_picture_url");
								String description = mainobj.getJSONObject(i).getString("tweet");
								String timestamp = mainobj.getJSONObject(i).getString("timestamp");
								String display_url = mainobj.getJSONObject(i).getString("display_url");
								String tweet_id = mainobj.getJSONObject(i).getString("uuid");
								String avatar = mainobj.getJSONObject(i).getString("avatar_url");
								String name = mainobj.getJSONObject(i).getString("name");
								String user_name = mainobj.getJSONObject(i).getString("twitter_name");

								// Timestamps arrive as strings. A non-numeric value throws
								// NumberFormatException, which skips the picture like a missing key.
								Image img = new Image(tweet_id, name, user_name, avatar, description, thumb, image_url, display_url, Integer.parseInt(timestamp));
								images.add(img);
								// Stops the spinner once a picture is listed.
								r.cancel();
								r.reset();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						
						// The list is empty only after a reset followed by a page with no usable
						// pictures, and then the offset keeps its previous value.
						if (!images.isEmpty()) {
							oldest_timestamp = Integer.toString(images.get(images.size()-1).timestamp);
						}
						adapter.notifyDataSetChanged();
						loading = false;
					}
				}, new Response.ErrorListener() {    

					@Override    
					public void onErrorResponse(VolleyError error) {       
						// Clearing the flag lets the next scroll to the bottom retry the page.
						Log.d("response", "Response => " + error.toString());
						loading = false;
					}

				});
		// The tag lets cancelAll in a reload drop this request.
		jsObjRequest.setTag(MainActivity.this);
		return jsObjRequest;
	}

	public void ClickReceiver(View v) {
		if (v.getId() == R.id.reloader) {
			// Scrolls back to the top before the list is emptied and refilled.
			grid.setSelection(0);
			queue.add(getTheJsonData(true));
		} 
	}

	/**
	 * Saves the listed picture with this uuid where PictureDetails' Save puts it, off the main thread.
	 */
	public void DownloadImageToGallery(String uuid) {
		for (final Image img : images) {
			// Each matching picture starts its own thread, and no match does nothing.
			if (img.uuid.equals(uuid)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PictureDetails.DownloadImage(img.fullPicUrl, img.uuid);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen's start to analytics, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
