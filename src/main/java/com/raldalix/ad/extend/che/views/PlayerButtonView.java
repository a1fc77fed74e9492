package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The play button over a video cover: a green disc with the word "Play".
 */
public class PlayerButtonView extends TextView {

	public PlayerButtonView(Context context) {
		super(context);
		ShapeDrawable disc = new ShapeDrawable(new OvalShape());
		disc.getPaint().setColor(0xff2e7d32);
		setBackground(disc);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setText("Play");
	}
}
