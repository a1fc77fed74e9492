/*
 * Drives the example screen the way a user would: it prints the ad's view tree, then taps the
 * creatives, the play button, install and close, and fires the video's end. It ends by printing
 * whether the close event has finished the activity.
 */
package com.raldalix.ad.extend.che.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity under Robolectric, prints the ad's view tree and taps through it. It
 * asserts nothing, so `mvn test` leaves it out: run it with `mvn -B test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Runs the work still queued on the main looper so the printed sizes come from a finished
		// layout.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.adView, "");

		// The indexes follow InterstitialAdViewTest: container child 0 holds the creatives, child
		// 2 is the close button and child 3 the install button.
		ViewGroup container = (ViewGroup) activity.adView.getChildAt(0);
		ViewGroup creatives = (ViewGroup) container.getChildAt(0);
		System.out.println("tap the image creative");
		creatives.performClick();
		System.out.println("tap the play button");
		// The video is the third creative. Inside it, child 0 is the cover, whose child 1 is the
		// play button, and the player the tap adds becomes child 1.
		ViewGroup video = (ViewGroup) creatives.getChildAt(2);
		((ViewGroup) video.getChildAt(0)).getChildAt(1).performClick();
		System.out.println("tap the install button");
		container.getChildAt(3).performClick();
		System.out.println("tap the close button");
		container.getChildAt(2).performClick();
		System.out.println("the video ends");
		// Fires the player's completion listener by hand because Robolectric does not play the
		// file.
		shadowOf((VideoView) video.getChildAt(1)).getOnCompletionListener().onCompletion(null);
		System.out.println("activity finishing: " + activity.isFinishing());
	}

	private void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
				+ view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
