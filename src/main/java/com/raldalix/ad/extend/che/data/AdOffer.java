package com.raldalix.ad.extend.che.data;

import android.graphics.Bitmap;

/**
 * Plain data of one ad offer, as the views read it. Sizes are kept as text; the views parse
 * them, and a bitmap left null is asked of the ADImageLoadListener.
 */
public class AdOffer {

	public String title;
	public String description;
	public String showInstall;
	public String closePosition;
	public icon icon;
	public AdCreative[] creatives;

	public static class icon {
		public String url;
		public String filePath;
		public String width;
		public String height;
		public Bitmap bitmap;
	}

	public static class AdCreative {
		public String type;
		public String url;
		public String filePath;
		public String width;
		public String height;
		public String position;
		public Bitmap bitmap;
	}
}
