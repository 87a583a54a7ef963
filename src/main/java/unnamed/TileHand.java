/*
 * Holds the tiles of four seats plus a leftover row as per-rank bit pairs and runs one hand of a
 * four-seat game of leads, follows and trumps, from the deal to the scoring. deal fills savedHand.
 * startTurn copies it into hand, merges the leftover row into a chosen seat, moves the level-rank
 * tiles into column 4 with packSlots and encodes seat 0 into codes. decodeCodes carries seat 0's
 * flagged codes back into melds. Each play is built in melds: play picks a lead with takeBest or a
 * follow with discardAt or claimTile, and canDeclare checks seat 0's own selection. classify,
 * chooseClaimSeat and findBestSeat compare plays through the shared ledSlot, needed, trumpSuit and
 * variant, so these must be set before the play and scoring helpers run.
 */
package unnamed;

public class TileHand {

	// rows 0-3 hold the four seats, row 4 holds the leftover tiles
	// columns 0-3 are the suits, column 4 holds the level-rank tiles and
	// jokers once packSlots() has run
	// every rank takes two bits, one per copy of the tile

	public int hand[][] = new int[6][5];
	/**
	 * Filled by deal through markTile and copied into hand by restoreSnapshot, so each startTurn
	 * begins again from the dealt tiles.
	 */
	private int savedHand[][] = new int[6][5];
	/**
	 * Holds the tiles of seats 1-3 that saveBackup takes out; moveRow hands them back one at a
	 * time.
	 */
	public int reserve[][] = new int[6][5];

	// meld store
	public int melds[][] = new int[4][5];

	// encoded tiles of seat 0: bits 0-2 suit, bits 3-7 bit index, bits 8-11
	// rank, bit 12 marks column 4, bit 15 marks a selected tile
	public short codes[] = new short[33];

	/**
	 * Copy of codes[0..24] that shuffle takes just before it clears them.
	 */
	public short prevCodes[] = new short[25];

	/**
	 * Permutation of 0-24 written by shuffle.
	 */
	public short order[] = new short[25];

	/**
	 * Level rank: its tile pair sits at bit (variant - 2) << 1 of each suit column until packSlots
	 * moves it, and encoded level tiles get rank variant - 1. The values 5, 10 and 13 make the
	 * level tiles score points.
	 */
	public int variant;
	/**
	 * Suit column 0-3 that counts as trump, or -1 for none; packSlots, encodeCodes and every
	 * trump-row helper branch on it.
	 */
	public int trumpSuit;
	/**
	 * Seat whose tiles formMelds and restoreMelds move, and whose parity addBonusPoints compares.
	 */
	public int dealer;
	public int callerSeat;
	/**
	 * Running total raised by addWinPoints and addBonusPoints and cleared only by reset.
	 */
	public int score = 0;
	/**
	 * Number of code slots that compact scans; takeWithRemainder treats the values 2 and 3
	 * specially.
	 */
	public int tileCount = 25;
	/**
	 * Number of tiles that every play in the current round must hold. The lead sets it
	 * (canDeclare, takeFromOrder, takeAnyTile) and classify checks it.
	 */
	public int needed;
	/**
	 * Column of the lead: 0-3 for a plain suit, 4 when the lead is in the trump rows (trump column
	 * plus column 4), -1 after reset.
	 */
	public int ledSlot;
	/**
	 * Column that moveRow tries first when it returns reserved tiles.
	 */
	public int preferredSlot;
	public int calledSuit = -1;

	/**
	 * Starts with no trump, dealer or caller, level 2 and one tile needed per play; Java already
	 * zeroes new arrays, so the loops only repeat that.
	 */
	public TileHand() {

		for (int r = 0; r < 6; r++) {

			for (int c = 0; c < 5; c++) {

				hand[r][c] = 0;

				savedHand[r][c] = 0;

			}

		}

		for (int i = 0; i < codes.length; i++) {

			codes[i] = 0;

		}

		variant = 2;

		trumpSuit = -1;

		dealer = -1;

		callerSeat = -1;

		needed = 1;

		preferredSlot = TractorGameScreen.randomRange( 0, 4 );

	}

	/**
	 * Clears all tiles, selections, codes and round state for a new hand but keeps variant and
	 * dealer. Unlike the constructor it leaves needed at 0, so classify returns -1 for every play
	 * until a lead sets needed.
	 */
	public void reset() {

		ledSlot = -1;

		needed = 0;

		trumpSuit = -1;

		callerSeat = -1;

		tileCount = 25;

		score = 0;

		preferredSlot = TractorGameScreen.randomRange( 0, 4 );

		for (int r = 0; r < 6; r++) {

			for (int c = 0; c < 5; c++) {

				hand[r][c] = 0;

				savedHand[r][c] = 0;

				reserve[r][c] = 0;

			}

		}

		for (int i = 0; i < codes.length; i++) {

			codes[i] = 0;

			// order and prevCodes hold only 25 entries, while codes holds 33.
			if (i < 25) {

				order[i] = prevCodes[i] = 0;

			}

		}

		for (int r = 0; r < 4; r++) {

			for (int c = 0; c < 5; c++) {

				melds[r][c] = 0;

			}

		}

	}

	/**
	 * Deals 25 tiles to each seat from two copies of the deck, each held as a 64-bit mask, then
	 * gives every undealt tile to row 4. Each pass draws a random mask and scans its bits from low
	 * to high. A bit set in both the random mask and the current deck copy is dealt, to seats 0,
	 * 1, 2, 3 in turn, and passes alternate between the two copies. Tiles go into savedHand, so
	 * hand stays as it was until restoreSnapshot.
	 */
	public void deal() {

		int seat = 0;

		int i = 0;

		long decks[] = new long[2];

		// Each set bit is a tile still undealt in that copy; markTile maps bit b to column b >> 4
		// and rank bit (b & 15) << 1.
		decks[1] = decks[0] = 0b0111_1111_1111_1111_0001_1111_1111_1111_0001_1111_1111_1111_0001_1111_1111_1111L;

		int d = 0;

		while (i < 25) {

			long deck = randomMask();

			for (int b = 0; b < 64; b++) {

				if (((deck >> b) & 1L) > 0) {

					if (((decks[d] >> b) & 1L) > 0) {

						// Clearing the bit means this copy can never deal the same tile twice.
						decks[d] &= ~(1L << b);

						markTile( seat, b ); // store in hand buffer

						seat++;

						// i counts full rounds of four tiles, so stopping once i reaches 25 gives
						// exactly 25 tiles per seat.
						if (seat == 4) {

							seat = 0;

							i++;

							// The break leaves only the bit scan; the while condition then ends
							// the deal because i is 25.
							if (i > 24)
								break;

						}

					}

				}

			}

			d++;

			d %= 2;

		}

		// Whatever neither copy dealt lands in row 4, and two copies of a tile fill both bits of
		// its rank.
		for (int dx = 0; dx < 2; dx++) {

			for (int b = 0; b < 64; b++) {

				if (((decks[dx] >> b) & 1L) > 0) {

					markTile( 4, b );

				}

			}

		}

		decks = null;

	}

	/**
	 * Reshapes every row 0-4 so that column 4 holds the special tiles. For each suit, the pair at
	 * the level position (variant - 2) << 1 moves to column 4 at bits suit << 1. With a trump
	 * suit, that suit's level pair then moves on to bits 8-9, and bits 26-29 of column 3 finally
	 * move to bits 10-13. Example with variant 5 and suit 2: bits 6-7 of column 2 go to bits 4-5
	 * of column 4.
	 */
	public void packSlots() {

		for (int x = 0; x < 5; x++) {

			for (int dx = 0; dx < 4; dx++) {

				hand[x][4] |= ( ( hand[x][dx] >> ( ( variant - 2 ) << 1 ) )
						& 0b11 ) << ( dx << 1 );

				hand[x][dx] &= ~( 0b11 << ( ( variant - 2 ) << 1 ) );

			}

			if (trumpSuit > -1) {

				// Pulls the trump suit's two level bits out of bits 0-7, so those bits then hold
				// only off-suit level tiles.
				int trumpLevelTiles = hand[x][4] >> ( trumpSuit << 1 ) & 0b11;

				hand[x][4] &= ~( 0b11 << ( trumpSuit << 1 ) );

				hand[x][4] |= trumpLevelTiles << 8;

			}

			hand[x][4] |= ( ( hand[x][3] >> 26 ) & 0b1111 ) << 10;

			// Keeps bits 0-25 and 30-31 of column 3 and drops the four bits just moved.
			hand[x][3] &= 0b1100_0011_1111_1111_1111_1111_1111_1111;

		}

	}

	/**
	 * Needed before encodeCodes, which only ORs bits in.
	 */
	public void clearCodes() {

		for (int i = 0; i < codes.length; i++) {

			codes[i] = 0;

		}

	}

	/**
	 * Rebuilds all rows from the dealt snapshot for the given trump suit, so a second call with
	 * another suit undoes the earlier packing. The seat argument chooses who receives row 4; a
	 * seat outside 0-3 leaves row 4 unmerged. The order matters: applyFlags and packSlots read the
	 * raw columns, and encodeCodes reads the packed layout.
	 */
	public void startTurn(int suit, int seat) {

		restoreSnapshot();

		trumpSuit = suit;

		clearCodes();

		if (seat < 4 && seat > -1)
			applyFlags( seat );

		packSlots();

		encodeCodes();

	}

	/**
	 * Adds every row-4 tile to the seat without clearing row 4. A tile goes to the upper bit of
	 * its rank if the seat already holds the lower one, else to the lower bit; for example, row 4
	 * bit 10 with the seat holding bit 10 sets the seat's bit 11.
	 */
	private void applyFlags(int seat) {

		for (int dx = 0; dx < 5; dx++) {

			for (int b = 0; b < 32; b++) {

				if (( ( hand[4][dx] >> b ) & 1 ) > 0) {

					if (( ( hand[seat][dx] >> b ) & 1 ) > 0) {

						hand[seat][dx] |= 1 << b + 1;

					} else {

						hand[seat][dx] |= 1 << b;

					}

				}

			}

		}

	}

	/**
	 * Counts a seat's selected tiles across all five columns, looking only at bits 0-25 of each.
	 */
	public int countMelds(int seat) {

		int count = 0;

		for (int c = 0; c < 5; c++) {

			if (melds[seat][c] != 0) {

				for (int dx = 0; dx < 26; dx++) {

					if (( ( melds[seat][c] >> dx ) & 1 ) > 0) {

						count++;

					}

				}

			}

		}

		return count;

	}

	/**
	 * Same count as countMelds, taken over hand instead of melds.
	 */
	public int countTiles(int seat) {

		int count = 0;

		for (int c = 0; c < 5; c++) {

			if (hand[seat][c] != 0) {

				for (int dx = 0; dx < 26; dx++) {

					if (( ( hand[seat][c] >> dx ) & 1 ) > 0) {

						count++;

					}

				}

			}

		}

		return count;

	}

	/**
	 * Makes the dealer's current selection the new row 4, replacing what row 4 held, and then
	 * empties the selection; formMelds must have filled it first.
	 */
	public void restoreMelds() {

		for (int i = 0; i < 5; i++) {

			hand[4][i] = melds[dealer][i];

		}

		clearMelds( dealer );

	}

	public void clearMelds(int seat) {

		for (int c = 0; c < 5; c++) {

			melds[seat][c] = 0;

		}

	}

	/**
	 * Overwrites every row, row 4 included, with the tiles that deal recorded.
	 */
	public void restoreSnapshot() {

		for (int r = 0; r < 6; r++) {

			for (int c = 0; c < 5; c++) {

				hand[r][c] = savedHand[r][c];

			}

		}

	}

	/**
	 * Moves seats 1-3 into reserve and empties their hands; seat 0 and row 4 stay as they are.
	 */
	public void saveBackup() {

		for (int r = 1; r < 4; r++) {

			for (int c = 0; c < 5; c++) {

				reserve[r][c] = hand[r][c];

				hand[r][c] = 0;

			}

		}

	}

