/*
 * Builds a full-screen activity whose only content is a CInterstitialAdView bound to a fixed
 * sample offer, and acts as every listener that view accepts. Image requests are answered by
 * decoding the file and handing the bitmap back by view id. Each event is printed with the offer's
 * title, and the close event finishes the activity, which ExampleRun checks at its end.
 */
package com.raldalix.ad.extend.che.example;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.ad.extend.che.views.CBaseAdview;
import com.raldalix.ad.extend.che.views.CInterstitialAdView;

/**
 * A host app's screen that shows one interstitial ad and closes with it.
 */
public class ExampleActivity extends Activity implements CBaseAdview.ADImageLoadListener,
		CBaseAdview.CheADEvent, CBaseAdview.CheADInstallEvent, CBaseAdview.CheVideoADEvent {

	/**
	 * Package-private so ExampleRun can walk the ad's view tree directly.
	 */
	CInterstitialAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before any view exists, since a theme applies only to what
		// is created after it.
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		super.onCreate(savedInstanceState);
		adView = new CInterstitialAdView(this);
		// All listeners are set before bindOffer because InterstitialAdViewTest shows image
		// requests going out during the bind itself, so a listener set later would miss them.
		adView.setImageLoadListener(this);
		adView.setAdEventListener(this);
		adView.setInstallEventListener(this);
		adView.setVideoADEventListener(this);
		adView.bindOffer(sampleOffer());
		RelativeLayout content = new RelativeLayout(this);
		content.addView(adView);
		setContentView(content);
	}

	private AdOffer sampleOffer() {
		AdOffer offer = new AdOffer();
		offer.title = "Garden Quest";
		offer.description = "Grow a garden, one level at a time.";
		// Per InterstitialAdViewTest, close position "2" puts the close button top right and
		// showInstall "1" adds the install button.
		offer.closePosition = "2";
		offer.showInstall = "1";
		offer.icon = new AdOffer.icon();
		offer.icon.filePath = samplePath("/icon.png");
		offer.icon.width = "48";
		offer.icon.height = "48";
		offer.creatives = new AdOffer.AdCreative[] { creative("img", samplePath("/icon.png")),
				creative("gif", samplePath("/sample.gif")), creative("video", "/sdcard/ad.mp4") };
		return offer;
	}

	private AdOffer.AdCreative creative(String type, String filePath) {
		AdOffer.AdCreative creative = new AdOffer.AdCreative();
		creative.type = type;
		// url gets the same local path as filePath, so a player started from url plays the local
		// file.
		creative.url = filePath;
		creative.filePath = filePath;
		creative.width = "240";
		creative.height = "160";
		creative.position = "9";
		return creative;
	}

	// The sample files are in src/test/resources, on the test class path.
	private String samplePath(String name) {
		return getClass().getResource(name).getPath();
	}

	@Override
	public void onImageLoaded(int viewId, String url, String filePath, AdOffer offer) {
		// Decodes on the calling thread; decodeFile gives null for a file it cannot read, and that
		// null is passed on as the bitmap.
		adView.setImageBitmapById(viewId, BitmapFactory.decodeFile(filePath));
	}

	private void print(String event, AdOffer offer) {
		System.out.println(event + ": " + offer.title);
	}

	public void onAdClick(AdOffer offer) { print("onAdClick", offer); }

	public void onAdAttached(AdOffer offer) { print("onAdAttached", offer); }

	public void onAdShow(AdOffer offer) { print("onAdShow", offer); }

	public void onAdClose(AdOffer offer) {
		print("onAdClose", offer);
		// Closing the ad also ends the activity.
		finish();
	}

	public void onInstallClick(AdOffer offer) { print("onInstallClick", offer); }

	public void onVideoClick(AdOffer offer) { print("onVideoClick", offer); }

	public void onVideoComplete(AdOffer offer) { print("onVideoComplete", offer); }

	public void onVideoShow(AdOffer offer) { print("onVideoShow", offer); }

	public void onVideoClose(AdOffer offer) { print("onVideoClose", offer); }
}
