package com.ralvovo.messages.simulator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// Galeria de fotos de la pantalla de seleccion (layout elegir, id coverflow2)
public class PhotoSlider extends Gallery {

	public PhotoSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
