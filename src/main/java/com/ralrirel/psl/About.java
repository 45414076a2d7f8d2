/*
 * Builds the about screen. setlayout applies bundled Roboto fonts to the texts and writes the
 * version line. From API 14 up, it also sets the action bar title, the up arrow and the title
 * font. onCreate prepares a plain-text share intent that onCreateOptionsMenu later hands to the
 * share provider. Menu items open the translation project page or the store review page, and the
 * home button closes the screen.
 */
package com.ralrirel.psl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * About screen reached from the main menu; it reuses the main menu and shares the app link.
 */
public class About extends Activity {
	
	private TextView textView2,textView3,textView01,TextView01,textView02,actionBarTitleView;
	private Typeface Roboto,Bold,titleTypeface;
	private ShareActionProvider mShareActionProvider;
	private Intent mShareIntent;
	private int actionBarTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Built in onCreate so the intent is ready when onCreateOptionsMenu passes it to the share
		// provider; its text extra is the app_link string.
		mShareIntent = new Intent();
		mShareIntent.setAction(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_link));
		setlayout();
		EasyTracker.getInstance().setContext(this);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.help_translate) {
			Uri url = Uri.parse("http://crowdin.net/project/pocket-screen-lock");
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
		else if (id==R.id.add_review){
			Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.ralrirel.psl&reviewId=0");
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
		// Home is checked apart from the chain above; it finishes this activity, and every item
		// still returns the superclass result.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.share);
		MenuItem about = menu.findItem(R.id.about);
		// Hidden because the user is already on this screen.
		about.setVisible(false);
		// ShareActionProvider exists only from API 14; older releases hide the share item instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mShareActionProvider = (ShareActionProvider) item.getActionProvider();
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(mShareIntent);
			}
		} else { 
			item.setVisible(false);
		}
		return true;
	}
	
	public void setlayout() {
		Roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-MediumItalic.ttf");
		textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setTypeface(Roboto);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setTypeface(Bold);
		textView02 = (TextView) findViewById(R.id.TextView02);
		textView02.setTypeface(Bold);
		textView01 = (TextView) findViewById(R.id.textView01);
		textView01.setTypeface(Bold);
		TextView01 = (TextView) findViewById(R.id.TextView01);
		TextView01.setTypeface(Bold);
		// Joins two string resources with a space; for example "Version" and "1.2" give "Version
		// 1.2".
		textView02.setText(getResources().getString(R.string.version) + " "
				+ getResources().getString(R.string.version_code));
		// HONEYCOMB_MR2 is API 13, so this block runs only from API 14 up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			getActionBar().setTitle(getResources().getString(R.string.about));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Finds the platform's own title view by resource name; if the name is absent,
			// getIdentifier gives 0 and the view lookup can return null.
			actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			actionBarTitleView = (TextView) getWindow().findViewById(actionBarTitle);
			titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		}
		// A null title view makes setTypeface throw; the exception goes to analytics as non-fatal
		// and the title keeps its default font.
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				actionBarTitleView.setTypeface(titleTypeface);
			}
		} catch (NullPointerException er) {
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.sendException(er.getMessage(), false);
		}
	}
}
