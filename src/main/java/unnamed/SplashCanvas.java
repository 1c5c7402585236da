/*
 * Draws the loading screen: a white background, a version header with a one-pixel shadow, a
 * centered picture, word-wrapped status text at the bottom and a progress bar. setStatus stores
 * the text and percentage and asks for a repaint. paint records the clip size into static fields,
 * which the drawing helpers and describeWidth read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.uzplat.jSMSnet;

public final class SplashCanvas extends Canvas
{
    private static int screenWidth;
    private static int screenHeight;
    private int progress;
    private String statusText;
    
    public SplashCanvas() {
        this.progress = 0;
        this.statusText = "Идет загрузка, подождите...";
    }
    
    public static String describeWidth() {
        // The width is zero until the first paint, which gives the error text. Otherwise the
        // result is the width minus 5, so 240 gives "235".
        return (SplashCanvas.screenWidth <= 5) ? "---width-error---" : String.valueOf(SplashCanvas.screenWidth - 5);
    }
    
    public final void setStatus(final String statusText, final int progress) {
        this.progress = progress;
        this.statusText = statusText;
        this.repaint();
    }
    
    public final void paint(final Graphics g) {
        SplashCanvas.screenWidth = g.getClipWidth();
        SplashCanvas.screenHeight = g.getClipHeight();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
        drawHeader(g);
        try {
            // The image is loaded on every paint. If it cannot be loaded, the rest of the screen
            // is still drawn.
            final Image image = Image.createImage("/data/splash.jpg");
            g.drawImage(image, SplashCanvas.screenWidth / 2 - image.getWidth() / 2, SplashCanvas.screenHeight / 2 - image.getHeight() / 2, 0);
        }
        catch (Exception ex) {}
        drawWrappedText(g, this.statusText);
        drawProgress(g, this.progress);
    }
    
    // Word-wraps the text to the screen width and draws it at the bottom
    private static void drawWrappedText(final Graphics graphics, final String str) {
        // The added space ends the last word, so the loop sees every word. Words are split on
        // single spaces and packed greedily, and a new line starts when the next word would pass
        // the screen width.
        final String string = str + " ";
        graphics.setColor(112, 112, 112);
        String s = "";
        final Vector vector = new Vector();
        final Font font = graphics.getFont();
        int endIndex = 0;
        for (int i = string.indexOf(" "); i != -1; i = string.indexOf(" ", endIndex)) {
            final String substring = string.substring(endIndex, i);
            if (font.stringWidth(s + ((s.length() == 0) ? "" : " ") + substring) > SplashCanvas.screenWidth) {
                vector.addElement(s);
                s = substring;
            }
            else {
                s = s + ((s.length() == 0) ? "" : " ") + substring;
            }
            endIndex = i + 1;
        }
        if (s.length() != 0) {
            vector.addElement(s);
        }
        for (int j = 0; j < vector.size(); ++j) {
            // Lines are laid out upward from the bottom. With 3 lines, a 16-pixel font and a
            // height of 320, the baselines are 272, 288 and 304.
            graphics.drawString((String)vector.elementAt(j), SplashCanvas.screenWidth / 2, SplashCanvas.screenHeight - (vector.size() - j) * font.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
        }
    }
    
    private static void drawProgress(final Graphics graphics, final int n) {
        graphics.setColor(232, 181, 4);
        // The width is multiplied before dividing, so 50 percent of 240 pixels gives 120. The bar
        // begins 3 pixels above the bottom.
        graphics.fillRect(0, SplashCanvas.screenHeight - 3, SplashCanvas.screenWidth * n / 100, SplashCanvas.screenHeight);
    }
    
    private static void drawHeader(final Graphics graphics) {
        final Font font = graphics.getFont();
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        final String s = "jSMSnet v" + jSMSnet.Midlet.getAppProperty("MIDlet-Version");
        graphics.setColor(203, 173, 7);
        graphics.drawString(s, SplashCanvas.screenWidth / 2, graphics.getFont().getHeight(), Graphics.HCENTER | Graphics.BASELINE);
        graphics.setColor(243, 154, 33);
        graphics.drawString(s, SplashCanvas.screenWidth / 2 + 1, graphics.getFont().getHeight() + 1, Graphics.HCENTER | Graphics.BASELINE);
        // Restoring the font matters because drawWrappedText measures and draws with the current
        // font.
        graphics.setFont(font);
    }
}
