/*
 * STAND-IN for the SMS billing screen. The real one belongs to a billing service that is not
 * rebuilt here. This plain stand-in shows the purchase prompt and always answers unpaid: check
 * says the game is still to be paid for, and 确定 is refused like 返回, so both lead back to the
 * main menu. Only a test's own call may set it paid; no key, setting or start does.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas {
    /**
     * Whether the game counts as paid. Only tests set it.
     */
    static boolean paid = false;
    /**
     * What GameCanvas.onMenuAction does next: 3 goes on to character select, 4 back to the menu.
     */
    public int action;
    private AppMidlet midlet;
    private GameCanvas canvas;
    private int width;
    private int height;
    private Image[] images = new Image[0];
    private int imagesY;
    private String text = "";

    public MenuScreen(AppMidlet midlet, GameCanvas canvas, String service, int width, int height) {
        this.midlet = midlet;
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.setFullScreenMode(true);
    }

    /**
     * Returns true while the game is still to be paid for. The arguments describe the charge to
     * the billing service, which the stand-in does not reach.
     */
    public boolean check(int feePoint, int messages, int first, int id, String extra, boolean prompt, boolean retry) {
        return !MenuScreen.paid;
    }

    public void loadImages(String[] paths, int y) {
        this.images = new Image[paths.length];
        this.imagesY = y;
        for (int i = 0; i < paths.length; ++i) {
            try {
                this.images[i] = Image.createImage(paths[i]);
            } catch (IOException e) {
                System.out.println(new StringBuffer("MenuScreen ### ").append(paths[i]).toString());
            }
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show(Displayable displayable) {
        Display.getDisplay(this.midlet).setCurrent(displayable);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        int y = this.imagesY;
        for (int i = 0; i < this.images.length; ++i) {
            if (this.images[i] != null) {
                g.drawImage(this.images[i], this.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
                y += this.images[i].getHeight();
            }
        }
        // The text is broken wherever the next character would pass the screen width.
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(16777215);
        int start = 0;
        while (start < this.text.length()) {
            int end = start + 1;
            while (end < this.text.length() && font.substringWidth(this.text, start, end + 1 - start) <= this.width - 8) {
                ++end;
            }
            g.drawString(this.text.substring(start, end), 4, y, Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
            start = end;
        }
        g.drawString("确定", 1, this.height - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", this.width - 1, this.height - 1, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        // The left soft key (确定) buys only when paid; unpaid it is refused like the right (返回).
        if (keyCode == -6 || keyCode == -7) {
            this.action = keyCode == -6 && MenuScreen.paid ? 3 : 4;
            this.show(this.canvas);
            this.canvas.onMenuAction(this);
        }
    }
}
