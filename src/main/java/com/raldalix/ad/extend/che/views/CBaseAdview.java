/*
 * Builds an ad view from an AdOffer. bindOffer creates a white container that holds a frame of
 * creatives (image, video, gif or empty placeholder), a body built by the subclass, an optional
 * close button and an optional install button, then adds the container at a size the subclass
 * supplies. setupOffer calls the subclass hooks in a fixed order. Images that arrive without a
 * bitmap go to an ADImageLoadListener with a view id, and the loaded bitmap comes back through
 * setImageBitmapById using that id. Clicks, show, attach, close and video completion go to the
 * registered listeners, and an optional timer calls onOfferChanged while the view is attached.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

import java.util.HashMap;

public abstract class CBaseAdview extends RelativeLayout {

	/**
	 * Values matched against creative.type in createCreativeView; any other type gets an empty
	 * placeholder View.
	 */
	public static final String imageType = "img";
	public static final String videoType = "video";
	public static final String gifType = "gif";

	/**
	 * Values of creative.position; createCreativeLayoutParams maps each to RelativeLayout
	 * alignment rules, and "0", null or an unknown value adds no rule.
	 */
	public static final String creativePosition0 = "0";
	public static final String creativePosition1 = "1";
	public static final String creativePosition2 = "2";
	public static final String creativePosition3 = "3";
	public static final String creativePosition4 = "4";
	public static final String creativePosition5 = "5";
	public static final String creativePosition6 = "6";
	public static final String creativePosition7 = "7";
	public static final String creativePosition8 = "8";
	public static final String creativePosition9 = "9";

	/**
	 * Values of offer.closePosition: "0" hides the close button, and "1" to "4" pick the top-left,
	 * top-right, bottom-left and bottom-right corners; any other non-empty value also hides it.
	 */
	public static final String closePosition0 = "0";
	public static final String closePosition1 = "1";
	public static final String closePosition2 = "2";
	public static final String closePosition3 = "3";
	public static final String closePosition4 = "4";

	/**
	 * Listener callbacks and the refresh task read this field when they run, so they see the offer
	 * of the latest bind.
	 */
	protected AdOffer offer;

	/**
	 * Called for each icon or image creative that has no bitmap yet; viewId is the key to pass
	 * back to setImageBitmapById once the image is ready.
	 */
	public interface ADImageLoadListener {
		public void onImageLoaded(int viewId, String url, String filePath,
				AdOffer offer);
	}

	public interface CheADEvent {
		public void onAdClick(AdOffer offer);

		public void onAdAttached(AdOffer offer);

		public void onAdShow(AdOffer offer);

		public void onAdClose(AdOffer offer);
	}

	public interface CheVideoADEvent {
		public void onVideoClick(AdOffer offer);

		public void onVideoComplete(AdOffer offer);

		public void onVideoShow(AdOffer offer);

		public void onVideoClose(AdOffer offer);

	}

	/**
	 * An install click fires onAdClick on the ad listener first and then onInstallClick.
	 */
	public interface CheADInstallEvent {
		public void onInstallClick(AdOffer offer);
	}

	public void setAdEventListener(CheADEvent listener) {
		this.adEventListener = listener;
	}

	public void setVideoADEventListener(CheVideoADEvent listener) {
		this.videoEventListener = listener;
	}

	public void setInstallEventListener(CheADInstallEvent listener) {
		this.installEventListener = listener;
	}

	/**
	 * Attached to every video creative so a finished playback reaches videoEventListener with the
	 * current offer.
	 */
	class PlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer player) {
			if (null != videoEventListener)
				videoEventListener.onVideoComplete(offer);
		}

	}

	/**
	 * Listeners may be set before or after bindOffer, because the click handlers read these fields
	 * at click time.
	 */
	private CheADEvent adEventListener;
	private CheVideoADEvent videoEventListener;
	private CheADInstallEvent installEventListener;

	private ADImageLoadListener imageLoadListener;
	/**
	 * Filled by setupOffer on each bind; subclasses compute getAvailableSize from it, so the
	 * layout hooks need a bind first.
	 */
	protected Point screenSize = null;
	private ViewGroup container;
	/**
	 * Maps a view id (the icon object's hash or a creative file path hash) to its ImageView so
	 * late bitmaps can find their target; replaced on each bind.
	 */
	private HashMap<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();

	private boolean refreshing = false;
	/**
	 * One minute, used both for the first delay and for each repost.
	 */
	private long refreshIntervalMs = 60000;

	/**
	 * Queued by refreshTask; calls onOfferChanged with whatever offer is bound when it runs.
	 */
	private Runnable reloadTask = new Runnable() {
		@Override
		public void run() {
			onOfferChanged(offer);

		}
	};

	// Reposts itself every refreshIntervalMs while refreshing is on.
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// When refreshing is false the task ends without reposting, which is how a stopped
			// loop winds down.
			if (CBaseAdview.this.refreshing == true) {
				CBaseAdview.this.post(reloadTask);
				if (CBaseAdview.this.refreshing == true) {
					CBaseAdview.this.postDelayed(this, refreshIntervalMs);
				}
			}
		}
	};

	public CBaseAdview(Context context) {
		super(context);
	}

	/**
	 * Rebuilds the whole ad layout and reports onAdShow, even for a null offer.
	 */
	public void bindOffer(AdOffer offer) {
		setupOffer(offer);
	}

	public void setImageLoadListener(ADImageLoadListener listener) {
		this.imageLoadListener = listener;
	}

	/**
	 * An id not in imageViews, such as one from a bind that has since been replaced, is ignored.
	 */
	public void setImageBitmapById(int viewId, Bitmap bitmap) {
		if (this.imageViews != null && this.imageViews.containsKey(viewId)) {
			ImageView imageView = this.imageViews.get(viewId);
			imageView.setImageBitmap(bitmap);
		}
	}

	protected abstract RelativeLayout.LayoutParams createLayoutParams(
			boolean hasInnerLayout);

	protected abstract void configureLayoutParams(LayoutParams params);

	protected abstract Point getAvailableSize();

	protected abstract ViewGroup createBodyLayout(int maxCreativeWidth, int maxCreativeHeight);

	protected abstract ViewGroup createInstallButton(boolean hasAdContent);

	/**
	 * Returns null when the offer has no icon. Size limits come from icon.width and icon.height,
	 * where "48" gives 48 and an empty or non-numeric value gives -1.
	 */
	protected ImageView createImageView() {
		ImageView iconView = null;
		if (offer != null && offer.icon != null) {
			int id = offer.icon.hashCode();
			iconView = new ImageView(this.getContext());
			iconView.setId(id);
			int maxHeight = parseIntOrDefault(offer.icon.height);
			int maxWidth = parseIntOrDefault(offer.icon.width);
			iconView.setMaxHeight(maxHeight);
			iconView.setMaxWidth(maxWidth);
			iconView.setScaleType(ImageView.ScaleType.FIT_START);
			this.imageViews.put(id, iconView);

			// A preloaded bitmap is shown at once; otherwise the listener must load it and call
			// setImageBitmapById with this id.
			if (offer.icon.bitmap != null) {
				iconView.setImageBitmap(offer.icon.bitmap);
			} else {
				dispatchImageLoad(id, offer.icon);
			}
		}
		return iconView;
	}

	private void dispatchImageLoad(int id, AdOffer.icon icon) {
		if (null != this.imageLoadListener) {
			imageLoadListener.onImageLoaded(id, icon.url, icon.filePath, offer);
		}
	}

	protected abstract boolean shouldAutoRefresh();

	/**
	 * Removing the pending copy first means repeated calls leave only one queued task. If
	 * shouldAutoRefresh is false, the posted task runs once and ends.
	 */
	protected void startRefresh() {
		refreshing = shouldAutoRefresh();
		this.removeCallbacks(refreshTask);
		postDelayed(refreshTask, refreshIntervalMs);
	}

	protected void stopRefresh() {
		refreshing = false;
		removeCallbacks(refreshTask);
	}

	private void setOffer(AdOffer offer) {
		this.offer = offer;
	}

	private void setupOffer(AdOffer offer) {
		// Pending refresh ticks are cancelled before the offer is replaced, but the refreshing
		// flag is kept.
		removeCallbacks(refreshTask);
		setOffer(offer);
		// Read before any layout hook runs, because subclasses compute their available size from
		// it.
		screenSize = DisplayUtil.getScreenMetrics(getContext());

		if (offer != null) {
			// A new bind replaces the container of the previous one.
			if (null != container)
				removeView(container);
			container = new RelativeLayout(getContext());
			container.setBackgroundColor(Color.WHITE);
			ViewGroup creativeContainer = createCreativeContainer();
			creativeContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != adEventListener)
						adEventListener.onAdClick(offer);
				}
			});

			// createCreativeContainer resets these maxima, so they hold the largest creative size
			// of this bind.
			ViewGroup bodyLayout = createBodyLayout(maxCreativeWidth,
					maxCreativeHeight);
			// The creative area is told whether a body exists so the subclass can leave room for
			// it.
			LayoutParams params = createLayoutParams(bodyLayout != null);
			creativeContainer.setBackgroundColor(0x1068228b);
			container.addView(creativeContainer, params);
			if (bodyLayout != null) {
				bodyLayout.setBackgroundColor(0xff664939);
				container.addView(bodyLayout);
			}

			View closeButton = createCloseButton();
			if (closeButton != null) {
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != adEventListener)
							adEventListener.onAdClose(offer);
					}
				});
				container.addView(closeButton);
			}
			// Added only when offer.showInstall is exactly "1"; null or any other value leaves the
			// button out.
			if (this.offer != null
					&& creativePosition1.equals(this.offer.showInstall)) {
				ViewGroup installButton = createInstallButton(bodyLayout != null);
				if (installButton != null) {
					installButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != adEventListener)
								adEventListener.onAdClick(offer);
							if (null != installEventListener)
								installEventListener.onInstallClick(offer);
						}
					});
					container.addView(installButton);
				}
			}
			// The container takes the subclass's available size, and configureLayoutParams then
			// adds placement rules and margins.
			Point size = getAvailableSize();
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					size.x, size.y);
			this.configureLayoutParams(containerParams);
			this.addView(container, containerParams);
		}

		// This view's own params are replaced on every bind, even with a null offer: wrap content
		// and bottom-aligned in a RelativeLayout parent.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		this.setLayoutParams(params);

		if (null != this.adEventListener)
			this.adEventListener.onAdShow(offer);
	}

	/**
	 * Returns null when closePosition is "0" or createCloseLayoutParams gives no params. A null or
	 * empty closePosition still yields a button with no alignment rule, which a RelativeLayout
	 * places at the top-left.
	 */
	private View createCloseButton() {
		TextView btn = null;
		if (offer != null && !closePosition0.equals(offer.closePosition)) {
			btn = new TextView(getContext());
			PaintDrawable pd = new PaintDrawable(Color.rgb(238, 223, 204));
			pd.setCornerRadius(10.0f);
			btn.setBackground(pd);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			btn.setText(" Closed ");

			// The 8dp padding is converted to pixels for the current density.
			int padding = (int) DisplayUtil.applyDimension(getContext(),
					TypedValue.COMPLEX_UNIT_DIP, 8);
			btn.setPadding(padding, padding, padding, padding);

			ViewGroup.LayoutParams params = this.createCloseLayoutParams();
			if (params != null) {
				btn.setLayoutParams(params);
			} else {
				btn = null;
			}
		}
		return btn;
	}

	/**
	 * Replaces imageViews and resets the creative maxima, so nothing from the previous bind is
	 * kept. Iteration stops at the first null creative, and later entries are skipped.
	 */
	private ViewGroup createCreativeContainer() {
		imageViews = new HashMap<Integer, ImageView>();
		maxCreativeWidth = 0;
		maxCreativeHeight = 0;
		FrameLayout layout = new FrameLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		params.bottomMargin = 10;

		layout.setLayoutParams(params);
		if (offer != null && offer.creatives != null) {
			// FrameLayout stacks children in the order added, so later creatives draw over earlier
			// ones.
			for (AdOffer.AdCreative creative : offer.creatives) {
				if (creative == null) {
					break;
				}
				View creativeView = createCreativeView(creative);
				if (creativeView != null) {
					layout.addView(creativeView);
				}
			}
		}
		return layout;
	}

	/**
	 * Returns null for "0" and for unknown values, which createCloseButton treats as no button; an
	 * empty closePosition leaves params with no rules.
	 */
	private ViewGroup.LayoutParams createCloseLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (offer != null && !TextUtils.isEmpty(offer.closePosition)) {
			if (closePosition0.equals(offer.closePosition)) {
				params = null;
			} else if (closePosition1.equals(offer.closePosition)) {
				params.addRule(ALIGN_PARENT_LEFT);
				params.addRule(ALIGN_PARENT_TOP);
			} else if (closePosition3.equals(offer.closePosition)) {
				params.addRule(ALIGN_PARENT_LEFT);
				params.addRule(ALIGN_PARENT_BOTTOM);
			} else if (closePosition2.equals(offer.closePosition)) {
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_PARENT_TOP);
			} else if (closePosition4.equals(offer.closePosition)) {
				params.addRule(ALIGN_PARENT_RIGHT);
				params.addRule(ALIGN_PARENT_BOTTOM);
			} else {
				params = null;
			}
		}
		return params;
	}

	/**
	 * Largest creative width and height in pixels for the current bind; they stay 0 when every
	 * creative size is -1.
	 */
	private int maxCreativeWidth = 0;
	private int maxCreativeHeight = 0;

	/**
	 * The maxima are raised from the clamped params before the view is built, so even a
	 * placeholder counts. Creatives 300 and 500 wide leave maxCreativeWidth at 500.
	 */
	private View createCreativeView(AdOffer.AdCreative creative) {
		ViewGroup.LayoutParams params = createCreativeLayoutParams(creative);
		if(params.width > this.maxCreativeWidth) {
			this.maxCreativeWidth = params.width;
		}
		if(params.height > this.maxCreativeHeight) {
			this.maxCreativeHeight = params.height;
		}
		View view = null;
		if (imageType.equals(creative.type)) {
			// The file path hash is the id the load listener returns; two creatives with the same
			// path share one map entry, and the later view wins.
			int id = creative.filePath.hashCode();
			ImageView imageView = new ImageView(getContext());
			view = imageView;
			imageView.setId(id);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.put(id, imageView);
			if (creative.bitmap != null) {
				imageView.setImageBitmap(creative.bitmap);
			} else {
				dispatchCreativeImageLoad(id, creative);
			}
		} else if (videoType.equals(creative.type)) {
			// setSize builds the cover, so it needs the final size; completion is forwarded
			// through PlayerOnCompletionListener.
			CVideoView videoView = new CVideoView(getContext());
			view = videoView;
			videoView.setVideoData(creative.url, creative.filePath);
			videoView.setSize(params.width, params.height);
			videoView.setOnCompletionListener(new PlayerOnCompletionListener());

		} else if (gifType.equals(creative.type)) {
			GifView gifView = new GifView(getContext());
			view = gifView;
			gifView.setGifData(creative.url, creative.filePath);
		} else {
			// An unknown type gets an empty View that still takes up the computed size.
			view = new View(getContext());
		}
		if (view != null) {
			view.setLayoutParams(params);
		}
		return view;
	}

	/**
	 * Returns -1 for null, empty or non-integer text: "12" gives 12, "12px" gives -1.
	 */
	private int parseIntOrDefault(String text) {
		int value = -1;
		if (!TextUtils.isEmpty(text)) {
			try {
				value = Integer.parseInt(text);
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Swaps width and height when the available area is wider than tall, then clamps each to it. A
	 * 600x1200 creative in a 1830x990 area becomes 1200x600, which fits. An available side of 1 or
	 * less is never used to clamp.
	 */
	private ViewGroup.LayoutParams createCreativeLayoutParams(
			AdOffer.AdCreative creative) {
		int creativeW = -1;
		int creativeH = -1;
		if (creative != null && !TextUtils.isEmpty(creative.width)) {
			creativeW = parseIntOrDefault(creative.width);
		}
		if (creative != null && !TextUtils.isEmpty(creative.height)) {
			creativeH = parseIntOrDefault(creative.height);
		}
		Point size = getAvailableSize();
		if (size.x > size.y) {// 横屏
			int tempW = creativeW;
			creativeW = creativeH;
			creativeH = tempW;
		}

		// A size of -1 from a missing value is never clamped, and as a LayoutParams dimension it
		// means MATCH_PARENT.
		if (creativeW > size.x && size.x > 1) {
			creativeW = size.x;
		}
		if (creativeH > size.y && size.y > 1) {
			creativeH = size.y;
		}

		LayoutParams params = new LayoutParams(creativeW, creativeH);
		if (creativePosition0.equals(creative.position)) {// no alignment rule
		} else if (creativePosition1.equals(creative.position)) {// 左边
			params.addRule(ALIGN_PARENT_LEFT);
		} else if (creativePosition5.equals(creative.position)) {// 左上角
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(ALIGN_PARENT_TOP);
		} else if (creativePosition6.equals(creative.position)) {// 左下角
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(ALIGN_PARENT_BOTTOM);
		} else if (creativePosition2.equals(creative.position)) {// 右边
			params.addRule(ALIGN_PARENT_RIGHT);
		} else if (creativePosition7.equals(creative.position)) {// 右上角
			params.addRule(ALIGN_PARENT_RIGHT);
			params.addRule(ALIGN_PARENT_TOP);
		} else if (creativePosition8.equals(creative.position)) {// 右下角
			params.addRule(ALIGN_PARENT_RIGHT);
			params.addRule(ALIGN_PARENT_BOTTOM);
		} else if (creativePosition4.equals(creative.position)) {// 下边
			params.addRule(ALIGN_PARENT_BOTTOM);
		} else if (creativePosition3.equals(creative.position)) {// 上边
			params.addRule(ALIGN_PARENT_TOP);
		} else if (creativePosition9.equals(creative.position)) {// 居中
			params.addRule(CENTER_IN_PARENT);

		}
		return params;
	}

	private void dispatchCreativeImageLoad(int id, AdOffer.AdCreative creative) {
		if (null != this.imageLoadListener) {
			imageLoadListener.onImageLoaded(id, creative.url, creative.filePath, offer);
		}
	}

	/**
	 * Called by reloadTask on each refresh tick with the currently bound offer.
	 */
	protected abstract void onOfferChanged(AdOffer data);

	@Override
	protected void onDetachedFromWindow() {
		this.stopRefresh();
		if (null != adEventListener)
			adEventListener.onAdClose(offer);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		if (null != adEventListener)
			adEventListener.onAdAttached(offer);
		if (shouldAutoRefresh()) {
			startRefresh();
		} else {
			stopRefresh();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i("devuser", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t
				+ ",r=" + r + ",b=" + b);
	}
}
