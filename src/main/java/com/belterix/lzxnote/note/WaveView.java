/*
 * Draws an elapsed-seconds counter in the middle of the view with ten bars mirrored on each side,
 * and runs its own timer thread while recording. Each step of the thread adds 200 ms, rewrites the
 * two-digit text, pushes a new bar height and asks for a redraw. Start and continue spawn the
 * thread; pause and stop end it by clearing isStart. While running, onDraw scales each bar edge by
 * a random divisor so the bars flicker; otherwise the bars sit at half height. getLength turns the
 * shown text back into whole seconds.
 */
package com.belterix.lzxnote.note;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.belterix.lzxnote.R;

import java.util.LinkedList;
import java.util.Random;

public class WaveView extends View {
    //画笔
    private Paint paint;

    //线条颜色
    private int color;

    //线条宽度
    private float lineWidth;

    //线条高度
    private float lineHeight = 8;

    //中间显示Text颜色
    private int textColor;

    //中间显示text大小
    private float textSize;

    /**
     * Elapsed time; it is reset only by startRecording, so a pause followed by continue keeps
     * counting from it.
     */
    private int milliSeconds;

    /**
     * Elapsed whole seconds, padded to at least two digits; getLength parses it back.
     */
    private String text = "00";

    private boolean isStart = false;

    /**
     * Reused for every bar in each draw.
     */
    private RectF rightBar = new RectF();
    private RectF leftBar = new RectF();

    private Runnable runnable;

    /**
     * The thread started last; an older one still sleeping when it is replaced ends at its next
     * check.
     */
    private volatile Thread timer;

    /**
     * Ten bar heights in lineHeight units, with index 0 nearest the text; the constructor, stop
     * and pause fill it with ones.
     */
    LinkedList<Integer> list = new LinkedList<>();
    /**
     * Fixed seed, so every instance draws the same flicker sequence.
     */
    private Random random = new Random(1);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every constructor comes here to fill the bars and create the paint.
        for (int i = 0; i < 10; i++) {
            list.add(1);
        }

        paint = new Paint();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Runs until pause or stop clears isStart, or a resume starts another thread. E.g.
                // after 5 ticks milliSeconds is 1000 and the text becomes "01".
                while (isStart && timer == Thread.currentThread()) {
                    milliSeconds += 200;
                    if (milliSeconds / 1000 < 10)
                        text = "0" + milliSeconds / 1000;
                    else
                        text = milliSeconds / 1000 + "";
                    addElement(2);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    postInvalidate();
                }
            }
        };

        // Values are read by position in the styleable array, with these defaults when an
        // attribute is absent.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.HorVoiceView);
        color = mTypedArray.getColor(0, Color.WHITE);
        lineWidth = mTypedArray.getDimension(1, 35);
        lineHeight = mTypedArray.getDimension(2, 8);
        textSize = mTypedArray.getDimension(5, 45);
        textColor = mTypedArray.getColor(4, Color.WHITE);
        mTypedArray.recycle();
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Synchronized like addElement, which runs on the timer thread, so the list is never changed
     * during a draw.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = paint.measureText(text);

        // ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically on centerY.
        canvas.drawText(text, centerX - textWidth / 2, centerY - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        // Bar i on the right starts (2i+1) lineHeight past the text edge and is one lineHeight
        // wide; leftBar mirrors it on the left.
        for (int i = 0; i < 10; i++) {
            // Each edge draws its own divisor of 1, 1, 2 or 3, so with lineHeight 8 a height-1 bar
            // reaches 8, 8, 4 or about 2.7 above or below centre, and its top and bottom may
            // differ.
            if (isStart) {
                rightBar.set(centerX + i * 2 * lineHeight + lineHeight + textWidth / 2,
                        centerY - list.get(i) * lineHeight / Math.max(1, random.nextInt(4)),
                        centerX + i * 2 * lineHeight + lineHeight * 2 + textWidth / 2,
                        centerY + list.get(i) * lineHeight / Math.max(1, random.nextInt(4)));
                leftBar.set(centerX - (i * 2 * lineHeight + lineHeight * 2 + textWidth / 2),
                        centerY - list.get(i) * lineHeight / Math.max(1, random.nextInt(4)),
                        centerX - (i * 2 * lineHeight + textWidth / 2 + lineHeight),
                        centerY + list.get(i) * lineHeight / Math.max(1, random.nextInt(4)));
            } else {
                // Idle bars extend half their height each way, e.g. 4 above and 4 below for height
                // 1 and lineHeight 8.
                rightBar.set(centerX + i * 2 * lineHeight + lineHeight + textWidth / 2,
                        centerY - list.get(i) * lineHeight / 2,
                        centerX + i * 2 * lineHeight + lineHeight * 2 + textWidth / 2,
                        centerY + list.get(i) * lineHeight / 2);
                leftBar.set(centerX - (i * 2 * lineHeight + lineHeight * 2 + textWidth / 2),
                        centerY - list.get(i) * lineHeight / 2,
                        centerX - (i * 2 * lineHeight + textWidth / 2 + lineHeight),
                        centerY + list.get(i) * lineHeight / 2);

            }
            canvas.drawRect(rightBar, paint);
            canvas.drawRect(leftBar, paint);

        }
    }

    /**
     * Shifts level/30+1 heights in at the front and drops as many from the end, so the list stays
     * at 10. E.g. 60 removes indexes 9, 8, 7 and inserts heights 3, 2, 1.
     */
    public synchronized void addElement(Integer level) {
        for (int j = 0; j <= level / 30; j++) {
            list.remove(9 - j);
            // The timer passes 2, which runs the loop once and inserts 1, since 2 / 20 is 0 and
            // the clamp lifts it to 1.
            list.add(j, level / 20 - j < 1 ? 1 : level / 20 - j);
        }
        postInvalidate();
    }

    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }


    public synchronized void startRecording() {
        // A fresh start counts from zero; continueStart keeps milliSeconds.
        milliSeconds = 0;
        isStart = true;
        timer = new Thread(runnable);
        timer.start();
    }

    public synchronized void stopRecord() {
        isStart = false;
        list.clear();
        for (int i = 0; i < 10; i++) {
            list.add(1);
        }
        // The text goes back to "00" here but not in pauseRecord, so a pause keeps the elapsed
        // time on screen.
        text = "00";
        postInvalidate();
    }

    public synchronized void continueStart(){
        isStart = true;
        timer = new Thread(runnable);
        timer.start();
    }

    public synchronized void pauseRecord() {
        isStart = false;
        list.clear();
        for (int i = 0; i < 10; i++) {
            list.add(1);
        }
        postInvalidate();
    }

    public int getLength(){
        // Strips one leading zero: "07" gives 7, "00" gives 0 and "125" gives 125; any part of a
        // second is dropped.
        return text.startsWith("0") ? Integer.parseInt(text.substring(1)) : Integer.parseInt(text);
    }
}
