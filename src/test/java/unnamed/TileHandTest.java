/*
 * Checks TileHand's rules on tables built in the test without the emulator: leading, following,
 * burying the bottom, choosing a trick's winner and scoring. Each test takes a new TileHand from
 * table(), fills hand and meld rows, and calls the methods the screen calls. Each row holds five
 * ints per seat: four suits and slot 4, which holds the trumps outside the suits. With two bits
 * per rank, a pair sets both copies.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The table's rules and the slips seen in play, through the calls the screen makes.
 * Suits: 0 diamonds, 1 clubs, 2 hearts, 3 spades; rank r (0 the two, 12 the ace) at bits 2r, 2r+1.
 */
public class TileHandTest {

    private TileHand table(int trumpSuit, int variant) {
        TileHand t = new TileHand();
        t.reset();
        t.trumpSuit = trumpSuit;
        t.variant = variant;
        return t;
    }

    @Test
    public void threeTilesLeftWithATrumpPairLeadThePlainTile() {
        TileHand t = table(0, 2);
        t.tileCount = 3;
        // Seat 1 holds the five of clubs (bit 6) and a pair in slot 4 (bits 10 and 11). With three
        // tiles left it leads only the club, and ledSlot becomes 1.
        t.hand[1] = new int[] { 0, 64, 0, 0, 3072 };
        t.play(1, 0);
        assertArrayEquals(new int[] { 0, 64, 0, 0, 0 }, t.melds[1]);
        assertEquals(1, t.ledSlot);
    }

    @Test
    public void noTrumpLevelPairIsLed() {
        // trumpSuit -1 leaves no trump suit; the pair at bits 4 and 5 of slot 4 is led whole and
        // leaves the hand.
        TileHand t = table(-1, 5);
        t.tileCount = 2;
        t.hand[1] = new int[] { 0, 0, 0, 0, 48 };
        t.play(1, 0);
        assertEquals(48, t.melds[1][4]);
        assertEquals(0, t.hand[1][4]);
    }

    @Test
    public void trumpPairLedSetsTheLedSlot() {
        TileHand t = table(2, 2);
        t.tileCount = 2;
        t.ledSlot = 3;
        t.hand[1] = new int[] { 0, 0, 0, 0, 12288 };
        // A pair at bits 12 and 13 of slot 4 replaces ledSlot 3 with 4.
        t.play(1, 0);
        assertEquals(12288, t.melds[1][4]);
        assertEquals(4, t.ledSlot);
    }

    @Test
    public void computerDealerWithFewSinglesBuriesEight() {
        TileHand t = table(0, 2);
        t.dealer = 1;
        // pairs of ♣3-♣10 and ♥3-♥8, a single ♥A, four jokers: 33 tiles, no single below the ace
        t.hand[1] = new int[] { 0, 0x3fffc, 0x1003ffc, 0, 0x3c00 };
        // Of 33 tiles, 8 go to row 4 and 25 stay with seat 1.
        t.formMelds();
        t.restoreMelds();
        assertEquals(25, t.countTiles(1));
        assertEquals(8, t.countTiles(4));
    }

    @Test
    public void aSecondCopyHeldAloneIsTheTileBuried() {
        TileHand t = table(0, 2);
        t.dealer = 1;
        // as above, with the ♣2 held only as its second copy
        t.hand[1] = new int[] { 0, 0x3fffe, 0x1003ffc, 0, 0x3c00 };
        t.formMelds();
        // The clubs row is split between melds and hand: together they hold every bit, and no bit
        // sits in both.
        assertEquals(0x3fffe, t.melds[1][1] | t.hand[1][1]);
        assertEquals(0, t.melds[1][1] & t.hand[1][1]);
    }

    @Test
    public void equalTilesGoToTheFirstPlayed() {
        TileHand t = table(2, 2);
        t.needed = 1;
        t.ledSlot = 3;
        // Bits 22 and 23 are the two copies of the king. Either order leaves the win with seat 1.
        t.melds[1][3] = 1 << 22;
        t.melds[3][3] = 1 << 23;
        assertEquals(1, t.chooseClaimSeat(1));
        t.melds[1][3] = 1 << 23;
        t.melds[3][3] = 1 << 22;
        assertEquals(1, t.chooseClaimSeat(1));
    }

    /**
     * Rank r starts at bit 2r: five r=3 gives bit 6, nine 7 gives 14, ten 8 gives 16, king 11
     * gives 22, ace 12 gives 24.
     */
    private static final int FIVE = 1 << 6, NINE = 1 << 14, TEN = 1 << 16, KING = 1 << 22, ACE = 1 << 24;

    /** Hearts trump, level 2, seat 3 has led; the player (seat 0) answers as the second to play. */
    private TileHand afterLead(int ledSlot, int needed, int[] led, int[] playerHand) {
        TileHand t = table(2, 2);
        t.ledSlot = ledSlot;
        t.needed = needed;
        t.melds[3] = led;
        t.hand[0] = playerHand;
        return t;
    }

    private boolean takes(TileHand t, int[] picked) {
        t.melds[0] = picked;
        // The pick goes into seat 0's melds and is checked as a follow, step 1.
        return t.canDeclare(1);
    }

