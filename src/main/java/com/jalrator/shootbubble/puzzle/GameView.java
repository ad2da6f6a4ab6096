/*
 * Parses a levels asset into the game thread made by createThread and draws that thread's board.
 * Drawing and touch share one transform: the Board.W by Board.H board is scaled to fit and
 * centred, and touches are mapped back into board units.
 */
package com.jalrator.shootbubble.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrator.shootbubble.PuzzleBubble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows the board of its PuzzleGameThread and takes touch: a touch aims the
 * launcher, lifting the finger shoots.
 */
public class GameView extends View {

    /**
     * Fill colour for each bubble colour 0 to 7, the digits of a level row.
     */
    static final int[] COLOURS = { 0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835,
            0xff8e24aa, 0xfffb8c00, 0xff00acc1, 0xfff5f5f5 };

    public PuzzleBubble activity;
    private final PuzzleGameThread thread;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, readAsset(context, "levels.txt"));
    }

    protected GameView(Context context, AttributeSet attrs, String levels) {
        super(context, attrs);
        // createThread runs inside this constructor, before a subclass's fields are set, so
        // overrides must not use them.
        thread = createThread(Board.parseLevels(levels));
        setFocusable(true);
    }

    protected PuzzleGameThread createThread(List<String[]> levels) {
        return new PuzzleGameThread(this, levels);
    }

    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read returns -1; an IOException surfaces as a
            // RuntimeException.
            for (int n; (n = in.read(buffer)) > 0;)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public PuzzleGameThread getThread() {
        return thread;
    }

    /** Takes the 1-based level number. */
    public void setLevel(int level) {
        // Level 1 becomes the thread's index 0.
        thread.setLevel(level - 1);
    }

    public void cleanUp() {
        thread.pause();
    }

    private float scale() {
        // The larger scale that fits both sides, e.g. a 512 by 1000 view gives min(2, 2.5) = 2.
        return Math.min(getWidth() / Board.W, getHeight() / Board.H);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = scale();
        // Undoes centring and scale: at scale 2 in that view the board starts at y = 100, so a
        // touch at (256, 500) becomes board point (128, 200).
        float x = (event.getX() - (getWidth() - Board.W * s) / 2) / s;
        float y = (event.getY() - (getHeight() - Board.H * s) / 2) / s;
        // Lifting the finger shoots; every other action, including down and move, only re-aims.
        if (event.getAction() == MotionEvent.ACTION_UP)
            thread.shoot(x, y);
        else
            thread.board.aim(x, y);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Board b = thread.board;
        float s = scale();
        canvas.save();
        canvas.translate((getWidth() - Board.W * s) / 2, (getHeight() - Board.H * s) / 2);
        canvas.scale(s, s);
        paint.setColor(0xff18243c);
        canvas.drawRect(0, 0, Board.W, Board.H, paint);
        paint.setColor(0xff707888);
        // The grey band from 0 down to top is the ceiling as it comes down.
        canvas.drawRect(0, 0, Board.W, b.top, paint);
        paint.setColor(0xffb03030);
        // A two-unit red line at LINE_Y + R, where the bottom of a bubble centred on the losing
        // line sits.
        canvas.drawRect(0, Board.LINE_Y + Board.R - 1, Board.W, Board.LINE_Y + Board.R + 1, paint);
        for (int r = 0; r < Board.ROWS; r++)
            for (int c = 0; c < b.width(r); c++)
                if (b.cells[r][c] != Board.EMPTY)
                    bubble(canvas, b.cx(r, c), b.cy(r), Board.R, b.cells[r][c]);
        if (b.flying)
            bubble(canvas, b.x, b.y, Board.R, b.flyColour);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(4);
        canvas.drawLine(Board.LAUNCH_X, Board.LAUNCH_Y,
                Board.LAUNCH_X + (float) Math.cos(b.angle) * 3 * Board.R,
                Board.LAUNCH_Y + (float) Math.sin(b.angle) * 3 * Board.R, paint);
        // Drawn after the aim line so the current bubble covers its start; the next bubble appears
        // at half size at the lower left.
        bubble(canvas, Board.LAUNCH_X, Board.LAUNCH_Y, Board.R, b.current);
        bubble(canvas, Board.R * 2, Board.LAUNCH_Y + Board.R / 2, Board.R / 2, b.next);
        canvas.restore();
    }

    private void bubble(Canvas canvas, float x, float y, float radius, int colour) {
        paint.setColor(COLOURS[colour]);
        canvas.drawCircle(x, y, radius - 1, paint);
        paint.setColor(0x60ffffff);
        canvas.drawCircle(x - radius / 3, y - radius / 3, radius / 3, paint);
    }
}
