// Stand-in for WheelView (com.wx.wheelview, not served): a vertical ListView picker that snaps to the centre row.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Three rows are shown; a blank row above and below the data lets the first and last item reach
 * the centre. List position p at the top puts item p in the centre.
 */
public class WheelView<T> extends ListView implements AbsListView.OnScrollListener {
    /**
     * The row count is fixed at three in this stub, whereas the WheelView library lets
     * setWheelSize choose another odd count and also offers looping through setLoop.
     */
    private static final int WHEEL_SIZE = 3;

    public enum Skin {
        Common, Holo, None
    }

    public static class WheelViewStyle {
        public int textSize = 16;
        public int selectedTextSize = 20;
    }

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin = Skin.None;
    private String extraText;
    private int extraMargin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(android.R.color.transparent);
        for (int i = 0; i < WHEEL_SIZE / 2; i++) {
            addHeaderView(blankRow(), null, false);
            addFooterView(blankRow(), null, false);
        }
        setOnScrollListener(this);
    }

    public static int itemHeight(Context context) {
        return (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    private View blankRow() {
        View v = new View(getContext());
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight(getContext())));
        return v;
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setWheelData(List<T> data) {
        adapter.setData(data);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        restyle();
    }

    public void setExtraText(String text, int textColor, int textSize, int margin) {
        extraText = text;
        extraMargin = margin;
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        invalidate();
    }

    public int getCurrentPosition() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight(getContext()) * WHEEL_SIZE, MeasureSpec.EXACTLY));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        View first = getChildAt(0);
        if (scrollState == SCROLL_STATE_IDLE && first != null && first.getTop() != 0) {
            scrollListBy(first.getBottom() < itemHeight(getContext()) / 2 ? first.getBottom() : first.getTop());
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
        if (adapter == null || adapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        int p = first + (getChildAt(0).getBottom() < itemHeight(getContext()) / 2 ? 1 : 0);
        current = Math.max(0, Math.min(p, adapter.getCount() - 1));
        restyle();
    }

    private void restyle() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                // Here the selected row is marked only by its size and a fixed black or gray
                // colour, whereas the library's WheelViewStyle also carries its own text colours
                // for selected and other rows.
                boolean selected = getFirstVisiblePosition() + i - WHEEL_SIZE / 2 == current;
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize);
                ((TextView) v).setTextColor(selected ? Color.BLACK : Color.GRAY);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int h = itemHeight(getContext());
        int top = h * (WHEEL_SIZE / 2);
        if (skin != Skin.None) {
            Paint line = new Paint();
            line.setColor(Color.parseColor("#0288ce"));
            canvas.drawLine(0, top, getWidth(), top, line);
            canvas.drawLine(0, top + h, getWidth(), top + h, line);
        }
        if (extraText != null) {
            canvas.drawText(extraText, getWidth() / 2f + extraMargin,
                    top + h / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