    @Test
    public void followersMustFollowTheLedSuitWhileTheyHoldIt() {
        // A king of spades is led. While seat 0 holds a spade, only the spade five is taken; once
        // spades are emptied, the club nine and the heart ace both pass.
        TileHand t = afterLead(3, 1, new int[] { 0, 0, 0, KING, 0 }, new int[] { 0, NINE, ACE, FIVE, 0 });
        assertEquals(false, takes(t, new int[] { 0, NINE, 0, 0, 0 }));
        assertEquals(false, takes(t, new int[] { 0, 0, ACE, 0, 0 }));
        assertEquals(true, takes(t, new int[] { 0, 0, 0, FIVE, 0 }));
        t.hand[0][3] = 0;
        assertEquals(true, takes(t, new int[] { 0, NINE, 0, 0, 0 }));
        assertEquals(true, takes(t, new int[] { 0, 0, ACE, 0, 0 }));
    }

    @Test
    public void ledTrumpsAreFollowedWithTrumpsJokersIncluded() {
        // Hearts are trump, so the club nine is refused, while the heart five and the slot-4 tile
        // at bit 10 follow.
        TileHand t = afterLead(4, 1, new int[] { 0, 0, KING, 0, 0 }, new int[] { 0, NINE, FIVE, 0, 1 << 10 });
        assertEquals(false, takes(t, new int[] { 0, NINE, 0, 0, 0 }));
        assertEquals(true, takes(t, new int[] { 0, 0, FIVE, 0, 0 }));
        assertEquals(true, takes(t, new int[] { 0, 0, 0, 0, 1 << 10 }));
    }

    @Test
    public void aTractorLedIsFollowedWithThePairsHeld() {
        // Bits 2 to 5 are both copies of ranks 1 and 2.
        int tractor = 0b1111 << 2; // 33 44
        int pairOfNines = 3 << 14;
        int six = 1 << 8, jack = 1 << 18, queen = 1 << 20;
        // A four-tile answer that breaks the nines is refused; one that keeps the pair is taken.
        TileHand t = afterLead(3, 4, new int[] { 0, 0, 0, tractor, 0 }, new int[] { 0, 0, 0, pairOfNines | six | jack | queen, 0 });
        assertEquals(false, takes(t, new int[] { 0, 0, 0, NINE | six | jack | queen, 0 }));
        assertEquals(true, takes(t, new int[] { 0, 0, 0, pairOfNines | six | jack, 0 }));
    }

    @Test
    public void aLeadIsOneSuitAndNoLooseTrumps() {
        TileHand t = table(2, 2);
        t.hand[0] = new int[] { 0, NINE, FIVE | NINE, FIVE, 0 };
        t.melds[0] = new int[] { 0, NINE, 0, FIVE, 0 };
        // Clubs with spades is refused, and so are two loose heart trumps. A single spade five
        // leads and sets ledSlot 3 and needed 1.
        assertEquals(false, t.canDeclare(0));
        t.melds[0] = new int[] { 0, 0, FIVE | NINE, 0, 0 };
        assertEquals(false, t.canDeclare(0));
        t.melds[0] = new int[] { 0, 0, 0, FIVE, 0 };
        assertEquals(true, t.canDeclare(0));
        assertEquals(3, t.ledSlot);
        assertEquals(1, t.needed);
    }

    @Test
    public void theTrickGoesToTheHighestOfTheLedSuitThenToTrumps() {
        TileHand t = table(2, 2);
        t.needed = 1;
        t.ledSlot = 3;
        t.melds[1][3] = FIVE;
        t.melds[2][3] = KING;
        t.melds[3][1] = ACE;
        t.melds[0][3] = NINE;
        // The king is the highest spade, so seat 2 wins over seat 3's club ace. A heart three (bit
        // 2) then trumps it, and the slot-4 tile at bit 10 beats that.
        assertEquals(2, t.chooseClaimSeat(1));
        t.melds[3] = new int[] { 0, 0, 1 << 2, 0, 0 };
        assertEquals(3, t.chooseClaimSeat(1));
        t.melds[0] = new int[] { 0, 0, 0, 0, 1 << 10 };
        assertEquals(0, t.chooseClaimSeat(1));
    }

    @Test
    public void aTricksPointsGoToTheAttackersOnly() {
        // With level 5 and dealer 0, seat 2 taking the trick adds nothing. Seat 1 adds 25: king
        // 10, ten 10, and the slot-4 five 5; the four at bit 4 of clubs adds none.
        TileHand t = table(2, 5);
        t.dealer = 0;
        t.melds[1][3] = KING;
        t.melds[2][3] = TEN;
        t.melds[3][1] = 1 << 4;
        t.melds[0][4] = 1 << 6; // the level five of spades
        t.addBonusPoints(2);
        assertEquals(0, t.score);
        t.addBonusPoints(1);
        assertEquals(25, t.score);
    }

    @Test
    public void theBottomsPointsAreMultipliedByTheLastTrick() {
        TileHand t = table(2, 2);
        t.ledSlot = 3;
        t.hand[4] = new int[] { KING, TEN, 0, 0, 0 };
        t.needed = 1;
        t.melds[1][3] = FIVE;
        // The bottom holds a king and a ten, 20 points. A one-tile last trick doubles it to 40,
        // and the four-tile last trick below makes it 160.
        t.addWinPoints(1);
        assertEquals(40, t.score);
        t.score = 0;
        t.needed = 4;
        t.melds[1][3] = 0b1111 << 2;
        t.addWinPoints(1);
        assertEquals(160, t.score);
    }
}
