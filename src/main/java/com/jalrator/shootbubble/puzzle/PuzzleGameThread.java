/*
 * Runs one level of puzzle play. run() reposts itself on the main looper every FRAME_MS while
 * running, and each frame calls step(). step() advances the Board, turns its event bits into
 * sounds and ends the game as won or lost. setLevel lays out a level and its par. pause and resume
 * stop and restart the loop, and setState(STATE_PLAYING) resumes it. saveState and restoreState
 * copy the board and counters through a Bundle. Subclasses change the scroll, the visible rows,
 * the mode number and the activity callbacks.
 */
package com.jalrator.shootbubble.puzzle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalrator.shootbubble.GamePrefs;

import java.util.List;

/**
 * The game loop of puzzle mode: while resumed it runs a frame every FRAME_MS
 * on the main looper, each frame moving the board by one step().
 */
public class PuzzleGameThread implements Runnable {

    public static final int STATE_PLAYING = 1, STATE_PAUSED = 2, STATE_WON = 3, STATE_LOST = 4;
    public static final long FRAME_MS = 40;

    protected final GameView view;
    protected final List<String[]> levels;
    public final Board board = new Board();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * level is a 0-based index into levels. state starts as STATE_PLAYING, but frames only run
     * after resume().
     */
    protected int level, shots, par, state = STATE_PLAYING;
    /**
     * running keeps resume() from queuing a second chain of frames. statusPending makes the next
     * step() send the status, rather than setLevel or restoreState.
     */
    private boolean running, statusPending;

    public PuzzleGameThread(GameView view, List<String[]> levels) {
        this.view = view;
        this.levels = levels;
    }

    public void run() {
        // Once pause() clears running, the chain stops here; otherwise each frame queues the next
        // one.
        if (running) {
            step();
            view.invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    }

    /** One frame of play. */
    public void step() {
        // The status is sent before the state check, so a paused or restored game still shows its
        // level and shots.
        if (statusPending) {
            statusPending = false;
            updateStatus();
        }
        if (state != STATE_PLAYING)
            return;
        // board.step() and scroll() both run each frame and their bits are OR-ed together. For
        // example, REBOUND|STICK|POP = 7 plays sounds 4, 5 and 3 in the same frame.
        int events = board.step() | scroll();
        if ((events & Board.REBOUND) != 0)
            playSound(4);
        if ((events & Board.STICK) != 0)
            playSound(5);
        if ((events & Board.POP) != 0)
            playSound(3);
        if ((events & Board.NEW_ROW) != 0)
            playSound(7);
        // The shown status is refreshed when a bubble sticks, not when it is shot.
        if ((events & Board.STICK) != 0)
            updateStatus();
        // end() leaves STATE_PLAYING, so later frames return early and end() runs once per level.
        if (board.isWon())
            end(true);
        else if (board.isLost())
            end(false);
    }

    /** What the board does by itself in a frame: nothing in puzzle mode. */
    protected int scroll() {
        return 0;
    }

    protected int visibleRows() {
        return Board.ROWS;
    }

    /** Aims at a point of the board and shoots the current bubble. */
    public void shoot(float x, float y) {
        board.aim(x, y);
        // The aim changes even while paused or while a bubble flies. shots counts only bubbles
        // actually launched.
        if (state == STATE_PLAYING && board.shoot()) {
            shots++;
            playSound(2);
        }
    }

    void end(boolean won) {
        state = won ? STATE_WON : STATE_LOST;
        playSound(won ? 0 : 1);
        // Stars are computed for a loss too, but saved only on a win. For example, 5 shots with
        // par 4 gives 2 stars.
        int stars = Board.stars(shots, par);
        if (won)
            saveProgress(stars);
        showResult(won, stars);
    }

    protected void saveProgress(int stars) {
        GamePrefs prefs = GamePrefs.getInstance(view.getContext());
        prefs.saveBestShoot(level, shots, mode());
        prefs.saveBestStars(level, stars, mode());
        // Stores level + 2, the 1-based number of the level after the one won; winning index 0
        // stores 2.
        prefs.saveLastPlayLevel(level + 2, mode());
    }

    protected int mode() {
        return 1;
    }

    protected int best() {
        return GamePrefs.getInstance(view.getContext()).getBestShoot(level, mode());
    }

    protected void playSound(int i) {
        view.activity.soundPlayer.playSound(i);
    }

    protected void updateStatus() {
        view.activity.updateStatus(level, shots, best());
    }

    protected void showResult(boolean won, int stars) {
        view.activity.showResult(won, stars);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(this);
        // Only a playing game becomes paused, so a won or lost game does not get the pause menu on
        // resume.
        if (state == STATE_PLAYING)
            state = STATE_PAUSED;
    }

    public void resume() {
        if (!running) {
            running = true;
            // The first frame comes FRAME_MS after resuming, not at once.
            handler.postDelayed(this, FRAME_MS);
        }
        // A game paused by pause() shows its menu on resume instead of playing on.
        if (state == STATE_PAUSED)
            showPauseMenu();
    }

    protected void showPauseMenu() {
        view.activity.showPauseMenu();
    }

    /** Plays on after pause(). */
    public void resumeLevel() {
        setState(STATE_PLAYING);
    }

    public int getCurrentLevel() {
        return level;
    }

    /** Lays out the level (0-based) afresh; past the last one comes the first. */
    public void setLevel(int level) {
        // The index wraps: with 5 levels, setLevel(5) lays out index 0.
        this.level = level % levels.size();
        // The level index is the random seed, so a level deals the same launcher colours each time
        // it is laid out.
        board.load(levels.get(this.level), visibleRows(), this.level);
        int bubbles = board.count();
        for (String row : board.reserve)
            bubbles += row.replace(".", "").length();
        // Par is a third of all bubbles, board and reserve, and at least 1. For example, 20 on the
        // board plus a reserve row "11.1111" (6) gives 26 / 3 = 8.
        par = Math.max(1, bubbles / 3);
        shots = 0;
        statusPending = true;
        // postInvalidate can be called from any thread, unlike invalidate.
        view.postInvalidate();
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_PLAYING)
            resume();
    }

