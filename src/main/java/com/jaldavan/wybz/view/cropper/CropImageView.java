/*
 * Lets the user choose a rectangle of a bitmap shown at FIT_CENTER and cut it out at the bitmap's
 * full resolution. The frame lives in view coordinates. imageMatrix maps bitmap pixels into those
 * coordinates, and imageBounds gives the drawn picture's rectangle, which limits every move and
 * resize. The frame is built lazily in onDraw, once layout has placed the picture. Changing the
 * bitmap or the aspect setting drops it, and touches are ignored until the next draw rebuilds it.
 * getCroppedImage maps the frame back through the inverse matrix.
 */
package com.jaldavan.wybz.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture with a crop frame over it. Dragging inside the frame moves it, dragging a
 * corner resizes it (kept square when the aspect ratio is fixed); the frame stays on the picture.
 */
public class CropImageView extends ImageView {

    /**
     * dimPaint is translucent black for the area outside the frame; framePaint outlines it.
     */
    private final Paint dimPaint = new Paint(), framePaint = new Paint();
    /**
     * handle is how near a corner, in pixels on each axis, a touch must land to grab it; minSize
     * is the smallest side a resize allows.
     */
    private final float handle, minSize;
    /**
     * The unscaled source, used for cutting and for rotating.
     */
    private Bitmap bitmap;
    private RectF crop;
    private boolean fixedAspectRatio;
    private int corner = -1; // 0..3 top-left, top-right, bottom-right, bottom-left; 4 moves the frame
    /**
     * Previous touch point, so a frame move applies only the motion since the last event.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        handle = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Dropping the frame makes onDraw rebuild it with the new shape.
        crop = null;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        crop = null;
        super.setImageBitmap(bm);
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Goes through setImageBitmap, so the rotated picture replaces the source and the frame
        // resets.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /**
     * The part of the picture inside the frame, at the picture's own resolution.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || crop == null) return bitmap;
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to view space, so its inverse maps the frame back to
        // bitmap pixels.
        imageMatrix().invert(inverse);
        RectF r = new RectF(crop);
        inverse.mapRect(r);
        int x = Math.max(0, (int) r.left), y = Math.max(0, (int) r.top);
        // Clipped to the bitmap: with width 1000, x 950 and a frame 100 wide, w = min(50, 100) =
        // 50. Bitmap.createBitmap rejects sizes below 1, hence the Math.max(1, …).
        int w = Math.min(bitmap.getWidth() - x, (int) r.width()), h = Math.min(bitmap.getHeight() - y, (int) r.height());
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    private Matrix imageMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        // getImageMatrix places the picture relative to the padded content area, so padding is
        // added to reach view coordinates.
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    private RectF imageBounds() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix().mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        if (crop == null) {
            RectF b = imageBounds();
            // The first frame is inset by a tenth of the shorter side: a 600×400 picture gives
            // inset 40 and a 520×320 frame, or a centred 320×320 square when the ratio is fixed.
            float inset = Math.min(b.width(), b.height()) / 10;
            crop = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
            if (fixedAspectRatio) {
                float side = Math.min(crop.width(), crop.height());
                crop.set(crop.centerX() - side / 2, crop.centerY() - side / 2, crop.centerX() + side / 2, crop.centerY() + side / 2);
            }
        }
        // Four bands around the frame (above, below, left, right) dim the rest of the view without
        // overlapping.
        canvas.drawRect(0, 0, getWidth(), crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dimPaint);
        canvas.drawRect(crop, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No frame until the first draw, so touches go unconsumed.
        if (crop == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] cx = {crop.left, crop.right, crop.right, crop.left}, cy = {crop.top, crop.top, crop.bottom, crop.bottom};
                // The inside test comes first so a nearby corner overrides it; when the frame is
                // so small that corners overlap, the highest index wins.
                corner = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < handle && Math.abs(y - cy[i]) < handle) corner = i;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF b = imageBounds();
                if (corner == 4) {
                    // The step is clamped so the frame cannot leave the picture: bounds left 0,
                    // frame left 10 and a step of -30 give max(-10, -30) = -10.
                    float dx = Math.max(b.left - crop.left, Math.min(b.right - crop.right, x - lastX));
                    float dy = Math.max(b.top - crop.top, Math.min(b.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (corner >= 0) {
                    // The touch point is pulled inside the picture before the corner follows it.
                    resize(Math.max(b.left, Math.min(b.right, x)), Math.max(b.top, Math.min(b.bottom, y)));
                }
                invalidate();
                break;
            default:
                // UP, CANCEL and other actions release the hold, so they return false.
                corner = -1;
                break;
        }
        // Stored on every event, so the first move is measured from the down point.
        lastX = x;
        lastY = y;
        // A DOWN that hits neither the frame nor a corner returns false, and the rest of that
        // gesture is not delivered here.
        return corner >= 0;
    }

    /**
     * Moves the held corner to (x, y), keeping the opposite corner, the minimum size and, if fixed,
     * a square frame.
     */
    private void resize(float x, float y) {
        // Corners 0 and 3 are on the left, 0 and 1 on the top; the anchor (ax, ay) is the
        // diagonally opposite corner, which stays put.
        boolean left = corner == 0 || corner == 3, top = corner == 0 || corner == 1;
        float ax = left ? crop.right : crop.left, ay = top ? crop.bottom : crop.top;
        float w = Math.max(minSize, Math.abs(ax - x)), h = Math.max(minSize, Math.abs(ay - y));
        if (fixedAspectRatio) w = h = Math.min(w, h);
        // Holding corner 0 with anchor (300, 300) and touch (100, 150): w 200, h 150; fixed ratio
        // makes both 150, giving (150, 150, 300, 300).
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
