/*
 * Runs an exit screen with two image buttons sized from the screen. Yes goes to the launcher home
 * and finishes every activity in this task's affinity, while no opens PVMS_MainActivity. On
 * creation it requests a native ad and, when a network is connected, downloads a JSON list of
 * entries in an AsyncTask. Entries whose package (the text before the first underscore) is already
 * installed are dropped. The rest go into the shared static list Java_Grid_Utils.packArr, which a
 * one-row GridView shows through SimpleAdapter. Each onResume drops entries for packages installed
 * since, reshuffles the list and refreshes the adapter.
 */
package com.solnemex.mypicstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.solnemex.mypicstatus.appicon.Java_Grid_Utils;
import com.solnemex.mypicstatus.appicon.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMS_STech_Exit extends Activity {

	private LinearLayout adView;
	/**
	 * Holds the most recently requested native ad; onAdLoaded compares the loaded ad against this
	 * field so only that request gets inflated.
	 */
	private NativeAd nativeAd;
	private NativeAdLayout nativeAdLayout;

	ProgressDialog progress;
	RelativeLayout rrad;
	ImageView yes,no,text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.will_stech_exit);

		yes = findViewById(R.id.yes);
		no = findViewById(R.id.no);

		loadNativeAd();

		// Sizes are scaled from a 1080x1920 reference layout: on a 720x1280 screen the button is
		// 260*720/1080 = 173 by 110*1280/1920 = 73 pixels, and the top margin, taken from width,
		// is 170*720/1080 = 113.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 260 / 1080, getResources().getDisplayMetrics().heightPixels * 110 / 1920);
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params3.setMargins(getResources().getDisplayMetrics().widthPixels * 200 / 1080, getResources().getDisplayMetrics().widthPixels * 170 / 1080, 0, 0);
		yes.setLayoutParams(params3);

		getAppIcons();

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 260 / 1080, getResources().getDisplayMetrics().heightPixels * 110 / 1920);
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params4.setMargins(0, getResources().getDisplayMetrics().widthPixels * 170 / 1080, getResources().getDisplayMetrics().widthPixels * 200 / 1080, 0);
		no.setLayoutParams(params4);




		// FLAG_ACTIVITY_NEW_TASK is required to start the home intent here, and finishAffinity
		// then closes this activity together with those below it in the same task that share its
		// affinity.
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finishAffinity();

			}
		});
		// Opens the main screen without finishing this one, so the exit screen stays on the back
		// stack.
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PVMS_STech_Exit.this, PVMS_MainActivity.class);
				startActivity(intent);

			}
		});



	}

	@Override
	protected void onDestroy() {
		nativeAd.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first; the main screen is then started in its place.
		super.onBackPressed();
		Intent intent = new Intent(PVMS_STech_Exit.this, PVMS_MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Collects entries whose package is now installed, so apps the user installed from the
		// grid disappear on return. A malformed entry only skips itself through the inner catch.
		// The outer catch absorbs failures such as the adapter not yet existing because the
		// download has not finished.
		ArrayList<String> arrapack = new ArrayList<String>();
		try {
			for (int i = 0; i < Java_Grid_Utils.packArr.size(); i++) {
				try {
					if (checkPackageExist(Java_Grid_Utils.packArr.get(i).split("_")[0])) {

						arrapack.add(Java_Grid_Utils.packArr.get(i));
					}
				} catch (Exception e) {
				}
			}

			// removeAll removes every equal string, so duplicate entries for the same package are
			// all dropped.
			Java_Grid_Utils.packArr.removeAll(arrapack);

			Collections.shuffle(Java_Grid_Utils.packArr);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
		}

		super.onResume();
	}

	/**
	 * Makes the grid as wide as all its items put together, so one column per item gives a single
	 * row; for example 5 items whose first measures 200 pixels give a width of 1000.
	 */
	private void setDynamicWidth(GridView gv) {
		ListAdapter mGV1Adapter = gv.getAdapter();
		if (mGV1Adapter == null) {
			return;
		}

		int count = mGV1Adapter.getCount();
		// Every item is taken to be as wide as the first one
		View listItem = mGV1Adapter.getView(0, null, gv);
		// measure(0, 0) passes UNSPECIFIED for both dimensions, so the item reports its natural
		// size.
		listItem.measure(0, 0);
		int totalWidth = listItem.getMeasuredWidth() * count;

		ViewGroup.LayoutParams params = gv.getLayoutParams();
		params.width = totalWidth;
		gv.setLayoutParams(params);
	}

	/**
	 * Returns true when the package manager can describe the package; any exception, such as the
	 * package not being found, gives false.
	 */
	private boolean checkPackageExist(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@SuppressLint("LongLogTag")
	private ArrayList<String> getPackageList(String result) {
		ArrayList<String> arrapack = new ArrayList<String>();
		try {
			JSONObject resobj = new JSONObject(result);
			JSONObject obj = resobj.getJSONObject("data");
			if (obj != null) {
				arrapack.clear();
				JSONArray arrayapp = obj.getJSONArray("posts");
				for (int i = 0; i < arrayapp.length(); i++) {
					try {
						if (!checkPackageExist(arrayapp.getString(i).split("_")[0])) {
							arrapack.add(arrayapp.getString(i));
						}
					} catch (Exception e) {
					}
				}
			}

		} catch (JSONException e1) {
		}
		return arrapack;
	}

	private SimpleAdapter adapter;
	private GridView gridViewapps;
	private LinearLayout add_scroll;

	/**
	 * The strip stays hidden until a connection is confirmed. The string resource passed to the
	 * task is sent as the package query parameter.
	 */
	private void getAppIcons() {
		add_scroll = findViewById(R.id.add_scroll1);
		add_scroll.setVisibility(View.GONE);
		gridViewapps = findViewById(R.id.gridView);
		rrad = findViewById(R.id.rrad);
		if (isNetworkAvailable()) {
			add_scroll.setVisibility(View.VISIBLE);

			try {
				new GetImagebennerIcon().execute(getResources().getString(R.string.app_icon_packagename_firstscreen));
			} catch (Exception e) {
			}

		} else {
			add_scroll.setVisibility(View.GONE);
			rrad.setVisibility(View.GONE);
			Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class GetImagebennerIcon extends AsyncTask<String, Void, Boolean> {

		@Override
		public Boolean doInBackground(String... params) {

			boolean result;
			try
			{
				// A null or empty package argument skips the request and leaves an empty list,
				// giving false.
				if (params[0] != null && !params[0].toString().equalsIgnoreCase("")) {
					OkHttpClient client = new OkHttpClient();

					Request request = new Request.Builder()
							.url("http://appads.example/getappads.php?package="
									+ params[0]).get().addHeader("Content-Type", "application/json")
							.addHeader("cache-control", "no-cache").build();
					// Resetting before the call means a failed request leaves an empty list rather
					// than the previous contents.
					Java_Grid_Utils.packArr = new ArrayList<String>();
					try (Response response = client.newCall(request).execute()) {

						// A non-2xx response is turned into an IOException. The catch below
						// handles it, and the list stays empty; the response is closed either way.
						if (!response.isSuccessful())
							throw new IOException("Unexpected code " + response);
						Java_Grid_Utils.packArr = getPackageList(response.body().string());
					} catch (IOException e1) {
						e1.printStackTrace();

					}


				} else {
					Java_Grid_Utils.packArr = new ArrayList<String>();
				}
				// The result is true only when at least one entry survived the installed-package
				// filter.
				if (Java_Grid_Utils.packArr.size() > 0) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}

			return result;

		}

		@Override
		protected void onPreExecute() {

		}

		@SuppressLint("LongLogTag")
		@Override
		protected void onPostExecute(Boolean result) {

			// Records in shared state whether any entries were loaded.
			Java_Grid_Utils.packageisLoad2 = result;
			try {


				// One column per entry keeps every icon in a single row; setDynamicWidth then
				// widens the grid to fit them.
				gridViewapps.setNumColumns(Java_Grid_Utils.packArr.size());
				adapter = new SimpleAdapter(PVMS_STech_Exit.this);
				gridViewapps.setAdapter(adapter);
				setDynamicWidth(gridViewapps);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reports true only when an active network exists and is connected; with no active network it
	 * returns false.
	 */
	private boolean isNetworkAvailable() {
		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}
		final NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}



	/**
	 * Creates the ad with the placement id from resources. Loading is asynchronous, and only
	 * onAdLoaded acts, while the other callbacks do nothing.
	 */
	private void loadNativeAd() {
		// Instantiate a NativeAd object.
		nativeAd = new NativeAd(this, getResources().getString(R.string.nativepre));
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				// Native ad finished downloading all assets
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Native ad failed to load
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Only inflate the ad that was requested last
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Inflate Native Ad into Container
				inflateAd(nativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Native ad clicked
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Native ad impression
			}
		});

		// Request an ad
		nativeAd.loadAd();
	}

	/**
	 * unregisterView clears any earlier registration before the ad is bound to fresh views. The ad
	 * layout is inflated without attaching and then added to the container. The options view
	 * replaces anything already in its container. Title and call-to-action are registered as the
	 * clickable views, and the media and icon views are bound alongside them.
	 */
	private void inflateAd(NativeAd nativeAd) {

		nativeAd.unregisterView();

		// Add the Ad view into the ad container.
		nativeAdLayout = findViewById(R.id.native_ad_container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflate the Ad view.
		adView = (LinearLayout) inflater.inflate(R.layout.native_new, nativeAdLayout, false);
		nativeAdLayout.addView(adView);

		// Add the AdOptionsView
		LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
		adChoicesContainer.removeAllViews();
		adChoicesContainer.addView(adOptionsView, 0);

		// Create native UI using the ad metadata.
		AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
		// call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
		nativeAd.registerViewForInteraction(
				adView,
				nativeAdMedia,
				nativeAdIcon,
				clickableViews);

	}

}