    public void saveState(Bundle map) {
        // The 13 x 8 cells are flattened row by row into 104 ints; restoreState splits them back
        // the same way.
        int[] bubbles = new int[Board.ROWS * Board.COLS];
        for (int r = 0; r < Board.ROWS; r++)
            System.arraycopy(board.cells[r], 0, bubbles, r * Board.COLS, Board.COLS);
        map.putIntArray("game-bubbles", bubbles);
        map.putStringArrayList("game-reserve", board.reserve);
        map.putInt("game-level", level);
        map.putInt("game-shots", shots);
        map.putInt("game-par", par);
        map.putInt("game-state", state);
        map.putInt("game-parity", board.parity);
        map.putFloat("game-top", board.top);
        map.putInt("game-current", board.current);
        map.putInt("game-next", board.next);
    }

    public void restoreState(Bundle map) {
        int[] bubbles = map.getIntArray("game-bubbles");
        for (int r = 0; r < Board.ROWS; r++)
            System.arraycopy(bubbles, r * Board.COLS, board.cells[r], 0, Board.COLS);
        board.reserve.clear();
        board.reserve.addAll(map.getStringArrayList("game-reserve"));
        level = map.getInt("game-level");
        shots = map.getInt("game-shots");
        par = map.getInt("game-par");
        state = map.getInt("game-state");
        board.parity = map.getInt("game-parity");
        board.top = map.getFloat("game-top");
        board.current = map.getInt("game-current");
        board.next = map.getInt("game-next");
        // A bubble in flight is not saved, so it is gone after a restore while its shot stays
        // counted.
        board.flying = false;
        // The restored level and shots reach the screen on the next step().
        statusPending = true;
    }
}
