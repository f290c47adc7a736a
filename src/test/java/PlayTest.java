/*
 * Drives the game canvas through the Phone harness: each test builds a fresh Phone, walks it from
 * the main menu into character select, loading or stage 1, then feeds key presses and frames and
 * reads the canvas's private fields by name through Phone.get, getInt and getBool. Game state is
 * checked as bare numbers from state(): 4 after the first main-menu entry, 5 while loading, 7 in
 * play, 14 and 10 for the screens the left and right soft keys open, and 3 after the run ends. The
 * helpers give the shared in-play start, scan parallel slot arrays and force a hit on the plane.
 * Some effects are checked right after a tap, others only after frame() calls advance the loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Character select, loading and play on stage 1, with the purchase stand-in set paid.
 */
public class PlayTest {
    /**
     * Standard MIDP key codes, as Canvas.KEY_NUM5, KEY_NUM7 and KEY_NUM0: 53 is the 5 key, 55 the
     * 7 key and 48 the 0 key.
     */
    private static final int FIRE = 53;
    private static final int WEAPON = 55;
    private static final int BOMB = 48;

    // In play on stage 1, the entry climb over, so the keys move the plane.
    private static Phone flying(boolean secondHero) {
        Phone phone = new Phone(true);
        phone.toMainMenu();
        phone.toPlay(secondHero);
        // The entry climb gets at most 100 frames to clear the entering flag before the plane is
        // handed back.
        phone.framesUntil(() -> !phone.getBool("entering"), 100);
        return phone;
    }

    /**
     * Treats the two named canvas arrays as parallel slot tables: slot i counts only when its
     * active flag is set and its kind equals type, so stale kinds in free slots are ignored; the
     * types array must be at least as long as the active one.
     */
    private static boolean anyActive(Phone phone, String slots, String types, int type) {
        boolean[] active = (boolean[]) Phone.get(phone.canvas, slots);
        int[] kinds = (int[]) Phone.get(phone.canvas, types);
        for (int i = 0; i < active.length; ++i) {
            if (active[i] && kinds[i] == type) {
                return true;
            }
        }
        return false;
    }

    private static void shootDown(Phone phone) {
        // Places an enemy shot through the canvas's own addEnemyShot right at the plane's current
        // myX and myY, so with the shield lowered a single frame counts it as a hit unless
        // something clears it first.
        Phone.call(phone.canvas, "addEnemyShot", 0, phone.getInt("myX"), phone.getInt("myY"), 0, 0, 999);
    }

    @Test
    public void characterSelectSlidesToTheOtherHeroAndSelectStartsLoading() {
        Phone phone = new Phone(true);
        phone.toMainMenu();
        phone.chooseMenuEntry(0);
        assertEquals(4, phone.state());
        phone.tap(Phone.RIGHT);
        phone.frame();
        // A sliding card locks the choice.
        phone.tap(Phone.SELECT);
        assertEquals(4, phone.state());
        // Twenty frames let the slide end: hero becomes 2 and the second card rests at x 46.
        phone.frames(20);
        assertEquals(2, phone.getInt("hero"));
        assertEquals(46, phone.getInt("secondCardX"));
        // Sliding back restores hero 1, with the first card resting at the same x, 46.
        phone.tap(Phone.LEFT);
        phone.frames(20);
        assertEquals(1, phone.getInt("hero"));
        assertEquals(46, phone.getInt("firstCardX"));
        // With no card moving, SELECT is accepted and loading starts.
        phone.tap(Phone.SELECT);
        assertEquals(5, phone.state());
    }

    @Test
    public void loadingFillsThenStageOneStartsWithTheHerosWeapon() {
        Phone phone = new Phone(true);
        phone.toMainMenu();
        phone.chooseMenuEntry(0);
        phone.tap(Phone.RIGHT);
        phone.frames(20);
        // The score is set beforehand so the later assert shows that starting stage 1 resets it to
        // 0.
        phone.set("score", Integer.valueOf(777));
        phone.tap(Phone.SELECT);
        int bar = -1;
        // Runs until the state leaves 5, failing after 100 frames; loadBar is sampled only while
        // still loading and must never go down between samples.
        for (int i = 0; phone.state() == 5; ++i) {
            assertTrue(i < 100);
            phone.frame();
            if (phone.state() == 5) {
                assertTrue(phone.getInt("loadBar") >= bar);
                bar = phone.getInt("loadBar");
            }
        }
        // The last sampled bar reached at least 30 before play began on stage 1 with 3 lives.
        assertTrue(bar >= 30);
        assertEquals(7, phone.state());
        assertEquals(1, phone.getInt("currentStage"));
        assertEquals(0, phone.getInt("score"));
        assertEquals(3, phone.getInt("lives"));
        assertEquals(1, phone.getInt("weaponType"));
    }

