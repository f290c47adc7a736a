/*
 * Starts a new unpaid Phone for each test, presses keys and steps frames. The checks read the
 * canvas's fields by reflection and the strings, images and digits that the Screen recorded. The
 * path runs from the sound prompt in state 1 and the title in state 2 to the main menu, state 3
 * with subState 3. From there it goes into its six entries: ranking, help, about, sound and exit,
 * each returning to the menu or ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * From power-on through the sound prompt and the title to the main menu and its entries.
 */
public class MenuTest {
    @Test
    public void startPutsTheSoundPromptOnScreen() {
        Phone phone = new Phone(false);
        // One frame is needed to paint the prompt into the Screen.
        phone.frame();
        assertSame(phone.canvas, phone.current());
        assertEquals(1, phone.state());
        assertTrue(phone.screen.strings.contains("是否开启声音"));
    }

    @Test
    public void resumeShowsTheSameCanvasAndDestroyEndsItsLoop() throws Exception {
        Phone phone = new Phone(false);
        // A second startApp, as on a resume, finds the canvas already built and shows it again.
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.settle();
        assertSame(phone.canvas, Phone.get(phone.midlet, "canvas"));
        assertSame(phone.canvas, phone.current());
        // Phone stopped the loop, so running is set true first; otherwise finding it false
        // afterwards would prove nothing.
        Phone.set(phone.canvas, "running", Boolean.TRUE);
        MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
        assertFalse(phone.getBool("running"));
    }

    @Test
    public void soundPromptLeftKeepsSoundRightTurnsItOffBothGoToTitle() {
        Phone on = new Phone(false);
        on.frame();
        on.tap(Phone.LEFT_SOFT);
        assertEquals(2, on.state());
        assertTrue(on.getBool("canPlaySound"));
        assertTrue(on.getBool("menuSoundOn"));
        Phone off = new Phone(false);
        off.frame();
        off.tap(Phone.RIGHT_SOFT);
        assertEquals(2, off.state());
        assertFalse(off.getBool("canPlaySound"));
        assertFalse(off.getBool("menuSoundOn"));
    }

    @Test
    public void titleOpensTheMainMenuAfterItsFrames() {
        Phone phone = new Phone(false);
        phone.frame();
        phone.tap(Phone.LEFT_SOFT);
        // After 440 frames the title is still up; the next 20 frames must reach the menu.
        phone.frames(440);
        assertEquals(2, phone.state());
        assertFalse(phone.screen.images.isEmpty());
        phone.framesUntilState(3, 20);
        // The title's images are expected to be released once the menu opens.
        assertNull(((Object[]) Phone.get(phone.canvas, "titleImages"))[0]);
        phone.frames(4);
        assertFalse(phone.screen.images.isEmpty());
    }

    @Test
    public void mainMenuLeftAndRightWalkTheSixEntriesAndWrap() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        assertEquals(0, phone.getInt("menuIndex"));
        // LEFT from entry 0 wraps to 5. The loop then walks 1 to 5 and wraps back to 0 on the
        // sixth RIGHT.
        phone.tap(Phone.LEFT);
        assertEquals(5, phone.getInt("menuIndex"));
        phone.tap(Phone.RIGHT);
        assertEquals(0, phone.getInt("menuIndex"));
        for (int i = 1; i <= 6; ++i) {
            phone.tap(Phone.RIGHT);
            assertEquals(i % 6, phone.getInt("menuIndex"));
        }
    }

    @Test
    public void rankingShowsFiveScoresAndGoesBack() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        phone.set("highScores", new int[]{50000, 4000, 300, 20, 1});
        phone.chooseMenuEntry(1);
        phone.frame();
        assertEquals(11, phone.state());
        assertTrue(phone.screen.strings.contains("排行榜"));
        // Each rank's digit comes right before its score, so rank 1 with 50000 reads "150000".
        assertEquals("150000" + "24000" + "3300" + "420" + "51", phone.screen.digits());
        phone.tap(Phone.RIGHT_SOFT);
        assertBackOnMainMenu(phone);
    }

    @Test
    public void helpShowsItsFileAndGoesBack() throws Exception {
        showsFileAndGoesBack(2, 8, "/help.txt", "helpLines");
    }

    @Test
    public void aboutShowsItsFileAndGoesBack() throws Exception {
        showsFileAndGoesBack(3, 6, "/about.txt", "aboutLines");
    }

    private static void showsFileAndGoesBack(int entry, int state, String file, String loaded) throws Exception {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        phone.chooseMenuEntry(entry);
        phone.frame();
        assertEquals(state, phone.state());
        // Each line is drawn nine times for its border; the lines together are the file's second
        // line without its '^' breaks. Each fits the text width, 156 px, in the font drawn with,
        // also when the screen itself must break the line, its '^' breaks taken out.
        String[] lines = (String[]) Phone.get(phone.canvas, loaded);
        // Removing the '^' breaks from the loaded line makes the screen break it by width itself.
        lines[1] = lines[1].replace("^", "");
        phone.frame();
        // The default font, with face, style and size all 0, is the one the text is drawn with.
        Font drawn = Font.getFont(0, 0, 0);
        // Stops the test at once unless the host's SansSerif can draw CJK text.
        assertTrue("a CJK font (README)", new java.awt.Font("SansSerif", 0, 11).canDisplay('帮'));
        StringBuilder shown = new StringBuilder();
        String last = null;
        for (String s : phone.screen.strings) {
            // Repeats in a row are counted once, so the copies drawn for a line's border add
            // neither text nor extra width checks.
            if (!s.equals(last)) {
                shown.append(s);
                assertTrue(s, drawn.stringWidth(s) <= 156);
            }
            last = s;
        }
        String second = secondLine(file);
        assertTrue(second.indexOf('^') > 0);
        // Contains, not equals: the screen draws other strings besides the file's text.
        assertTrue(shown.toString(), shown.toString().contains(second.replace("^", "")));
        phone.tap(Phone.RIGHT_SOFT);
        assertBackOnMainMenu(phone);
    }

    private static String secondLine(String file) throws Exception {
        InputStream in = MenuTest.class.getResourceAsStream(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        // The files are UTF-16 text with CRLF line ends; index 1 is the second line.
        return new String(bytes.toByteArray(), "UTF-16").split("\r\n")[1];
    }

    private static void assertBackOnMainMenu(Phone phone) {
        assertEquals(3, phone.state());
        assertEquals(3, phone.getInt("subState"));
    }

    @Test
    public void soundEntryTogglesTheSound() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        phone.chooseMenuEntry(4);
        // toMainMenu left the sound on, so choosing the entry turns it off and SELECT turns it
        // back on.
        assertFalse(phone.getBool("canPlaySound"));
        assertFalse(phone.getBool("menuSoundOn"));
        phone.tap(Phone.SELECT);
        assertTrue(phone.getBool("canPlaySound"));
        assertTrue(phone.getBool("menuSoundOn"));
    }

    @Test
    public void exitEntryEndsTheMidlet() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        phone.chooseMenuEntry(5);
        assertTrue(phone.getBool("exitRequested"));
        // With an exit requested the loop returns at once, so this call runs on the test thread.
        phone.runLoop();
        assertFalse(phone.getBool("running"));
        // No context is left for the MIDlet, which shows it was destroyed.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
