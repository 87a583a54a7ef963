/*
 * Holds one image cut into a grid of equal frames and draws a chosen frame by clipping to that
 * cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 等大小帧排成行列的图片。
 */
public class SpriteSheet {

    private Image image;
    private int frameWidth;
    private int frameHeight;

    public SpriteSheet(String path, int frameWidth, int frameHeight) {
        image = TractorGameScreen.loadImage(path);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** 在(x,y)画第row行第column列的帧 */
    public void draw(Graphics g, int x, int y, int row, int column) {
        // Row 1, column 2 of 16x16 frames starts at (32, 16).
        TractorGameScreen.drawClipped(g, image, x, y, column * frameWidth, row * frameHeight, frameWidth, frameHeight);
    }
}