	/**
	 * Writes one code per tile of seat 0, starting at codes[0]. Column 4 comes first from bit 13
	 * down, then the trump column from bit 25 down, then the other suits in order 0-3, each from
	 * bit 25 down. It ORs into codes, so clearCodes must run first, and it relies on packSlots
	 * having moved the level tiles.
	 */
	public void encodeCodes() {

		int index = 0;

		for (int x = 13; x >= 0; x--) {

			if (( ( hand[0][4] >> x ) & 1 ) > 0) {

				// Column-4 codes keep their bit index and carry bit 12, so decodeCodes can return
				// them to column 4.
				codes[index] |= x << 3;

				codes[index] |= 1 << 12;

				// switch value to tile
				switch (x) {

					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:

						// Bits 0-7 hold off-suit level tiles, two per suit, so x >> 1 is the suit:
						// bit 5 gives suit 2 with rank variant - 1.
						codes[index] |= x >> 1;

						codes[index] |= ( variant - 1 ) << 8;

						break;

					case 8:
					case 9:

						// Without a trump suit these bits carry no suit or rank, only the index
						// and the column-4 flag.
						if (trumpSuit != -1) {

							codes[index] |= trumpSuit;

							codes[index] |= ( variant - 1 ) << 8;

						}

						break;

					case 10:
					case 11:

						// Bits 10-13 get suit values 4 and 5 and rank 0.
						codes[index] |= 4;

						break;

					case 12:
					case 13:

						codes[index] |= 5;

						break;

				}

				index++;

			}

		}

		if (trumpSuit != -1) {

			for (int x = 25; x >= 0; x--) {

				if (( ( hand[0][trumpSuit] >> x ) & 1 ) > 0) {

					codes[index] |= trumpSuit;

					codes[index] |= x << 3;

					// The rank is the rank pair index plus one: bit 7 gives rank 4 and bit 25
					// gives rank 13, which fits the four rank bits.
					codes[index] |= ( ( x >> 1 ) + 1 ) << 8;

					index++;

				}

			}

		}

		for (int x = 0; x < 4; x++) {

			if (x != trumpSuit) {

				for (int y = 25; y >= 0; y--) {

					if (( ( hand[0][x] >> y ) & 1 ) > 0) {

						codes[index] |= x;

						codes[index] |= y << 3;

						codes[index] |= ( ( y >> 1 ) + 1 ) << 8;

						index++;

					}

				}

			}

		}

	}

	/**
	 * Marks in melds[0] every tile whose code carries the selection flag; bit 15 set makes the
	 * short negative, so codes[i] < 0 is the flag test. Column-4 codes go back to column 4 and the
	 * others to column suit & 0b11, at bit (code >> 3) & 31. The bits are ORed in, so earlier
	 * selections stay unless something clears them.
	 */
	public void decodeCodes() {

		for (int i = 0; i < 33; i++) {

			if (codes[i] < 0) {

				if (( codes[i] & 0b1_0000_0000_0000 ) > 0) {

					melds[0][4] |= 1 << ( ( codes[i] >> 3 ) & 0b11111 );

				} else {

					melds[0][( codes[i] & 0b11 )] |= 1 << ( ( codes[i] >> 3 )
							& 0b11111 );

				}

			}

		}

	}

	/**
	 * Adds the points left in row 4 to score, multiplied by how the given seat played. In the suit
	 * columns, bits 6-7 count 5 per tile and bits 16-17 and 22-23 count 10. When variant is 5, 10
	 * or 13, the level rank sits at exactly one of those positions, so packSlots has moved those
	 * tiles away and column-4 bits 0-9 count variant points each instead, with 13 counting as 10.
	 */
	public void addWinPoints(int seat) {

		int totalPoints = 0;

		// point tiles left in row 4

		for (int c = 0; c < 4; c++) {

			if (hand[4][c] != 0) {

				for (int d = 0; d < 2; d++) {

					if (( hand[4][c] >> ( d + 6 ) & 1 ) > 0) {

						totalPoints += 5;

					}

					if (( hand[4][c] >> ( d + 16 ) & 1 ) > 0) {

						totalPoints += 10;

					}

					if (( hand[4][c] >> ( d + 22 ) & 1 ) > 0) {

						totalPoints += 10;

					}

				}

			}

		}

		if (variant == 5 || variant == 10 || variant == 13) {

			int mult = variant;

			if (mult == 13)
				mult = 10;

			if (hand[4][4] != 0) {

				for (int i = 0; i < 10; i++) {

					if (( ( hand[4][4] >> i ) & 1 ) > 0) {

						totalPoints += mult;

					}

				}

			}

		}

		if (totalPoints == 0)
			return;

		// The multiplier is 2 unless the seat played a run: type 4 uses four times its run length
		// in the led slot, and type 14 uses four times its trump-row run. Example: 15 points won
		// with a run of two pairs (type 4) add 15 * 8 = 120; won with a single tile they add 30.
		int comboType = classify( seat );

		int mult = 2;

		if (comboType == 4) {

			mult = maxRunLength( melds[seat][ledSlot] ) << 2;

		}

		if (comboType == 14) {

			mult = maxRun( seat, false ) << 2;

		}

		score += totalPoints * mult;

	}

	/**
	 * Only for a seat whose parity differs from the dealer's: adds the face points of every tile
	 * that all four seats have selected, using the same bit values as addWinPoints but no
	 * multiplier.
	 */
	public void addBonusPoints(int seat) {

		if (( seat % 2 ) == ( dealer % 2 )) {

			return;

		}

		for (int v = 0; v < 4; v++) {

			for (int c = 0; c < 4; c++) {

				if (melds[v][c] != 0) {

					for (int dx = 0; dx < 2; dx++) {

						if (( melds[v][c] >> ( dx + 6 ) & 1 ) > 0) {

							score += 5;

						}

						if (( melds[v][c] >> ( dx + 16 ) & 1 ) > 0) {

							score += 10;

						}

						if (( melds[v][c] >> ( dx + 22 ) & 1 ) > 0) {

							score += 10;

						}

					}

				}

			}

			if (variant == 5 || variant == 10 || variant == 13) {

				int mult = variant;

				if (mult == 13)
					mult = 10;

				if (melds[v][4] != 0) {

					for (int bit = 0; bit < 10; bit++) {

						if (( ( melds[v][4] >> bit ) & 1 ) > 0) {

							score += mult;

						}

					}

				}

			}

		}

	}

	/**
	 * Moves eight tiles from the dealer's hand into melds[dealer], visiting the non-trump suits in
	 * order, then the trump column, then column 4. Within a column it scans rank positions 0-11
	 * from low to high and takes only lone copies: pattern 01 gives the lower bit, 10 the upper
	 * bit, and a held pair 11 is skipped. fillFromAll makes up any shortfall with the lowest
	 * tiles. melds[dealer] must be empty beforehand, because each column's whole selection is
	 * subtracted from hand.
	 */
	public void formMelds() {

		int priority[] = new int[5];

		// Example with trump 1: priority becomes {0, 2, 3, 1, 4}; with no trump, the loop
		// overwrites slot 3 and gives {0, 1, 2, 3, 4}.
		if (trumpSuit != -1) {

			priority[3] = trumpSuit;

		}

		priority[4] = 4;

		int index = 0;

		for (int x = 0; x < 4; x++) {

			if (x != trumpSuit) {

				priority[index] = x;

				index++;

			}

		}

		int totalMelds = 0;

		for (int i = 0; i < priority.length; i++) {

			if (hand[dealer][priority[i]] != 0) {

				for (int x = 0; x < 12; x++) {

					int pairs = ( ( hand[dealer][priority[i]] >> ( x << 1 ) )
							& 0b11 );

					if (pairs == 1) {

						melds[dealer][priority[i]] |= 1 << ( x << 1 );

						totalMelds++;

					}

					if (pairs == 2) {

						totalMelds++;

						melds[dealer][priority[i]] |= 1 << ( ( x << 1 ) + 1 );

					}

					if (totalMelds == 8) {

						hand[dealer][priority[i]] -= melds[dealer][priority[i]];

						return;

					}

				}

				hand[dealer][priority[i]] -= melds[dealer][priority[i]];

			}

		}

		fillFromAll( dealer, 8 - totalMelds );

		priority = null;

	}

	/**
	 * Returns the seat whose play currently wins the round led by the given seat, comparing each
	 * other seat's play by classify type with the best so far. The leader's type picks the rules.
	 * A trump-row play of the right form beats a led-suit play, and equal types are settled by
	 * pickBetter, pickHigherSeat, pickBetterFor or pickBetterValue, with ties keeping the seat
	 * already chosen. A leader type with no case, such as -1, leaves the leader as the winner.
	 */
	public int chooseClaimSeat(int seat) {

		int claimedType = classify( seat );

		int claimedSeat = seat;

		int currentType = claimedType;

		for (int v = 0; v < 4; v++) {

			switch (claimedType) {

				case 1:

					// Single and single-trump leads visit the seats in play order after the
					// leader; the other cases visit seats 0-3 directly, skipping the leader.
					int currentSeat = ( seat + v ) % 4;

					if (currentSeat == seat)
						continue;

					// A led-suit single is compared only with another led-suit single, and a
					// single in the trump rows (type 11) then replaces it.
					if (currentType == 1 && classify( currentSeat ) == 1) {

						claimedSeat = pickBetter( claimedSeat, currentSeat,
							false );

						currentType = classify( claimedSeat );

					} else {

						if (currentType == 11
								&& classify( currentSeat ) == 11) {

							claimedSeat = pickBetter( claimedSeat, currentSeat,
								true );

							currentType = classify( claimedSeat );

						}

						if (currentType == 1 && classify( currentSeat ) == 11) {

							claimedSeat = currentSeat;

							currentType = classify( claimedSeat );

						}

					}

					break;

				case 2:

					currentSeat = v;

					if (v == seat)
						continue;

					// Several unpaired led-suit tiles lose to a trump-row play, and two trump-row
					// plays are compared by pickHigherSeat.
					if (classify( currentSeat ) > 11 && currentType > 11) {

						claimedSeat = pickHigherSeat( claimedSeat, currentSeat );

						currentType = classify( claimedSeat );

					} else {

						if (currentType < 10 && classify( currentSeat ) > 10) {

							claimedSeat = currentSeat;

							currentType = classify( claimedSeat );

						}

					}

					break;

				case 3:

					// The leader's run length is the length a challenger must match in
					// pickBetterFor; only trump plays of type 13 or 14 can take over.
					int bestMaxRun = maxRunLength( melds[seat][ledSlot] );

					currentSeat = v;

					if (v == seat)
						continue;

					if (currentType < 10 && classify( currentSeat ) > 12) {

						claimedSeat = currentSeat;

						currentType = classify( claimedSeat );

					}

					if (currentType > 12 && classify( currentSeat ) > 12) {

						claimedSeat = pickBetterFor( claimedSeat, currentSeat,
							bestMaxRun );

					}

					break;

				case 4:

					currentSeat = v;

					if (v == seat)
						continue;

					// A trump-row run (14) beats a led-suit run (4); runs of the same kind are
					// compared by their raw bit masks.
					if (currentType == 4 && classify( currentSeat ) == 14) {

						claimedSeat = currentSeat;

						currentType = classify( claimedSeat );

					}

					if (currentType == 14 && classify( currentSeat ) == 14) {

						claimedSeat = pickBetterValue( claimedSeat, currentSeat,
							true );

					}

					if (currentType == 4 && classify( currentSeat ) == 4) {

						claimedSeat = pickBetterValue( claimedSeat, currentSeat,
							false );

						currentType = classify( claimedSeat );

					}

					break;

				case 11:

					currentSeat = ( seat + v ) % 4;

					if (currentSeat == seat)
						continue;

					if (classify( currentSeat ) == 11) {

						claimedSeat = pickBetter( claimedSeat, currentSeat,
							true );

					}
					break;

				case 12:

					currentSeat = v;

					if (v == seat)
						continue;

					if (classify( currentSeat ) > 11) {

						claimedSeat = pickHigherSeat( claimedSeat, currentSeat );

					}

					break;

				case 13:

					// For trump-row leads, the leader's longest selected trump run is the length
					// to match.
					bestMaxRun = maxRun( seat, false );

					currentSeat = v;

					if (v == seat)
						continue;

					if (classify( currentSeat ) > 12) {

						claimedSeat = pickBetterFor( claimedSeat, currentSeat,
							bestMaxRun );

					}

					break;

				case 14:

					currentSeat = v;

					if (v == seat)
						continue;

					if (classify( currentSeat ) == 14) {

						claimedSeat = pickBetterValue( claimedSeat, currentSeat,
							true );

					}

					break;

			}

		}

		return claimedSeat;

	}

