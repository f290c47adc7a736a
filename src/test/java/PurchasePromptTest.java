/*
 * Reaches the purchase prompt from a Phone built with false: choosing the first main-menu entry
 * shows the canvas's menu screen, whose paint draws two images, the fee text and both soft-key
 * labels. Each soft key in turn goes to its keyPressed, which records action 4, shows the canvas
 * again and returns to state 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * "Start game" asks the billing stand-in, which answers unpaid: the prompt shows, and both of its
 * soft keys lead back to the main menu.
 */
public class PurchasePromptTest {
    @Test
    public void unpaidPromptShowsItsTextAndBothSoftKeysReturnToTheMainMenu() {
        Phone phone = new Phone(false);
        phone.toMainMenu();
        int[] keys = {Phone.LEFT_SOFT, Phone.RIGHT_SOFT};
        for (int i = 0; i < keys.length; ++i) {
            phone.chooseMenuEntry(0);
            phone.settle();
            Object prompt = phone.current();
            assertSame(Phone.get(phone.canvas, "menu"), prompt);
            phone.screen.clear();
            Phone.call(prompt, "paint", phone.screen);
            assertEquals(2, phone.screen.images.size());
            String shown = phone.screen.text();
            assertTrue(shown, shown.contains("仅需支付信息费6元"));
            assertTrue(shown, shown.contains("确定") && shown.contains("返回"));
            // The loop starts again from the main menu, so the second pass also proves the prompt
            // reopens after a refusal.
            Phone.call(prompt, "keyPressed", Integer.valueOf(keys[i]));
            phone.settle();
            assertEquals(4, ((Number) Phone.get(prompt, "action")).intValue());
            assertSame(phone.canvas, phone.current());
            assertEquals(3, phone.state());
            phone.frames(3);
            assertEquals(3, phone.getInt("subState"));
        }
    }
}
