/*
 * Crops the picture to a circle by giving RoundedImageView a circular outline.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.jaldavan.wybz.view.roundedimageview.RoundedImageView;

/**
 * An ImageView that shows its picture cropped to a circle.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void outline(Path path, int w, int h) {
        // The radius is half the shorter side, so 100 by 60 gives a radius of 30 centred at (50,
        // 30).
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }
}
