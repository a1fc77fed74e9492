/*
 * Shows a bound offer as a full-screen interstitial inset by 30dp, with no auto refresh and
 * nothing done when the offer changes. In landscape the creatives sit at the left and a body
 * column with icon, title and description sits at the right. In portrait the creatives sit at the
 * top and the body fills the space below. Every size comes from getAvailableSize, which reads the
 * screenSize that CBaseAdview sets during a bind, so these hooks work only inside a bind. The
 * install button sits at the bottom: under the body column in landscape, and across the width
 * otherwise.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

public class CInterstitialAdView extends CBaseAdview {

	public CInterstitialAdView(Context context) {
		super(context);
	}

	@Override
	protected boolean shouldAutoRefresh() {
		return false;
	}

	@Override
	protected void onOfferChanged(AdOffer data) {
	}

	@Override
	protected void configureLayoutParams(LayoutParams params) {
		params.addRule(CENTER_IN_PARENT);
		int mMarginInPixels = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 30);
		params.setMargins(mMarginInPixels, mMarginInPixels, 0, 0);
	}

	@Override
	protected LayoutParams createLayoutParams(boolean hasInnerLayout) {
		LayoutParams params = null;
		Point size = getAvailableSize();
		if (size.x > size.y) {
			if (hasInnerLayout) {
				int innerLayoutWidth = (int) DisplayUtil.applyDimension(
						getContext(), TypedValue.COMPLEX_UNIT_DIP, 320);
				params = new RelativeLayout.LayoutParams(size.x
						- innerLayoutWidth, size.y);
			} else {
				params = new RelativeLayout.LayoutParams(size.x, size.y);
			}

			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(ALIGN_PARENT_TOP);
		} else {
			if (hasInnerLayout) {
				params = new RelativeLayout.LayoutParams(size.x,
						LayoutParams.WRAP_CONTENT);
			} else {
				params = new RelativeLayout.LayoutParams(size.x, size.y);
			}
			params.addRule(CENTER_HORIZONTAL);
			params.addRule(ALIGN_PARENT_TOP);
		}
		return params;
	}

	@Override
	protected ViewGroup createBodyLayout(int maxCreativeWidth, int maxCreativeHeight) {
		LinearLayout layout = new LinearLayout(getContext());
		Point size = getAvailableSize();
		if (size.x > size.y) {
			createLandscapeLayout(layout, size, maxCreativeWidth, maxCreativeHeight);
		} else {
			createPortraitLayout(layout, size, maxCreativeWidth, maxCreativeHeight);
		}
		return layout;
	}

	/**
	 * The column gets the width the widest creative leaves: an available width of 1830 minus a
	 * widest creative of 870 gives 960. If no creative has a positive width, the maximum is 0 and
	 * the column spans the full width.
	 */
	private void createLandscapeLayout(LinearLayout layout, Point size, int maxCreativeWidth, int maxCreativeHeight) {
		layout.setOrientation(LinearLayout.VERTICAL);
		int windowWidth = size.x - maxCreativeWidth;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				windowWidth, size.y);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(ALIGN_PARENT_TOP);

		layout.setLayoutParams(params);
		LinearLayout layTop = new LinearLayout(getContext());
		layTop.setOrientation(LinearLayout.HORIZONTAL);
		layTop.setGravity(Gravity.FILL_VERTICAL);

		LinearLayout.LayoutParams layTopParams = new LinearLayout.LayoutParams(
				windowWidth, LayoutParams.WRAP_CONTENT);

		int topMargin = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 26);
		int leftMargin = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 26);
		layTopParams.setMargins(leftMargin, topMargin, 0, 0);

		// Null when the offer has no icon, in which case the title stands alone. The icon params
		// reuse its max width and height, so a size of -1 becomes MATCH_PARENT in that direction.
		ImageView iconView = createImageView();
		if (iconView != null) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					iconView.getMaxWidth(), iconView.getMaxHeight());
			layTop.addView(iconView, iconParams);
		}
		TextView textView = new TextView(getContext());
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.setMargins(leftMargin, 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		textView.getPaint().setFakeBoldText(true);
		textView.setTextColor(Color.WHITE);
		// createBodyLayout is only reached with a non-null offer, so the title can be read
		// directly.
		textView.setText(offer.title);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(textParams);
		layTop.addView(textView, textParams);
		layout.addView(layTop, layTopParams);

		int summaryT = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 10);
		int summaryL = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 8);

		LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		summaryParams.setMargins(summaryL, summaryT, summaryL, 0);

		TextView textSummary = new TextView(getContext());
		summaryParams.topMargin = summaryT;
		textSummary.setLayoutParams(summaryParams);
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
		textSummary.setTextColor(Color.WHITE);
		textSummary.setText(offer.description);
		// At most five lines, cut with an ellipsis at the end.
		textSummary.setMaxLines(5);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		textSummary.setLineSpacing(6, 1.2f);
		layout.addView(textSummary, summaryParams);
	}

	/**
	 * Portrait counterpart: the body takes the height left under the tallest creative and is
	 * pinned to the bottom. An available height of 1830 with a tallest creative of 600 leaves
	 * 1230.
	 */
	private void createPortraitLayout(LinearLayout layout, Point size, int maxCreativeWidth,
			int maxCreativeHeight) {
		layout.setOrientation(LinearLayout.VERTICAL);
		int windowHeight = size.y - maxCreativeHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size.x, windowHeight);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);

		layout.setLayoutParams(params);

		LinearLayout layTop = new LinearLayout(getContext());
		layTop.setOrientation(LinearLayout.HORIZONTAL);
		layTop.setGravity(Gravity.FILL_VERTICAL);

		LinearLayout.LayoutParams layTopParams = new LinearLayout.LayoutParams(
				size.x, LayoutParams.WRAP_CONTENT);

		int topMargin = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 26);
		int leftMargin = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 26);
		layTopParams.setMargins(leftMargin, topMargin, 0, 0);

		ImageView iconView = createImageView();
		if (iconView != null) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					iconView.getMaxWidth(), iconView.getMaxHeight());
			layTop.addView(iconView, iconParams);
		}
		TextView textView = new TextView(getContext());
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title sits 8dp after the icon here, against 26dp in landscape.
		textParams.setMargins(
				(int) DisplayUtil.applyDimension(getContext(),
						TypedValue.COMPLEX_UNIT_DIP, 8), 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		textView.getPaint().setFakeBoldText(true);
		textView.setTextColor(Color.WHITE);
		textView.setText(offer.title);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(textParams);
		layTop.addView(textView, textParams);
		layout.addView(layTop, layTopParams);

		int summaryT = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 10);
		int summaryL = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 8);

		LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		summaryParams.setMargins(summaryL, summaryT, summaryL, 0);

		TextView textSummary = new TextView(getContext());
		textSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5f);
		textSummary.setTextColor(Color.WHITE);
		textSummary.setText(offer.description);
		textSummary.setMaxLines(5);
		textSummary.setEllipsize(TextUtils.TruncateAt.END);
		textSummary.setLineSpacing(6, 1.2f);
		layout.addView(textSummary, summaryParams);
	}

	@Override
	protected ViewGroup createInstallButton(boolean hasAdContent) {
		LinearLayout container = new LinearLayout(getContext());
		container.setGravity(Gravity.NO_GRAVITY);
		container.setBackgroundColor(0xffa9c500);

		Point size = getAvailableSize();

		TextView btn = new TextView(getContext());
		btn.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btn.setGravity(Gravity.CENTER);
		textParams.addRule(CENTER_HORIZONTAL);
		btn.setLayoutParams(textParams);
		btn.setText("Install");
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.5f);
		container.setGravity(Gravity.CENTER);
		container.addView(btn, textParams);

		int mMarginInPixels = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 20+17);
		int bottomMargin = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 20+17);

		if (hasAdContent) {
			// In landscape with content the width is the 320dp body column minus both margins,
			// 960-2*111=738 at density 3, and right alignment puts the button under the body.
			if (size.x > size.y) {
				int buttonWidth = (int) DisplayUtil.applyDimension(
						getContext(), TypedValue.COMPLEX_UNIT_DIP, 320)
						- mMarginInPixels * 2;
				int buttonHeight = (int) DisplayUtil.applyDimension(getContext(),
						TypedValue.COMPLEX_UNIT_DIP, 44);
				LayoutParams btnParams = new RelativeLayout.LayoutParams(
						buttonWidth, buttonHeight);
				btnParams.setMargins(mMarginInPixels, 0, mMarginInPixels,
						bottomMargin);
				btnParams.addRule(ALIGN_PARENT_BOTTOM);
				btnParams.addRule(ALIGN_PARENT_RIGHT);
				container.setLayoutParams(btnParams);
			} else {
				int buttonWidth = size.x - mMarginInPixels * 2;
				int buttonHeight = (int) DisplayUtil.applyDimension(getContext(),
						TypedValue.COMPLEX_UNIT_DIP, 44);
				LayoutParams btnParams = new RelativeLayout.LayoutParams(
						buttonWidth, buttonHeight);
				btnParams.setMargins(mMarginInPixels, 0, mMarginInPixels,
						bottomMargin);
				btnParams.addRule(ALIGN_PARENT_BOTTOM);
				btnParams.addRule(CENTER_HORIZONTAL);
				container.setLayoutParams(btnParams);
			}
		} else {
			// Spans the available width minus both margins, centered horizontally.
			int buttonWidth = size.x - mMarginInPixels * 2;
			int buttonHeight = (int) DisplayUtil.applyDimension(getContext(),
					TypedValue.COMPLEX_UNIT_DIP, 44);
			LayoutParams btnParams = new RelativeLayout.LayoutParams(
					buttonWidth, buttonHeight);
			btnParams.setMargins(mMarginInPixels, 0, mMarginInPixels, bottomMargin);
			btnParams.addRule(ALIGN_PARENT_BOTTOM);
			btnParams.addRule(CENTER_HORIZONTAL);
			container.setLayoutParams(btnParams);
		}

		return container;
	}

	@Override
	protected Point getAvailableSize() {
		int mMarginInPixels = (int) DisplayUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 30);
		return new Point(screenSize.x - mMarginInPixels, screenSize.y
				- mMarginInPixels);
	}
	
	/**
	 * Returns false for the back key, so this view does not consume it; other keys get the default
	 * handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	   if(keyCode == KeyEvent.KEYCODE_BACK) {  
            return false;
       } else {  
            return super.onKeyUp(keyCode, event);  
        }  
	}
}
