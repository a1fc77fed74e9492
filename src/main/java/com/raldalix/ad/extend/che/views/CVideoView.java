/*
 * Shows a cover with a centered play button for a video creative, and creates the underlying
 * VideoView only when the cover or the button is clicked. setVideoData stores the URI, setSize
 * builds the cover, and the completion listener is attached when the player is created. The player
 * is suspended when the view leaves its window.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class CVideoView extends FrameLayout
{
	private VideoView videoView;
	private String videoUrl = "";
	private ImageView coverView;
	private String title = "";
	/**
	 * Default size until setSize is called; only setSize builds the cover.
	 */
	private int width = 200;
	private int height = 100;
	private MediaPlayer.OnCompletionListener completionListener = new PlayerOnCompletionListener();

	public CVideoView(Context context)
	{
		super(context);
	}

	/**
	 * Each call appends another cover container sized w by h.
	 */
	public void setSize(int w, int h)
	{
		this.width = w;
		this.height = h;
		this.buildLayout();
	}

	private void buildLayout()
	{
		RelativeLayout container = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		coverView = new ImageView(this.getContext());
		coverView.setBackgroundColor(0xff68228b);
		coverView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startPlayback();
			}
		});
		container.addView(coverView, params);

		PlayerButtonView playBtn = new PlayerButtonView(this.getContext());

		// Integer division comes first: a width of 200 gives 200/6=33, times 4 is 132 pixels.
		int buttonSize = width / 6 * 4;

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startPlayback();
			}
		});
		container.addView(playBtn, buttonParams);
		this.addView(container);
	}

	private void initVideoView()
	{
		// A fixed id lets a repeat call reuse the existing VideoView instead of adding another.
		int videoViewId = "video_player".hashCode();
		videoView = findViewById(videoViewId);
		if (videoView == null)
		{
			videoView = new VideoView(this.getContext());
			videoView.setId(videoViewId);
			this.addView(videoView);
		}
		videoView.setVideoURI(Uri.parse(videoUrl));
		MediaController mediaController = new MediaController(this.getContext());
		videoView.setMediaController(mediaController);
		// The listener is read here, so setOnCompletionListener must be called before the first
		// playback to take effect.
		videoView.setOnCompletionListener(completionListener);
	}

	class PlayerOnCompletionListener implements MediaPlayer.OnCompletionListener
	{

		@Override
		public void onCompletion(MediaPlayer player)
		{
		}

	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		this.completionListener = listener;
	}

	public void setVideoData(String videoUrl, String title)
	{
		this.videoUrl = videoUrl;
		this.title = title;
	}

	/**
	 * Creates the player on first use, then starts it unless it is already playing, so a click
	 * during playback does nothing.
	 */
	public void startPlayback()
	{
		if (videoView == null)
		{
			this.initVideoView();
		}
		if (videoView != null && !videoView.isPlaying())
		{
			videoView.start();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The player exists only after a first playback, so it may still be null here.
		if (videoView != null)
		{
			videoView.suspend();
		}
		super.onDetachedFromWindow();
	}

}
