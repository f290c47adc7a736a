import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone's application manager starts. It owns the one GameCanvas; the
 * canvas runs its own loop and calls notifyDestroyed when the player exits from a menu.
 */
public final class AppMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // The first start creates the canvas; a resume shows the same canvas again.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.running = false;
        }
    }
}
