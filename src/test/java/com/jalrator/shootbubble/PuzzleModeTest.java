/*
 * Drives puzzle mode end to end under Robolectric with native graphics. The static helpers open
 * the level list from the launcher menu, start PuzzleBubble from a level intent, fire shots by
 * touch, and advance the main looper so the game's queued work and UI updates run. Before each
 * test a real BgMusic service is bound, so the activities' bindService reaches it and the pause
 * menu's music box acts on its player. Results are read from views, the board's bubble count,
 * rendered pixels and GamePrefs values, and one test also starts ArcadeBubble with the intent from
 * ArcadeModeTest.level.
 */
package com.jalrator.shootbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrator.shootbubble.puzzle.Board;
import com.jalrator.shootbubble.puzzle.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleModeTest {

    /**
     * Set by setUp before each test; the pause-menu test starts and checks its player directly.
     */
    BgMusic music;

    /** Binds the real music service, as the activities' bindService would. */
    @Before
    public void setUp() {
        music = bindMusic();
    }

    static BgMusic bindMusic() {
        // Every media source is reported as 1000 ms long with no preparation delay, so the service
        // can build its player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BgMusic music = Robolectric.buildService(BgMusic.class).create().get();
        // Hands this service's binder to any later bindService for BgMusic, so it must run before
        // an activity binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BgMusic.class), music.onBind(null));
        return music;
    }

    static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the given span and moves the paused
        // clock forward; tests use it to let shots, animations and posted overlays finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The level list of a mode, opened from the launcher's menu. */
    static SelectLevel openList(int button) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Clicking the menu button starts SelectLevel, and that captured intent builds the list,
        // so the list gets whatever extras the menu put in it.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        menu.findViewById(button).performClick();
        return Robolectric.buildActivity(SelectLevel.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static View item(SelectLevel list, int position) {
        ListView view = list.findViewById(R.id.level_list);
        // Builds a fresh row from the adapter instead of reading a visible child, so each call
        // reflects the progress saved at that moment.
        return view.getAdapter().getView(position, null, view);
    }

    static Intent clickLevel(SelectLevel list, int position) {
        ListView view = list.findViewById(R.id.level_list);
        view.performItemClick(item(list, position), position, position);
        // Returns null when the click started nothing, which is how a locked level shows up, as
        // index 2 does before level 2 is won.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Touches the board straight above the launcher and lets the bubble fly. */
    static void shootUp(View game) {
        // DOWN then UP at the horizontal centre and a quarter of the height aims straight up; the
        // two seconds of looper time let the bubble fly and settle.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, game.getWidth() / 2f, game.getHeight() / 4f, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, game.getWidth() / 2f, game.getHeight() / 4f, 0));
        idle(2000);
    }

    static int resource(View overlay, int id) {
        // Reads the resource id an overlay's ImageView drawable was created from, so tests compare
        // ids rather than pixels.
        return shadowOf(((ImageView) overlay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int[] render(View view) {
        // The view must already be laid out with a width and height above zero; pixels come back
        // row by row in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static int countColour(int[] pixels, int colour) {
        int n = 0;
        // Compares the full ARGB value, alpha included, so only exact matches count and blended
        // edge pixels do not.
        for (int p : pixels)
            if (p == colour)
                n++;
        return n;
    }

    static PuzzleBubble play(Intent intent) {
        PuzzleBubble game = Robolectric.buildActivity(PuzzleBubble.class, intent).setup().get();
        // One hundred ms of looper time after setup lets the board lay out and draw before the
        // test touches it.
        idle(100);
        return game;
    }

    @Test
    public void clearingLevelOneWinsWithStarsUnlocksLevelTwoAndNextOpensIt() {
        SelectLevel list = openList(R.id.puzzle);
        // On a fresh start the third row (index 2) is locked, while index 0 starts level 1 through
        // the CurrentLevel extra.
        assertNull(clickLevel(list, 2));
        Intent intent = clickLevel(list, 0);
        assertEquals(1, intent.getIntExtra("CurrentLevel", 0));
        PuzzleBubble game = play(intent);
        View view = game.findViewById(R.id.game);
        assertTrue(view.getWidth() > 0);
        // Level 1 starts with more than 5000 pixels of this exact colour; after one shot fewer
        // than a fifth of them must remain.
        int red = countColour(render(view), 0xffe53935);
        assertTrue(red > 5000);

        shootUp(view);
        assertTrue(countColour(render(view), 0xffe53935) < red / 5);
        // A one-shot win shows the overlay with the complete image, the third star drawn from
        // star1 and a shot count of 1.
        assertEquals(View.VISIBLE, game.gameOverView.getVisibility());
        assertEquals(R.drawable.comlete, resource(game.gameOverView, R.id.game_result));
        assertEquals(R.drawable.star1, resource(game.gameOverView, R.id.level_star3));
        assertEquals("1", ((TextView) game.findViewById(R.id.shoot_text)).getText().toString());

        // The list activity was never recreated, yet rows built now show level 2 unlocked and a
        // best of 1 for level 1, so the win was saved where the adapter reads it; level 3 stays
        // locked.
        View second = item(list, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.level_num).getVisibility());
        assertEquals("1", ((TextView) item(list, 0).findViewById(R.id.best_num)).getText().toString());
        assertEquals(2, clickLevel(list, 1).getIntExtra("CurrentLevel", 0));
        assertNull(clickLevel(list, 2));

        // Next hides the overlay and loads the following level in the same activity; the thread
        // reports 1 while the header reads "2", so the thread counts levels from zero and the text
        // from one.
        game.gameOverView.findViewById(R.id.next).performClick();
        idle(100);
        assertEquals(View.GONE, game.gameOverView.getVisibility());
        assertEquals(1, game.gameThread.getCurrentLevel());
        assertEquals("2", ((TextView) game.findViewById(R.id.level_text)).getText().toString());
    }

    @Test
    public void shootingStraightUpOnLevelTwoLosesIt() {
        PuzzleBubble game = play(new Intent(RuntimeEnvironment.getApplication(), PuzzleBubble.class).putExtra("CurrentLevel", 2));
        assertEquals(2, PuzzleBubble.getCurrentLevel());
        View view = game.findViewById(R.id.game);
        // At most 40 shots, stopping once the overlay exists, so a board that never loses fails on
        // the null overlay instead of looping forever.
        for (int shot = 0; shot < 40 && game.gameOverView == null; shot++)
            shootUp(view);
        assertEquals(View.VISIBLE, game.gameOverView.getVisibility());
        // A loss shows the failed image, hides both next views and leaves getBestShoot(1, 1) at 0.
        assertEquals(R.drawable.failed, resource(game.gameOverView, R.id.game_result));
        assertEquals(View.GONE, game.gameOverView.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, game.gameOverView.findViewById(R.id.next_frame).getVisibility());
        assertEquals(0, GamePrefs.getInstance(game).getBestShoot(1, 1));

        // After restart one shot keeps the overlay hidden and the counter reads 1, so the counter
        // started again from zero.
        game.gameOverView.findViewById(R.id.restart).performClick();
        shootUp(view);
        assertEquals(View.GONE, game.gameOverView.getVisibility());
        assertEquals("1", ((TextView) game.findViewById(R.id.shoot_text)).getText().toString());
    }

    @Test
    public void pauseMenuResumesReplaysGoesBackToTheMenuAndSwitchesTheMusic() {
        PuzzleBubble game = play(new Intent(RuntimeEnvironment.getApplication(), PuzzleBubble.class).putExtra("CurrentLevel", 2));
        View view = game.findViewById(R.id.game);
        // The same Board object is kept through pause and replay, so its count can be compared
        // before and after.
        Board board = game.gameThread.board;
        int bubbles = board.count();

        // While paused a shot must leave the bubble count unchanged; after resume the same shot
        // must change it.
        game.findViewById(R.id.pause).performClick();
        assertEquals(View.VISIBLE, game.pauseView.getVisibility());
        shootUp(view);
        assertEquals(bubbles, board.count());
        game.pauseView.findViewById(R.id.resume).performClick();
        assertEquals(View.GONE, game.pauseView.getVisibility());
        shootUp(view);
        assertTrue(board.count() != bubbles);

        game.onBackPressed();
        CheckBox box = game.pauseView.findViewById(R.id.music);
        // The player is started first, so isPlaying being false after unchecking proves the box
        // stopped it; the unchecked state is also saved to GamePrefs.
        music.player.start();
        box.setChecked(false);
        assertFalse(music.player.isPlaying());
        assertFalse(GamePrefs.getInstance(game).isBgMusic());
        box.setChecked(true);
        assertTrue(music.player.isPlaying());

        // Replay refills the same board to its starting count and resets the shot counter to "0".
        game.pauseView.findViewById(R.id.replay).performClick();
        idle(100);
        assertEquals(bubbles, board.count());
        assertEquals("0", ((TextView) game.findViewById(R.id.shoot_text)).getText().toString());
        shootUp(view);
        assertTrue(board.count() != bubbles);

        game.onBackPressed();
        // Back opens the pause view again, and its menu button finishes the game activity.
        game.pauseView.findViewById(R.id.menu).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void comingBackToAPuzzleOrArcadeGameShowsThePauseMenuWhoseResumePlaysOn() {
        ActivityController<PuzzleBubble> puzzle = Robolectric.buildActivity(PuzzleBubble.class,
                new Intent(RuntimeEnvironment.getApplication(), PuzzleBubble.class).putExtra("CurrentLevel", 2)).setup();
        idle(100);
        Board board = puzzle.get().gameThread.board;
        int bubbles = board.count();
        // Stopping and restarting must bring back the pause view instead of resuming play; only
        // its resume button lets shots change the board again.
        puzzle.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, puzzle.get().pauseView.getVisibility());
        puzzle.get().pauseView.findViewById(R.id.resume).performClick();
        shootUp(puzzle.get().findViewById(R.id.game));
        assertTrue(board.count() != bubbles);

        ActivityController<ArcadeBubble> arcade = Robolectric.buildActivity(ArcadeBubble.class, ArcadeModeTest.level(1)).setup();
        idle(100);
        // In arcade mode the board moves by itself once resumed: after one second of looper time
        // its top value is larger.
        arcade.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, arcade.get().pauseView.getVisibility());
        arcade.get().pauseView.findViewById(R.id.resume).performClick();
        float top = arcade.get().gameThread.board.top;
        idle(1000);
        assertTrue(arcade.get().gameThread.board.top > top);
    }

    @Test
    public void musicThatCannotBeDecodedLeavesTheGamePlayingWithoutIt() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // MediaPlayer.create answers null
        // With no media info the service ends up with a null player even after a start request;
        // the game must still bind, pause, resume and accept shots.
        BgMusic silent = Robolectric.buildService(BgMusic.class).create().startCommand(0, 1).get();
        assertNull(silent.player);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BgMusic.class), silent.onBind(null));
        ActivityController<PuzzleBubble> game = Robolectric.buildActivity(PuzzleBubble.class,
                new Intent(RuntimeEnvironment.getApplication(), PuzzleBubble.class).putExtra("CurrentLevel", 2)).setup();
        idle(100);
        game.pause().resume();
        game.get().pauseView.findViewById(R.id.resume).performClick();
        Board board = game.get().gameThread.board;
        int bubbles = board.count();
        shootUp(game.get().findViewById(R.id.game));
        assertTrue(board.count() != bubbles);
    }

    @Test
    public void savedStateKeepsTheBoard() {
        ActivityController<PuzzleBubble> controller = Robolectric.buildActivity(PuzzleBubble.class,
                new Intent(RuntimeEnvironment.getApplication(), PuzzleBubble.class).putExtra("CurrentLevel", 3)).setup();
        idle(100);
        // Level 3 after one shot is saved to a Bundle and restored into a new activity; every
        // cell, the shot count "1" and the level text "3" must match.
        shootUp(controller.get().findViewById(R.id.game));
        int[][] before = controller.get().gameThread.board.cells.clone();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The new activity reuses the old intent, so only the bundle can carry the shot count and
        // board cells over.
        PuzzleBubble again = Robolectric.buildActivity(PuzzleBubble.class, controller.getIntent()).setup(state).get();
        idle(100);
        for (int r = 0; r < Board.ROWS; r++)
            for (int c = 0; c < Board.COLS; c++)
                assertEquals(before[r][c], again.gameThread.board.cells[r][c]);
        assertEquals("1", ((TextView) again.findViewById(R.id.shoot_text)).getText().toString());
        assertEquals("3", ((TextView) again.findViewById(R.id.level_text)).getText().toString());
    }
}
