/*
 * Fills a bitmap the size of the view with a solid cover color, draws it over everything beneath,
 * and clears a circle of it at each touch point, so whatever lies under the view shows through
 * where the finger has passed.
 */
package com.vallavio.android.flashcards.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallavio.android.flashcards.R;

/**
 * A plain layer over a card's picture; a finger rubs it away where it moves.
 */
public class ScratchView extends View {
    private static final float RADIUS_DP = 24;

    /**
     * CLEAR mode makes the pixels under each drawn circle fully transparent instead of painting a
     * color on them.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cover;
    private Canvas coverCanvas;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new cover is built on each size change, so areas already rubbed away are covered again
        // when the view is resized; ARGB_8888 keeps the alpha channel the eraser needs.
        cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        coverCanvas.drawColor(getResources().getColor(R.color.scratch_cover));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coverCanvas != null) {
            // The radius is converted from dp to pixels: 24 dp at density 2 gives 48 pixels, and
            // only the event's current point is cleared.
            coverCanvas.drawCircle(event.getX(), event.getY(), RADIUS_DP * getResources().getDisplayMetrics().density, eraser);
            invalidate();
        }
        // Returning true for every event keeps the whole gesture here, so move events keep
        // arriving after the first touch.
        return true;
    }
}
