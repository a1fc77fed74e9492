/*
 * Tests the gif and video creatives inside an interstitial, reusing the offer, creative and bind
 * helpers of InterstitialAdViewTest. The gif test checks decoding from a real file against a
 * missing one. The video test taps the cover's play button, drives the player that appears, and
 * checks the completion callback and the suspension on detach.
 */
package com.raldalix.ad.extend.che.views;

import static com.raldalix.ad.extend.che.views.InterstitialAdViewTest.activityContent;
import static com.raldalix.ad.extend.che.views.InterstitialAdViewTest.bind;
import static com.raldalix.ad.extend.che.views.InterstitialAdViewTest.creative;
import static com.raldalix.ad.extend.che.views.InterstitialAdViewTest.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldalix.ad.extend.che.data.AdOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CreativeViewsTest {

	@Test
	public void gifCreativeShowsTheFileAndAMissingFileShowsNothing() {
		AdOffer.AdCreative gif = creative("gif", "40", "30");
		// Only this creative gets a real file. The other keeps the helper's path, which does not
		// exist, so GifView catches the read failure and shows no drawable.
		gif.filePath = getClass().getResource("/sample.gif").getPath();
		AdOffer.AdCreative missing = creative("gif", "40", "30");
		ViewGroup creatives = (ViewGroup) bind(offer("1", "0", gif, missing)).getChildAt(0);

		Drawable shown = ((GifView) creatives.getChildAt(0)).getDrawable();
		// The sample file decodes to 4x3, its intrinsic size, whatever width and height the
		// creative asks for.
		assertEquals(4, shown.getIntrinsicWidth());
		assertEquals(3, shown.getIntrinsicHeight());
		assertNull(((GifView) creatives.getChildAt(1)).getDrawable());
	}

	@Test
	public void videoCreativePlaysOnTapAndReportsCompletion() {
		final AdOffer offer = offer("1", "0", creative("video", "300", "200"));
		final AdOffer[] completed = new AdOffer[1];
		CInterstitialAdView view = new CInterstitialAdView(RuntimeEnvironment.getApplication());
		view.setVideoADEventListener(new CBaseAdview.CheVideoADEvent() {
			public void onVideoClick(AdOffer o) {}
			public void onVideoComplete(AdOffer o) { completed[0] = o; }
			public void onVideoShow(AdOffer o) {}
			public void onVideoClose(AdOffer o) {}
		});
		ViewGroup container = bind(view, offer);
		ViewGroup content = activityContent();
		content.addView(view);

		CVideoView video = (CVideoView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		ViewGroup cover = (ViewGroup) video.getChildAt(0);
		assertEquals("Play", ((TextView) cover.getChildAt(1)).getText().toString());
		cover.getChildAt(1).performClick();
		// The tap adds the VideoView as the second child, and the player is given the creative's
		// url, not its file path.
		assertEquals(2, video.getChildCount());
		ShadowVideoView player = shadowOf((VideoView) video.getChildAt(1));
		assertEquals("http://ads.invalid/video", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// A tap on the cover's first child must neither change the player's state nor add a second
		// player.
		int before = player.getPrevVideoState();
		cover.getChildAt(0).performClick();
		assertEquals(before, player.getPrevVideoState());
		assertEquals(2, video.getChildCount());

		player.getOnCompletionListener().onCompletion(null);
		assertSame(offer, completed[0]);
		content.removeView(view);
		// Detaching the ad suspends the player.
		assertEquals(ShadowVideoView.SUSPEND, player.getCurrentVideoState());
	}
}
