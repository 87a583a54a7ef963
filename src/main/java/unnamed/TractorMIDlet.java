/*
 * Creates the game canvas on first start; the null check keeps a resume from building a second
 * engine and thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 拖拉机游戏入口：创建游戏画布并显示。
 */
public class TractorMIDlet extends MIDlet {

    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() == null)
            Display.getDisplay(this).setCurrent(new GameEngine(this));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
