import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * The real AppMidlet started in MicroEmulator, headless and in-process, as the emulator starts a
 * MIDlet: its class loader loads and rewrites the game's classes, so the test reaches them by
 * reflection. The canvas's own loop is stopped, and frames are stepped as the loop steps them:
 * update, then paint, here onto a Screen that keeps what was drawn.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    MIDlet midlet;
    Object canvas;
    final Screen screen;

    /**
     * Starts the MIDlet; paid true first sets the purchase stand-in paid, as only a test may.
     */
    Phone(boolean paid) {
        Headless.main(new String[]{"--rms", "memory", "AppMidlet"});
        this.screen = new Screen();
        this.attach(MIDletBridge.getCurrentMIDlet());
        Phone.set(this.type("MenuScreen"), "paid", Boolean.valueOf(paid));
    }

    private void attach(MIDlet started) {
        this.midlet = started;
        this.canvas = Phone.get(started, "canvas");
        // Stop the canvas's own loop, then let the display finish what it has queued.
        Phone.set(this.canvas, "running", Boolean.FALSE);
        Thread loop = (Thread) Phone.get(this.canvas, "thread");
        try {
            loop.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (loop.isAlive()) {
            throw new AssertionError("the canvas's loop did not stop");
        }
        this.settle();
    }

    /**
     * Destroys the MIDlet and starts a new one in the same emulator, as a phone restarts a game:
     * the record store stays.
     */
    void restart() throws Exception {
        MIDletBridge.getMIDletAccess(this.midlet).destroyApp(true);
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDlet next = (MIDlet) this.midlet.getClass().newInstance();
        MIDletBridge.getMIDletAccess(next).startApp();
        MIDletBridge.setThreadMIDletContext(null);
        this.attach(next);
    }

    /**
     * Waits until the display has run the events queued so far, and those they queue.
     */
    void settle() {
        for (int i = 0; i < 2; ++i) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(this.midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            try {
                if (!done.await(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("the display did not run its events");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    Object current() {
        return Display.getDisplay(this.midlet).getCurrent();
    }

    Class type(String name) {
        try {
            return Class.forName(name, true, this.canvas.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One frame of the canvas's loop: updateFrame, then paint.
     */
    void frame() {
        this.screen.clear();
        Phone.call(this.canvas, "updateFrame");
        Phone.call(this.canvas, "paint", this.screen);
    }

    void frames(int count) {
        for (int i = 0; i < count; ++i) {
            this.frame();
        }
    }

    interface Until {
        boolean done();
    }

    /**
     * Steps frames until done, failing after the limit.
     */
    void framesUntil(Until until, int limit) {
        for (int i = 0; !until.done(); ++i) {
            if (i == limit) {
                throw new AssertionError("not done after " + limit + " frames, in state " + this.state());
            }
            this.frame();
        }
    }

    void framesUntilState(final int state, int limit) {
        this.framesUntil(() -> this.state() == state, limit);
    }

    /**
     * Runs the canvas's own loop on this thread, as its thread runs it. With an exit requested
     * the loop ends at once and destroys the MIDlet.
     */
    void runLoop() {
        Phone.set(this.canvas, "running", Boolean.TRUE);
        Phone.call(this.canvas, "run");
    }

    void press(int key) {
        Phone.call(this.canvas, "keyPressed", Integer.valueOf(key));
    }

    void release(int key) {
        Phone.call(this.canvas, "keyReleased", Integer.valueOf(key));
    }

    void tap(int key) {
        this.press(key);
        this.release(key);
    }

    int state() {
        return ((Number) Phone.get(this.canvas, "gameState")).intValue();
    }

    int getInt(String field) {
        return ((Number) Phone.get(this.canvas, field)).intValue();
    }

    boolean getBool(String field) {
        return ((Boolean) Phone.get(this.canvas, field)).booleanValue();
    }

    void set(String field, Object value) {
        Phone.set(this.canvas, field, value);
    }

    Object boss() {
        return Phone.call(this.canvas.getClass(), "getBoss", this.canvas);
    }

    // From power-on to the main menu with its list shown, the sound left on.
    void toMainMenu() {
        this.frame();
        this.tap(LEFT_SOFT);
        this.framesUntilState(3, 600);
        this.framesUntil(() -> this.getInt("subState") == 3, 3);
    }

    void chooseMenuEntry(int index) {
        for (int i = 0; i < 6 && this.getInt("menuIndex") != index; ++i) {
            this.tap(RIGHT);
        }
        this.tap(SELECT);
    }

    // From the main menu through character select and loading into play on stage 1.
    void toPlay(boolean secondHero) {
        this.chooseMenuEntry(0);
        this.frame();
        if (secondHero) {
            this.tap(RIGHT);
            this.frames(20);
        }
        this.tap(SELECT);
        this.framesUntilState(7, 200);
    }

    static Object get(Object target, String name) {
        try {
            return Phone.field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Phone.field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Calls the method of that name and argument count; a Class target calls a static method.
     */
    static Object call(Object target, String name, Object... args) {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new AssertionError(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * Draws on a real 176 x 220 emulator image and keeps the strings and images of the frame.
     */
    static final class Screen extends Graphics {
        final Image image = Image.createImage(176, 220);
        private final Graphics g = this.image.getGraphics();
        final List<String> strings = new ArrayList<String>();
        final List<Image> images = new ArrayList<Image>();
        private final StringBuilder digits = new StringBuilder();
        private int clipX;

        // Each paint starts as a display's does: the whole screen to draw on, in black.
        void clear() {
            this.strings.clear();
            this.images.clear();
            this.digits.setLength(0);
            this.setClip(0, 0, 176, 220);
            this.g.setColor(0);
        }

        /**
         * The digits drawn this frame, in order. num.png, the one image 60 px wide, is a strip of
         * 6 px digits, and drawNumber shows digit d by drawing it d * 6 px left of its clip.
         */
        String digits() {
            return this.digits.toString();
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            for (String s : this.strings) {
                sb.append(s);
            }
            return sb.toString();
        }

        public void setColor(int rgb) {
            this.g.setColor(rgb);
        }

        public void setColor(int red, int green, int blue) {
            this.g.setColor(red, green, blue);
        }

        public void setFont(Font font) {
            this.g.setFont(font);
        }

        public Font getFont() {
            return this.g.getFont();
        }

        public void setClip(int x, int y, int width, int height) {
            this.g.setClip(x, y, width, height);
            this.clipX = x;
        }

        public void fillRect(int x, int y, int width, int height) {
            this.g.fillRect(x, y, width, height);
        }

        public void drawRect(int x, int y, int width, int height) {
            this.g.drawRect(x, y, width, height);
        }

        public void fillArc(int x, int y, int width, int height, int start, int arc) {
            this.g.fillArc(x, y, width, height, start, arc);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            this.g.drawImage(img, x, y, anchor);
            this.images.add(img);
            if (img.getWidth() == 60) {
                this.digits.append((char) ('0' + (this.clipX - x) / 6));
            }
        }

        public void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int x, int y, int anchor) {
            this.g.drawRegion(img, xs, ys, w, h, transform, x, y, anchor);
            this.images.add(img);
        }

        public void drawString(String s, int x, int y, int anchor) {
            this.g.drawString(s, x, y, anchor);
            this.strings.add(s);
        }
    }
}
