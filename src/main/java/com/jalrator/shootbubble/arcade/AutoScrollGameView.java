package com.jalrator.shootbubble.arcade;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrator.shootbubble.puzzle.GameView;
import com.jalrator.shootbubble.puzzle.PuzzleGameThread;

import java.util.List;

/** The game view of arcade mode; it reaches its ArcadeBubble through its context. */
public class AutoScrollGameView extends GameView {

    public AutoScrollGameView(Context context, AttributeSet attrs) {
        super(context, attrs, readAsset(context, "arcade_levels.txt"));
    }

    /** Plays custom levels: the text of a levels file, from the given level (0-based) on. */
    public AutoScrollGameView(Context context, byte[] levels, int level) {
        super(context, null, new String(levels));
        getThread().custom = true;
        getThread().setLevel(level);
    }

    @Override
    protected PuzzleGameThread createThread(List<String[]> levels) {
        return new ArcadeGameThread(this, levels);
    }

    @Override
    public ArcadeGameThread getThread() {
        return (ArcadeGameThread) super.getThread();
    }
}
