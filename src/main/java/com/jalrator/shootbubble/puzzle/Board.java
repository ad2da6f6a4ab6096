package com.jalrator.shootbubble.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The hexagonal board of one level and the rules of play, free of views and
 * threads. Sizes are in board units; the view scales them to the screen.
 * Row r holds COLS bubbles, or COLS - 1 shifted half a bubble to the right.
 */
public class Board {

    public static final int COLS = 8, ROWS = 13, EMPTY = -1;
    public static final float D = 32, R = 16, ROW_H = 28;
    public static final float W = COLS * D, H = 400;
    /** A bubble whose centre is below this line loses the level. */
    public static final float LINE_Y = R + 10.5f * ROW_H;
    public static final float LAUNCH_X = W / 2, LAUNCH_Y = H - 2 * R;
    static final float SPEED = 12, STEP = 3, TOUCH = 26;

    /** Event bits returned by step() and scroll(). */
    public static final int REBOUND = 1, STICK = 2, POP = 4, NEW_ROW = 8;

    public final int[][] cells = new int[ROWS][COLS];
    /** Row r is shifted when r + parity is odd. */
    public int parity;
    /** Distance the ceiling has come down. */
    public float top;
    /** Rows still to come in from the top, the next one last. */
    public final ArrayList<String> reserve = new ArrayList<String>();
    public int current, next;
    public boolean flying;
    public float x, y, dx, dy;
    public int flyColour;
    public double angle = -Math.PI / 2;
    Random random = new Random();

    public Board() {
        for (int[] row : cells)
            java.util.Arrays.fill(row, EMPTY);
    }

    /**
     * Splits the text of a levels file into levels: each level is a block of
     * lines, one row of bubbles each from the top down ('0'-'7' a colour, '.'
     * empty), and a blank line ends it.
     */
    public static List<String[]> parseLevels(String text) {
        List<String[]> levels = new ArrayList<String[]>();
        List<String> rows = new ArrayList<String>();
        for (String line : (text + "\n").split("\r?\n", -1)) {
            line = line.trim();
            if (line.length() > 0) {
                rows.add(line);
            } else if (!rows.isEmpty()) {
                levels.add(rows.toArray(new String[0]));
                rows.clear();
            }
        }
        return levels;
    }

    /** Lays out a level: its last `visible` rows on the board, those above in reserve. */
    public void load(String[] rows, int visible, long seed) {
        random = new Random(seed);
        int first = Math.max(0, rows.length - Math.min(visible, ROWS));
        parity = rows[first].length() < COLS ? 1 : 0;
        for (int r = 0; r < ROWS; r++)
            fillRow(r, r + first < rows.length ? rows[r + first] : "");
        reserve.clear();
        for (int i = 0; i < first; i++)
            reserve.add(rows[i]);
        top = 0;
        flying = false;
        current = pick();
        next = pick();
    }

    void fillRow(int r, String row) {
        for (int c = 0; c < COLS; c++) {
            char ch = c < row.length() ? row.charAt(c) : '.';
            cells[r][c] = c < width(r) && ch >= '0' && ch <= '7' ? ch - '0' : EMPTY;
        }
    }

    public boolean shifted(int r) {
        return ((r + parity) & 1) == 1;
    }

    public int width(int r) {
        return shifted(r) ? COLS - 1 : COLS;
    }

    public float cx(int r, int c) {
        return R + c * D + (shifted(r) ? R : 0);
    }

    public float cy(int r) {
        return top + R + r * ROW_H;
    }

    /** Aims the launcher at a point, always upwards. */
    public void aim(float tx, float ty) {
        double a = Math.atan2(ty - LAUNCH_Y, tx - LAUNCH_X);
        if (a > -0.1)
            a = a > Math.PI / 2 ? -Math.PI + 0.1 : -0.1;
        angle = Math.max(a, -Math.PI + 0.1);
    }

    /** Launches the current bubble; false while one is still flying. */
    public boolean shoot() {
        if (flying)
            return false;
        flying = true;
        x = LAUNCH_X;
        y = LAUNCH_Y;
        dx = (float) Math.cos(angle) * STEP;
        dy = (float) Math.sin(angle) * STEP;
        flyColour = current;
        current = next;
        next = pick();
        return true;
    }

    /** Moves the flying bubble by one frame. */
    public int step() {
        int events = 0;
        for (float moved = 0; flying && moved < SPEED; moved += STEP) {
            x += dx;
            y += dy;
            if (x < R || x > W - R) {
                x = x < R ? 2 * R - x : 2 * (W - R) - x;
                dx = -dx;
                events |= REBOUND;
            }
            if (y - R <= top || touches())
                events |= stick();
        }
        return events;
    }

