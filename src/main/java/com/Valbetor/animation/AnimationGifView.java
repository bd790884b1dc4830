/*
 * Decodes one picture's bytes twice, as a Movie to animate and as a Bitmap for the still cover.
 * onMeasure keeps the picture's aspect ratio at the resolved width. onDraw scales the canvas to
 * the view width, then either draws the current Movie frame and schedules the next redraw or draws
 * the cover.
 */
package com.Valbetor.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.Valbetor.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated picture (GIF) read from a stream. With GifImageType.COVER the first frame is
 * drawn while the animation is not running. Run type 1 plays the animation in a loop; 0 shows the
 * cover only. The picture is scaled to the view's width.
 */
public class AnimationGifView extends View {
	public static final String THIS_FILE = "AnimationGifView";

	public enum GifImageType {
		COVER
	}

	public GifImageType imageType = GifImageType.COVER;
	public int runType = 0;
	public Movie movie = null;
	public Bitmap cover = null;
	/**
	 * Uptime of the first animated frame; 0 means not started, and onDraw takes the current time
	 * on its next animated pass.
	 */
	public long movieStart = 0;

	public AnimationGifView(Context context) {
		super(context);
	}

	public AnimationGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	public void setRunType(int type) {
		runType = type;
		invalidate();
	}

	/** Reads the whole stream and closes it. */
	public void setGifImage(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			// Copies until read reports no more bytes, so the whole picture is in memory before
			// decoding.
			for (int n; (n = is.read(buf)) > 0;)
				out.write(buf, 0, n);
			is.close();
		} catch (IOException e) {
			Log.e(THIS_FILE, "setGifImage", e);
		}
		byte[] data = out.toByteArray();
		movie = Movie.decodeByteArray(data, 0, data.length);
		cover = BitmapFactory.decodeByteArray(data, 0, data.length);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Uses the Movie's size if positive, else the cover's; 0 means there is no picture.
	 */
	int pictureWidth() {
		return movie != null && movie.width() > 0 ? movie.width() : cover != null ? cover.getWidth() : 0;
	}

	int pictureHeight() {
		return movie != null && movie.height() > 0 ? movie.height() : cover != null ? cover.getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(pictureWidth(), widthMeasureSpec);
		// Height keeps the aspect ratio at the resolved width: a 200x100 picture in a 400-pixel
		// width gives 100*400/200 = 200.
		int h = pictureWidth() == 0 ? 0 : pictureHeight() * w / pictureWidth();
		setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pictureWidth() == 0)
			return;
		canvas.save();
		float scale = (float) getWidth() / pictureWidth();
		canvas.scale(scale, scale);
		if (runType == 1 && movie != null && movie.duration() > 0) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0)
				movieStart = now;
			// Elapsed time wraps at the Movie's length: with duration 1000 and 2350 ms elapsed,
			// frame time 350 is drawn.
			movie.setTime((int) ((now - movieStart) % movie.duration()));
			movie.draw(canvas, 0, 0);
			// Asks for another draw about 50 ms later, which keeps the loop going while runType
			// stays 1.
			postInvalidateDelayed(50);
		} else if (imageType == GifImageType.COVER && cover != null) {
			canvas.drawBitmap(cover, 0, 0, null);
		}
		canvas.restore();
	}
}
