/*
 * Tests how CInterstitialAdView lays out an offer and reports events on it, and holds the offer,
 * creative and bind helpers that CreativeViewsTest reuses. Each test binds an offer and reads the
 * tree by index. The ad view's one child is the container, whose children are the creatives group
 * (0), the body (1), the close button (2) and, when shown, the install button (3). Sizes are
 * checked on layout params in pixels, so the expected numbers follow from the screen qualifiers.
 * Event tests attach the view to an activity to get attach and detach callbacks.
 */
package com.raldalix.ad.extend.che.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// xhdpi, 2px per dp: a 360x640dp portrait screen is 720x1280px, so the ad is 660x1220px.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class InterstitialAdViewTest {

	/**
	 * Leaves the icon null, so a test that needs one sets it itself.
	 */
	static AdOffer offer(String closePosition, String showInstall, AdOffer.AdCreative... creatives) {
		AdOffer offer = new AdOffer();
		offer.title = "Title";
		offer.description = "Description";
		offer.closePosition = closePosition;
		offer.showInstall = showInstall;
		offer.creatives = creatives;
		return offer;
	}

	static AdOffer.AdCreative creative(String type, String width, String height) {
		AdOffer.AdCreative creative = new AdOffer.AdCreative();
		creative.type = type;
		// url and filePath both embed the type, and filePath also the width, so creatives of one
		// type but different widths get distinct paths. The image test derives a view id from such
		// a path, e.g. "/data/ads/img300".
		creative.url = "http://ads.invalid/" + type;
		creative.filePath = "/data/ads/" + type + width;
		creative.width = width;
		creative.height = height;
		creative.position = "3";
		return creative;
	}

	static ViewGroup bind(CInterstitialAdView view, AdOffer offer) {
		view.bindOffer(offer);
		// bindOffer leaves the container as the ad view's only child, even after a rebind.
		return (ViewGroup) view.getChildAt(0);
	}

	static ViewGroup bind(AdOffer offer) {
		return bind(new CInterstitialAdView(RuntimeEnvironment.getApplication()), offer);
	}

	static ViewGroup activityContent() {
		// A real activity's content view, for tests that need attach and detach callbacks.
		return Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
	}

	static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	static void assertSize(int width, int height, View view) {
		// Reads layout params rather than measured sizes, so no layout pass is needed.
		assertEquals(width, view.getLayoutParams().width);
		assertEquals(height, view.getLayoutParams().height);
	}

	@Test
	public void portraitBindPutsCreativesOnTopAndBodyBelow() {
		AdOffer offer = offer("2", "1", creative("img", "1200", "600"));
		offer.icon = new AdOffer.icon();
		offer.icon.width = "48";
		offer.icon.height = "40";
		ViewGroup container = bind(offer);

		assertSize(660, 1220, container);
		View creatives = container.getChildAt(0);
		assertSize(660, RelativeLayout.LayoutParams.WRAP_CONTENT, creatives);
		assertEquals(RelativeLayout.TRUE, params(creatives).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		// The 1200x600 creative is narrowed to the ad's 660px width while its 600px height is
		// kept.
		assertSize(660, 600, ((ViewGroup) creatives).getChildAt(0));

		LinearLayout body = (LinearLayout) container.getChildAt(1);
		// The body takes the height the creatives leave: 1220 - 600 = 620.
		assertSize(660, 620, body);
		assertEquals(RelativeLayout.TRUE, params(body).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		ViewGroup top = (ViewGroup) body.getChildAt(0);
		// The icon gets exactly its parsed 48x40 size.
		assertSize(48, 40, top.getChildAt(0));
		assertEquals("Title", ((TextView) top.getChildAt(1)).getText().toString());
		assertEquals("Description", ((TextView) body.getChildAt(1)).getText().toString());

		View close = container.getChildAt(2);
		assertEquals(RelativeLayout.TRUE, params(close).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		assertEquals(RelativeLayout.TRUE, params(close).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		ViewGroup install = (ViewGroup) container.getChildAt(3);
		assertSize(660 - 2 * 74, 88, install);
		assertEquals("Install", ((TextView) install.getChildAt(0)).getText().toString());

		// Binding a second offer to the same view must replace the first container, not add
		// another. The new body follows the new creative: 1220 - 200 = 1020.
		CInterstitialAdView view = new CInterstitialAdView(RuntimeEnvironment.getApplication());
		bind(view, offer);
		ViewGroup rebound = bind(view, offer("0", "0", creative("img", "300", "200")));
		assertEquals(1, view.getChildCount());
		assertSize(660, 1220 - 200, rebound.getChildAt(1));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void landscapeBindSwapsAndClampsCreativesAndPutsBodyRight() {
		// In landscape, width and height are swapped: 320x480 becomes 480x320, and 2000x300
		// becomes 300x2000, which is then clamped to the ad's 660px height.
		ViewGroup container = bind(offer("4", "1", creative("img", "320", "480"),
				creative("img", "2000", "300")));

		assertSize(1220, 660, container);
		ViewGroup creatives = (ViewGroup) container.getChildAt(0);
		assertSize(1220 - 640, 660, creatives);
		assertSize(480, 320, creatives.getChildAt(0));
		assertSize(300, 660, creatives.getChildAt(1));
		View body = container.getChildAt(1);
		// The body's width is the container's less the widest creative's: 1220 - 480 = 740.
		assertSize(1220 - 480, 660, body);
		assertEquals(RelativeLayout.TRUE, params(body).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		View install = container.getChildAt(3);
		// Here the install width is based on 640 rather than the container's 1220, and the button
		// sits on the right, with the body.
		assertSize(640 - 2 * 74, 88, install);
		assertEquals(RelativeLayout.TRUE, params(install).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
	}

	@Test
	public void eventsReachTheListeners() {
		final AdOffer offer = offer("1", "1", creative("img", "300", "200"));
		final List<String> events = new ArrayList<String>();
		CInterstitialAdView view = new CInterstitialAdView(RuntimeEnvironment.getApplication());
		view.setAdEventListener(new CBaseAdview.CheADEvent() {
			public void onAdClick(AdOffer o) { events.add("click " + (o == offer)); }
			public void onAdAttached(AdOffer o) { events.add("attached " + (o == offer)); }
			public void onAdShow(AdOffer o) { events.add("show " + (o == offer)); }
			public void onAdClose(AdOffer o) { events.add("close " + (o == offer)); }
		});
		view.setInstallEventListener(new CBaseAdview.CheADInstallEvent() {
			public void onInstallClick(AdOffer o) { events.add("install " + (o == offer)); }
		});
		ViewGroup container = bind(view, offer);
		ViewGroup content = activityContent();
		content.addView(view);
		// Tapping the creatives group reports a click, tapping the close button reports a close,
		// and tapping install reports both a click and an install.
		container.getChildAt(0).performClick();
		container.getChildAt(2).performClick();
		container.getChildAt(3).performClick();
		content.removeView(view);

		// On addView, show comes before attached, and removing the view reports a close a second
		// time, after the one from the close button.
		assertEquals(Arrays.asList("show true", "attached true", "click true", "close true",
				"click true", "install true", "close true"), events);
	}

	@Test
	public void imagesWithoutBitmapAreAskedOfTheLoadListener() {
		final AdOffer offer = offer("1", "0", creative("img", "300", "200"));
		offer.icon = new AdOffer.icon();
		offer.icon.url = "http://ads.invalid/icon";
		offer.icon.filePath = "/data/ads/icon";
		final List<String> requests = new ArrayList<String>();
		CInterstitialAdView view = new CInterstitialAdView(RuntimeEnvironment.getApplication());
		view.setImageLoadListener(new CBaseAdview.ADImageLoadListener() {
			public void onImageLoaded(int viewId, String url, String filePath, AdOffer o) {
				assertSame(offer, o);
				requests.add(viewId + " " + url + " " + filePath);
			}
		});
		ViewGroup container = bind(view, offer);

		// The creative's view id is the hashCode of its filePath, while the icon's is the hashCode
		// of the icon object itself. Both requests go out during bind, the creative's first.
		int creativeId = "/data/ads/img300".hashCode();
		int iconId = offer.icon.hashCode();
		assertEquals(Arrays.asList(creativeId + " http://ads.invalid/img /data/ads/img300",
				iconId + " http://ads.invalid/icon /data/ads/icon"), requests);
		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		view.setImageBitmapById(creativeId, bitmap);
		// An id that matches no view is ignored, and the icon, never given a bitmap, stays empty.
		view.setImageBitmapById(12345, bitmap);
		ImageView creativeView = (ImageView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		assertSame(bitmap, ((BitmapDrawable) creativeView.getDrawable()).getBitmap());
		assertNull(((ImageView) container.findViewById(iconId)).getDrawable());
	}

	/**
	 * Turns auto refresh on and counts each onOfferChanged call as a reload.
	 */
	static class RefreshingAdView extends CInterstitialAdView {
		int reloads;

		RefreshingAdView() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected boolean shouldAutoRefresh() {
			return true;
		}

		@Override
		protected void onOfferChanged(AdOffer data) {
			reloads++;
		}
	}

	@Test
	public void autoRefreshReloadsEveryIntervalWhileAttached() {
		RefreshingAdView view = new RefreshingAdView();
		view.bindOffer(offer("1", "0"));
		ViewGroup content = activityContent();
		content.addView(view);
		// There is no reload by 59s and there are two by 121s in total, so the interval is over
		// 59s and at most 60.5s. Five further minutes after detach add none, so detaching stops
		// the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, view.reloads);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(2, view.reloads);
		content.removeView(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(2, view.reloads);
	}

	@Test
	public void backKeyIsLeftUnconsumed() {
		CInterstitialAdView view = new CInterstitialAdView(RuntimeEnvironment.getApplication());
		// onKeyUp returns false for back, leaving the key to the activity.
		assertFalse(view.onKeyUp(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void closeButtonFollowsClosePosition() {
		int left = RelativeLayout.ALIGN_PARENT_LEFT, right = RelativeLayout.ALIGN_PARENT_RIGHT;
		int top = RelativeLayout.ALIGN_PARENT_TOP, bottom = RelativeLayout.ALIGN_PARENT_BOTTOM;
		String[] positions = { "1", "2", "3", "4" };
		// Positions "1" to "4" map in turn to top-left, top-right, bottom-left and bottom-right.
		int[][] corners = { { left, top }, { right, top }, { left, bottom }, { right, bottom } };
		for (int i = 0; i < positions.length; i++) {
			ViewGroup container = bind(offer(positions[i], "0"));
			int[] rules = params(container.getChildAt(2)).getRules();
			assertEquals(positions[i], RelativeLayout.TRUE, rules[corners[i][0]]);
			assertEquals(positions[i], RelativeLayout.TRUE, rules[corners[i][1]]);
		}
		// "0" and "5" build no close button, leaving only the creatives and the body.
		assertEquals(2, bind(offer("0", "0")).getChildCount());
		assertEquals(2, bind(offer("5", "0")).getChildCount());
		// A null or empty position still adds a close view labelled " Closed ", with no alignment
		// rule at all.
		for (String unset : new String[] { null, "" }) {
			View close = bind(offer(unset, "0")).getChildAt(2);
			assertEquals(" Closed ", ((TextView) close).getText().toString());
			for (int rule : params(close).getRules()) {
				assertEquals(0, rule);
			}
		}
	}

	@Test
	public void unparsableSizesBecomeMatchParentAndLeaveTheBodyWhole() {
		// Neither "wide" nor the empty height parses as a number.
		AdOffer offer = offer("0", "0", creative("img", "wide", ""));
		offer.icon = new AdOffer.icon();
		offer.icon.width = "big";
		ViewGroup container = bind(offer);

		View creativeView = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		// Unparsable creative sizes become MATCH_PARENT and take nothing from the body, which
		// keeps the whole 660x1220.
		assertSize(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, creativeView);
		ViewGroup body = (ViewGroup) container.getChildAt(1);
		assertSize(660, 1220, body);
		ImageView icon = (ImageView) ((ViewGroup) body.getChildAt(0)).getChildAt(0);
		// The icon's unparsable width and missing height leave its max width and max height at -1.
		assertEquals(-1, icon.getMaxWidth());
		assertEquals(-1, icon.getMaxHeight());
	}
}
