/*
 * Runs a game loop on its own thread: each tick passes the screen object one pending input,
 * advances it, applies any requested screen change, then repaints and waits about 100 ms. Key
 * presses and taps arrive on the UI thread and are stored in fields guarded by the engine's lock,
 * and nextKey turns a tap into a hotspot id so the screen reads taps and keys through one call.
 * Updates and painting both lock the screen object, so a paint never overlaps an update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布：运行屏幕的主循环，转发按键和点击，提供公共的绘制和声音。
 */
public class GameEngine extends Canvas implements Runnable {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static boolean effectsOn;

    public String gameTitle = "V1.0";
    public int[] menuRows = new int[2];
    public TextResource helpResource;
    public int helpLength;
    public int pages;
    public int pageIndex;

    private MIDlet midlet;
    private TractorGameScreen screen;
    private boolean running = true;
    /** 上一帧以来按下的键(0xfffffff表示无) */
    private int pressedKey = 0xfffffff;
    /** 上一帧以来点击的位置(-1表示无) */
    private int tapX = -1;
    private int tapY;
    /** 点击区域：每项为 {id, x, y, w, h} */
    private Vector hotspots = new Vector();

    /**
     * Assets are loaded and screen 0 is requested before the thread starts, so the first tick's
     * applyPendingScreen has a screen to switch to.
     */
    public GameEngine(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screen = new TractorGameScreen(this);
        screen.loadAssets();
        screen.requestScreen(0);
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            synchronized (screen) {
                screen.handleKeyEvent(nextKey());
                screen.update();
                screen.applyPendingScreen();
            }
            // serviceRepaints blocks until paint has finished, so each frame is fully drawn before
            // the sleep.
            repaint();
            serviceRepaints();
            sleep(100L);
        }
    }

    /** 取出上一帧以来的按键或点中的区域 */
    private synchronized int nextKey() {
        int key = pressedKey;
        pressedKey = 0xfffffff;
        // The loop only runs when a tap is pending, and the first hotspot containing it wins,
        // replacing any key from the same frame; e.g. hotspot {5, 0, 300, 60, 20} and a tap at
        // (10, 310) give key 5.
        for (int i = 0; tapX >= 0 && i < hotspots.size(); i++) {
            int[] h = (int[]) hotspots.elementAt(i);
            if (tapX >= h[1] && tapX < h[1] + h[3] && tapY >= h[2] && tapY < h[2] + h[4]) {
                key = h[0];
                break;
            }
        }
        // The tap is cleared even when no hotspot matched, so a missed tap is dropped.
        tapX = -1;
        return key;
    }

    protected synchronized void keyPressed(int key) {
        // Only the latest press per frame survives; earlier ones are overwritten.
        pressedKey = key;
    }

    protected void keyRepeated(int key) {
        screen.onKeyRepeated(key);
    }

    protected void pointerPressed(int x, int y) {
        // The tap is kept for the next frame and also forwarded to the screen at once.
        synchronized (this) {
            tapX = x;
            tapY = y;
        }
        screen.onPointerPressed(x, y);
    }

    protected void hideNotify() {
        screen.onPause();
    }

    /** 屏幕只在两帧之间绘制 */
    protected void paint(Graphics g) {
        synchronized (screen) {
            screen.paint(g);
        }
    }

    public synchronized void clearHotspots() {
        hotspots.removeAllElements();
    }

    public synchronized void addHotspot(int id, int x, int y, int w, int h) {
        // Earlier-added hotspots are checked first, so they win where areas overlap.
        hotspots.addElement(new int[] { id, x, y, w, h });
    }

    public void drawLeftLabel(Graphics g, String text, int colour) {
        g.setColor(colour);
        // Positions assume a 240x320 screen, with the text 2 px in from the corner.
        g.drawString(text, 2, 320 - 2, Graphics.LEFT | Graphics.BOTTOM);
    }

    public void drawRightLabel(Graphics g, String text, int colour) {
        g.setColor(colour);
        g.drawString(text, 240 - 2, 320 - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /** 游戏说明：每页13行 */
    public void drawHelp(Graphics g) {
        screen.fillBackground(g, 0x041247);
        g.setColor(0xffffff);
        g.drawString("游戏说明 " + (pageIndex + 1) + "/" + pages, 240 >> 1, 4, Graphics.HCENTER | Graphics.TOP);
        for (int i = pageIndex * 13; i < helpLength && i < pageIndex * 13 + 13; i++)
            g.drawString(helpResource.lines[i], 4, 28 + (i % 13) * 20, Graphics.LEFT | Graphics.TOP);
        drawRightLabel(g, "返回", 0xffffff);
    }

    /** 关于 */
    public void drawIntro(Graphics g) {
        screen.fillBackground(g, 0x041247);
        g.setColor(0xffffff);
        g.drawString("关  于", 240 >> 1, 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString(gameTitle, 240 >> 1, 100, Graphics.HCENTER | Graphics.TOP);
        g.drawString("示例工作室", 240 >> 1, 140, Graphics.HCENTER | Graphics.TOP);
        g.drawString("www.studio.example", 240 >> 1, 164, Graphics.HCENTER | Graphics.TOP);
        drawRightLabel(g, "返回", 0xffffff);
    }

    /** 退出游戏 */
    public void goBack() {
        // The loop ends after its current tick.
        running = false;
        midlet.notifyDestroyed();
    }

    /** 声音恢复为开 */
    public static void resetSound() {
        Animator.soundLevel = 255;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    /** 以当前音量播放一个音符，音效关时不响 */
    public static void playTone(int note, int ms) {
        if (Animator.soundLevel == 0) return;
        try {
            // A level of 0 returns early; otherwise the 0 to 255 level is scaled to 0 to 100, so
            // 128 gives 50, and any playback error is ignored.
            Manager.playTone(note, ms, Animator.soundLevel * 100 / 255);
        } catch (Exception ex) {
        }
    }
}
