/*
 * setNum and setCurPosition store state and redraw. onMeasure sizes the view as one spacing cell
 * per dot, and onDraw centres that row of dots horizontally and vertically.
 */
package com.dalnotra.qob.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one drawn white and the others grey. With no pages
 * (setNum(0)) it is hidden.
 */
public class PositionIndicator extends View {

    private int num;
    private int curPosition;
    private float radius;
    private float spacing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PositionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // In pixels: a 3 dp radius inside a 12 dp cell per dot.
        radius = 3 * density;
        spacing = 12 * density;
    }

    public void setNum(int num) {
        this.num = num;
        // Keeps the highlight in range when the page count shrinks; for example, position 4
        // followed by setNum(3) resets to 0.
        if (curPosition >= num) {
            curPosition = 0;
        }
        setVisibility(num > 0 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    public void setCurPosition(int position) {
        // The position is not range-checked; a value outside 0..num-1 highlights no dot.
        this.curPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 dots at density 2 ask for 120 px by 24 px, which resolveSize then limits by
        // the parent's spec.
        setMeasuredDimension(resolveSize((int) (num * spacing), widthMeasureSpec),
                resolveSize((int) spacing, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: in a view 200 px wide with 120 px of dots, left is 40; each dot sits in the
        // middle of its own cell.
        float left = (getWidth() - num * spacing) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < num; i++) {
            paint.setColor(i == curPosition ? Color.WHITE : 0x99888888);
            canvas.drawCircle(left + spacing * i + spacing / 2, cy, radius, paint);
        }
    }
}
