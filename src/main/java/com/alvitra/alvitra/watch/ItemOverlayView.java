/*
 * Draws a translucent yellow rectangle outline with a text caption below it, both placed as
 * fractions of the canvas width and height. The view keeps no state, and each onDraw call creates
 * new Paint objects. drawBox joins two opposite corners with four lines.
 */
package com.alvitra.alvitra.watch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ItemOverlayView extends View {
    public ItemOverlayView(Context context) {
        super(context);
    }

    public ItemOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Draws a box around an item with its label underneath, positioned relative to the canvas size
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paintText = new Paint();
        Paint paintStroke = new Paint();
        int maxY = canvas.getHeight();
        int maxX = canvas.getWidth();

        // An alpha of 205 out of 255 keeps the overlay slightly see-through.
        paintText.setARGB(205, 200, 200, 30);
        paintStroke.setARGB(205, 200, 200, 10);


        paintStroke.setStrokeWidth(10);
        // The int cast drops the fractional part before storing the value as a float. On a 1000 by
        // 1000 canvas cx is 600 and cy is 500, so the box runs from x 400 to 720 and from y 425 to
        // 750, and the caption starts at x 350, y 820.
        float cx = (int) (maxX * 0.6f);
        float cy = (int) (maxY * 0.5f);
        drawBox(canvas, cx - maxX * 0.2f, cy - maxY * 0.15f, cx + maxX * 0.12f, cy + maxY * 0.25f, paintStroke);

        paintStroke.setTextSize(35f);
        paintText.setTextSize(35f);
        canvas.drawText("Denim Pocket Washed Shirt (Andew)", cx - maxX * 0.25f, cy + maxY * 0.32f, paintText);
    }

    /**
     * Draws the left, bottom, right and top edges between the corners (X1, Y1) and (X2, Y2), in
     * that order.
     */
    private void drawBox(Canvas canvas, float X1, float Y1, float X2, float Y2, Paint paint) {
        canvas.drawLine(X1, Y1, X1, Y2, paint);
        canvas.drawLine(X1, Y2, X2, Y2, paint);
        canvas.drawLine(X2, Y1, X2, Y2, paint);
        canvas.drawLine(X1, Y1, X2, Y1, paint);
    }
}
