/*
 * Holds one mutable points value in a final class that cannot be subclassed.
 */
package game;

/**
 * 一项分数
 */
public final class ScoreEntry {
    /**
     * Public and writable by any caller; it defaults to 0 until assigned.
     */
    public int points;
}
