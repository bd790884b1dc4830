package com.Valbetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws a name's initials onto a placeholder picture. */
public class drawimagetools {
	public Context context;

	public drawimagetools(Context context) {
		this.context = context;
	}

	/** A copy of bitmap with text drawn in white, centred, at 2/5 of its height. */
	public Bitmap drawTextToBitmap2(Bitmap bitmap, String text) {
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(out.getHeight() * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		float y = out.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text == null ? "" : text, out.getWidth() / 2f, y, paint);
		return out;
	}
}
