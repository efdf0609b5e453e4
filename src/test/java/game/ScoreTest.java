/*
 * Checks that Score adds up its entries' points and shows the total in tenths, with no text at all
 * for an empty score.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreTest {

    private static Score score(int[] points) {
        Score score = new Score();
        for (int i = 0; i < points.length; i++) {
            ScoreEntry entry = new ScoreEntry();
            entry.points = points[i];
            score.entries.addElement(entry);
        }
        return score;
    }

    @Test
    public void pointsAreShownInTenths() {
        // 10 + 20 = 30 tenths shows "3", and 20 + 5 = 25 tenths shows "2.5".
        assertEquals("3", score(new int[]{10, 20}).toDisplayText());
        assertEquals("2.5", score(new int[]{20, 5}).toDisplayText());
        assertEquals("", score(new int[]{}).toDisplayText());
    }
}
