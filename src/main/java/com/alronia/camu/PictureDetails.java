/*
 * Shows one picture from the extras MainActivity sets: the thumbnail, full picture and avatar
 * through the shared loader, plus the relative age, the text and up to five hashtags, with an
 * interstitial ad loaded. ClickReceiver dispatches taps by view id to close, share, open the
 * source link, save or go full screen. Saving runs DownloadImage in an AsyncTask that writes the
 * file under Pictures/picstitch, then onPostExecute updates the button and has the media scanner
 * list the file. DownloadImage is static, so MainActivity saves through it as well.
 */
package com.alronia.camu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PictureDetails extends Activity {

	private Bundle bundle;
	private Button save;
	private ImageView image;
	private ImageView thumb;
	private ImageView avatar;
	private TextView name;
	private TextView time;
	private TextView tweet;
	private TextView hashtag1;
	private TextView hashtag2;
	private TextView hashtag3;
	private TextView hashtag4;
	private TextView hashtag5;
	private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_details);
		MainActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		image = (ImageView) findViewById(R.id.detail_full_pic);
		thumb = (ImageView) findViewById(R.id.detail_thumb);
		avatar = (ImageView) findViewById(R.id.user_icon);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		tweet = (TextView) findViewById(R.id.tweet);
		save = (Button) findViewById(R.id.save);

		bundle = getIntent().getExtras();

		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
		
	    // No stub image here, unlike the grids; the launcher icon shows for an empty url or a
	    // failed load.
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		final Date date = new Date();
		Log.d("teim",Integer.toString(bundle.getInt("timestamp")));
		// Converts seconds to milliseconds, widened to long first because 2000000000 * 1000 would
		// overflow an int. A missing timestamp reads as 0.
		CharSequence timeago = DateUtils.getRelativeTimeSpanString(Long.valueOf(bundle.getInt("timestamp"))*1000,
				date.getTime(), 0);

		
		tweet.setText(bundle.getString("tweet"));
		// Shows e.g. "Name (@handle)".
		name.setText(bundle.getString("name") + " (@" + bundle.getString("username") + ")");
		tweet.setText(bundle.getString("tweet"));
		time.setText(timeago.toString());
		
		MainActivity.imageLoader.displayImage(bundle.getString("thumb_url"), thumb, options);
		MainActivity.imageLoader.displayImage(bundle.getString("full_picture_url"), image, options);
		MainActivity.imageLoader.displayImage(bundle.getString("avatar"), avatar, options);
		
		hashtag1 = (TextView) findViewById(R.id.hashtag1);
		hashtag2 = (TextView) findViewById(R.id.hashtag2);
		hashtag3 = (TextView) findViewById(R.id.hashtag3);
		hashtag4 = (TextView) findViewById(R.id.hashtag4);
		hashtag5 = (TextView) findViewById(R.id.hashtag5);
		
		// Matches a '#' followed by a run of word characters or a run of other characters, so
		// "#sun #sea" gives SUN and SEA. A missing tweet extra makes matcher throw.
		Pattern MY_PATTERN = Pattern.compile("#(\\w+|\\W+)");
		Matcher mat = MY_PATTERN.matcher(bundle.getString("tweet"));
		List<TextView> tags = new ArrayList<TextView>();
		
		tags.add(hashtag1);
		tags.add(hashtag2);
		tags.add(hashtag3);
		tags.add(hashtag4);
		tags.add(hashtag5);
		
        // find() runs before the bound check, so at most five tags are filled, and views with no
        // match keep their layout visibility.
        for (int i = 0; mat.find() && i < 5;i++) {
        	tags.get(i).setText("#" + mat.group(1).toUpperCase());
        	tags.get(i).setVisibility(View.VISIBLE);
        }

	}

	/**
	 * Each branch matches one view id, and any other id is ignored.
	 */
	public void ClickReceiver(View v) {
		if (v.getId() == R.id.close_icon)
			finish();
		else if (v.getId() == R.id.share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, bundle.getString("displayurl"));
			startActivity(Intent.createChooser(intent, "Share this picture"));
		} else if (v.getId() == R.id.view_on_twitter) {
			String url = bundle.getString("displayurl");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		else if (v.getId() == R.id.save) {
			((Button) v).setText("Downloading image...");
			// The button keeps this text until onPostExecute replaces it.
			new DownloadImage().execute(bundle.getString("full_picture_url"), bundle.getString("uuid"));		
		}
		else if (v.getId() == R.id.full_screen || v.getId() == R.id.detail_full_pic) {
			bundle.putString("full_picture_url", bundle
					.getString("full_picture_url"));
			// Hands the whole bundle on, so the full-screen view gets every extra of this screen.
			Intent intent = new Intent(this, TouchImageViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Only a 200 reply returns a stream, and the caller must close it.
	 */
	private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(urlString);
	    HttpResponse response = httpClient.execute(request);
	    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	        throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + urlString);
	    return response.getEntity().getContent();
	}
	
	/**
	 * Returns the saved file.
	 */
	public static File DownloadImage(String url, String name) throws IOException {
		// The download stays open across the try, so the finally below closes it even when the
		// name check or a write fails.
		InputStream input = fetch(url);
		try {
		    File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    File path = new File(storagePath + "/picstitch");
		    // The result is not checked; if the folder is missing, the FileOutputStream below
		    // throws.
		    path.mkdirs();
		    File target = new File(path, name + ".png");
		    // Rejects names that resolve outside the folder: "../x" would become Pictures/x.png,
		    // which lacks the picstitch prefix.
		    if (!target.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
		        throw new IOException("Invalid file name: " + name);
		    }
		    OutputStream output = new FileOutputStream(target);
		    try {
		        byte[] buffer = new byte[1024];
		        int bytesRead = 0;
		        // read returns -1 only at end of stream, and a read of 0 writes nothing and loops.
		        while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
		            output.write(buffer, 0, bytesRead);
		        }
		    } finally {
		        output.close();
		    }
		    return target;
		} finally {
		    // Input closes last, after output, on success or failure.
		    input.close();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Parameters are the url, then the uuid. The result is the saved file's path on success and null
	 * after an IOException, which onPostExecute turns into the button text.
	 */
	private class DownloadImage extends AsyncTask<String, Void, String>  {
		@Override
		protected String doInBackground(String... strings) {
			try {
				// Runs off the main thread, since network calls there are refused.
				return DownloadImage(strings[0], strings[1]).getPath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
	    protected void onPostExecute(String path) {
	    	if (path != null) {
	    		save.setText("Image downloaded to gallery");
	    		// Disabled so a saved picture is not downloaded again from this screen.
	    		save.setEnabled(false);
	    		// This scan adds the new file to the gallery.
	    		MediaScannerConnection.scanFile(PictureDetails.this, new String[] { path }, null, null);
	    	} else {
	    		// Left enabled so a tap retries with the same extras.
	    		save.setText("could not download image, click to try again");
	    	}
	    }

}
}
