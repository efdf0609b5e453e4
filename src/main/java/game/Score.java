/*
 * Sums the points of every ScoreEntry in entries and shows the total in tenths, or an empty string
 * when the total is zero.
 */
package game;

import java.util.Vector;

/**
 * 游戏中的分数
 */
public final class Score {
    public int value;
    public Vector entries = new Vector();

    public final String toDisplayText() {
        int scoreValue = 0;
        for (int i = 0; i < entries.size(); i++)
            scoreValue += ((ScoreEntry) entries.elementAt(i)).points;
        if (scoreValue == 0)
            return "";
        // Any nonzero remainder prints as .5, so 35 gives 3.5 and 23 also gives 2.5.
        if (scoreValue % 10 != 0)
            return String.valueOf(scoreValue / 10) + ".5";
        else
            return String.valueOf(scoreValue / 10);
    }
}
