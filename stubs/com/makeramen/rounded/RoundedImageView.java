/*
 * Stand-in for makeramen's RoundedImageView (package com.makeramen.rounded), which no served
 * package holds (the served roundedimageview has another package and API). It clips the image to
 * a rounded rectangle, strokes a border (2dp, black until setBorderColor) around it, and with
 * setRoundBackground(true) clips the background to the view's rounded bounds too.
 */
package com.makeramen.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rounds by clipping the canvas with one shared Path. onDraw clips to the padded area, cut down to
 * the drawable's bounds mapped through the image matrix, and then strokes the border inset by half
 * its width with a radius smaller by the same half. draw clips the whole view, background
 * included, only when roundBackground is set.
 */
public class RoundedImageView extends ImageView {

    private static final float DEFAULT_BORDER_WIDTH_DP = 2f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final RectF image = new RectF();
    private float cornerRadius;
    private boolean roundBackground;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = Math.max(0, radius);
        invalidate();
    }

    public void setRoundBackground(boolean roundBackground) {
        this.roundBackground = roundBackground;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!roundBackground) {
            super.draw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        int saved = canvas.save();
        canvas.clipPath(roundRect(rect));
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!imageRect(rect)) {
            super.onDraw(canvas);
            return;
        }
        int saved = canvas.save();
        canvas.clipPath(roundRect(rect));
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        float half = borderPaint.getStrokeWidth() / 2;
        rect.inset(half, half);
        canvas.drawRoundRect(rect, Math.max(0, cornerRadius - half), Math.max(0, cornerRadius - half), borderPaint);
    }

    /** Where the image shows: its bounds through the image matrix, within the padding. */
    private boolean imageRect(RectF out) {
        Drawable drawable = getDrawable();
        out.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            image.set(drawable.getBounds());
            getImageMatrix().mapRect(image);
            image.offset(getPaddingLeft(), getPaddingTop());
            if (!out.intersect(image)) {
                return false;
            }
        }
        return out.width() > 0 && out.height() > 0;
    }

    private Path roundRect(RectF bounds) {
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        return path;
    }
}
