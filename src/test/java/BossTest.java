/*
 * Drives the real canvas frame by frame through Phone and jumps ahead by writing its fields, to
 * check the bosses against Boss's code. playing, arrivingBoss and fightingBoss build on one
 * another: into play on a stage, the spawn table run out so the boss is built, then the boss in
 * place at y 50. The tests cover the unhurt entry and the kill award, the stage change, the ending
 * and high score, the kind 4 laser pinned for 26 frames, and the enemy shots that clear when a
 * boss dies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stage bosses: the fight, the stage clear and the ending, and the rules they rest on.
 */
public class BossTest {
    // Into play on the stage, the plane kept out of harm so the fight alone decides.
    private static Phone playing(int stage) {
        Phone phone = new Phone(true);
        phone.toMainMenu();
        phone.chooseMenuEntry(0);
        phone.tap(Phone.SELECT);
        // Written between the selection and the frames that reach state 7; the tests then expect
        // the boss kind to equal this stage.
        phone.set("currentStage", Byte.valueOf((byte) stage));
        phone.framesUntilState(7, 100);
        // A timer this large keeps the plane unhurt through the longest frame limits these tests
        // use.
        phone.set("plUnBeatableT", Integer.valueOf(1000000));
        return phone;
    }

    // Runs the spawn table out, so the boss comes; returns it as the fight starts.
    private static Object arrivingBoss(Phone phone) {
        // The index can only be pushed to the end once the table exists, so it is never set too
        // early.
        phone.framesUntil(() -> phone.getBool("spawnTableReady"), 20);
        // An index equal to the table's length leaves no entries to spawn, so the boss is brought
        // on at once.
        phone.set("spawnIndex", Integer.valueOf(((int[]) Phone.get(phone.canvas, "spawnTable")).length));
        phone.framesUntil(() -> phone.getBool("inBoss"), 40);
        return phone.boss();
    }

    // The boss once it is in place.
    private static Object fightingBoss(Phone phone) {
        Object boss = arrivingBoss(phone);
        // The boss starts at y -40 and comes down 1 px per frame to 50, which takes 90 frames,
        // within the limit of 120.
        phone.framesUntil(() -> flag(boss, "vulnerable"), 120);
        return boss;
    }

    private static int number(Object target, String field) {
        return ((Number) Phone.get(target, field)).intValue();
    }

    private static boolean flag(Object target, String field) {
        return ((Boolean) Phone.get(target, field)).booleanValue();
    }

