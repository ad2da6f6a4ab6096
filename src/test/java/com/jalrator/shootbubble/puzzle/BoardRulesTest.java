/*
 * Plain JUnit tests of Board, run without Robolectric, views or game loop. Boards are loaded from
 * row strings: a digit is a bubble colour and '.' an empty cell. Shots are made by setting
 * current, aiming and stepping until flying turns false. Results are read through cells, count,
 * the event bits from step, isWon, isLost, stars and scroll.
 */
package com.jalrator.shootbubble.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the board, puzzle and arcade, without views or loop. */
public class BoardRulesTest {

    static Board board(int visible, String... rows) {
        Board b = new Board();
        // When visible is less than the number of strings, the leading strings go to reserve; with
        // 2 of 3 rows, reserve holds one row, as the scroll test checks.
        b.load(rows, visible, 1);
        return b;
    }

    /** Shoots a bubble of the colour at the point and lets it fly until it sticks. */
    static int fire(Board b, int colour, float x, float y) {
        // fire asserts that shoot accepts the shot; a shot that never sticks would keep flying
        // true and loop forever.
        b.current = colour;
        b.aim(x, y);
        assertTrue(b.shoot());
        int events = 0;
        while (b.flying)
            events |= b.step();
        return events;
    }

    @Test
    public void aGroupOfThreePopsAndWhatHangsFromItFalls() {
        Board b = board(Board.ROWS, "1.......", "00.....", ".2......");
        // A 0 joining the two 0s in row 1 makes three and pops them; the 2 hung only from them
        // falls, so 1 bubble is left. With colour 1 alone left on the board, current and next are
        // both expected to be 1.
        int events = fire(b, 0, 96, 44);
        assertEquals(Board.STICK | Board.POP, events);
        assertEquals(1, b.cells[0][0]);
        assertEquals(1, b.count());
        assertEquals(1, b.current);
        assertEquals(1, b.next);

        Board two = board(Board.ROWS, "1.......", "0......");
        // Only two 0s touch, so no POP bit is set and all 3 bubbles stay.
        assertEquals(0, fire(two, 0, 64, 44) & Board.POP);
        assertEquals(3, two.count());
    }

    @Test
    public void aBubbleSnapsToTheNearestFreeCellUnderTheOnesItTouchesOrToTheCeiling() {
        Board b = board(Board.ROWS, "11111111");
        // Under a full top row, a straight shot from LAUNCH_X is expected to stick in row 1,
        // column 3.
        assertEquals(Board.STICK, fire(b, 0, Board.LAUNCH_X, 0));
        assertEquals(0, b.cells[1][3]);
        Board open = board(Board.ROWS, "1.......");
        fire(open, 0, 150, 0);
        assertEquals(0, open.cells[0][4]);
    }

    @Test
    public void aBubbleReboundsOffTheSideWalls() {
        Board b = board(Board.ROWS, "11111111");
        // Aiming at x 0 sends the shot to the left wall. After it, 9 bubbles means the 8 of row 0
        // plus the shot, and row 0 still all 1 means the shot landed lower.
        int events = fire(b, 0, 0, 300);
        assertEquals(Board.REBOUND, events & Board.REBOUND);
        assertEquals(9, b.count());
        for (int c = 0; c < Board.COLS; c++)
            assertEquals(1, b.cells[0][c]);
    }

    @Test
    public void clearingTheBoardWinsAndStickingBelowTheLineLoses() {
        Board b = board(Board.ROWS, "...00...");
        fire(b, 0, Board.LAUNCH_X, 0);
        assertTrue(b.isWon());

        String[] column = new String[11];
        for (int r = 0; r < column.length; r++)
            column[r] = "..." + (1 + r % 2) + (r % 2 == 0 ? "...." : "...");
        Board tall = board(Board.ROWS, column);
        assertFalse(tall.isLost());
        assertEquals(Board.STICK, fire(tall, 0, Board.LAUNCH_X, 0));
        // The shot sticks in row 11, and the board is then expected to be lost.
        assertEquals(0, tall.cells[11][3]);
        assertTrue(tall.isLost());
        assertFalse(tall.isWon());
    }

    @Test
    public void starsFallWithTheShotsUsed() {
        // With a second argument of 5: 5 gives 3 stars, 6 to 10 give 2, and 11 gives 1.
        assertEquals(3, Board.stars(5, 5));
        assertEquals(2, Board.stars(6, 5));
        assertEquals(2, Board.stars(10, 5));
        assertEquals(1, Board.stars(11, 5));
    }

    @Test
    public void scrollingBringsTheReservedRowsInFromTheTopThenTheCeilingComesDown() {
        Board b = board(2, "3333333", "11111111", "2222222");
        assertEquals(1, b.reserve.size());
        // Half a row height of scroll brings no new row yet; the second half completes the row and
        // returns NEW_ROW.
        assertEquals(0, b.scroll(Board.ROW_H / 2));
        float y = b.cy(1);
        assertEquals(Board.NEW_ROW, b.scroll(Board.ROW_H / 2));
        // The rows have shifted down one index, and the row now at index 2 sits half a row height
        // below where row 1 was before the last scroll.
        assertEquals(y + Board.ROW_H / 2, b.cy(2), 0.01);
        assertEquals(7, b.width(0));
        assertEquals(3, b.cells[0][6]);
        assertEquals(1, b.cells[1][7]);
        assertEquals(2, b.cells[2][6]);
        assertTrue(b.reserve.isEmpty());
        // With the reserve empty, each further scroll returns 0 and moves the ceiling down, until
        // a row crosses LINE_Y and the board is lost.
        while (!b.isLost())
            assertEquals(0, b.scroll(1));
        assertTrue(b.cy(2) > Board.LINE_Y);

        Board cleared = board(1, "1111111", "00000000");
        fire(cleared, 0, Board.LAUNCH_X, 0);
        assertEquals(0, cleared.count());
        // An empty board is not won while a reserved row remains; scroll(0) brings that row in at
        // once, giving 7 bubbles and current colour 1.
        assertFalse(cleared.isWon());
        assertEquals(Board.NEW_ROW, cleared.scroll(0));
        assertEquals(7, cleared.count());
        assertEquals(1, cleared.current);
    }
}