	/**
	 * Chooses between two seats' single-tile plays. Without pairCheck it compares led-slot
	 * selections after normalizeCounts. With pairCheck it compares column-4 selections after
	 * normalizeSequences and falls back to the trump column when neither seat used column 4. The
	 * larger int wins, and equal values keep targetSeat.
	 */
	private int pickBetter(int targetSeat, int currentSeat, boolean pairCheck) {

		if (!pairCheck) {

			return ( normalizeCounts( melds[targetSeat][ledSlot] ) >= normalizeCounts(
				melds[currentSeat][ledSlot] ) ? targetSeat : currentSeat );

		}

		int current1 = normalizeSequences( melds[targetSeat][4] );

		int current2 = normalizeSequences( melds[currentSeat][4] );

		if (current1 == 0 && current2 == 0 && trumpSuit != -1) {

			current1 = normalizeCounts( melds[targetSeat][trumpSuit] );

			current2 = normalizeCounts( melds[currentSeat][trumpSuit] );

		}

		return ( current1 >= current2 ? targetSeat : currentSeat );

	}

	/**
	 * Compares the same normalized values as pickBetter's pairCheck branch, but by their highest
	 * set bit. Scanning from bit 25 down, a bit found first in targetSeat's value (checked first)
	 * keeps targetSeat, and one found first in currentSeat's value switches to currentSeat. If
	 * both values are zero, targetSeat stays.
	 */
	private int pickHigherSeat(int targetSeat, int currentSeat) {

		int current1 = normalizeSequences( melds[targetSeat][4] );

		int current2 = normalizeSequences( melds[currentSeat][4] );

		if (current1 == 0 && current2 == 0 && trumpSuit != -1) {

			current1 = normalizeCounts( melds[targetSeat][trumpSuit] );

			current2 = normalizeCounts( melds[currentSeat][trumpSuit] );

		}

		boolean have = true;

		for (int x = 25; x >= 0; x--) {

			if (( ( current1 >> x ) & 1 ) > 0) {

				have = true;

				break;

			}

			if (( ( current2 >> x ) & 1 ) > 0) {

				have = false;

				break;

			}

		}

		return ( have ? targetSeat : currentSeat );

	}

	/**
	 * currentSeat can win only if its selected trump-row run is at least bestMaxRun long. Both
	 * seats' highest runs of that length, as built by buildRunMask, are then compared as longs,
	 * with ties keeping targetSeat.
	 */
	private int pickBetterFor(int targetSeat, int currentSeat, int bestMaxRun) {

		long hand1 = 0;

		long hand2 = 0;

		long rank1 = 0;

		long rank2 = 0;

		if (maxRun( currentSeat, false ) >= bestMaxRun) {

			hand1 = buildMask( targetSeat, false );

			rank1 = buildRunMask( targetSeat, bestMaxRun, hand1, false );

			hand2 = buildMask( currentSeat, false );

			rank2 = buildRunMask( currentSeat, bestMaxRun, hand2, false );

			return ( rank1 >= rank2 ? targetSeat : currentSeat );

		}

		return targetSeat;

	}

	/**
	 * Compares raw selection masks: the led slot when value is false, else column 4, falling back
	 * to the trump column when neither seat used column 4. The higher mask wins, and ties keep
	 * targetSeat.
	 */
	private int pickBetterValue(int targetSeat, int currentSeat, boolean value) {

		int current1;

		int current2;

		if (!value) {

			current1 = melds[targetSeat][ledSlot];

			current2 = melds[currentSeat][ledSlot];

			return ( current1 >= current2 ? targetSeat : currentSeat );

		}

		current1 = melds[targetSeat][4];

		current2 = melds[currentSeat][4];

		if (current1 == 0 && current2 == 0 && trumpSuit != -1) {

			current1 = melds[targetSeat][trumpSuit];

			current2 = melds[currentSeat][trumpSuit];

			return ( current1 >= current2 ? targetSeat : currentSeat );

		} else {

			return ( current1 >= current2 ? targetSeat : currentSeat );

		}

	}

	/**
	 * Rewrites any rank that holds only its upper copy (10) as the lower copy (01), so a single
	 * tile compares the same whichever copy it is. Example: 0b1000 becomes 0b0100, while a full
	 * pair 11 is unchanged and stays above any single of that rank.
	 */
	private int normalizeCounts(int flag) {

		for (int i = 0; i < 13; i++) {

			int count = ( flag >> ( i << 1 ) ) & 0b11;

			if (count == 2) {

				flag = ( flag | ( 1 << ( i << 1 ) ) ) & ~( 1 << ( ( i << 1 ) + 1 ) );

			}

		}

		return flag;

	}

	/**
	 * Prepares a column-4 selection for comparison. Any off-suit level tile in bits 0-7 collapses
	 * to bit 0 alone, which makes all of them equal, and bits 8-13 get the same upper-to-lower
	 * copy rewrite as normalizeCounts. Example: 0b0010_0000 becomes 1.
	 */
	private int normalizeSequences(int flag) {

		for (int bit = 0; bit < 8; bit++) {

			if (( ( flag >> bit ) & 1 ) > 0) {

				flag = ( flag >> 8 ) << 8;

				flag = flag | 1;

				break;

			}

		}

		for (int i = 4; i < 7; i++) {

			int count = ( flag >> ( i << 1 ) ) & 0b11;

			if (count == 2) {

				flag = ( flag | ( 1 << ( i << 1 ) ) ) & ~( 1 << ( ( i << 1 ) + 1 ) );

			}

		}

		return flag;

	}

	/**
	 * Looks at the seat's selection in its first non-trump suit and returns true when another
	 * seat's hand could beat part of it; with no non-trump selection it returns true at once. It
	 * peels off the selection's longest runs one by one and checks whether another seat holds a
	 * run of the same length that encodes higher. The tiles left after the runs are then compared
	 * by rank with the hands of seats 1-3.
	 */
	private boolean isSafeToKeep(int seat) {

		int bestGuard = -1;

		for (int z = 0; z < 4; z++) {

			if (z != trumpSuit && melds[seat][z] != 0) {

				bestGuard = z;

				break;

			}

		}

		if (bestGuard == -1)
			bestGuard = 4;

		if (bestGuard == 4)
			return true;

		int bestItem = melds[seat][bestGuard];

		int bestRun = maxRunLength( bestItem );

		int bestCode = encodeRun( bestItem, bestRun );

		// Each pass removes the run it just checked, so the loop ends once bestItem holds no pair.
		while (bestRun > 0 && bestCode > 0) {

			for (int p = 0; p < 4; p++) {

				if (p == seat)
					continue;

				if (maxRunLength( hand[p][bestGuard] ) >= bestRun) {

					if (encodeRun( hand[p][bestGuard], bestRun ) > bestCode) {

						return true;

					}

				}

			}

			bestItem = ( bestItem - bestCode );

			bestRun = maxRunLength( bestItem );

			if (bestRun > 0)
				bestCode = encodeRun( bestItem, bestRun );

		}

		if (bestItem == 0)
			// no more melds
			return false;

		// bestLow is the lowest remaining selected tile. Example: bestLow 9 is rank index 4, so a
		// tile at bit 10 or above in that suit, held by seats 1-3, returns true.
		int bestLow = 0;

		for (int dx = 0; dx < 26; dx++) {

			if (( ( bestItem >> dx ) & 1 ) > 0) {

				bestLow = dx;

				break;

			}

		}

		for (int p = 1; p < 4; p++) {

			for (int dx = 25; dx >= 0; dx--) {

				if (( ( hand[p][bestGuard] >> dx ) & 1 ) > 0) {

					if ( ( dx >> 1 ) > ( bestLow >> 1 ) ) {

						return true;

					}

				}

			}

		}

		return false;

	}

	/**
	 * Checks whether seat 0's current selection in melds[0] is a legal play at this step, where
	 * step counts the seats that already played and the leader is (4 - step) % 4. The hand still
	 * contains the selection at this point, so hand minus melds is what would remain. When seat 0
	 * leads, it also sets ledSlot and needed from the selection.
	 */
	public boolean canDeclare(int step) {

		int leader = ( 4 - step ) % 4;

		int playType = 0;

		if (leader != 0) {

			playType = classify( 0 );

		}

		if (leader == 0) {

			// seat 0 leads: pick the slot of the selected tiles
			ledSlot = -1;

			// The first selected non-trump suit becomes the led slot, but any trump-row selection
			// overrides it with 4; classify then rejects selections that mix plain suits.
			for (int i = 0; i < 4; i++) {

				if (i == trumpSuit)
					continue;

				if (melds[0][i] != 0) {

					ledSlot = i;

					break;

				}

			}

			if (trumpSuit != -1 && melds[0][trumpSuit] != 0) {

				ledSlot = 4;

			}

			if (melds[0][4] != 0) {

				ledSlot = 4;

			}

			if (ledSlot == -1)
				return false;

			needed = countMelds( 0 );

			int comboType = classify( 0 );

			if (comboType == -1) {

				return false;

			}

			// Several unpaired tiles, or pairs mixed with other tiles (types 2 and 3), may lead
			// only when isSafeToKeep finds no other seat able to beat them; trump-row leads of
			// types 12 and 13 are never accepted.
			if (comboType == 2 || comboType == 3) {

				if (isSafeToKeep( 0 ) == true) {

					return false;

				}

			}

			if (comboType == 12 || comboType == 13) {

				return false;

			}

		} else {

			if (needed != countMelds( 0 ))
				return false;

			// Following a trump-row lead: playing every trump-row tile left is always allowed;
			// otherwise the play must itself be in the trump rows (type 11 or above).
			if (ledSlot == 4) {

				// everything left in the trump rows is selected
				if (trumpSuit == -1) {

					if (hand[0][4] - melds[0][4] == 0) {

						return true;

					}

				} else {

					if (hand[0][trumpSuit] - melds[0][trumpSuit] == 0
							&& hand[0][4] - melds[0][4] == 0) {

						return true;

					}

				}

				if (playType >= 11) {

					if (classify( leader ) == 11) {
						return true;
					}

					if (classify( leader ) == 14) {

						if (playType == 14) {

							return true;

						}

						// The selection is taken out of hand only long enough to measure the
						// longest run that would remain, then put back.
						hand[0][4] -= melds[0][4];

						if (trumpSuit != -1)
							hand[0][trumpSuit] -= melds[0][trumpSuit];

						int bestRun = maxRun( 0, true );

						hand[0][4] += melds[0][4];

						if (trumpSuit != -1)
							hand[0][trumpSuit] += melds[0][trumpSuit];

						// If no run would remain, the play is accepted; otherwise it is refused
						// only when the pairs in the full hand could not cover needed tiles.
						if (bestRun < 0) {

							return true;

						}

						int pairs = countPairs( hand[0][4] );

						if (trumpSuit != -1)
							pairs += countPairs( hand[0][trumpSuit] );

						if (( pairs << 1 ) < needed) {

							return false;

						}

					} else {

						return true;

					}

				} else {

					return false;

				}

			} else {

				// everything left in the led slot is selected
				if (hand[0][ledSlot] - melds[0][ledSlot] == 0) {
					return true;
				}

				// Following a plain-suit lead with tiles still left in that suit, the play must be
				// in the led suit (types 1-4).
				if (playType < 0 || playType > 4) {

					return false;

				}

				// Against a single or an unpaired multi-tile lead, any led-suit play of the right
				// count passes.
				if (classify( leader ) == 1
						|| classify( leader ) == 2) {

					return true;

				}

				if (classify( leader ) == 3) {

					if (playType == 4) {

						return true;

					}

					// Against a type 3 lead, an unpaired play is refused while a run could still
					// be formed from the tiles left.
					if (playType < 3
							&& maxRunLength( hand[0][ledSlot]
									- melds[0][ledSlot] ) > 0) {

						return false;

					}

					// check if enough pairs
					if (playType == 3) {

						// A type 3 answer passes if it holds at least as many pairs as the lead,
						// or if no pair remains outside it.
						int leaderPairs = countPairs( melds[leader][ledSlot] );

						int ownPairs = countPairs( melds[0][ledSlot] );

						if (leaderPairs <= ownPairs) {

							return true;

						}

						if (countPairs(
							hand[0][ledSlot] - melds[0][ledSlot] ) <= 0) {

							return true;

						} else {

							return false;

						}

					}

					return true;

				} else {

					if (classify( leader ) == 4) {

						if (playType == 4) {

							return true;

						}

						// Against a run lead, an unpaired play is refused if the led suit holds
						// any run. Otherwise the play passes when no run remains outside it or
						// when the remaining pairs cover needed tiles.
						if (maxRunLength( hand[0][ledSlot] ) > 0
								&& playType < 3) {
							return false;

						}

						int rest = hand[0][ledSlot] - melds[0][ledSlot];

						if (maxRunLength( rest ) < 0) {

							return true;

						}

						if (( countPairs( rest ) << 1 ) >= needed) {

							return true;

						}

						return false;

					}

				}

				return true;

			}

		}

		return true;

	}

