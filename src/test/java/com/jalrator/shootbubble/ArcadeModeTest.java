/*
 * Robolectric tests of arcade mode through ArcadeBubble. They cover the board coming down, winning
 * level one and opening level two, and a recreated activity keeping its state. They also cover
 * losing to a board that reaches the bottom, the pause menu, and custom levels passed in the
 * intent. Helpers come from PuzzleModeTest. Native graphics mode lets the game view be drawn to a
 * bitmap and searched for bubble colours by pixel.
 */
package com.jalrator.shootbubble;

import static com.jalrator.shootbubble.PuzzleModeTest.clickLevel;
import static com.jalrator.shootbubble.PuzzleModeTest.idle;
import static com.jalrator.shootbubble.PuzzleModeTest.item;
import static com.jalrator.shootbubble.PuzzleModeTest.openList;
import static com.jalrator.shootbubble.PuzzleModeTest.resource;
import static com.jalrator.shootbubble.PuzzleModeTest.shootUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrator.shootbubble.puzzle.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcadeModeTest {

    BgMusic music;

    @Before
    public void setUp() {
        // The music player is checked by the pause menu test.
        music = PuzzleModeTest.bindMusic();
    }

    /**
     * Builds and sets up the activity from the intent, then idles 100 before handing it back.
     */
    static ArcadeBubble arcade(Intent intent) {
        ArcadeBubble game = Robolectric.buildActivity(ArcadeBubble.class, intent).setup().get();
        idle(100);
        return game;
    }

    static Intent level(int level) {
        return new Intent(RuntimeEnvironment.getApplication(), ArcadeBubble.class).putExtra("CurrentLevel", level);
    }

    /** The highest row of the rendered view holding a pixel of the colour. */
    static int topmost(View view, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Rows are scanned from the top, so the first match is the highest; the result is -1 when
        // the colour is absent.
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == colour)
                    return y;
        return -1;
    }

    @Test
    public void levelOneMovesDownPopsAndIsWonWhichUnlocksLevelTwoAndNextOpensIt() {
        SelectLevel list = openList(R.id.arcade);
        assertNull(clickLevel(list, 1));
        ArcadeBubble game = arcade(clickLevel(list, 0));
        View view = game.findViewById(R.id.game);
        int first = topmost(view, 0xffe53935);
        idle(3000);
        // After 3000 of idling, the highest pixel of that colour must be more than 5 pixels lower,
        // which shows the board has come down.
        assertTrue(topmost(view, 0xffe53935) > first + 5);

        Board board = game.gameThread.board;
        // The count takes 7 bubbles for each reserve row. Each shot must lower it, so every shot
        // here must pop or bring in a row.
        int bubbles = board.count() + board.reserve.size() * 7;
        // The loop stops at 10 shots or once the result view exists, since gameOverView stays null
        // until first shown.
        for (int shot = 0; shot < 10 && game.gameOverView == null; shot++) {
            shootUp(view);
            assertTrue(board.count() + board.reserve.size() * 7 < bubbles);
            bubbles = board.count() + board.reserve.size() * 7;
        }
        assertEquals(View.VISIBLE, game.gameOverView.getVisibility());
        assertEquals(R.drawable.comlete, resource(game.gameOverView, R.id.game_result));
        assertEquals(R.drawable.star1, resource(game.gameOverView, R.id.level_star3));
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.level_num).getVisibility());
        // Winning index 0 saved last play level 2, so the list's second item now opens with
        // CurrentLevel 2.
        assertEquals(2, clickLevel(list, 1).getIntExtra("CurrentLevel", 0));

        game.gameOverView.findViewById(R.id.next).performClick();
        idle(100);
        assertEquals(1, game.gameThread.getCurrentLevel());
        // Next moved to index 1, and that level has bubbles on the board.
        assertTrue(board.count() > 0);
    }

    @Test
    public void aRecreatedGameKeepsItsLevelBoardAndShots() {
        ActivityController<ArcadeBubble> controller = Robolectric.buildActivity(ArcadeBubble.class,
                clickLevel(openList(R.id.arcade), 0)).setup();
        idle(100);
        ArcadeBubble game = controller.get();
        for (int shot = 0; shot < 10 && game.gameOverView == null; shot++)
            shootUp(game.gameView);
        game.gameOverView.findViewById(R.id.next).performClick();
        // One shot on the second level, so the saved shots count is 1.
        shootUp(game.gameView);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Rows are cloned because the old activity's board keeps its own arrays, which could still
        // change.
        int[][] before = new int[Board.ROWS][];
        for (int r = 0; r < Board.ROWS; r++)
            before[r] = game.gameThread.board.cells[r].clone();

        // setup(state) passes the saved Bundle to the new activity. The cells are compared before
        // any idling, so they must come straight from restoreState.
        ArcadeBubble again = Robolectric.buildActivity(ArcadeBubble.class, controller.getIntent()).setup(state).get();
        for (int r = 0; r < Board.ROWS; r++)
            for (int c = 0; c < Board.COLS; c++)
                assertEquals(before[r][c], again.gameThread.board.cells[r][c]);
        idle(100);
        // Level index 1 shows as "2", and the one shot taken before saving shows as "1".
        assertEquals("2", ((TextView) again.findViewById(R.id.level_text)).getText().toString());
        assertEquals("1", ((TextView) again.findViewById(R.id.shoot_text)).getText().toString());
    }

    @Test
    public void lettingTheBoardReachTheBottomLoses() {
        ArcadeBubble game = arcade(level(1));
        assertEquals(1, ArcadeBubble.getCurrentLevel());
        idle(40000);
        // Level index 1 needs between 40000 and 60000 of idling for its board to pass the losing
        // line.
        assertNull(game.gameOverView);
        idle(20000);
        assertEquals(View.VISIBLE, game.gameOverView.getVisibility());
        assertEquals(R.drawable.failed, resource(game.gameOverView, R.id.game_result));
    }

    @Test
    public void pauseStopsTheBoardResumeReplayMusicAndMenuWork() {
        ArcadeBubble game = arcade(level(1));
        Board board = game.gameThread.board;
        game.findViewById(R.id.pause).performClick();
        float top = board.top;
        idle(2000);
        // While paused, no frame runs, so the board's top stays where it was.
        assertEquals(top, board.top, 0);
        game.pauseView.findViewById(R.id.resume).performClick();
        idle(2000);
        assertTrue(board.top > top);

        // The back key opens the pause menu, whose views the next steps use.
        game.onBackPressed();
        CheckBox box = game.pauseView.findViewById(R.id.music);
        music.player.start();
        box.setChecked(false);
        assertFalse(music.player.isPlaying());
        box.setChecked(true);
        assertTrue(music.player.isPlaying());
        game.pauseView.findViewById(R.id.replay).performClick();
        // Replay reloads the level, and Board.load resets top to 0 at once.
        assertEquals(0, board.top, 0);
        idle(1000);
        assertTrue(board.top > 0);

        game.onBackPressed();
        game.pauseView.findViewById(R.id.menu).performClick();
        // The menu button finishes the game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void customLevelsPlayTheFirstThenTheSecond() {
        // This text holds two levels: one row of eight 0s, then rows of seven and eight 1s. The
        // second level has 7 + 8 = 15 bubbles.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArcadeBubble.class)
                .putExtra("levels", "00000000\n\n1111111\n11111111\n".getBytes());
        ArcadeBubble game = arcade(intent);
        View view = game.gameView;
        assertTrue(topmost(view, 0xffe53935) >= 0);
        // pick() deals only colours on the board, so the shot is a 0. It joins the row and pops
        // all nine, which wins the level in one shot.
        shootUp(view);
        assertEquals(R.drawable.comlete, resource(game.gameOverView, R.id.game_result));
        game.gameOverView.findViewById(R.id.next).performClick();
        assertEquals(1, game.gameThread.getCurrentLevel());
        assertEquals(15, game.gameThread.board.count());
        assertTrue(topmost(view, 0xff1e88e5) >= 0);
        // The second level holds only colour 1, so one shot pops the whole joined group and ends
        // it.
        shootUp(view);
        assertEquals(View.VISIBLE, game.gameOverView.getVisibility());

        // The startingLevel extra begins the custom levels at index 1.
        ArcadeBubble again = arcade(new Intent(intent).putExtra("startingLevel", 1));
        assertEquals(1, again.gameThread.getCurrentLevel());
    }
}
