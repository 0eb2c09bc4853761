/*
 * Inflates full_screen and loads the intent's picture URL into its one ImageView through
 * MainActivity's shared loader.
 */
package com.alronia.camu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the picture named by the "full_picture_url" extra, filling the screen.
 */
public class TouchImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen);
		// Set up here too, so this screen works when MainActivity has not set the loader up in
		// this process.
		MainActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		ImageView image = (ImageView) findViewById(R.id.full_screen_image);
		MainActivity.imageLoader.displayImage(getIntent().getExtras().getString("full_picture_url"), image);
	}
}