    private static boolean anyEnemyShot(Phone phone) {
        for (boolean active : (boolean[]) Phone.get(phone.canvas, "enemyShotActive")) {
            if (active) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bossEntersUnhurtIsShotDownAndStageTwoLoads() {
        Phone phone = playing(1);
        Object boss = arrivingBoss(phone);
        assertEquals(1, number(boss, "kind"));
        int life = number(boss, "life");
        Object danger = Phone.get(phone.canvas.getClass(), "dangerImage");
        boolean warned = false;
        // Each frame of the entry checks that life stays untouched, and no more than 120 frames
        // are allowed.
        for (int i = 0; !flag(boss, "vulnerable"); ++i) {
            assertTrue(i < 120);
            assertEquals(life, number(boss, "life"));
            phone.frame();
            // The warning shows while tick % 10 < 5, so any run of 10 frames catches it at least
            // once.
            warned |= phone.screen.images.contains(danger);
        }
        assertTrue(warned);
        assertEquals(50, number(boss, "y"));
        // In 30 frames the hero's own shots are expected to take some life.
        phone.frames(30);
        assertTrue(number(boss, "life") < life);
        // With 5 life left the next hit kills it.
        Phone.set(boss, "life", Integer.valueOf(5));
        int score = phone.getInt("score");
        phone.framesUntil(() -> !flag(boss, "active"), 10);
        // The score read just before the kill rises by exactly scoreTable's entry for kind 1.
        assertEquals(score + 20000, phone.getInt("score"));
        phone.framesUntilState(5, 300);
        assertEquals(2, phone.getInt("currentStage"));
        phone.framesUntilState(7, 100);
        // The stage 2 boss already exists, but it stays inactive until that stage's spawn table
        // runs out.
        assertEquals(2, number(phone.boss(), "kind"));
        assertFalse(flag(phone.boss(), "active"));
    }

    @Test
    public void lastBossLeadsToTheEndingWhichRanksTheScoreAndAnyKeyLeaves() {
        Phone phone = playing(4);
        Object boss = fightingBoss(phone);
        assertEquals(4, number(boss, "kind"));
        // Life below zero kills the boss on the next frame, with no hit needed.
        Phone.set(boss, "life", Integer.valueOf(-1));
        phone.framesUntilState(9, 300);
        phone.frame();
        assertTrue(phone.screen.images.contains(Phone.get(phone.canvas.getClass(), "endImage")));
        int score = phone.getInt("score");
        // This is at least the 50000 that kind 4 is worth.
        assertTrue(score >= 50000);
        // A new best score must rank first in the table.
        assertEquals(score, ((int[]) Phone.get(phone.canvas, "highScores"))[0]);
        // 50 is none of Phone's named keys, which shows that any key leaves the ending.
        phone.tap(50);
        assertEquals(3, phone.state());
        assertEquals(3, phone.getInt("subState"));
        phone.frame();
    }

    @Test
    public void laserStaysPinnedUnderTheBossFor26FramesThenFliesOn() {
        Phone phone = playing(4);
        Object boss = fightingBoss(phone);
        // The frame's tick takes fightTimer to 150, and t % 150 == 0 forms the laser on that
        // frame.
        Phone.set(boss, "fightTimer", Integer.valueOf(149));
        phone.frame();
        boolean[] active = (boolean[]) Phone.get(phone.canvas, "enemyShotActive");
        int[] type = (int[]) Phone.get(phone.canvas, "epType");
        int[] x = (int[]) Phone.get(phone.canvas, "epX");
        int[] y = (int[]) Phone.get(phone.canvas, "epY");
        int laser = 0;
        // Finds the active slot of type 4; if no laser formed, the search runs off the end of the
        // array.
        while (!(active[laser] && type[laser] == 4)) {
            ++laser;
        }
        short[][] offsets = (short[][]) Phone.get(boss, "offsets");
        int[] shifts = (int[]) Phone.get(boss, "shifts");
        Object[][] images = (Object[][]) Phone.get(phone.canvas, "enemyShotImages");
        for (int i = 0; i < 25; ++i) {
            phone.frame();
            assertEquals(number(boss, "x") * 10, x[laser]);
            // Shot positions are kept in tenths of a pixel. The laser sits at gunY + 84, where
            // gunY is y + offsets[7][1], plus the barrel's push shifts[0].
            assertEquals((number(boss, "y") + offsets[7][1] + shifts[0] + 84) * 10, y[laser]);
        }
        // shifts[0] is t % 150 / 4, so after 25 frames it is 25 / 4 = 6.
        assertTrue(shifts[0] > 0);
        // The laser animates through four images, each held for two ticks.
        assertTrue(phone.screen.images.contains(images[4][phone.getInt("tick") % 8 / 2]));
        int pinnedX = x[laser];
        int pinnedY = y[laser];
        phone.frame();
        assertEquals(pinnedX, x[laser]);
        // Free after 26 frames, the laser keeps its x and moves 50 tenths, 5 px, down per frame.
        assertEquals(pinnedY + 50, y[laser]);
    }

    @Test
    public void enemyShotsVanishWhenTheBossDies() {
        Phone phone = playing(1);
        Object boss = fightingBoss(phone);
        // Waits until the kind 1 boss has fired, so that clearing the shots proves something.
        phone.framesUntil(() -> anyEnemyShot(phone), 100);
        Phone.set(boss, "life", Integer.valueOf(-1));
        phone.frame();
        assertFalse(flag(boss, "active"));
        assertFalse(anyEnemyShot(phone));
        phone.frames(20);
        // Even after 20 more frames the dying boss adds no shots.
        assertFalse(anyEnemyShot(phone));
        assertSame(boss, phone.boss());
    }
}
