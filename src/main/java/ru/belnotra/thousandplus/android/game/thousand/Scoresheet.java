/*
 * Keeps a score table with one row per round, each row mapping a player id to a cell of integer
 * columns keyed by the column constants. A column holds either a plain number (setValue/getValue)
 * or a set of bit flags (setBool/getBool with MASK_ALIVE, MASK_REMOVE or another mask). Writers
 * create missing rows and cells on demand, so reads on unknown rounds or players simply yield 0 or
 * false. Whole-column passes (removeAliveBool, fillBoll, calculateColumnSum) walk every existing
 * round for one player.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Scoresheet implements Serializable {

    private static final long serialVersionUID = -1865850397994574715L;
    private ArrayList<HashMap<Integer, HashMap<Integer, Integer>>> scoresRows;
    public static final int MASK_ALIVE = 0x01;
    public static final int MASK_REMOVE = 0x02;

    public static final int BARREL = 0;
    public static final int SCORE = 1;
    public static final int BOLT = 2;
    public static final int BOLT2 = 3;
    public static final int ROSP = 4;
    public static final int IS555 = 5;
    public static final int GOLD = 6;
    public static final int MASK_FLAG1 = ROSP;

    /**
     * Fails fast with a NullPointerException when the row list is missing, before any method would
     * hit it.
     */
    public void init() {
        if(scoresRows == null) throw new NullPointerException("Scoresheet scoresRows is null");
    }

    public Scoresheet() {
        scoresRows = new ArrayList<>();
    }

    public int size() {
        return scoresRows.size();
    }

    /**
     * Counts the player cells present in one round, not the column keys inside them; an
     * out-of-range round gives 0.
     */
    public int getColumnSize(int numRound) {
        int size=0;
        if(size() == 0) return size;
        HashMap<Integer, HashMap<Integer, Integer>> row = getRow(numRound);
        if(row == null) return size;
        return row.size();
    }

    public int getValue(final int numRound, final int playerId, final int column) {
        HashMap<Integer, Integer> cell = getCell(numRound, playerId);

        if((cell != null) &&  cell.containsKey(column)) return cell.get(column);
        return 0;
    }

    /**
     * A flag counts as set when any bit of mask is present, e.g. stored value 3 with mask
     * MASK_REMOVE (2) gives 3 & 2 = 2, so true; a missing cell or column reads as false.
     */
    public boolean getBool(final int numRound, final int playerId, final int column, final int mask) {
        boolean current = false;
        HashMap<Integer, Integer> cell = getCell(numRound, playerId);

        if(cell != null) {
            int value = cell.containsKey(column) ? cell.get(column) : 0;
            current = (value & mask) > 0;
        }
        return current;
    }

    /**
     * A missing row is appended at index size(), whatever numRound is, so the following getCell
     * finds that row only when numRound equals size(). The column must be one of the keys
     * createCell fills, because cell.get(column) is unboxed before the mask is applied.
     */
    public void setBool(final int numRound, final int playerId, final int column, final int mask, final boolean value) {
        HashMap<Integer, HashMap<Integer, Integer>> row = getRow(numRound);
        if(row == null) {
            row = new HashMap<>();
            scoresRows.add(row);
        }
        HashMap<Integer, Integer> cell = getCell(numRound, playerId);
        if(cell == null) {
            cell = createCell();
            row.put(playerId, cell);
        }
        // Setting ORs the mask in and clearing ANDs its complement, so other flag bits in the same
        // column are kept, e.g. 3 cleared with MASK_ALIVE becomes 2.
        int newval = value ? (cell.get(column) | mask) : (cell.get(column) & ~mask);
        cell.put(column, newval);
    }

    /**
     * Moves the player's alive flag to the remove flag in every round where it is set, e.g. a
     * value of 1 becomes 2; rounds without the alive bit are left untouched.
     */
    public void removeAliveBool(final int playerId, final int column) {
        for(int i=0; i<scoresRows.size(); i++)
            if(getBool(i, playerId, column, MASK_ALIVE)) {
                setBool(i, playerId, column, MASK_ALIVE, false);
                setBool(i, playerId, column, MASK_REMOVE, true);
            }
    }

    /**
     * Touches only rounds that already exist; a cell is created in each round that lacks one for
     * this player.
     */
    public void fillBoll(final int playerId, final int column, final int mask, final boolean value) {
        for(int i=0; i<scoresRows.size(); i++)
            setBool(i, playerId, column, mask, value);

    }

    /**
     * Row and cell creation follows the same rules as setBool; the value replaces whatever the
     * column held, including any flag bits.
     */
    public void setValue(final int numRound, final int playerId, final int column, final int value) {
        HashMap<Integer, HashMap<Integer, Integer>> row = getRow(numRound);
        if(row == null) {
            row = new HashMap<>();
            scoresRows.add(row);
        }
        HashMap<Integer, Integer> cell = getCell(numRound, playerId);
        if(cell == null) {
            cell = createCell();
            row.put(playerId, cell);
        }
        cell.put(column, value);
    }

    /**
     * Returns how many rounds have the given bit set, not a sum of values, e.g. values 1, 0 and 3
     * with bit 1 give 2.
     */
    public int calculateColumnSum(final int playerId, final int column, final int bit) {
        int result=0;
        for(HashMap<Integer, HashMap<Integer, Integer>> row : scoresRows) {
            HashMap<Integer, Integer> cell = row.get(playerId);
            if((cell != null) &&  cell.containsKey(column)) {
                result += ((cell.get(column) & bit) > 0)?1:0;
            }
        }
        return result;
    }

    private HashMap<Integer, Integer> getCell(final int numRound, final int playerId) {
        HashMap<Integer, HashMap<Integer, Integer>> row = getRow(numRound);
        return row == null ? null : row.get(playerId);
    }

    /**
     * Negative or too-large round numbers give null instead of an IndexOutOfBoundsException, which
     * lets every caller treat an unknown round as empty.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> getRow(final int numRound) {
        return ((numRound >= 0) && (numRound < scoresRows.size())) ? scoresRows.get(numRound) : null;
    }

    /**
     * Starting every column at 0 keeps setBool's unboxing of cell.get(column) from failing for
     * these seven keys.
     */
    private static HashMap<Integer, Integer> createCell() {
        HashMap<Integer, Integer> cell = new HashMap<>(4);
        cell.put(BARREL, 0);
        cell.put(SCORE, 0);
        cell.put(BOLT, 0);
        cell.put(BOLT2, 0);
        cell.put(ROSP, 0);
        cell.put(GOLD, 0);
        cell.put(IS555, 0);
        return cell;
    }

}
