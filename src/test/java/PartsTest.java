/*
 * Tests the record store round trip, number drawing from digit strips, TextWrapper's wrapping and
 * Button's touch handling, drawing into images and reading pixels back. black and lit are shared
 * helpers: black gives a 240x40 all-black image and lit is true only when a pixel's RGB is pure
 * white, ignoring alpha; LevelTest uses lit as well. inked is true when any pixel in a rectangle
 * is not black. Each test calls midlet first so the emulator and its resources are up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 19 and 20, the record store and the touch button. */
public class PartsTest extends Phone {

    @Test
    public void levelAndScoreRoundTripThroughTheRecordStore() throws Exception {
        RacingMidlet m = midlet();
        // The "Zoomba" store is expected to start empty in this JVM.
        assertEquals(0, RecordStore.openRecordStore("Zoomba", true).getNumRecords());
        m.score = 300;
        m.setScore();
        // With only the score saved, getData is expected to give the defaults, level 1 and score
        // 0, not 300.
        m.level = 5;
        m.getData();
        assertEquals(1, m.level);
        assertEquals(0, m.score);

        m.level = 3;
        m.setLevel();
        m.score = 4100;
        m.setScore();
        // The fields are zeroed so the asserts see only what getData read back.
        m.level = 0;
        m.score = 0;
        m.getData();
        assertEquals(3, m.level);
        assertEquals(4100, m.score);
    }

