/*
 * Plays rounds on seeded deals with the game's own loop stopped by drive(), so each tick is one
 * fixed call sequence made from the test and a seed gives the same round each time. Before each
 * test the screen is forced back to state 1, and the dealer, level and team levels are reset. The
 * tests feed key codes to tick, read table fields for hands, callers, dealers and scores, and
 * check the prompt bar pixel by pixel through shows().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rounds on seeded deals, the game's loop ticked from the test.
 */
public class RoundTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        drive();
    }

    /** Each test starts at the main menu of a new game. */
    @Before
    public void mainMenu() throws Exception {
        // pendingState only takes effect in applyPendingScreen during a tick, so the loop ticks
        // until state 1 is actually shown.
        while (state() != 1) {
            set(screen, "pendingState", 1);
            tick(0xfffffff);
        }
        set(table, "dealer", -1);
        set(table, "variant", 2);
        set(screen, "teamLevels", new byte[] { 2, 2 });
    }

    @Test
    public void promptsFollowTheDealAndTheCall() throws Exception {
        deal(1);
        tick(0xfffffff);
        assertTrue(shows("正在发牌"));
        // The deal prompt shows after one tick, and eleven more ticks bring the prompt to tap a
        // suit.
        ticks(11);
        assertTrue(shows("点击花色亮牌"));
        while (number(screen, "popupType") != 3) tick(0xfffffff);
        tick(0xfffffff);
        // The assertFalse shows that the pixel check tells the two suit names apart.
        assertTrue(shows("下家 亮 方片 "));
        assertFalse(shows("下家 亮 梅花 "));
    }

    @Test
    public void wholeRoundPlaysToItsResult() throws Exception {
        deal(1);
        int tricks = 0;
        while (state() != 9) {
            int tiles = number(table, "tileCount");
            // On the player's turn, choosePlay picks a play the table accepts and 53 plays it.
            // Otherwise a plain tick runs, or -7 in state 18 to let a computer call stand.
            if (state() == 14 && number(screen, "turnSeat") == 0) {
                choosePlay();
                tick(53);
            } else {
                tick(state() == 18 ? -7 : 0xfffffff);
            }
            int[][] hand = (int[][]) get(table, "hand");
            // A change in tileCount during state 14 marks a finished trick. Each seat's row must
            // then hold tileCount tiles, and row 4 must hold 8.
            if (state() == 14 && number(table, "tileCount") != tiles) {
                tricks++;
                for (int seat = 0; seat < 4; seat++)
                    assertEquals(number(table, "tileCount"), count(hand[seat]));
                assertEquals(8, count(hand[4]));
            }
        }
        assertTrue(tricks > 0);
        tick(0xfffffff);
        int dealer = number(table, "dealer");
        // dealer & 1 selects the team, so seats 0 and 2 use levels[0] and seats 1 and 3 use
        // levels[1]. The round's variant must equal that team's level.
        int level = ((byte[]) get(screen, "teamLevels"))[dealer & 1];
        assertEquals(level, number(table, "variant"));
        // Key 53 on the result deals again, back to state 12 with tileCount 25.
        tick(53);
        assertEquals(12, state());
        assertEquals(25, number(table, "tileCount"));
    }

    @Test
    public void playerCallsBuriesEightAndLeads() throws Exception {
        deal(4);
        while (state() == 12) tick(53);
        assertEquals(0, number(table, "callerSeat"));
        while (state() != 7) tick(0xfffffff);
        assertTrue(shows("请扣8张底牌"));
        // With seven tiles picked the bar asks for exactly 8 and state 7 remains. With eight
        // picked the bury goes through and row 4 holds 8.
        pick(0, 1, 2, 3, 4, 5, 6);
        tick(5456);
        assertTrue(shows("只能扣 8 张"));
        assertEquals(7, state());
        pick(0, 1, 2, 3, 4, 5, 6, 7);
        tick(5456);
        tick(0xfffffff);
        assertEquals(14, state());
        assertEquals(8, count(((int[][]) get(table, "hand"))[4]));
        assertTrue(shows("轮到你出牌了"));
        // Tiles 0 and 24 together are refused and the turn stays with seat 0. Tile 24 alone is
        // taken and the turn moves to seat 1.
        pick(0, 24);
        tick(53);
        assertTrue(shows("不能出此牌"));
        assertEquals(0, number(screen, "turnSeat"));
        pick(24);
        tick(53);
        assertTrue(shows("请稍候..."));
        assertEquals(1, number(screen, "turnSeat"));
    }

    @Test
    public void computerCallIsCalledOverOrLetStand() throws Exception {
        deal(21);
        while (state() == 12) tick(0xfffffff);
        assertEquals(18, state());
        int caller = number(table, "callerSeat");
        assertTrue(shows("点花色反牌"));
        ticks(11);
        assertTrue(shows("左下角按钮不反牌"));
        // -7 lets the computer's call stand: two ticks later the caller is dealer and play starts
        // in state 14.
        tick(-7);
        ticks(2);
        assertEquals(caller, number(table, "dealer"));
        assertEquals(14, state());

        // The same deal again, but 53 in state 18 calls over the computer. Seat 0 becomes caller
        // and reaches state 7 three ticks later.
        mainMenu();
        deal(21);
        while (state() == 12) tick(0xfffffff);
        tick(53);
        assertEquals(0, number(table, "callerSeat"));
        ticks(3);
        assertEquals(7, state());
    }

    @Test
    public void nobodyCallsThenAnyKeyDealsAgain() throws Exception {
        set(table, "dealer", 0);
        // With seed 68 and dealer 0 nobody calls, so state 13 follows. A plain tick and then 53
        // deal again with dealCount back at 0.
        deal(68);
        while (state() == 12) tick(0xfffffff);
        assertEquals(13, state());
        tick(0xfffffff);
        tick(53);
        assertEquals(12, state());
        assertEquals(0, number(screen, "dealCount"));
    }

    @Test
    public void keysOneAndThreeEndTheRoundAndTheGame() throws Exception {
        deal(1);
        playerTurn();
        // Key 49 ends the round (state 9). Key 51 below ends the game (state 11), and 53 then
        // resets the levels {5, 7} to {2, 2} and the dealer to -1.
        tick(49);
        assertEquals(9, state());

        mainMenu();
        set(screen, "teamLevels", new byte[] { 5, 7 });
        deal(1);
        playerTurn();
        tick(51);
        assertEquals(11, state());
        tick(53);
        assertEquals(1, state());
        assertEquals(2, number(table, "variant"));
        assertEquals(-1, number(table, "dealer"));
        byte[] levels = (byte[]) get(screen, "teamLevels");
        assertEquals(2, levels[0]);
        assertEquals(2, levels[1]);
    }

    @Test
    public void levelsMoveOnByTheAttackersPoints() throws Exception {
        // {dealer, points, next dealer, levels that the next dealer's side goes up}
        int[][] rounds = { { 0, 0, 2, 3 }, { 2, 35, 0, 2 }, { 0, 40, 2, 1 }, { 0, 80, 1, 0 }, { 2, 160, 3, 2 }, { 0, 0, -1, 13 } };
        // Each row plays the seed-1 deal to the player's turn, then overwrites dealer and score
        // before 49 ends the round, so only these two values decide the result. Row {0, 80, 1, 0}:
        // dealer 0 with 80 points makes seat 1 dealer, and variant equals before[1] + 0.
        for (int[] r : rounds) {
            mainMenu();
            // The last row starts the dealer's team at 12. Its round ends the game in state 11
            // after one more tick, instead of naming a next dealer.
            if (r[2] == -1) set(screen, "teamLevels", new byte[] { 12, 2 });
            byte[] before = ((byte[]) get(screen, "teamLevels")).clone();
            deal(1);
            playerTurn();
            set(table, "dealer", r[0]);
            set(table, "score", r[1]);
            tick(49);
            tick(0xfffffff);
            if (r[2] == -1) {
                tick(0xfffffff);
                assertEquals(11, state());
                continue;
            }
            assertEquals(r[2], number(table, "dealer"));
            assertEquals(before[r[2] & 1] + r[3], number(table, "variant"));
        }
    }

    /** Ticks until the player is to play, letting a computer call stand. */
    private static void playerTurn() throws Exception {
        while (state() != 14 || number(screen, "turnSeat") != 0)
            tick(state() == 18 ? -7 : 0xfffffff);
    }

    private static int count(int[] row) {
        int n = 0;
        // The mask keeps 26 bits, two copies for each of 13 ranks, so every set bit is one tile.
        for (int c : row) n += Integer.bitCount(c & 0x3ffffff);
        return n;
    }

    /** Picks tiles for the player's turn: the led suit's first, the first pick the table takes. */
    private static void choosePlay() throws Exception {
        short[] codes = (short[]) get(table, "codes");
        int step = number(screen, "roundStep");
        // A lead (step 0) is one tile; a follow needs the table's needed count.
        int needed = step == 0 ? 1 : number(table, "needed");
        int led = number(table, "ledSlot");
        int trump = number(table, "trumpSuit");
        List<Integer> follow = new ArrayList<Integer>();
        List<Integer> others = new ArrayList<Integer>();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == 0) continue;
            // A tile counts as trump if it has bit 0x1000 or its low three bits equal trumpSuit.
            boolean trumps = (codes[i] & 0x1000) != 0 || (codes[i] & 7) == trump;
            // ledSlot 4 means trumps were led, so the trumps follow. Otherwise the non-trump tiles
            // of the led suit follow.
            boolean inLed = led == 4 ? trumps : !trumps && (codes[i] & 7) == led;
            (inLed ? follow : others).add(i);
        }
        Random random = new Random(1);
        // Seeded with 1, the search repeats between runs. Up to attempt 2500 the led-suit tiles
        // come first; later attempts shuffle both lists together.
        for (int attempt = 0; attempt < 5000; attempt++) {
            Collections.shuffle(follow, random);
            Collections.shuffle(others, random);
            List<Integer> order = new ArrayList<Integer>(follow);
            order.addAll(others);
            if (attempt > 2500) Collections.shuffle(order, random);
            int[] chosen = new int[needed];
            for (int i = 0; i < needed; i++) chosen[i] = order.get(i);
            pick(chosen);
            // canDeclare runs on the picked tiles between two clearMelds calls. needed and ledSlot
            // are written back after it because canDeclare can set them, as
            // aLeadIsOneSuitAndNoLooseTrumps shows.
            call(table, "clearMelds", 0);
            call(table, "decodeCodes");
            boolean taken = (Boolean) call(table, "canDeclare", step);
            call(table, "clearMelds", 0);
            set(table, "needed", step == 0 ? 1 : needed);
            set(table, "ledSlot", led);
            if (taken) return;
        }
        throw new AssertionError("no play taken");
    }
}
