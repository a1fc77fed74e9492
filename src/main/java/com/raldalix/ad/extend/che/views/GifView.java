package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Shows the GIF file at filePath, animated where the platform animates it. The caller hands in
 * the downloaded file; a missing or unreadable file shows nothing.
 */
public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public void setGifData(String url, String filePath) {
		Drawable drawable = null;
		try {
			byte[] data = Files.readAllBytes(new File(filePath).toPath());
			drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
		} catch (Exception e) {
			Log.w("GifView", "cannot show " + filePath, e);
		}
		setImageDrawable(drawable);
		if (drawable instanceof Animatable) {
			((Animatable) drawable).start();
		}
	}
}
