/*
 * Stand-in for razerdp's UnderLineLinearLayout: a vertical LinearLayout that draws a timeline in a
 * left margin it adds to its padding: a vertical line through a dot beside each child (level with
 * the child's first line), the dot of the last child (the latest event) larger and filled, the
 * others hollow.
 */
package razerdp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class UnderLineLinearLayout extends LinearLayout {

    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final int DOT_COLOR = 0xFFFF7F24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineX;
    private final float dotOffsetY;
    private final float dotRadius;

    public UnderLineLinearLayout(Context context) {
        this(context, null);
    }

    public UnderLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        float margin = dp(32);
        lineX = getPaddingLeft() + margin / 2;
        dotOffsetY = dp(12);
        dotRadius = dp(4);
        paint.setStrokeWidth(dp(1.5f));
        setPadding(getPaddingLeft() + (int) margin, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        paint.setColor(LINE_COLOR);
        canvas.drawLine(lineX, dotY(getChildAt(0)), lineX, dotY(getChildAt(count - 1)), paint);
        for (int i = 0; i < count; i++) {
            float y = dotY(getChildAt(i));
            paint.setStyle(Paint.Style.FILL);
            if (i == count - 1) {
                paint.setColor(DOT_COLOR);
                canvas.drawCircle(lineX, y, dotRadius * 1.5f, paint);
            } else {
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(lineX, y, dotRadius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(DOT_COLOR);
                canvas.drawCircle(lineX, y, dotRadius, paint);
            }
        }
    }

    private float dotY(View child) {
        return child.getTop() + Math.min(dotOffsetY, child.getHeight() / 2f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