	/**
	 * Counts ranks 0-11 (bits 0-23) that hold both copies; bits 24-25 are not looked at.
	 */
	private int countPairs(int tiles) {

		int pairs = 0;

		for (int bit = 0; bit < 12; bit++) {

			if (( ( tiles >> ( bit << 1 ) ) & 0b11 ) == 3) {

				pairs++;

			}

		}

		return pairs;

	}

	/**
	 * Last-resort lead: moves the single lowest tile from the first non-empty non-trump suit, else
	 * the trump column, else column 4. It sets needed to 1 and ledSlot to the suit, or to 4.
	 */
	private void takeAnyTile(int seat) {

		for (int i = 0; i < 4; i++) {

			if (hand[seat][i] == 0 || i == trumpSuit)
				continue;

			for (int x = 0; x < 26; x++) {

				if (( hand[seat][i] >> x & 1 ) > 0) {

					melds[seat][i] |= 1 << x;

					hand[seat][i] &= ~( 1 << x );

					ledSlot = i;

					needed = 1;

					return;

				}

			}

		}

		if (trumpSuit != -1) {

			for (int x = 0; x < 26; x++) {

				if (( hand[seat][trumpSuit] >> x & 1 ) > 0) {

					melds[seat][trumpSuit] |= 1 << x;

					hand[seat][trumpSuit] &= ~( 1 << x );

					ledSlot = 4;

					needed = 1;

					return;

				}

			}

		}

		for (int x = 0; x < 26; x++) {

			if (( hand[seat][4] >> x & 1 ) > 0) {

				melds[seat][4] |= 1 << x;

				hand[seat][4] &= ~( 1 << x );

				ledSlot = 4;

				needed = 1;

				return;

			}

		}

	}

	/**
	 * Plain-suit lead choice. Visiting the non-trump suits in order, the first one holding bit 24
	 * or 25 leads them, as a pair when both are held and as a single otherwise. Only if no suit
	 * has either bit does it lead the longest run in any non-trump suit; a run of two pairs, for
	 * example, sets needed to 4. Returns false when no plain-suit lead fits.
	 */
	private boolean takeFromOrder(int seat) {

		for (int i = 0; i < 4; i++) {

			if (( i == trumpSuit ) || ( hand[seat][i] == 0 )) {

				continue;

			}

			int aces = ( hand[seat][i] >> 24 ) & 0b11;

			if (aces == 3) {

				// Assignment rather than OR assumes the seat has no selection yet.
				melds[seat][i] = 3 << 24;

				hand[seat][i] -= melds[seat][i];

				ledSlot = i;

				needed = 2;

				return true;

			} else {

				aces = ( hand[seat][i] >> 24 ) & 0b1;

				if (aces != 0) {

					melds[seat][i] = 1 << 24;

					hand[seat][i] -= melds[seat][i];

					ledSlot = i;

					needed = 1;

					return true;

				} else {

					aces = ( hand[seat][i] >> 25 ) & 1;

					if (aces != 0) {

						melds[seat][i] = 1 << 25;

						hand[seat][i] -= melds[seat][i];

						ledSlot = i;

						needed = 1;

						return true;

					}

				}

			}

		}

		for (int i = 0; i < 4; i++) {

			if (( trumpSuit == i ) || ( hand[seat][i] == 0 )) {

				continue;

			}

			int max = maxRunLength( hand[seat][i] );

			if (max != -1) {

				int code = encodeRun( hand[seat][i], max );

				melds[seat][i] = code;

				hand[seat][i] -= melds[seat][i];

				ledSlot = i;

				needed = max << 1;

				return true;

			}

		}

		return false;

	}

	/**
	 * Trump-row lead, used only when tileCount is 2 or 3; it searches the hand's trump rows for a
	 * single pair with buildRunMask. With 2 the pair is selected; with 3 the pair is kept and
	 * everything else in the trump rows is selected instead. ledSlot is set to 4 even when it
	 * returns false, and takeAnyTile then overwrites it.
	 */
	private boolean takeWithRemainder(int seat) {

		ledSlot = 4;

		if (tileCount == 2) {

			long hand = 0;

			hand = buildMask( seat, true );

			long melds = buildRunMask( seat, 1, hand, true );

			if (melds != -1) {

				// The pair comes back with column-4 bits in the upper 32 bits and trump-column
				// bits in the lower 32.
				this.melds[seat][4] |= (int) ( melds >> 32 );

				this.hand[seat][4] -= (int) ( melds >> 32 );

				if (trumpSuit != -1) {

					this.melds[seat][trumpSuit] |= (int) melds;

					this.hand[seat][trumpSuit] -= (int) melds;

				}

				return true;

			}

		}

		if (tileCount == 3) {

			long hand = 0;

			hand = buildMask( seat, true );

			long melds = buildRunMask( seat, 1, hand, true );

			if (melds != -1) {

				this.melds[seat][4] = this.hand[seat][4] - (int) ( melds >> 32 );

				this.hand[seat][4] = (int) ( melds >> 32 );

				if (trumpSuit != -1) {

					this.melds[seat][trumpSuit] = this.hand[seat][trumpSuit] - (int) melds;
					this.hand[seat][trumpSuit] = (int) melds;

				}

				// Returns whether anything outside the pair was selected.
				return countMelds( seat ) > 0;

			}

		}

		return false;

	}

	/**
	 * Tries a plain-suit lead first, then a trump-row lead, then any single tile.
	 */
	private void takeBest(int seat) {

		if (takeFromOrder( seat ) == false
				&& takeWithRemainder( seat ) == false)
			takeAnyTile( seat );

	}

	/**
	 * Chooses a play for seat: step 0 leads, and steps 1-3 follow the lead given in ledSlot; any
	 * other step does nothing.
	 */
	public void play(int seat, int step) {

		switch (step) {

			case 0:

				takeBest( seat );

				return;

			case 1:
			case 2:
			case 3:

				if (ledSlot != 4) {

					discardAt( seat, step );

				} else {

					claimTile( seat, step );

				}
				break;

			default:
				break;

		}

	}

	/**
	 * Follows a trump-row lead. A single-tile round goes first to tryClaim. When that fails, or
	 * for larger rounds, the seat plays all its trump-row tiles if they are no more than needed
	 * and tops up through fillRemaining; otherwise it picks trump-row tiles by the leader's play
	 * type.
	 */
	private void claimTile(int seat, int step) {

		if (needed == 1) {
			if (tryClaim( seat, step )) {
				return;
			}
		} else {
			if (needed == 2) {
			}
		}

		// else, sweep up full
		int chosen = chooseClaimSeat( ( seat - step + 4 ) % 4 );

		// chosen is the seat now winning; its parity decides whether point tiles are given or held
		// back.
		if (trumpSuit == -1) {
			if (hand[seat][4] == 0) {
				fillRemaining( seat, needed, chosen );
				return;
			} else {
				int countAtPair = countTilesAt( seat, 4 );
				if (countAtPair <= needed) {
					melds[seat][4] = hand[seat][4];
					hand[seat][4] = 0;
					fillRemaining( seat, needed - countAtPair, chosen );
					return;
				}
			}
		} else {
			if (hand[seat][4] == 0 && hand[seat][trumpSuit] == 0) {
				fillRemaining( seat, needed, chosen );
				return;
			} else {
				int countAtPair = countTilesAt( seat, 4 );
				int countAtGate = countTilesAt( seat, trumpSuit );
				if (countAtPair + countAtGate <= needed) {
					melds[seat][4] = hand[seat][4];
					hand[seat][4] = 0;
					melds[seat][trumpSuit] = hand[seat][trumpSuit];
					hand[seat][trumpSuit] = 0;
					fillRemaining( seat, needed - ( countAtPair + countAtGate ),
						chosen );
					return;
				}
			}
		}

		// A single or unpaired leader (11, 12) is answered tile by tile; a run leader (13, 14) is
		// answered first with runs, capped by the length from maxRun(leader, true), and then with
		// single tiles.
		int leader = ( seat - step + 4 ) % 4;

		switch (classify( leader )) {

			case 11:
			case 12:

				fillSlot( needed, seat, chosen );

				break;

			case 13:
			case 14:

				int leaderMaxRun = maxRun( leader, true );

				fillSlot( needed - takeRun( leaderMaxRun, seat ), seat, chosen );

				break;

		}

	}

	/**
	 * Single-tile follow to a trump-row lead: findBestSeat packs the seat winning so far with its
	 * rank, and takeValue then plays something above the raised rank. Returning false lets
	 * claimTile fall back to its general choice.
	 */
	private boolean tryClaim(int seat, int step) {

		int levelSeat = findBestSeat( seat, step );

		int chosenSeat = levelSeat & 0b11;

		int chosenLevel = levelSeat >> 2;

		switch (step) {

			case 1:

				// At step 1 this seat plays second, so (seat + 2) % 4 is its partner and plays
				// last.
				int partnerOfOpponent = ( seat + 2 ) % 4;

				if (hasPlayableTiles( partnerOfOpponent )) {

					// With rank 26, takeValue's trump-column scan starts at bit 26 and finds
					// nothing, so apart from its countHonor branch it plays the lowest column-4
					// tile.
					if (chosenLevel < 26)
						chosenLevel = 26;

					return takeValue( chosenLevel, seat );

				} else {

					// Both operands are the same mask, bits 8-13 of column 4.
					if (( hand[partnerOfOpponent][4] & ( 0b0011_1111_0000_0000
							| 0b0011_1111_0000_0000 ) ) > 0) {

						if (takeSingle( seat ) == true) {

							return true;

						} else {

							return false;

						}

					} else {

						return false;

					}

				}

			case 2:

				// Step 2: when the winner is on this seat's side, rank 25 makes takeValue look
				// only at trump bits 24-25 before column 4; a higher winning rank means no attempt
				// is made.
				if (( chosenSeat & 1 ) == ( seat & 1 )) {

					if (chosenLevel <= 25)
						chosenLevel = 25;
					else
						return false;

					return takeValue( chosenLevel, seat );

				} else {

					// Against an opponent winner the seat plays only when the next seat
					// hasPlayableTiles, raising the rank to at least 25.
					if (blocksClaim( seat, step ) == true
							|| hasPlayableTiles( ( seat + 1 ) % 4 ) == true) {

					} else {

						return false;

					}

					if (hasPlayableTiles( ( seat + 1 ) % 4 ) == true) {

						if (chosenLevel < 25)
							chosenLevel = 25;

						return takeValue( chosenLevel, seat );

					} else {

						return false;

					}

				}

			case 3:

				// Step 3 is the last play: a winning partner gets a point tile, and an opponent is
				// challenged at its own rank only when blocksClaim finds points already played.
				if (( chosenSeat & 1 ) == ( seat & 1 )) {

					if (takeSingle( seat ) == true) {

						return true;

					} else {

						return false;

					}

				} else {

					if (blocksClaim( seat, step ) == true) {

						return takeValue( chosenLevel, seat );

					} else {

						return false;

					}

				}

			default:

		}

		return false;

	}

