/*
 * Labels an image button by painting its content description in white text, centred over the
 * picture the ImageView has already drawn.
 */
package com.ralvovo.messages.simulator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

// Boton de imagen que escribe su palabra (android:contentDescription) sobre la imagen
public class BotonImagen extends ImageView {
	private final Paint letra = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BotonImagen(Context context, AttributeSet attrs) {
		super(context, attrs);
		letra.setColor(Color.WHITE);
		letra.setTextAlign(Paint.Align.CENTER);
		// Text size is 13 sp converted to pixels.
		letra.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ascent is negative, so this baseline centres the glyph box vertically; the content
		// description must not be null or toString throws.
		canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - letra.ascent() - letra.descent()) / 2f, letra);
	}
}
