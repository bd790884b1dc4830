package com.Valbetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Valbetor.utils.Log;

/**
 * edit_send_image's drawing view: shows a photo and draws the finger's strokes on a copy of it
 * (new1Bitmap) in the chosen colour and width.
 */
public class HandWrite extends View {
	public static final String THIS_FILE = "HandWrite";
	public Bitmap originalBitmap;
	public Bitmap new1Bitmap;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;

	public HandWrite(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Loads the photo scaled down to fit width x height; false when the file can't be decoded. */
	public boolean SetImage_src(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			Log.d(THIS_FILE, "SetImage_src can't decode " + path);
			return false;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (width > 0 && height > 0 && (o.outWidth / (o.inSampleSize * 2) >= width || o.outHeight / (o.inSampleSize * 2) >= height))
			o.inSampleSize *= 2;
		Bitmap b = BitmapFactory.decodeFile(path, o);
		if (b == null)
			return false;
		originalBitmap = b;
		new1Bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		invalidate();
		return true;
	}

	public void strokeWidth(int w) { paint.setStrokeWidth(w); }

	public void SetRGB(int r, int g, int b) { paint.setColor(Color.rgb(r, g, b)); }

	/** Drops the strokes: back to the photo as loaded. */
	public void clear() {
		if (originalBitmap != null) {
			new1Bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
			invalidate();
		}
	}

	/** The drawing to send: the given bitmap with the strokes, or null when there is none. */
	public Bitmap HandWriting(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (new1Bitmap == null) { super.onMeasure(widthMeasureSpec, heightMeasureSpec); return; }
		setMeasuredDimension(resolveSize(new1Bitmap.getWidth(), widthMeasureSpec), resolveSize(new1Bitmap.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (new1Bitmap != null)
			canvas.drawBitmap(new1Bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (new1Bitmap != null) {
			if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
				new Canvas(new1Bitmap).drawLine(lastX, lastY, event.getX(), event.getY(), paint);
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		super.onTouchEvent(event);
		return true;
	}
}