    @Test
    public void arrowsMoveThePlaneAndItFiresUpward() {
        Phone phone = flying(false);
        int x = phone.getInt("myX");
        int y = phone.getInt("myY");
        // After 5 held frames and 5 released ones the plane must end exactly 15 to the right and
        // 15 higher, since y shrinks upward.
        phone.press(Phone.RIGHT);
        phone.press(Phone.UP);
        phone.frames(5);
        phone.release(Phone.RIGHT);
        phone.release(Phone.UP);
        phone.frames(5);
        assertEquals(x + 15, phone.getInt("myX"));
        assertEquals(y - 15, phone.getInt("myY"));
        // Type 0 bullets are out although no fire key was pressed.
        assertTrue(anyActive(phone, "bulletActive", "bulletType", 0));
        // bulletY is not fetched again after the frame, so the test relies on Phone.get returning
        // the canvas's own array rather than a snapshot.
        int[] bulletY = (int[]) Phone.get(phone.canvas, "bulletY");
        int slot = 0;
        // Finds the first active slot; the anyActive check above ensures one exists, so the loop
        // stays inside the array.
        while (!((boolean[]) Phone.get(phone.canvas, "bulletActive"))[slot]) {
            ++slot;
        }
        int before = bulletY[slot];
        phone.frame();
        // A smaller y after one frame means the bullet moved up the screen.
        assertTrue(bulletY[slot] < before);
    }

    @Test
    public void sevenSwitchesBetweenEachHerosTwoWeapons() {
        Phone first = flying(false);
        // The first hero toggles between types 0 and 2, the second between 1 and 2; each tap of 7
        // takes effect at once, without a frame in between.
        assertEquals(0, first.getInt("weaponType"));
        first.tap(WEAPON);
        assertEquals(2, first.getInt("weaponType"));
        first.tap(WEAPON);
        assertEquals(0, first.getInt("weaponType"));
        Phone second = flying(true);
        assertEquals(1, second.getInt("weaponType"));
        second.tap(WEAPON);
        assertEquals(2, second.getInt("weaponType"));
        second.tap(WEAPON);
        assertEquals(1, second.getInt("weaponType"));
    }

    @Test
    public void fiveChargesAndItsReleaseFiresTheChargedVolley() {
        Phone phone = flying(false);
        // Holding 5 for 28 frames builds chargeLevel to at least 110; release at that level leaves
        // powerGauge at 85 and chargeBonus at 20.
        phone.press(FIRE);
        phone.frames(28);
        assertTrue(phone.getInt("chargeLevel") >= 110);
        phone.release(FIRE);
        assertEquals(85, phone.getInt("powerGauge"));
        assertEquals(20, phone.getInt("chargeBonus"));
        // Ten frames later a type 15 bullet is out and powerLevel reads 1.
        phone.frames(10);
        assertTrue(anyActive(phone, "bulletActive", "bulletType", 15));
        assertEquals(1, phone.getInt("powerLevel"));
        // A partial charge is lost on release and costs nothing.
        phone.press(FIRE);
        // Five held frames stay short of the full charge, so chargeLevel drops to 0 and powerGauge
        // keeps its 85.
        phone.frames(5);
        phone.release(FIRE);
        assertEquals(0, phone.getInt("chargeLevel"));
        assertEquals(85, phone.getInt("powerGauge"));
    }

    @Test
    public void zeroBombsClearingEnemyShots() {
        Phone phone = flying(false);
        // With a shot placed on the plane, tapping 0 drops bombs from 3 to 2, activates bomb slot
        // 0 and adds a type 5 bullet; one frame later no type 0 enemy shot is left.
        shootDown(phone);
        phone.tap(BOMB);
        assertEquals(2, phone.getInt("bombs"));
        assertTrue(((boolean[]) Phone.get(phone.canvas, "bombActive"))[0]);
        assertTrue(anyActive(phone, "bulletActive", "bulletType", 5));
        phone.frame();
        assertFalse(anyActive(phone, "enemyShotActive", "epType", 0));
        // One bomb at a time.
        phone.tap(BOMB);
        // The second tap, made while the first bomb is still active, leaves the count at 2.
        assertEquals(2, phone.getInt("bombs"));
    }

    @Test
    public void anItemTouchedIsPickedUp() {
        Phone phone = flying(false);
        // An item of type 1 dropped on the plane is collected in one frame, raising bombs from the
        // stage's starting 3 to 4 and freeing its slot.
        Phone.call(phone.canvas, "dropItem", 1, phone.getInt("myX"), phone.getInt("myY"));
        phone.frame();
        assertEquals(4, phone.getInt("bombs"));
        assertFalse(anyActive(phone, "itemActive", "itemType", 1));
    }

