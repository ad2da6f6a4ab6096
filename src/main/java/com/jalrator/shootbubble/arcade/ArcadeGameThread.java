package com.jalrator.shootbubble.arcade;

import com.jalrator.shootbubble.ArcadeBubble;
import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

import java.util.List;

/**
 * The game loop of arcade mode: the puzzle rules, with the board coming down
 * steadily and the rows of the level above the screen coming in from the top.
 */
public class ArcadeGameThread extends PuzzleGameThread {

    static final int START_ROWS = 5;
    boolean custom;

    public ArcadeGameThread(AutoScrollGameView view, List<String[]> levels) {
        super(view, levels);
    }

    @Override
    protected int scroll() {
        return board.scroll(0.15f + level * 0.005f);
    }

    @Override
    protected int visibleRows() {
        return START_ROWS;
    }

    @Override
    protected int mode() {
        return 2;
    }

    @Override
    protected void saveProgress(int stars) {
        if (!custom)
            super.saveProgress(stars);
    }

    private ArcadeBubble activity() {
        return (ArcadeBubble) view.getContext();
    }

    @Override
    protected void playSound(int i) {
        activity().soundPlayer.playSound(i);
    }

    @Override
    protected void updateStatus() {
        activity().updateStatus(level, shots, best());
    }

    @Override
    protected void showResult(boolean won, int stars) {
        activity().showResult(won, stars);
    }

    @Override
    protected void showPauseMenu() {
        activity().showPauseMenu();
    }
}