    static Image black() {
        Image screen = Image.createImage(240, 40);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 40);
        return screen;
    }

    static boolean lit(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields ARGB; the mask drops alpha so only the colour is compared.
        return (rgb[0] & 0xffffff) == 0xffffff;
    }

    @Test
    public void numbersAreDrawnCellByCellFromTheDigitStrips() {
        RacingMidlet m = midlet();
        Image screen = black();
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 200, 30);
        // The four cells are expected to span x 10 to 45 and rows 5 to 24, with nothing at x 46;
        // the clip set above must survive the call.
        m.drawNumber("1a2:", g, 10, 5, 0);
        assertTrue(lit(screen, 10, 5) && lit(screen, 45, 24));
        assertFalse(lit(screen, 46, 10));
        assertEquals(200, g.getClipWidth());
        assertEquals(30, g.getClipHeight());
        // With last argument 1 nothing is drawn at the given x, so that argument changes where the
        // string is placed.
        m.drawNumber("12", g, 100, 5, 1);
        assertFalse(lit(screen, 100, 5));

        m.drawNumber0("10", g, 100, 5, 0);
        assertTrue(lit(screen, 105, 5) && lit(screen, 107, 5) && lit(screen, 115, 17));
        assertFalse(lit(screen, 106, 5) || lit(screen, 116, 5) || lit(screen, 107, 18));

        screen = black();
        g = screen.getGraphics();
        // "100" with argument 1 is expected to span x 82 to 111; "7" with 0 starts at x 150 and
        // ends at 160.
        m.drawNumber1("100", g, 100, 5, 1);
        assertTrue(lit(screen, 82, 5) && lit(screen, 111, 21));
        assertFalse(lit(screen, 81, 5) || lit(screen, 112, 5));
        m.drawNumber1("7", g, 150, 5, 0);
        assertTrue(lit(screen, 150, 5) && lit(screen, 160, 5));
        assertFalse(lit(screen, 161, 5));
    }

    /**
     * The test fails if it takes more than 30 s, so a wrap loop that never ends shows up as a
     * failure.
     */
    @Test(timeout = 30000)
    public void textWrapsAtSpacesAndNewlinesWithinTheWidthAndCountsItsLines() {
        midlet();
        Font font = TextWrapper.boldFont;
        int h = font.getHeight();
        String word = "wide";
        // One pixel short of "wide wide" forces a wrap into two lines; one more pixel fits it on
        // one line.
        int w = font.stringWidth(word + " " + word) - 1;
        assertEquals(2, TextWrapper.countLines(word + " " + word, font, w));
        assertEquals(1, TextWrapper.countLines(word + " " + word, font, w + 1));
        // An empty line between newlines counts, giving 3, and the empty string gives 0 lines.
        assertEquals(3, TextWrapper.countLines("a\n\nb", font, 200));
        assertEquals(0, TextWrapper.countLines("", font, 200));
        // A word wider than the width is cut, so 26 letters in a five-letter width need more than
        // 4 lines.
        assertTrue(TextWrapper.countLines("abcdefghijklmnopqrstuvwxyz", font, font.stringWidth("abcde")) > 4);

        String text = "one two three four five six seven\neight nine";
        int lines = TextWrapper.countLines(text, font, 100);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.setFont(font);
        TextWrapper.drawWrapped(text, g, 10, 0, 100, 0);
        for (int line = 0; line <= lines; line++) {
            // Each of the counted rows, h pixels high, must hold ink and the row after them none,
            // so countLines and drawWrapped agree.
            assertEquals(line < lines, inked(screen, 0, line * h, 240, h));
        }
        // Text at x 10 with width 100 may ink up to x 110, so x 111 onward must stay black.
        assertFalse(inked(screen, 111, 0, 129, 320));

        // A word wider than the line just before a newline is cut, as any over-long word is,
        // and a width under one character still puts a character on each line.
        String[] texts = {"ab\nwwwwwwwwww\nc", "wwwwwwwwww\nab", "abc"};
        // With room for three w's, "ab\nwwwwwwwwww\nc" gives ab, then the ten w's as 3, 3, 3 and
        // 1, then c: 6 lines; the second text gives 4 plus 1, 5.
        int[] widths = {font.stringWidth("www") + 1, font.stringWidth("www") + 1, 1};
        int[] rows = {6, 5, 3};
        assertEquals(6, TextWrapper.countLines(texts[0], font, widths[0]));
        assertEquals(5, TextWrapper.countLines(texts[1], font, widths[1]));
        assertTrue(TextWrapper.countLines(texts[2], font, widths[2]) >= 3);
        for (int i = 0; i < texts.length; i++) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            TextWrapper.drawWrapped(texts[i], g, 10, 0, widths[i], 0);
            // Only ink in the expected rows is checked, not the absence of ink below them.
            for (int line = 0; line < rows[i]; line++) {
                assertTrue(inked(screen, 0, line * h, 240, h));
            }
        }
    }

    static boolean inked(Image screen, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        for (int p : rgb) {
            if ((p & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aButtonActsOnlyWhenReleasedOverItselfAndItsEdgesDoNotCount() {
        midlet();
        Button b = new Button(60, 100, "/res/play0.png", "/res/play1.png");
        // Points on the button's edges do not count, so the active area is x 61 to 179 and y 101
        // to 131.
        assertFalse(b.press(60, 110) || b.press(180, 110) || b.press(100, 100) || b.press(100, 132));
        assertTrue(b.press(61, 101));
        assertEquals(1, b.state);
        // A second press while already pressed returns false, and a release without a press
        // returns false.
        assertFalse(b.press(100, 110));
        assertTrue(b.release(179, 131));
        assertEquals(0, b.state);
        assertFalse(b.release(100, 110));
        // Releasing away from the button does not act but still resets state to 0.
        b.press(100, 110);
        assertFalse(b.release(10, 10));
        assertEquals(0, b.state);

        Button single = new Button(0, 0, "/res/homeMenu.png", null);
        // Given no second image, the pressed state shows the same image.
        assertTrue(single.images[1] == single.images[0]);
        assertTrue(single.press(20, 10) && single.release(20, 10));

        // An image-less button sits where it is made, and its label is drawn there.
        Button plain = new Button(100, 200, 60, 30, -1, -1);
        assertFalse(plain.press(30, 60));
        assertTrue(plain.press(110, 210) && plain.release(110, 210));
        Image screen = Image.createImage(240, 320);
        plain.draw(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int inkX = 240;
        int inkY = 320;
        for (int p = 0; p < rgb.length; p++) {
            if ((rgb[p] & 0xffffff) != 0xffffff) {
                inkX = Math.min(inkX, p % 240);
                inkY = Math.min(inkY, p / 240);
            }
        }
        assertTrue(inkX >= 105 && inkX < 115 && inkY >= 205 && inkY < 215);
    }
}