	/**
	 * Reports whether the seat can still drop a point tile (bits 6-7, 16-17 or 22-23) into a
	 * trump-row round. It is true if the seat's trump column holds one, or, when the seat holds no
	 * trump-row tiles at all, if any suit holds one. A seat that has trump-row tiles but no trump
	 * point tile gives false.
	 */
	private boolean hasPlayableTiles(int seat) {

		if (trumpSuit != -1) {
			if ((hand[seat][trumpSuit] & (1 << 22 | 1 << 23 | 1 << 16 | 1 << 17 | 1 << 6 | 1 << 7) ) > 0){
				return true;
			}
		}
		if (trumpSuit != -1) {
			if (hand[seat][4] == 0 && hand[seat][trumpSuit] == 0) {
				for (int i = 0; i < 4; i++) {
					if ((hand[seat][i] & (1 << 22 | 1 << 23 | 1 << 16 | 1 << 17 | 1 << 6 | 1 << 7) ) > 0){
						return true;
					}
				}
				return false;
			}
		} else {
			if (hand[seat][4] == 0) {
				for (int i = 0; i < 4; i++) {
					if ((hand[seat][i] & (1 << 22 | 1 << 23 | 1 << 16 | 1 << 17 | 1 << 6 | 1 << 7) ) > 0){
						return true;
					}
				}
				return false;
			}
		}
		return false;

	}