    boolean touches() {
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < width(r); c++)
                if (cells[r][c] != EMPTY && Math.hypot(cx(r, c) - x, cy(r) - y) < TOUCH)
                    return true;
        return false;
    }

    /** Puts the flying bubble in the nearest free cell, pops its group and drops what hangs free. */
    int stick() {
        int br = 0, bc = 0;
        double best = Double.MAX_VALUE;
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < width(r); c++) {
                double d = Math.hypot(cx(r, c) - x, cy(r) - y);
                if (cells[r][c] == EMPTY && d < best) {
                    best = d;
                    br = r;
                    bc = c;
                }
            }
        flying = false;
        cells[br][bc] = flyColour;
        int events = STICK;
        List<int[]> group = group(br, bc, true);
        if (group.size() >= 3) {
            for (int[] cell : group)
                cells[cell[0]][cell[1]] = EMPTY;
            dropLoose();
            events |= POP;
        }
        if (!onBoard(current))
            current = pick();
        if (!onBoard(next))
            next = pick();
        return events;
    }

    /** The cells joined to (r, c): of its colour only, or of any colour. */
    List<int[]> group(int r, int c, boolean sameColour) {
        List<int[]> found = new ArrayList<int[]>();
        boolean[][] seen = new boolean[ROWS][COLS];
        seen[r][c] = true;
        found.add(new int[] { r, c });
        for (int i = 0; i < found.size(); i++) {
            int[] cell = found.get(i);
            for (int[] n : neighbours(cell[0], cell[1])) {
                int v = cells[n[0]][n[1]];
                if (!seen[n[0]][n[1]] && v != EMPTY && (!sameColour || v == cells[r][c])) {
                    seen[n[0]][n[1]] = true;
                    found.add(n);
                }
            }
        }
        return found;
    }

    List<int[]> neighbours(int r, int c) {
        List<int[]> list = new ArrayList<int[]>();
        int lower = shifted(r) ? c : c - 1;
        int[][] around = { { r, c - 1 }, { r, c + 1 }, { r - 1, lower }, { r - 1, lower + 1 },
                { r + 1, lower }, { r + 1, lower + 1 } };
        for (int[] n : around)
            if (n[0] >= 0 && n[0] < ROWS && n[1] >= 0 && n[1] < width(n[0]))
                list.add(n);
        return list;
    }

    /** Removes every bubble no longer joined to the ceiling row; returns how many fell. */
    int dropLoose() {
        boolean[][] held = new boolean[ROWS][COLS];
        for (int c = 0; c < width(0); c++)
            if (cells[0][c] != EMPTY && !held[0][c])
                for (int[] cell : group(0, c, false))
                    held[cell[0]][cell[1]] = true;
        int fallen = 0;
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (cells[r][c] != EMPTY && !held[r][c]) {
                    cells[r][c] = EMPTY;
                    fallen++;
                }
        return fallen;
    }

    /** Moves the board down; a row from the reserve comes in at the top each time there is room, or when the board is empty. */
    public int scroll(float by) {
        int events = 0;
        top += by;
        while (!reserve.isEmpty() && (top >= ROW_H || count() == 0)) {
            for (int r = ROWS - 1; r > 0; r--)
                cells[r] = cells[r - 1];
            cells[0] = new int[COLS];
            parity ^= 1;
            fillRow(0, reserve.remove(reserve.size() - 1));
            top = Math.max(0, top - ROW_H);
            events |= NEW_ROW;
        }
        if ((events & NEW_ROW) != 0) {
            if (!onBoard(current))
                current = pick();
            if (!onBoard(next))
                next = pick();
        }
        return events;
    }

    public int count() {
        int n = 0;
        for (int[] row : cells)
            for (int v : row)
                if (v != EMPTY)
                    n++;
        return n;
    }

    boolean onBoard(int colour) {
        for (int[] row : cells)
            for (int v : row)
                if (v == colour)
                    return true;
        return false;
    }

    /** A colour still on the board, at random. */
    int pick() {
        List<Integer> colours = new ArrayList<Integer>();
        for (int[] row : cells)
            for (int v : row)
                if (v != EMPTY && !colours.contains(v))
                    colours.add(v);
        return colours.isEmpty() ? 0 : colours.get(random.nextInt(colours.size()));
    }

    /** 3 stars for a level won within par shots, 2 within twice par, else 1. */
    public static int stars(int shots, int par) {
        return shots <= par ? 3 : shots <= 2 * par ? 2 : 1;
    }

    public boolean isWon() {
        return count() == 0 && reserve.isEmpty();
    }

    public boolean isLost() {
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < width(r); c++)
                if (cells[r][c] != EMPTY && cy(r) > LINE_Y)
                    return true;
        return false;
    }
}
