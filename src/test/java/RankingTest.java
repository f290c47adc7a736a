/*
 * Feeds scores straight into the canvas's updateHighScores by setting score and calling it, with
 * no play in between.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * The ranking, kept in the record store across restarts.
 */
public class RankingTest {
    private static void record(Phone phone, int score) {
        phone.set("score", Integer.valueOf(score));
        Phone.call(phone.canvas, "updateHighScores");
    }

    @Test
    public void afterARestartTheRankingShowsTheFiveHighestStoredScores() throws Exception {
        Phone phone = new Phone(false);
        // Six scores where 650 falls between 700 and 600: the ranking shows five rows, each drawn
        // as its rank digit then the score, so 600 is pushed out.
        int[] scores = {1000, 900, 800, 700, 600, 650};
        for (int i = 0; i < scores.length; ++i) {
            record(phone, scores[i]);
        }
        // The ranking read after restart must have survived it.
        phone.restart();
        phone.toMainMenu();
        phone.chooseMenuEntry(1);
        phone.frame();
        assertEquals("11000" + "2900" + "3800" + "4700" + "5650", phone.screen.digits());
    }

    @Test
    public void aScoreThatOnlyTiesOrTrailsTheFifthIsNotStored() {
        Phone phone = new Phone(false);
        int[] scores = {500, 400, 300, 200, 100};
        for (int i = 0; i < scores.length; ++i) {
            record(phone, scores[i]);
        }
        // 100 ties the fifth entry and 50 trails it; neither changes highScores, and the scores
        // vector stays at five.
        record(phone, 100);
        record(phone, 50);
        assertArrayEquals(scores, (int[]) Phone.get(phone.canvas, "highScores"));
        assertEquals(5, ((Vector) Phone.get(phone.canvas, "scores")).size());
    }
}