    @Test
    public void anEnemyShotDownScoresTenTimesItsLife() {
        Phone phone = flying(false);
        // A type 40 monster is placed at the plane's x near the top, in the path of its own fire;
        // the loop stops at the first score change or after 30 frames.
        Phone.call(phone.canvas, "addMonster", 40, phone.getInt("myX"), 20, 0);
        for (int i = 0; i < 30 && phone.getInt("score") == 0; ++i) {
            phone.frame();
        }
        // The kill adds exactly 100 points and frees the type 40 slot.
        assertEquals(100, phone.getInt("score"));
        assertFalse(anyActive(phone, "monsterActive", "monsterType", 40));
    }

    @Test
    public void aDeathCostsALifeAndThePlaneComesBack() {
        Phone phone = flying(false);
        // With the shield at 30 one placed shot kills in a single frame, and bombs at 1 lets the
        // respawn show its reset.
        phone.set("Plshield", Integer.valueOf(30));
        phone.set("bombs", Integer.valueOf(1));
        shootDown(phone);
        phone.frame();
        assertEquals(2, phone.getInt("lives"));
        assertFalse(phone.getBool("alive"));
        // After these 41 frames the plane is back with lives still 2, Plshield 110, bombs 3, and
        // low on screen with myY above 220.
        phone.frames(41);
        assertTrue(phone.getBool("alive"));
        assertEquals(2, phone.getInt("lives"));
        assertEquals(110, phone.getInt("Plshield"));
        assertEquals(3, phone.getInt("bombs"));
        assertTrue(phone.getInt("myY") > 220);
    }

    @Test
    public void gameOverReturnsToTheMainMenuAndRanksTheScore() {
        Phone phone = flying(false);
        // On the last life the fatal shot leads within 120 frames to state 3 with subState 3, and
        // the score 4321 becomes the top ranking entry.
        phone.set("lives", Integer.valueOf(1));
        phone.set("score", Integer.valueOf(4321));
        phone.set("Plshield", Integer.valueOf(30));
        shootDown(phone);
        phone.framesUntilState(3, 120);
        assertEquals(3, phone.getInt("subState"));
        assertEquals(4321, ((int[]) Phone.get(phone.canvas, "highScores"))[0]);
    }

    @Test
    public void leftSoftKeyPausesAndRightResumes() {
        Phone phone = flying(false);
        // The left soft key enters state 14, where the frame counter stays frozen and the pause
        // text is drawn; the right soft key returns straight to play.
        phone.tap(Phone.LEFT_SOFT);
        assertEquals(14, phone.state());
        int counter = phone.getInt("counter");
        phone.frames(5);
        assertEquals(counter, phone.getInt("counter"));
        assertTrue(phone.screen.strings.contains("暂停游戏"));
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(7, phone.state());
    }

    @Test
    public void pauseMenuResumesTogglesSoundReturnsToMenuAndExits() {
        Phone phone = flying(false);
        // The right soft key opens the state 10 menu with the cursor on its first entry, which
        // resumes play.
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(10, phone.state());
        phone.frame();
        phone.tap(Phone.SELECT);
        assertEquals(7, phone.state());
        phone.tap(Phone.RIGHT_SOFT);
        // One step down is the sound entry: selecting it turns off both canPlaySound and
        // menuSoundOn and keeps the menu open.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.SELECT);
        assertFalse(phone.getBool("canPlaySound"));
        assertFalse(phone.getBool("menuSoundOn"));
        assertEquals(10, phone.state());
        // Two more steps down reach the entry that sets exitRequested; runLoop then ends the
        // MIDlet, leaving it without a context in MIDletBridge.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.SELECT);
        assertTrue(phone.getBool("exitRequested"));
        phone.runLoop();
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));

        // Two steps up from the first entry reach the entry that, chosen with the right soft key,
        // ends the run into state 3 and ranks its 2500 score first.
        Phone other = flying(false);
        other.set("score", Integer.valueOf(2500));
        other.tap(Phone.RIGHT_SOFT);
        other.tap(Phone.UP);
        other.tap(Phone.UP);
        other.tap(Phone.RIGHT_SOFT);
        assertEquals(3, other.state());
        assertEquals(3, other.getInt("subState"));
        assertEquals(2500, ((int[]) Phone.get(other.canvas, "highScores"))[0]);
        other.frame();
    }

    @Test
    public void hidingTheCanvasInPlayOpensThePauseMenu() {
        Phone phone = flying(false);
        // The right arrow is held when another screen replaces the canvas; the canvas opens the
        // state 10 menu, clears keyRight and mutes sound, and showing it again restores sound but
        // leaves the menu open.
        phone.press(Phone.RIGHT);
        Display.getDisplay(phone.midlet).setCurrent(new Form("call"));
        phone.settle();
        assertEquals(10, phone.state());
        assertFalse(phone.getBool("keyRight"));
        assertFalse(phone.getBool("canPlaySound"));
        Display.getDisplay(phone.midlet).setCurrent((javax.microedition.lcdui.Displayable) phone.canvas);
        phone.settle();
        assertTrue(phone.getBool("canPlaySound"));
        assertEquals(10, phone.state());
    }
}
