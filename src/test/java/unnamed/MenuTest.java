package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens around the table, on the running MIDlet with its keys and taps, in the order a
 * player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void a_coverPlaysItsTuneUntilATapOpensTheMainMenu() throws Exception {
        // Launches the headless emulator and returns once the game reports screen 0.
        start();
        assertTrue(tunePlaying());
        tap(120, 100);
        waitFor(1);
        // Gives the tune's thread time to end after the tap before the stack scan; notes in the
        // cover tune last up to 400 ms.
        Thread.sleep(500);
        assertFalse(tunePlaying());
    }

    @Test
    public void b_helpTurnsPagesAndStopsAtTheEnds() throws Exception {
        key(-2);
        key(53);
        waitFor(4);
        assertEquals(46, number(engine, "helpLength"));
        assertEquals(4, number(engine, "pages"));
        assertEquals(0, number(engine, "pageIndex"));
        // Paging back from page 0 stays at 0. Four steps forward stop at 3, the last of the four
        // pages, so both ends hold.
        key(-3);
        assertEquals(0, number(engine, "pageIndex"));
        for (int i = 0; i < 4; i++) key(-4);
        assertEquals(3, number(engine, "pageIndex"));
        key(52);
        assertEquals(2, number(engine, "pageIndex"));
        key(-7);
        waitFor(1);
    }

    @Test
    public void c_aboutOpensByTapAndGoesBack() throws Exception {
        tap(120, 220);
        waitFor(3);
        assertTrue(((String) get(engine, "gameTitle")).startsWith("声色棋牌之拖拉机 "));
        key(-7);
        waitFor(1);
    }

    @Test
    public void d_partnerChoiceSetsLevelsThenDeals() throws Exception {
        key(53);
        waitFor(2);
        // This is the screen's own array, so the asserts after each key or tap read the new values
        // without fetching it again.
        byte[] levels = (byte[]) get(screen, "selectionIndex");
        key(-4);
        assertEquals(1, levels[0]);
        tap(200, 80);
        assertEquals(2, levels[0]);
        tap(60, 220);
        assertEquals(2, levels[1]);
        key(-7);
        waitFor(1);
        key(53);
        waitFor(2);
        key(-6);
        waitFor(12);
    }

    @Test
    public void e_gameMenuSwitchesSoundAndLeavesTheGame() throws Exception {
        // Ticks for up to 600 × 100 ms until state 14. It answers state 18 with -7 and state 13
        // with 53, the same keys the round tests use to let a computer call stand and to deal
        // again.
        for (int i = 0; i < 600 && state() != 14; i++) {
            if (state() == 18 || state() == 13) key(state() == 18 ? -7 : 53);
            Thread.sleep(100);
        }
        while (number(screen, "turnSeat") != 0) Thread.sleep(50);
        key(-6);
        waitFor(17);
        key(-2);
        key(53);
        // shared reads the static field through the game's class loader. The menu item reached by
        // keys leaves the level at 0, and the tap at (120, 150) sets it back to 255.
        assertEquals(0, shared("Animator", "soundLevel"));
        tap(120, 150);
        assertEquals(255, shared("Animator", "soundLevel"));
        key(-7);
        waitFor(14);
        key(-6);
        waitFor(17);
        tap(120, 180);
        waitFor(1);
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        tap(120, 258);
        Thread.sleep(500);
        // Once exit has run, the bridge no longer reports the game's MIDlet class.
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.TractorMIDlet"));
    }

    /** Whether a thread of the game plays the cover's tune. */
    private static boolean tunePlaying() {
        // Scans the stack of every live thread for Animator.run.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("unnamed.Animator") && e.getMethodName().equals("run")) return true;
        return false;
    }
}