	/**
	 * True when any seat that already played this round selected a trump-column point tile or, in
	 * variants 5, 10 and 13, a column-4 level tile in bits 0-9.
	 */
	private boolean blocksClaim(int seat, int step) {

		int starting = ( seat - step + 4 ) % 4;

		// check whether a seat that already played put down point tiles
		for (int s = 0; s < step; s++) {
			int currentSame = ( starting + s ) % 4;

			if (trumpSuit != -1) {
				if ((melds[currentSame][trumpSuit] & (1 << 6 | 1 << 7))>0){
					return true;
				}
				if ((melds[currentSame][trumpSuit] & (1 << 16 | 1 << 17))>0){
					return true;
				}
				if ((melds[currentSame][trumpSuit] & (1 << 22 | 1 << 23))>0){
					return true;
				}
			}
			if (variant == 5 || variant == 10 || variant == 13) {
				if ((melds[currentSame][4] & (1 << 0 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7 | 1 << 8 | 1 << 9)) >0){
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Selects one trump point tile in the bit order 6, 7, 16, 17, 22, 23, else the lowest column-4
	 * bit 0-9 when level tiles score, and returns false otherwise. It assigns into melds rather
	 * than ORing, so the seat's selection in that column must be empty.
	 */
	private boolean takeSingle(int seat) {

		if (trumpSuit != -1 && hand[seat][trumpSuit] != 0) {

			if (( hand[seat][trumpSuit] & 1 << 6 ) > 0) {

				melds[seat][trumpSuit] = 1 << 6;

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

			if (( hand[seat][trumpSuit] & 1 << 7 ) > 0) {

				melds[seat][trumpSuit] = 1 << 7;

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

			if (( hand[seat][trumpSuit] & 1 << ( 16 ) ) > 0) {

				melds[seat][trumpSuit] = 1 << ( 16 );

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

			if (( hand[seat][trumpSuit] & 1 << ( 16 + 1 ) ) > 0) {

				melds[seat][trumpSuit] = 1 << ( 16 + 1 );

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

			if (( hand[seat][trumpSuit] & 1 << 22 ) > 0) {

				melds[seat][trumpSuit] = 1 << 22;

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

			if (( hand[seat][trumpSuit] & 1 << ( 22 + 1 ) ) > 0) {

				melds[seat][trumpSuit] = 1 << ( 22 + 1 );

				hand[seat][trumpSuit] -= melds[seat][trumpSuit];

				return true;

			}

		}

		if (hand[seat][4] == 0)
			return false;

		if (variant == 5 || variant == 10 || variant == 13) {

			for (int i = 0; i < 10; i++) {

				if (( hand[seat][4] >> i & 1 ) > 0) {

					melds[seat][4] = 1 << i;

					hand[seat][4] -= melds[seat][4];

					return true;

				}

			}

		} else {

			return false;

		}

		return false;

	}

	/**
	 * Gives a point tile from the led suit, trying bits 22-23, then 16-17, then 6-7, lower copy
	 * first. If the seat is void in the led suit, it searches every non-trump suit the same way. A
	 * seat holding led-suit tiles with no point tile among them gets false without any further
	 * search.
	 */
	private boolean takeLowestTile(int seat) {

		if (hand[seat][ledSlot] != 0) {

			for (int i = 0; i < 3; i++) {

				int set = 0;

				int mask = 0;

				switch (i) {

					case 0:

						set = 22;

						mask = hand[seat][ledSlot] >> set & 0b11;

						break;

					case 1:

						set = 16;

						mask = hand[seat][ledSlot] >> set & 0b11;

						break;

					case 2:

						set = 6;

						mask = hand[seat][ledSlot] >> set & 0b11;

						break;

				}

				if (( mask & 1 ) == 1) {

					melds[seat][ledSlot] = 1 << set;

					hand[seat][ledSlot] -= melds[seat][ledSlot];

					return true;

				}

				if (( mask >> 1 ) == 1) {

					melds[seat][ledSlot] = 1 << set + 1;

					hand[seat][ledSlot] -= melds[seat][ledSlot];

					return true;

				}

			}

			return false;

		} else {

			for (int i = 0; i < 4; i++) {

				if (i == trumpSuit)
					continue;

				if (hand[seat][i] == 0)
					continue;

				for (int j = 0; j < 3; j++) {

					int set = 0;

					int mask = 0;

					switch (j) {

						case 0:

							set = 22;

							mask = hand[seat][i] >> set & 0b11;

							break;

						case 1:

							set = 16;

							mask = hand[seat][i] >> set & 0b11;

							break;

						case 2:

							set = 6;

							mask = hand[seat][i] >> set & 0b11;

							break;

					}

					if (( mask & 1 ) == 1) {

						melds[seat][i] = 1 << set;

						hand[seat][i] -= melds[seat][i];

						return true;

					}

					if (( mask >> 1 ) == 1) {

						melds[seat][i] = 1 << set + 1;

						hand[seat][i] -= melds[seat][i];

						return true;

					}

				}

			}

		}

		return false;

	}

	/**
	 * Single-tile follow to a plain-suit lead: with the seat opposite winning, it first tries to
	 * give a point tile. Otherwise the winning rank decides, and ranks above 13 mean a trump is
	 * winning. A seat still holding the led suit must then follow through meldAt, and a void seat
	 * tries to overtrump. For ranks up to 13, a void seat trumps in through fillSlot if it has
	 * trump-row tiles, and a seat holding the suit tries to play higher.
	 */
	private boolean tryTakeAt(int seat, int step) {

		int levelSeat = findBestSeat( seat, step );

		int chosenSeat = levelSeat & 0b11;

		int chosenLevel = levelSeat >> 2;

		if (( ( ( chosenSeat + 2 ) % 4 ) == seat )) {

			if (takeLowestTile( seat ) == true) {

				return true;

			}

		}

		if (chosenLevel > 13 && hand[seat][ledSlot] != 0) {

			meldAt( 1, seat, chosenSeat );

			return true;

		}

		if (chosenLevel > 13 && hand[seat][ledSlot] == 0) {

			return takeValue( chosenLevel, seat );

		}

		if (chosenLevel <= 13 && hand[seat][ledSlot] == 0) {

			if (trumpSuit != -1 && hand[seat][trumpSuit] != 0) {

				fillSlot( 1, seat, chosenSeat );

				return true;

			} else if (hand[seat][4] != 0) {

				fillSlot( 1, seat, chosenSeat );

				return true;

			} else {

				return false;

			}

		}

		if (chosenLevel <= 13 && hand[seat][ledSlot] != 0) {

			return takeValue( chosenLevel, seat );

		}

		return false;

	}

	/**
	 * Plays one tile that beats rank chosenLevel, as produced by rankOfSlot, and returns false if
	 * none can. Ranks below 14 are led-suit ranks: it takes the highest led-suit tile from bit
	 * chosenLevel << 1 up, so rank 5 (a winner at bit 8 or 9) scans bits 25 down to 10. Ranks
	 * 14-26 are trump-column ranks and 27-30 are column-4 groups, each answered with the lowest
	 * tile above them.
	 */
	private boolean takeValue(int chosenLevel, int seat) {

		// led slot: take the highest tile at or above the level
		if (chosenLevel < 14) {

			int lowBit = chosenLevel << 1;

			for (int bit = 25; bit >= lowBit; bit--) {

				if (( hand[seat][ledSlot] >> bit & 1 ) > 0) {

					melds[seat][ledSlot] = 1 << bit;

					hand[seat][ledSlot] -= melds[seat][ledSlot];

					return true;

				}

			}

			return false;

		}

		if (chosenLevel >= 14) {

			if (chosenLevel < 27 && trumpSuit != -1) {

				// shift is the first trump bit above the winning trump rank: rank 14 (bits 0-1)
				// gives 2, and rank 25 gives 24.
				int shift = ( chosenLevel - 13 ) << 1;

				int count = countHonor( seat );

				// When the other seats have already put points down, it first plays a trump at
				// bits 24-25 or a low column-4 tile. The column-4 limit grows with the points: 10
				// gives bits 0-6, 15 gives bits 0-8, more than 15 gives bits 0-13, and any other
				// total gives none.
				if (count != 0) {

					for (int x = 24; x < 26; x++) {

						if (( hand[seat][trumpSuit] >> x & 1 ) > 0) {

							melds[seat][trumpSuit] = 1 << x;

							hand[seat][trumpSuit] -= melds[seat][trumpSuit];

							return true;

						}

					}

					int baseCount = 0;

					if (count == 10) {

						baseCount = 7;

					}

					if (count == 15) {

						baseCount = 9;

					}

					if (count > 15) {

						baseCount = 14;

					}

					for (int i = 0; i < baseCount; i++) {

						if (( hand[seat][4] >> i & 1 ) > 0) {

							melds[seat][4] = 1 << i;

							hand[seat][4] -= melds[seat][4];

							return true;

						}

					}

				}

				for (int bit = shift; bit < 26; bit++) {

					if (( hand[seat][trumpSuit] >> bit & 1 ) > 0) {

						melds[seat][trumpSuit] = 1 << bit;

						hand[seat][trumpSuit] -= melds[seat][trumpSuit];

						return true;

					}

				}

			}

		}

		// Column-4 fallback: a winner in group 27 (bits 0-7) needs bit 8 or above, 28 needs bit
		// 10, 29 needs bit 12, and 30 cannot be beaten; lower ranks may take any column-4 tile.
		int baseTile = 0;

		if (chosenLevel >= 27) {

			switch (chosenLevel) {

				case 27:

					baseTile = 8;

					break;

				case 28:

					baseTile = 10;

					break;

				case 29:

					baseTile = 12;

					break;

				case 30:

					baseTile = 14;

					break;

				default:
					break;
			}

		}

		for (int bit = baseTile; bit < 14; bit++) {

			if (( hand[seat][4] >> bit & 1 ) > 0) {

				melds[seat][4] = 1 << bit;

				hand[seat][4] -= melds[seat][4];

				return true;

			}

		}

		return false;

	}

	/**
	 * Sums the point tiles that the three other seats have selected in columns 0-3: 5 for each
	 * tile at bits 6-7, and 10 for each tile at bits 16-17 and 22-23.
	 */
	private int countHonor(int seat) {

		int value = 0;

		for (int i = 1; i < 4; i++) {

			int currentSeat = ( seat + i ) % 4;

			for (int x = 0; x < 4; x++) {

				if (melds[currentSeat][x] == 0)
					continue;

				if (( melds[currentSeat][x] & ( 1 << 6 ) ) != 0) {

					value += 5;

				}

				if (( melds[currentSeat][x] & ( 1 << 7 ) ) != 0) {

					value += 5;

				}

				if (( melds[currentSeat][x] & ( 1 << 16 ) ) != 0) {

					value += 10;

				}

				if (( melds[currentSeat][x] & ( 1 << 17 ) ) != 0) {

					value += 10;

				}

				if (( melds[currentSeat][x] & ( 1 << 22 ) ) != 0) {

					value += 10;

				}

				if (( melds[currentSeat][x] & ( 1 << 23 ) ) != 0) {

					value += 10;

				}

			}

		}

		return value;

	}

	/**
	 * Scans the step seats that have already played, starting with the leader, and keeps the
	 * highest rankOfSlot, with earlier seats winning ties. The result packs rank and seat
	 * together: rank 15 at seat 2 gives 15 << 2 | 2 = 62, which callers split with & 0b11 and >>
	 * 2.
	 */
	private int findBestSeat(int seat, int step) {

		// the seat that led this round
		int seatToBeat = ( seat - step + 4 ) % 4;

		int type = 0;

		int chosenLevel = 0;

		int chosenSeat = seatToBeat;

		for (int s = 0; s < step; s++) {

			int currentType = rankOfSlot( seatToBeat );

			if (currentType > type) {

				type = currentType;

				chosenSeat = seatToBeat;

			}

			seatToBeat++;

			seatToBeat = seatToBeat % 4;

		}

		// rank in the upper bits, seat in the lowest two
		return type << 2 | chosenSeat;

	}

	/**
	 * Rank of a seat's play: 1-13 for a led-suit play, otherwise the trump-row rank from
	 * rankOfRow.
	 */
	private int rankOfSlot(int seat) {

		if ((ledSlot == 4))
			return rankOfRow( seat );

		if (melds[seat][ledSlot] != 0) {

			return rankOfTile( melds[seat][ledSlot] );

		}

		return rankOfRow( seat );

	}

	/**
	 * Returns the rank pair index of the lowest selected bit plus one, so bit 9 gives 5; an empty
	 * mask gives 0.
	 */
	private int rankOfTile(int tiles) {

		if (tiles == 0)
			return 0;

		for (int b = 0; b < 26; b++) {

			if (( ( tiles >> b ) & 1 ) > 0) {

				return ( b / 2 ) + 1;

			}

		}

		return 0;

	}

	/**
	 * Trump-column plays rank 14-26, above every led-suit rank. Otherwise a column-4 play is
	 * ranked by its lowest bit into four groups: 27 for bits 0-7, 28 for 8-9, 29 for 10-11 and 30
	 * for 12-13. A result of 0 means nothing in the trump rows, and a seat with both trump-column
	 * and column-4 tiles is ranked by the trump column.
	 */
	private int rankOfRow(int currentSeat) {

		if (trumpSuit != -1 && melds[currentSeat][trumpSuit] != 0) {

			// guarantee it is bigger than the led suit
			return rankOfTile( melds[currentSeat][trumpSuit] ) + 13;

		} else {

			if (melds[currentSeat][4] == 0)
				return 0;

			for (int i = 0; i < 14; i++) {

				if (( ( melds[currentSeat][4] >> i ) & 1 ) > 0) {

					switch (i) {

						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:

							return 27;

						case 8:
						case 9:

							return 28;

						case 10:
						case 11:

							return 29;

						case 12:
						case 13:

							return 30;

					}

					break;

				}

			}

			return 0;

		}

	}

	/**
	 * Follows a plain-suit lead. A single-tile round goes first to tryTakeAt. Otherwise a void
	 * seat fills from elsewhere, and a seat with no more led-suit tiles than needed plays them all
	 * and fills the rest. A seat with more picks led-suit tiles by the leader's type: meldAt for
	 * singles or unpaired tiles, and takeSequenceCode first for runs.
	 */
	private void discardAt(int seat, int step) {

		int chosen;

		if (needed == 1) {
			if (tryTakeAt( seat, step )) {
				return;
			}
		} else {
			if (needed == 2) {
			}
		}

		// else, sweep up full
		chosen = chooseClaimSeat( ( seat + 4 - step ) % 4 );

		if (hand[seat][ledSlot] == 0) {
			fillRemaining( seat, needed, chosen );
			return;
		} else {
			int countAtPair = countTilesAt( seat, ledSlot );
			if (countAtPair <= needed) {
				melds[seat][ledSlot] = hand[seat][ledSlot];
				hand[seat][ledSlot] = 0;
				fillRemaining( seat, needed - countAtPair, chosen );
				return;
			}
		}

		int leader = ( seat - step + 4 ) % 4;

		switch (classify( leader )) {

			case 1:
			case 2:

				meldAt( needed, seat, chosen );

				break;

			case 3:
			case 4:

				int leaderMaxRun = maxRunLength( melds[leader][ledSlot] );

				meldAt( needed - takeSequenceCode( leaderMaxRun, seat ), seat, chosen );

				break;

		}

	}

	/**
	 * Selects trump-row runs from the hand, longest first from opponentMaxRun down to 1. It takes
	 * at most one run of each length, and only while the total stays within opponentMaxRun * 2
	 * tiles. Example with opponentMaxRun 3: a 3-run fills all 6 tiles at once; without one, a
	 * 2-run (4 tiles) and then a 1-run (2 tiles) do. Returns the number of tiles taken.
	 */
	private int takeRun(int opponentMaxRun, int seat) {

		int amount = 0;

		long hand = buildMask( seat, true );

		for (int r = opponentMaxRun; r >= 1; r--) {

			long manyMelds = buildRunMask( seat, r, hand, true );

			if (manyMelds == -1)
				continue;

			if (( amount + ( r << 1 ) ) > ( opponentMaxRun << 1 )) {

				// can not take more than needed
				continue;

			}

			melds[seat][4] |= (int) ( manyMelds >> 32 );

			this.hand[seat][4] -= (int) ( manyMelds >> 32 );

			if (trumpSuit != -1) {

				melds[seat][trumpSuit] |= (int) ( manyMelds );

				this.hand[seat][trumpSuit] -= (int) ( manyMelds );

			}

			amount += ( r << 1 );

			if (amount >= ( opponentMaxRun << 1 ))
				return amount;

		}

		return amount;

	}

	/**
	 * Fills needed tiles from the led slot, giving point tiles when chosenSeat is on this seat's
	 * side and holding them back otherwise; the lowest remaining tiles make up any shortfall.
	 */
	private void meldAt(int needed, int seat, int chosenSeat) {

		if (( chosenSeat & 1 ) == ( seat & 1 )) {

			// partner leads: give point tiles first
			takeFirst( needed - takeMiddle( needed, seat ), seat );

		} else {

			// opponent leads: hold back point tiles
			takeFirst( needed - takeNonEdge( needed, seat ), seat );

		}

	}

	/**
	 * Moves point tiles from the led slot in the bit order 6, 7, 16, 17, 22, 23, stopping at
	 * needed, and returns how many it took.
	 */
	private int takeMiddle(int needed, int seat) {

		int takenCount = 0;

		int safeSlots[] = new int[6];

		int index = 0;

		safeSlots[index++] = 6;
		safeSlots[index++] = 7;
		safeSlots[index++] = 16;
		safeSlots[index++] = 17;
		safeSlots[index++] = 22;
		safeSlots[index++] = 23;

		for (int i = 0; i < index; i++) {

			int set = safeSlots[i];

			if (( hand[seat][ledSlot] >> set & 1 ) > 0) {

				if (takenCount == needed) {

					return needed;

				}

				melds[seat][ledSlot] |= 1 << set;

				hand[seat][ledSlot] &= ~( 1 << set );

				takenCount++;

			}

		}

		return takenCount;

	}

	/**
	 * Moves the lowest non-point tiles of the led slot, up to needed, and returns the count.
	 */
	private int takeNonEdge(int needed, int seat) {

		int x;

		int takenCount = 0;

		for (x = 0; x < 26; x++) {

			if (takenCount == needed)
				return needed;

			if (( ( hand[seat][ledSlot] >> x ) & 1 ) > 0) {

				if (( x != 6 ) && ( x != 7 ) && ( x != 16 ) && ( x != 17 )
						&& ( x != 22 ) && ( x != 23 )) {

					melds[seat][ledSlot] |= 1 << x;

					hand[seat][ledSlot] &= ~( 1 << x );

					takenCount++;

				}

			}

		}

		return takenCount;

	}

	/**
	 * Moves the lowest tiles of any kind from the led slot until needed are taken or the slot is
	 * empty.
	 */
	private void takeFirst(int needed, int seat) {

		int x;

		int takenCount = 0;

		for (x = 0; x < 26; x++) {

			if (takenCount == needed)
				return;

			if (( ( hand[seat][ledSlot] >> x ) & 1 ) > 0) {

				melds[seat][ledSlot] |= 1 << x;

				hand[seat][ledSlot] &= ~( 1 << x );

				takenCount++;

			}

		}

	}

	/**
	 * Trump-row counterpart of meldAt: point tiles first for a winning partner, non-point tiles
	 * first against an opponent, then takeAny for the rest.
	 */
	private void fillSlot(int amount, int seat, int chosenSeat) {

		if (( chosenSeat & 1 ) == ( seat & 1 )) {

			// partner leads: give point tiles first
			takeAny( amount - takeFromWild( amount, seat ), seat );

		} else {

			// opponent leads: hold back point tiles
			takeAny( amount - takeNonTerminal( amount, seat ), seat );

		}

	}

	/**
	 * Takes point tiles from the trump column in the bit order 6, 7, 16, 17, 22, 23, then column-4
	 * bits 0-9 when the level tiles score (variants 5, 10 and 13); returns how many were taken.
	 */
	private int takeFromWild(int needed, int seat) {

		int safeSlots[] = new int[6];

		int index = 0;

		safeSlots[index++] = 6;
		safeSlots[index++] = 7;
		safeSlots[index++] = 16;
		safeSlots[index++] = 17;
		safeSlots[index++] = 22;
		safeSlots[index++] = 23;

		int totalTaken = 0;

		if (trumpSuit != -1) {

			for (int i = 0; i < index; i++) {

				int set = safeSlots[i];

				if (( ( hand[seat][trumpSuit] >> set ) & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[seat][trumpSuit] |= 1 << set;

					hand[seat][trumpSuit] &= ~( 1 << set );

					totalTaken++;

				}

			}

		}

		if (variant == 5 || variant == 10 || variant == 13) {

			for (int bit = 0; bit < 10; bit++) {

				if (( ( hand[seat][4] >> bit ) & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[seat][4] |= 1 << bit;

					hand[seat][4] &= ~( 1 << bit );

					totalTaken++;

				}

			}

		} else {

			return totalTaken;

		}

		return totalTaken;

	}

	/**
	 * Takes non-point trump-column tiles from the lowest up, then column-4 bits 0-9 only when the
	 * level tiles do not score; returns how many were taken.
	 */
	private int takeNonTerminal(int needed, int seat) {

		int x;

		int totalTaken = 0;

		if (trumpSuit != -1) {

			for (x = 0; x < 26; x++) {

				if (( ( hand[seat][trumpSuit] >> x ) & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					if (( x != 6 ) && ( x != 7 ) && ( x != 16 ) && ( x != 17 )
							&& ( x != 22 ) && ( x != 23 )) {

						melds[seat][trumpSuit] |= 1 << x;

						hand[seat][trumpSuit] &= ~( 1 << x );

						totalTaken++;

					}

				}

			}

		}

		if (variant != 5 && variant != 10 && variant != 13) {

			for (int bit = 0; bit < 10; bit++) {

				if (( ( hand[seat][4] >> bit ) & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[seat][4] |= 1 << bit;

					hand[seat][4] &= ~( 1 << bit );

					totalTaken++;

				}

			}

		} else {

			return totalTaken;

		}

		return totalTaken;

	}

	/**
	 * Takes the lowest trump-column tiles, then column-4 bits 0-13, until needed are taken.
	 */
	private void takeAny(int needed, int seat) {

		int totalTaken = 0;

		if (trumpSuit != -1) {

			for (int i = 0; i < 26; i++) {

				if (totalTaken == needed)
					return;

				if (( ( hand[seat][trumpSuit] >> i ) & 1 ) > 0) {

					melds[seat][trumpSuit] |= 1 << i;

					hand[seat][trumpSuit] &= ~( 1 << i );

					totalTaken++;

				}

			}

		}

		for (int i = 0; i < 14; i++) {

			if (totalTaken == needed)
				return;

			if (( ( hand[seat][4] >> i ) & 1 ) > 0) {

				melds[seat][4] |= 1 << i;

				hand[seat][4] &= ~( 1 << i );

				totalTaken++;

			}

		}

	}

	/**
	 * Led-slot version of takeRun, which finds runs in the seat's hand column with encodeRun;
	 * returns the number of tiles taken.
	 */
	private int takeSequenceCode(int opponentMaxRun, int seat) {

		int amount = 0;

		for (int r = opponentMaxRun; r >= 1; r--) {

			int manyMelds = encodeRun( hand[seat][ledSlot], r );

			if (manyMelds == -1)
				continue;

			if (( amount + ( r << 1 ) ) > ( opponentMaxRun << 1 )) {

				// can not take more than needed
				continue;

			}

			melds[seat][ledSlot] |= manyMelds;

			hand[seat][ledSlot] -= manyMelds;

			amount += ( r << 1 );

			if (amount >= ( opponentMaxRun << 1 ))
				return amount;

		}

		return amount;

	}

	/**
	 * Takes point tiles from the non-trump suits, then from the trump column, then the scoring
	 * column-4 level tiles, up to needed; fillRemaining uses it to give points to a winning
	 * partner.
	 */
	private int takeCounted(int turn, int needed) {

		int safeSlots[] = new int[6];

		int index = 0;

		safeSlots[index++] = 6;
		safeSlots[index++] = 7;
		safeSlots[index++] = 16;
		safeSlots[index++] = 17;
		safeSlots[index++] = 22;
		safeSlots[index++] = 23;

		int totalTaken = 0;

		for (int i = 0; i < 4; i++) {

			if (i == trumpSuit)
				continue;

			for (int s = 0; s < index; s++) {

				int set = safeSlots[s];

				if (( hand[turn][i] >> set & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[turn][i] |= 1 << set;

					hand[turn][i] &= ~( 1 << set );

					totalTaken++;

				}

			}

		}

		if (trumpSuit != -1) {

			for (int s = 0; s < index; s++) {

				int set = safeSlots[s];

				if (( hand[turn][trumpSuit] >> set & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[turn][trumpSuit] |= 1 << set;

					hand[turn][trumpSuit] &= ~( 1 << set );

					totalTaken++;

				}

			}

		}

		if (variant == 5 || variant == 10 || variant == 13) {

			for (int bit = 0; bit < 10; bit++) {

				if (( ( hand[turn][4] >> bit ) & 1 ) > 0) {

					if (totalTaken == needed)
						return needed;

					melds[turn][4] |= 1 << bit;

					hand[turn][4] &= ~( 1 << bit );

					totalTaken++;

				}

			}

		} else {

			return totalTaken;

		}

		return totalTaken;

	}

	/**
	 * Takes non-point tiles from the non-trump suits, then from the trump column, up to needed.
	 */
	private int takeOther(int turn, int needed) {

		int x;

		int totalTaken = 0;

		for (int i = 0; i < 4; i++) {

			if (i == trumpSuit)
				continue;

			for (x = 0; x < 26; x++) {

				if (totalTaken == needed)
					return needed;

				if (( ( hand[turn][i] >> x ) & 1 ) > 0) {

					if (( x != 6 ) && ( x != 7 ) && ( x != 16 ) && ( x != 17 )
							&& ( x != 22 ) && ( x != 23 )) {

						melds[turn][i] |= 1 << x;

						hand[turn][i] &= ~( 1 << x );

						totalTaken++;

					}

				}

			}

		}

		if (trumpSuit != -1) {

			for (x = 0; x < 26; x++) {

				if (totalTaken == needed)
					return needed;

				if (( ( hand[turn][trumpSuit] >> x ) & 1 ) > 0) {

					if (( x != 6 ) && ( x != 7 ) && ( x != 16 ) && ( x != 17 )
							&& ( x != 22 ) && ( x != 23 )) {

						melds[turn][trumpSuit] |= 1 << x;

						hand[turn][trumpSuit] &= ~( 1 << x );

						totalTaken++;

					}

				}

			}

		} else {

			return totalTaken;

		}

		return totalTaken;

	}

	/**
	 * Tops up a play with tiles from any column, taking points or non-points first depending on
	 * whether chosenSeat is on turn's side, then fillFromAll for the rest.
	 */
	private void fillRemaining(int turn, int needed, int chosenSeat) {

		int remaining = 0;

		// give point tiles to the partner, keep them from the opponent

		if (( chosenSeat & 1 ) == ( turn & 1 )) {

			remaining = needed - takeCounted( turn, needed );

		} else {

			remaining = needed - takeOther( turn, needed );

		}

		fillFromAll( turn, remaining );

	}

	/**
	 * Takes the lowest tiles from the non-trump suits in order, then the trump column, then column
	 * 4, until remaining are taken; with remaining 0 it takes nothing.
	 */
	private void fillFromAll(int turn, int remaining) {

		int x;

		int totalTaken = 0;

		for (int i = 0; i < 4; i++) {

			if (hand[turn][i] == 0 || i == trumpSuit)
				continue;

			for (x = 0; x < 26; x++) {

				if (totalTaken == remaining)
					return;

				if (( ( hand[turn][i] >> x ) & 1 ) > 0) {

					melds[turn][i] |= 1 << x;

					hand[turn][i] &= ~( 1 << x );

					totalTaken++;

				}

			}

		}

		if (trumpSuit != -1) {

			for (x = 0; x < 26; x++) {

				if (totalTaken == remaining)
					return;

				if (( ( hand[turn][trumpSuit] >> x ) & 1 ) > 0) {

					melds[turn][trumpSuit] |= 1 << x;

					hand[turn][trumpSuit] &= ~( 1 << x );

					totalTaken++;

				}

			}

		}

		for (x = 0; x < 26; x++) {

			if (totalTaken == remaining)
				return;

			if (( ( hand[turn][4] >> x ) & 1 ) > 0) {

				melds[turn][4] |= 1 << x;

				hand[turn][4] &= ~( 1 << x );

				totalTaken++;

			}

		}

	}

	// -1 not a valid play
	// 1-4 plays in the led suit, 11-14 plays in the trump rows
	private int classify(int seat) {

		// The count must match needed exactly, so a play of zero tiles or of the wrong size is
		// invalid.
		if (countMelds( seat ) == 0) {

			return -1;

		}

		if (countMelds( seat ) != needed) {

			return -1;

		}

		boolean checkStraggler = true;

		// Tiles in any plain suit other than the led one make the play invalid.
		for (int i = 0; i < 4; i++) {

			if (( i == trumpSuit ) || ( i == ledSlot ))
				continue;

			if (melds[seat][i] != 0) {

				checkStraggler = false;

				break;

			}

		}

		if (checkStraggler == false) {

			return -1;

		}

		// A follow to a plain-suit lead may not mix led-suit and trump-row tiles.
		if (ledSlot != 4 && hasMelds( seat )) {

			if (melds[seat][ledSlot] != 0) {

				return -1;

			}

		}

		if (ledSlot != 4) {

			if (melds[seat][ledSlot] != 0) {

				if (countMelds( seat ) == 1) {

					return 1;

				} else {

					return classifyPair( seat ); // types 2, 3 and 4
				}

			}

			// With no led-suit tiles the play lies wholly in the trump rows and is typed like a
			// trump lead.
			if (countMelds( seat ) == 1) {

				return 11;

			}

			return classifyFull( seat );

		} else {

			if (countMelds( seat ) == 1) {

				return 11;

			}

			return classifyFull( seat );

		}

	}

	/**
	 * Types a multi-tile led-suit play: 2 when it holds no pair, 4 when it is exactly one run (a
	 * pair or consecutive pairs), 3 otherwise. Example: a pair plus a single gives 3.
	 */
	private int classifyPair(int seat) {

		int maxRun = maxRunLength( melds[seat][ledSlot] );

		if (maxRun == -1)
			return 2;

		if (melds[seat][ledSlot] - encodeRun( melds[seat][ledSlot], maxRun ) == 0) {

			return 4;

		}

		return 3;

	}

	/**
	 * Types a trump-row play the same way: 12 with no pair, 14 when the selection equals its
	 * longest run as rebuilt by buildRunMask, 13 otherwise. manyMelds is packed like
	 * buildRunMask's result, with column 4 in the upper 32 bits and the trump column in the lower
	 * 32.
	 */
	private int classifyFull(int seat) {

		int maxRun = maxRun( seat, false );

		if (maxRun == -1) {

			return 12;

		}

		long manyMelds = 0;

		if (trumpSuit != -1) {

			manyMelds = ( (long) melds[seat][4] << 32 ) | melds[seat][trumpSuit];

		} else {

			manyMelds = (long) melds[seat][4] << 32;

		}

		if (manyMelds - buildRunMask( seat, maxRun, buildMask( seat, false ),
			false ) == 0) {

			return 14;

		}

		return 13;

	}

	/**
	 * Longest trump-row run, tried from 12 pairs down to 1, in the seat's hand or selection; -1
	 * when it holds no pair.
	 */
	private int maxRun(int seat, boolean fromHand) {

		long manyMelds = 0;

		long hand = buildMask( seat, fromHand );

		for (int i = 12; i >= 1; i--) {

			manyMelds = buildRunMask( seat, i, hand, fromHand );

			if (manyMelds > 0) {

				return i;

			}

		}

		return -1;

	}

	/**
	 * True when the seat has selected anything in the trump rows.
	 */
	private boolean hasMelds(int seat) {

		if (trumpSuit != -1) {

			if (melds[seat][trumpSuit] != 0 || melds[seat][4] != 0) {

				return true;

			}

		} else {

			if (melds[seat][4] != 0) {

				return true;

			}

		}

		return false;

	}

	/**
	 * Returns the mask of the highest rank 0-12 that holds both copies, or -1. Example: pairs at
	 * bits 4-5 and 10-11 give 0b11 << 10.
	 */
	public int highestPair(int hand) {

		for (int i = 12; i >= 0; i--) {

			if (( ( hand >> ( i << 1 ) ) & 0b11 ) == 3) {

				return 0b11 << ( i << 1 );

			}

		}

		return -1;

	}

	/**
	 * Finds the highest run of goalStraight consecutive pairs in a suit column and returns its
	 * bits in the column's own layout, or -1. packSlots has emptied the level rank, so the ranks
	 * above it are first shifted down one rank to let runs span the gap, then shifted back up at
	 * the end. Example with variant 5: pairs at bits 4-5 and 8-9 become adjacent once bits 8-9
	 * move to 6-7, which forms a run of 2.
	 */
	public int encodeRun(int hand, int goalStraight) {

		if (goalStraight == 1)
			return highestPair( hand );

		// close the gap left by the level rank
		int noFlagTrump = hand >> ( variant - 1 << 1 );

		noFlagTrump = noFlagTrump << ( variant - 2 << 1 );

		hand = noFlagTrump | ( hand - ( noFlagTrump << 2 ) );

		int goalPattern = 0;

		for (int i = 0; i < goalStraight; i++) {

			goalPattern = ( goalPattern << 2 ) | 3;

		}

		// The pattern starts at the top of the 24 searched bits and slides down two bits at a
		// time, so the first match is the highest run.
		goalPattern = ( goalPattern << ( 24 - ( goalStraight << 1 ) ) );

		// shift pattern right
		int lastShift = goalPattern;

		boolean hasMeld = false;

		for (int i = 0; i <= 24 - ( goalStraight << 1 ); i += 2) {

			lastShift = ( goalPattern >> i );

			if (( lastShift & hand ) == lastShift) {

				hasMeld = true;

				break;

			}

		}

		// attach back trump
		if (hasMeld) {

			// Re-opens the gap: bits at or above the level position move up two, and the part
			// below stays put.
			int currentTrump = lastShift >> ( variant - 2 << 1 );

			currentTrump = currentTrump << ( variant - 1 << 1 );

			currentTrump = currentTrump | ( lastShift - ( currentTrump >> 2 ) );

			return currentTrump;

		}

		return -1;

	}

	/**
	 * Longest run in a column, tried from 12 pairs down to 1, or -1 when there is no pair.
	 */
	public int maxRunLength(int hand) {

		for (int i = 12; i >= 1; i--) {

			if (encodeRun( hand, i ) > 0)
				return i;

		}

		return -1;

	}

	/**
	 * Packs the trump rows of a seat's hand or selection into one long, ranked from low to high,
	 * for the run search. Bits 0-23 hold the trump column with its level gap closed, and bits
	 * 24-25 are filled when some off-suit level tile is held in both copies. Above those comes
	 * column 4, from bit 8 (the trump level pair, then bits 10-13) when there is a trump suit, or
	 * from bit 10 when there is none. Only the first suit with a complete level pair is noted.
	 */
	public long buildMask(int seat, boolean fromHand) {

		int levelTiles = 0;

		int trumpTiles = 0;

		if (fromHand) {

			levelTiles = hand[seat][4];

			if (trumpSuit != -1) {

				trumpTiles = hand[seat][trumpSuit];

			}

		} else {

			levelTiles = melds[seat][4];

			if (trumpSuit != -1) {

				trumpTiles = melds[seat][trumpSuit];

			}

		}

		long finalMask;

		int unflagHand = levelTiles;

		int unflagWild = 0;

		if (trumpSuit != -1) {

			// close the gap left by the level rank
			unflagWild = trumpTiles >> ( variant - 1 << 1 );

			unflagWild = unflagWild << ( variant - 2 << 1 );

			unflagWild = unflagWild | ( trumpTiles - ( unflagWild << 2 ) );

		}

		if (trumpSuit != -1) {

			unflagHand = unflagHand >> 8;

			unflagHand = unflagHand << 2;

		} else {

			unflagHand = unflagHand >> 10;

			unflagHand = unflagHand << 2;

		}

		int set = -1;

		for (int i = 0; i < 4; i++) {

			if (( ( levelTiles >> ( i << 1 ) ) & 0b11 ) == 3) {

				set = i;

				break;

			}

		}

		if (set != -1) {

			unflagHand = unflagHand | 0b11;

		}

		finalMask = unflagHand;

		finalMask = finalMask << 24;

		finalMask = finalMask | unflagWild;

		return finalMask;

	}

	/**
	 * Searches currentMask, as built by buildMask, for the highest run of goalStraight pairs and
	 * converts it back to column layout. The result holds column-4 bits in the upper 32 bits and
	 * trump-column bits in the lower 32, or is -1 when there is no such run. A run through bits
	 * 24-25 comes back as both copies of the first off-suit level tile found complete in the
	 * seat's column 4.
	 */
	public long buildRunMask(int seat, int goalStraight, long currentMask,
			boolean fromHand) {

		int currentHand;

		if (fromHand) {

			currentHand = hand[seat][4];

		} else {

			currentHand = melds[seat][4];

		}

		int set = -1;

		for (int i = 0; i < 4; i++) {

			if (( ( currentHand >> ( i << 1 ) ) & 0b11 ) == 3) {

				set = i;

				break;

			}

		}

		long goalPattern = 0;

		for (int i = 0; i < goalStraight; i++) {

			goalPattern = ( goalPattern << 2 ) | 3;

		}

		goalPattern = ( goalPattern << ( 32 - ( goalStraight << 1 ) ) );

		// shift pattern right
		long lastShift = goalPattern;

		boolean hasMeld = false;

		for (int i = 0; i <= 32 - ( goalStraight << 1 ); i += 2) {

			lastShift = ( goalPattern >> i );

			if (( lastShift & currentMask ) == lastShift) {

				hasMeld = true;

				break;

			}

		}

		if (hasMeld) {

			long attachShiftLeft = lastShift;

			// Mask bits 24-31 become candidateTrump bits 32-39, and what is left below them is the
			// trump column.
			long candidateTrump = attachShiftLeft >> 24;

			candidateTrump = candidateTrump << 32;

			long candidateWild = attachShiftLeft - ( candidateTrump >> 8 );

			// attach back trump
			long simpleTrump = candidateWild >> ( variant - 2 << 1 );

			simpleTrump = simpleTrump << ( variant - 1 << 1 );

			simpleTrump = simpleTrump
					| ( candidateWild - ( simpleTrump >> 2 ) );

			// Dropping two bits removes the off-suit level slot, and the shift by 8 or 10 puts the
			// bits back where buildMask took column 4 from.
			long melded = candidateTrump >> 34;

			melded = melded << 32;

			if (trumpSuit != -1) {

				melded = melded << 8;

			} else {

				melded = melded << 10;

			}

			if (set != -1) {

				if (trumpSuit == -1 && ( ( attachShiftLeft >> 24 ) & 0b11 ) == 3) {

					melded = melded | ( (long) 3 << ( set << 1 ) ) << 32;

				}

				if (trumpSuit != -1 && ( ( attachShiftLeft >> 24 ) & 0b11 ) == 3) {

					melded = melded | ( (long) 3 << ( set << 1 ) ) << 32;

				}

			}

			melded = melded | simpleTrump;

			return melded;

		} else {

			return -1;

		}

	}

	/**
	 * Rank field of a code, bits 8-11.
	 */
	public int rankOf(short code) {

		return ( code >> 8 ) & 0b1111;

	}

	/**
	 * Counts bits 0-25 of one column; a column whose int is zero or negative counts as 0.
	 */
	public int countTilesAt(int seat, int slot) {

		int amount = 0;

		if (hand[seat][slot] > 0) {

			for (int x = 0; x < 26; x++) {

				if (( ( hand[seat][slot] >> x ) & 1 ) > 0) {

					amount++;

				}

			}

		}

		return amount;

	}

	/*
	 * Method Name: suitOf
	 * 
	 * Paramaters: an encoded tile Returns: the suit bits of the code
	 */
	public int suitOf(short code) {

		return code & 0b111;

	}

	/**
	 * Shifts the first value from TractorGameScreen.nextRandom into the upper 32 bits and ORs in
	 * the second, giving the mask that deal draws from.
	 */
	private long randomMask() {

		return ( (long) TractorGameScreen.nextRandom() << 32 )
				| TractorGameScreen.nextRandom();

	}

	/**
	 * Records tile move in savedHand at column move >> 4 and rank bit (move & 15) << 1, using the
	 * upper bit when the lower one is already held. Example: move 37 marks column 2 bit 10, and a
	 * second copy marks bit 11.
	 */
	private void markTile(int seat, int move) {

		int bit = ( ( move & 0b1111 ) << 1 );

		if (( ( savedHand[seat][move >> 4] >> bit ) & 1 ) > 0) {

			savedHand[seat][move >> 4] |= 1 << ( bit + 1 );

		} else {

			savedHand[seat][move >> 4] |= 1 << bit;

		}

	}

	/*
	 * Method Name: shuffle
	 * 
	 * Paramaters: none Returns: none Purpose: keeps the current codes and
	 * fills order with a random permutation of 0-24
	 */
	public void shuffle() {

		for (int i = 0; i < 25; i++) {

			prevCodes[i] = codes[i];

			codes[i] = 0;

		}

		// Positions whose bit is set in one random value come first, in rising order, and the rest
		// follow in rising order, so each index 0-24 appears once. Example: with only bits 1 and 3
		// set, order begins 1, 3, 0, 2, 4.
		int choice = TractorGameScreen.nextRandom();

		int count = 0;

		short x = 0;

		for (x = 0; x < 25; x++) {

			if (( choice >> x & 1 ) > 0) {

				order[count++] = x;

			}

		}

		choice = ~choice;

		for (x = 0; x < 25; x++) {

			if (( choice >> x & 1 ) > 0) {

				order[count++] = x;

			}

		}

	}

	/*
	 * Method Name: setFlag
	 * 
	 * Paramaters: a 16 bit int Returns: sets the leftmost bit
	 */
	public short setFlag(short code) {

		// Bit 15 is the selection mark that decodeCodes tests as a negative short.
		return (short) ( code | 0b1000_0000_0000_0000 );

	}

	/*
	 * Method Name: clearFlag
	 * 
	 * Paramaters: a 16 bit int Returns: clears the leftmost bit
	 */
	public short clearFlag(short code) {

		return (short) ( code & ~0b1000_0000_0000_0000 );

	}

	/*
	 * Method Name: compact
	 * 
	 * Paramaters: none Returns: none Purpose: moves the non-zero codes to the
	 * front
	 */
	public void compact() {

		int temp = 0;

		// Each empty slot takes the next non-zero code after it, so the order is kept; for
		// example, {A, 0, 0, B} becomes {A, B, 0, 0}.
		for (int i = 0; i < tileCount; i++) {

			if (codes[i] == 0) {

				if (i == tileCount - 1)
					break; // at end, return

				temp = i + 1;

				while (true) {

					if (codes[temp] != 0) {

						codes[i] = codes[temp];

						codes[temp] = 0;

						break;

					}

					if (temp == tileCount - 1)
						break;

					temp++;

				}

			}

		}

	}

	/*
	 * Method Name: subtractMelds
	 * 
	 * Paramaters: none Returns: none Purpose: removes the selected tiles from
	 * seat 0
	 */
	public void subtractMelds() {

		for (int i = 0; i < 5; i++) {

			// Plain subtraction relies on every selected bit also being held in hand.
			hand[0][i] -= melds[0][i];

		}

	}

	/*
	 * Method Name: moveAll
	 * 
	 * Paramaters: none Returns: none Purpose: moves one reserved tile back
	 * into the hand of each of seats 1-3
	 */
	public void moveAll() {

		for (int seat = 1; seat < 4; seat++) {

			moveRow( seat );

		}

	}

	/**
	 * Returns the lowest reserved tile of the seat to its hand, looking first at preferredSlot,
	 * then column 4, then suits 0-3. Only one tile moves per call, and nothing moves when the
	 * seat's reserve is empty.
	 */
	public void moveRow(int seat) {

		// move from the preferred slot
		if (reserve[seat][preferredSlot] != 0) {

			for (int i = 0; i < 26; i++) {

				if (( ( reserve[seat][preferredSlot] >> i ) & 1 ) > 0) {

					hand[seat][preferredSlot] |= 1 << i;

					reserve[seat][preferredSlot] &= ~( 1 << i );

					return;

				}

			}

		}

		// move from column 4
		if (preferredSlot != 4) {

			if (reserve[seat][4] != 0) {

				for (int i = 0; i < 26; i++) {

					if (( ( reserve[seat][4] >> i ) & 1 ) > 0) {

						hand[seat][4] |= 1 << i;

						reserve[seat][4] &= ~( 1 << i );

						return;

					}

				}

			}

		}

		// move other suits
		for (int suit = 0; suit < 4; suit++) {

			if (suit == preferredSlot)
				continue;

			if (reserve[seat][suit] != 0) {

				for (int x = 0; x < 26; x++) {

					if (( ( reserve[seat][suit] >> x ) & 1 ) > 0) {

						hand[seat][suit] |= 1 << x;

						reserve[seat][suit] &= ~( 1 << x );

						return;

					}

				}

			}

		}

	}

}
