/*
 * A touch target drawn from two state-indexed images (0 normal, 1 pressed) or, when images is
 * null, as an optional fill with a text label. A click needs both ends to hit: press arms the
 * button by setting state to 1, and release reports true only if its point hits as well, leaving
 * state 0 either way. Callers may set state to 1 briefly to draw the pressed image as a highlight.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    int posX;
    int posY;
    int width;
    int height;
    byte state = 0;
    private byte style = 1;
    Image[] images;
    private Sprite hitSprite;
    private int[] colors = {0, 0xff0000};
    String label = "button";
    private int reserved = 0;
    int labelX;
    int labelY;
    /**
     * Shared by all buttons; as a byte it wraps to -128 after 127 increments, giving negative
     * label suffixes.
     */
    private static byte instanceCount;
    /**
     * The y of the last successful press, which the canvas reads as the anchor for drag scrolling.
     */
    int pressY;

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public Button() {
        images = new Image[2];
    }

    public Button(int x, int y, int btnWidth, int btnHeight, int r1, int r2) {
        posX = x;
        posY = y;
        width = btnWidth;
        height = btnHeight;
        colors[0] = -1;
        colors[1] = -1;
        style = 1;
        instanceCount++;
        label = "button" + instanceCount;
        labelX = x + 5;
        labelY = y + 5;
    }

    public Button(int x, int y, String imgPath1, String imgPath2) {
        posX = x;
        posY = y;
        if (images == null) {
            images = new Image[2];
        }
        try {
            images[0] = Image.createImage(imgPath1);
        } catch (Exception e) {
        }
        try {
            images[1] = Image.createImage(imgPath2);
        } catch (Exception e) {
        }
        // A missing pressed image falls back to the normal one, so the button still draws while
        // state is 1.
        if (images[1] == null && images[0] != null) {
            images[1] = images[0];
        }
        // Size comes from the first image that loaded; if neither loaded, width and height stay 0
        // and the rectangle hit test can never succeed.
        if (images[0] != null) {
            width = images[0].getWidth();
            height = images[0].getHeight();
        } else if (images[1] != null) {
            width = images[1].getWidth();
            height = images[1].getHeight();
        }
        style = 1;
        instanceCount++;
        label = "button" + instanceCount;
    }

    public final boolean press(int x, int y) {
        boolean hit = false;
        if (state == 0) {
            if (style == 2 && images != null) {
                if (hitSprite == null) {
                    hitSprite = new Sprite(Image.createImage(2, 2));
                }
                hitSprite.setPosition(x, y);
                if (images[0] != null) {
                    hit = hitSprite.collidesWith(images[0], posX, posY, false);
                } else {
                    hit = hitSprite.collidesWith(images[1], posX, posY, false);
                }
            } else {
                // Strict bounds leave out the edges: with posX 10 and width 20, x from 11 to 29
                // hits, while 10 and 30 miss.
                hit = x > posX && x < posX + width && y > posY && y < posY + height;
            }
            if (hit) {
                state = 1;
                pressY = y;
            }
        }
        return hit;
    }

    public final boolean release(int x, int y) {
        if (state == 1) {
            // Clears the armed state and reuses press at the release point, which re-arms only on
            // a hit; state is then cleared again, so a release always leaves the button unarmed.
            state = 0;
            press(x, y);
            if (state == 1) {
                state = 0;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public final void draw(Graphics g) {
        if (images != null) {
            if (images[state] != null) {
                g.drawImage(images[state], posX, posY, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // -1 is the no-fill marker set by the image-less constructor.
            if (colors[state] != -1) {
                g.setColor(colors[state]);
                g.fillRect(posX, posY, width, height);
            }
            g.setColor(0);
            g.drawString(label, labelX, labelY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
