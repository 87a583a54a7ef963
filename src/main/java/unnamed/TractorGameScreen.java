/*
 * Runs a four-seat trump card game on a 240x320 screen. Key codes and touch-hotspot ids enter
 * through handleKeyEvent, which dispatches on screenState to per-screen handlers; those handlers
 * change the shared TileHand table and this class's counters. Screen changes happen in two phases:
 * handlers only record pendingState via requestScreen, and applyPendingScreen later commits it,
 * clears and re-registers hotspots and shows the opening prompt. update advances per-tick timers,
 * paint redraws from the same state, and a round runs from dealing and trump calling through
 * burying, trick play and scoring. loadAssets must run first because it allocates the table,
 * arrays and sprites.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 拖拉机游戏主屏幕：处理按键、屏幕切换和绘制。
 */
public class TractorGameScreen {

    /**
     * Seeded from the clock once at class load, so every random draw in the program shares one
     * sequence.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /** 返回[min,max]范围内的随机数 */
    public static int randomRange(int min, int max) {
        if (min == max) return min;
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /** 随机数 */
    public static int nextRandom() {
        // Passes through the shared generator's raw output, negative values included.
        return random.nextInt();
    }

    /**
     * Host engine that owns the hotspots, soft-key labels, help text and page state used by
     * several screens here.
     */
    private GameEngine canvas;
    private Image coverImage;
    private Image deskImage;
    private Image curtainImage;
    private SpriteSheet leftPlayerSprite;
    private SpriteSheet rightPlayerSprite;
    private SpriteSheet topPlayerSprite;
    private SpriteSheet digitSprite;
    private SpriteSheet iconSprite;
    /**
     * Card faces in 20x30 frames: the row is the suit, the column is the rank, and column 13 holds
     * the two joker faces.
     */
    private SpriteSheet pukeSprite;
    /**
     * Call buttons: the frame row is the slot 0..4; column 0 is drawn when the slot can be chosen
     * and column 1 when it cannot.
     */
    private SpriteSheet handSprite;
    private SpriteSheet menuFrameSprite;
    public Animator settleSound;
    public Animator coverTune;

    /**
     * Screen currently handled and painted. Values 0 to 4 are cover, main menu, opponent setup,
     * intro and help; the named constants below cover a round; -1 means none yet.
     */
    public int screenState;
    /**
     * Cycles 0..7 on the cover screen, where the start text shows only while it is below 4, giving
     * equal on and off phases.
     */
    public int blinkTimer;
    public int animCounter;
    /**
     * Counts of each joker kind dealt to the player this round; reaching 2 of one kind marks a
     * joker pair in handCounts[4].
     */
    private byte bigJokerCount;
    private byte smallJokerCount;

    /**
     * Round screen ids, disjoint from the 0..4 menu ids so handleKeyEvent, update and paint can
     * all switch on the single screenState value.
     */
    public final byte stateRoundStart = 12;
    public final byte stateNoCall = 13;
    public final byte stateDealNext = 15;
    public final byte stateTablePlay = 14;
    public final byte stateRoundPrep = 16;
    public final byte stateBury = 7;
    public final byte statePartnerChoice = 8;
    public final byte stateRoundResult = 9;
    public final byte stateBuryDone = 10;
    public final byte stateGameOver = 11;
    public final byte stateGameMenu = 17;
    public final byte stateCallOver = 18;

    /**
     * Index into table.codes of the focused card in the hand row while burying and playing.
     */
    private int cursorIndex;
    /**
     * Chosen call button: 0 is no-trump and 1..4 call suits 3..0. The value -1 means none, and
     * drawCallButtons fills in a default whenever a slot is available.
     */
    private int selectedSlot;
    /**
     * Reused by phase: the index of the next card to reveal while dealing, the delay countdown
     * between computer plays, and a run-once flag on the result screen.
     */
    private int dealCount;
    /**
     * Seat whose turn it is, 0 being the player; it can briefly reach 4 inside handlePlayKey
     * before advanceTrick wraps it.
     */
    private int turnSeat;
    /**
     * Top of the message bar; together with messageHeight it covers y 270 to 295.
     */
    private int messageY = 270;
    private int messageHeight = 25;

    /**
     * Slows dealing: dealNextTile reveals a card only on every third call, counting 0, 1, 2.
     */
    private int tickCounter;
    /**
     * Labels cut into four-character slices by drawGameMenu, so every label must stay exactly four
     * characters long, spaces included.
     */
    private String gameMenuText = "继续游戏音效 开退出游戏音效 关震动 关";
    /**
     * Four menu labels, each exactly four characters, sliced at j * 4 by drawMainMenu.
     */
    private String mainMenuText = "开始游戏游戏说明关  于退出游戏";

    /**
     * Shared card model: hands, the player's row of codes, melds, dealer, trump suit, level and
     * score all live here.
     */
    private TileHand table;
    /**
     * Portrait frames. [0] and [2] always move together, and [2] also picks the level label; [1]
     * is the partner. Each stays in 0..2.
     */
    private byte[] selectionIndex;
    /**
     * Calling ability. [0..3] count level cards of suits 0..3 dealt to the player, capped at 2.
     * [4] is 0 with no joker, 1 with any joker, and 2 with a pair of one joker kind.
     */
    private byte[] handCounts;
    /**
     * Number of seats that have played in the current trick, 0..4; advanceTrick resets it at 4.
     */
    private byte roundStep;
    private String messageText = "";
    /**
     * Cursor row in the active menu; on the opponent setup screen it is 0 or 1 for the two
     * editable rows.
     */
    private byte menuIndex;

    /** 待切换的屏幕(-1表示无) */
    public int pendingState = -1;

    /**
     * Set when a bury attempt has the wrong card count; cleared again for each round.
     */
    private boolean lastPlayInvalid;
    /** 提示文字的总长度 */
    private byte[] textLengths;
    /** 提示文字各段的长度，每4位一段 */
    private short[] segmentLengths;
    /** 提示文字的起始位置 */
    private short[] textOffsets;
    /** 超时后切换到的提示 */
    private byte[] popupTimeouts;
    /** 当前弹窗类型 */
    public int popupType;
    /**
     * Ticks since the current popup was shown; once past 10, the popup named in popupTimeouts
     * replaces it.
     */
    public int popupTimer;
    /**
     * Text spliced between prompt segments, such as a seat name and a suit name.
     */
    private StringBuffer popupText = new StringBuffer();
    /**
     * Length of each appended popupText piece, four bits per piece starting at the low nibble.
     */
    private int packedInsertLengths;
    /**
     * Number of pieces appended since the last clear; it selects the nibble for the next length.
     */
    private int appendCount;
    public Animator playSound;
    public Animator refusedSound;

    public void onPause() {
    }

    /**
     * Only stores the engine and resets sound. Assets and round state wait for loadAssets, and
     * screenState -1 keeps update, paint and key handling idle until a screen is applied.
     */
    public TractorGameScreen(GameEngine canvas) {
        this.canvas = canvas;
        GameEngine.resetSound();
        screenState = -1;
    }

    /**
     * Prefixes the engine title, loads the prompt records, help text and sprites, and resets all
     * round state with both team levels at 2. The help page count is a ceiling division by 13: a
     * length of 30 gives 30 / 13 = 2, plus one for the remainder, so 3 pages.
     */
    public void loadAssets() {
        canvas.gameTitle = "声色棋牌之拖拉机 " + canvas.gameTitle;
        canvas.menuRows[0] = 8;
        canvas.menuRows[1] = 1;
        // Prompt records are read first so the popup arrays exist before any screen draws a
        // prompt.
        loadPrompts();
        canvas.helpResource = new TextResource("/help.txtf");
        canvas.helpLength = canvas.helpResource.length;
        canvas.pages = canvas.helpResource.length / 13;
        if (canvas.helpLength % 13 != 0) canvas.pages++;

        selectionIndex = new byte[3];
        pukeSprite = new SpriteSheet("/img/puke.png", 20, 30);
        curtainImage = loadImage("/img/curtain.png");
        leftPlayerSprite = new SpriteSheet("/img/charl.png", 52, 69);
        rightPlayerSprite = new SpriteSheet("/img/charr.png", 52, 71);
        topPlayerSprite = new SpriteSheet("/img/chart.png", 46, 52);
        iconSprite = new SpriteSheet("/img/icons.png", 11, 11);
        digitSprite = new SpriteSheet("/img/num1.png", 8, 12);
        handSprite = new SpriteSheet("/img/hhmf.png", 20, 30);
        menuFrameSprite = new SpriteSheet("/img/menufrm.png", 7, 7);
        int i;
        for (i = 0; i < 3; i++) selectionIndex[i] = 0;
        handCounts = new byte[5];
        for (i = 0; i < 5; i++) handCounts[i] = 0;
        pendingAction = 0;
        menuIndex = 0;
        table = new TileHand();
        dealCount = 0;
        tickCounter = 0;
        smallJokerCount = 0;
        bigJokerCount = 0;
        cursorIndex = 0;
        selectedSlot = -1;
        lastPlayInvalid = false;
        turnSeat = 0;
        teamLevels = new byte[2];
        // Both teams start at level 2, matching the table.variant value set when a game is
        // restarted from the game-over screen.
        teamLevels[0] = teamLevels[1] = 2;
        messageText = "发牌进行中...";
        coverTune = new Animator(0);
        playSound = new Animator(1);
        refusedSound = new Animator(2);
        settleSound = new Animator(3);
    }

    /**
     * Returns null instead of throwing when the image is absent or unreadable, so callers receive
     * null images in that case.
     */
    public static Image loadImage(String p) {
        try {
            return Image.createImage(p);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Draws the w by h region at (sx, sy) of img at (x, y) by clipping to the target box and
     * shifting the whole image by (-sx, -sy); anchor 20 is TOP|LEFT. The clip is then set to the
     * full 240x320 screen, not back to the caller's clip.
     */
    public static void drawClipped(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, 20);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * In-game menu. Cursor keys move menuIndex within 0..2, the 5633..5635 hotspots registered for
     * this screen act directly, and confirm acts on the highlighted row. Row 0 and key -7 resume
     * play, row 1 toggles sound, and row 2 returns to the main menu.
     */
    private void handleGameMenuKey(int key) {
        switch (key) {
            default:
                break;

            case -1:
            case 50:
                menuIndex--;
                // Clamps at the ends rather than wrapping.
                if (menuIndex < 0) menuIndex = 0;
                break;

            case -2:
            case 56:
                menuIndex++;
                if (menuIndex > 2) menuIndex = 2;
                break;

            case 5635:
                requestScreen(1);
                break;

            case 5633:
                requestScreen(stateTablePlay);
                break;

            case 5634:
                // Toggle: any nonzero level becomes 0, and 0 becomes full volume 255.
                Animator.soundLevel = Animator.soundLevel != 0 ? 0 : 255;
                break;

            case -6:
            case 53:
                switch (menuIndex) {
                    case 0:
                        requestScreen(stateTablePlay);
                        break;
                    case 1:
                        Animator.soundLevel = Animator.soundLevel != 0 ? 0 : 255;
                        break;

                    case 2:
                        requestScreen(1);
                        break;

                    case 3:
                        requestScreen(1);
                        break;
                }
                break;

            case -7:
                requestScreen(stateTablePlay);
                break;
        }
    }

    /**
     * Clears per-round counters and selections, then prepares the deck with table.deal,
     * startTurn(-1, -1), saveBackup and shuffle, in that order, and asks for the dealing screen.
     * dealNextTile later reveals cards from table.prevCodes in table.order.
     */
    private void resetRound() {
        for (int i = 0; i < 5; i++) handCounts[i] = 0;

        dealCount = 0;
        tickCounter = 0;
        blinkTimer = 0;
        animCounter = 0;
        cursorIndex = 0;
        selectedSlot = -1;
        smallJokerCount = 0;
        bigJokerCount = 0;
        lastPlayInvalid = false;
        turnSeat = 0;
        messageText = "发牌进行中...";
        roundStep = 0;
        table.deal();
        table.startTurn(-1, -1);
        table.saveBackup();
        table.shuffle();
        requestScreen(stateRoundStart);
    }

    /**
     * Overcall screen, reached after dealing when a computer seat called and the player holds a
     * pair and a joker. Input is only taken once selectedSlot is set, which drawCallButtons does
     * while painting. A suit needs a pair of its level card plus a joker, and no-trump needs a
     * joker pair; confirming makes seat 0 the caller and moves to round preparation.
     */
    private void handleCallOverKey(int key) {
        int offset;
        if (selectedSlot != -1) {
            switch (key) {
                default:
                    // Only call-button hotspot ids 0x1400..0x1404 (5120 plus the slot) get past
                    // this test; other unmatched keys are ignored.
                    if ((key & 0xff00) != 5120) return;

                    // The low nibble is the button slot; slot b reads handCounts[4 - b], so slot 1
                    // tests suit 3 and slot 4 tests suit 0.
                    switch (key & 0xf) {
                        case 0:
                            if (handCounts[4] >= 2) {
                                selectedSlot = 0;
                            } else return;
                            break;

                        case 1:
                            if (handCounts[3] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 1;
                            } else return;
                            break;

                        case 2:
                            if (handCounts[2] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 2;
                            } else return;
                            break;

                        case 3:
                            if (handCounts[1] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 3;
                            } else return;
                            break;

                        case 4:
                            if (handCounts[0] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 4;
                            } else return;
                            break;
                        default:
                            break;
                    }

                // A tapped slot that qualifies has no break, so it falls through into this confirm
                // case: one tap both selects and confirms the call.
                case -6:
                case 53:
                    // Slot b calls suit 4 - b, and slot 0 calls no-trump (-1); selectedSlot is
                    // cleared for the next calling phase.
                    switch (selectedSlot) {
                        case 0:
                            table.callerSeat = 0;
                            table.calledSuit = -1;
                            selectedSlot = -1;
                            requestScreen(stateRoundPrep);
                            break;
                        case 1:
                            table.callerSeat = 0;
                            table.calledSuit = 3;
                            selectedSlot = -1;
                            requestScreen(stateRoundPrep);
                            break;
                        case 2:
                            table.callerSeat = 0;
                            table.calledSuit = 2;
                            selectedSlot = -1;
                            requestScreen(stateRoundPrep);
                            break;
                        case 3:
                            table.callerSeat = 0;
                            table.calledSuit = 1;
                            selectedSlot = -1;
                            requestScreen(stateRoundPrep);
                            break;
                        case 4:
                            table.callerSeat = 0;
                            table.calledSuit = 0;
                            selectedSlot = -1;
                            requestScreen(stateRoundPrep);
                            break;

                        default:
                            break;
                    }
                    break;

                case -3:
                case 52:
                    // Searches backwards around the five slots for the nearest one that still
                    // qualifies. From slot 1, offset 1 tries slot 0 via handCounts[4], and offset
                    // 2 tries slot 4 via handCounts[0]; with none found the selection stays put.
                    for (offset = 1; offset < 5; offset++)
                        if (handCounts[4 - (selectedSlot - offset + 5) % 5] >= 2 && handCounts[4] > 0) {
                            selectedSlot = (selectedSlot - offset + 5) % 5;
                            return;
                        }
                    break;

                case -4:
                case 54:
                    for (offset = 1; offset < 5; offset++)
                        if (handCounts[4 - (selectedSlot + offset) % 5] >= 2 && handCounts[4] > 0) {
                            selectedSlot = (selectedSlot + offset) % 5;
                            return;
                        }
                    break;

                case -7:
                    // Declining keeps the existing caller and trump and goes straight to round
                    // preparation.
                    requestScreen(stateRoundPrep);
                    selectedSlot = -1;
                    return;

            }
        }
    }

    /**
     * Runs once per key event on the dealing screen: it first advances the deal through
     * dealNextTile, then handles call input. With no caller yet, a suit needs one level card plus
     * any joker. Once a computer seat has called, the player can only overcall with a pair, as on
     * the call-over screen. When the player is already the caller, no input is taken.
     */
    private void handleDealKey(int key) {
        int offset;
        dealNextTile();
        // selectedSlot stays -1 until drawCallButtons finds an available slot, so nothing is
        // selectable before a qualifying card has been dealt.
        if (selectedSlot != -1 && table.callerSeat == -1) {
            switch (key) {
                default:
                    if ((key & 0xff00) != 5120) return;
                    switch (key & 0xf) {
                        case 0:
                            if (handCounts[4] >= 2) {
                                selectedSlot = 0;
                            } else return;
                            break;

                        case 1:
                            // A single level card is enough in this branch because nobody has
                            // called yet.
                            if (handCounts[3] > 0 && handCounts[4] > 0) {
                                selectedSlot = 1;
                            } else return;
                            break;

                        case 2:
                            if (handCounts[2] > 0 && handCounts[4] > 0) {
                                selectedSlot = 2;
                            } else return;
                            break;

                        case 3:
                            if (handCounts[1] > 0 && handCounts[4] > 0) {
                                selectedSlot = 3;
                            } else return;
                            break;

                        case 4:
                            if (handCounts[0] > 0 && handCounts[4] > 0) {
                                selectedSlot = 4;
                            } else return;
                            break;
                        default:
                            break;
                    } 

                // A qualifying tap falls through to here and calls at once; showPopup(3) announces
                // it, and update then fills in the seat and suit names.
                case -6:
                case 53:
                    switch (selectedSlot) {
                        case 0:
                            table.callerSeat = 0;
                            table.calledSuit = -1;
                            selectedSlot = -1;
                            showPopup(3);
                            break;

                        case 1:
                            table.callerSeat = 0;
                            table.calledSuit = 3;
                            selectedSlot = -1;
                            showPopup(3);
                            break;

                        case 2:
                            table.callerSeat = 0;
                            table.calledSuit = 2;
                            selectedSlot = -1;
                            showPopup(3);
                            break;

                        case 3:
                            table.callerSeat = 0;
                            table.calledSuit = 1;
                            selectedSlot = -1;
                            showPopup(3);
                            break;

                        case 4:
                            table.callerSeat = 0;
                            table.calledSuit = 0;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        default:
                            break;
                    }
                    break;

                case -3:
                case 52:
                    for (offset = 1; offset < 5; offset++)
                        if (handCounts[4 - (selectedSlot - offset + 5) % 5] > 0 && handCounts[4] > 0 && ((selectedSlot - offset + 5) % 5 != 0 || handCounts[4] == 2)) {
                            selectedSlot = (selectedSlot - offset + 5) % 5;
                            return;
                        }
                    break;

                case -4:
                case 54:
                    for (offset = 1; offset < 5; offset++)
                        if (((selectedSlot + offset) % 5 != 0 || handCounts[4] == 2) && handCounts[4 - (selectedSlot + offset) % 5] > 0 && handCounts[4] > 0) {
                            selectedSlot = (selectedSlot + offset) % 5;
                            return;
                        }
                    break;

            } 
        } else if (selectedSlot != -1 && table.callerSeat != 0) {
            // A computer seat is the caller here, so every suit slot needs a pair of level cards.
            // The rules match handleCallOverKey, except that a call shows popup 3 instead of
            // switching screens.
            switch (key) {
                default:
                    if ((key & 0xff00) != 5120) return;

                    switch (key & 0xf) {
                        case 0:
                            if (handCounts[4] >= 2) {
                                selectedSlot = 0;
                            } else return;
                            break;

                        case 1:
                            if (handCounts[3] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 1;
                            } else return;
                            break;

                        case 2:
                            if (handCounts[2] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 2;
                            } else return;
                            break;

                        case 3:
                            if (handCounts[1] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 3;
                            } else return;
                            break;

                        case 4:
                            if (handCounts[0] >= 2 && handCounts[4] > 0) {
                                selectedSlot = 4;
                            } else return;
                            break;
                        default:
                            break;
                    }

                case -6:
                case 53:
                    switch (selectedSlot) {
                        case 0:
                            table.callerSeat = 0;
                            table.calledSuit = -1;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        case 1:
                            table.callerSeat = 0;
                            table.calledSuit = 3;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        case 2:
                            table.callerSeat = 0;
                            table.calledSuit = 2;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        case 3:
                            table.callerSeat = 0;
                            table.calledSuit = 1;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        case 4:
                            table.callerSeat = 0;
                            table.calledSuit = 0;
                            selectedSlot = -1;
                            showPopup(3);
                            break;
                        default:
                            break;
                    } // switch(selectedSlot)
                    break;

                case -3:
                case 52:
                    for (offset = 1; offset < 5; offset++)
                        if (handCounts[4 - (selectedSlot - offset + 5) % 5] >= 2 && handCounts[4] > 0) {
                            selectedSlot = (selectedSlot - offset + 5) % 5;
                            return;
                        }
                    break;

                case -4:
                case 54:
                    for (offset = 1; offset < 5; offset++)
                        if (handCounts[4 - (selectedSlot + offset) % 5] >= 2 && handCounts[4] > 0) {
                            selectedSlot = (selectedSlot + offset) % 5;
                            return;
                        }
                    break;

            }
        }
    }

    /**
     * Opponent and partner setup. menuIndex 0 edits the opponent portraits and level, and
     * menuIndex 1 edits the partner portrait. Each value cycles through 0..2 in both directions,
     * either with left/right on the focused row or through hotspots 4867..4870 directly; 4865 and
     * 4866 only focus a row. Confirm starts a round, and -7 returns to the main menu.
     */
    private void handlePartnerSelectKey(int key) {
        switch (key) {

            default:
                break;

            case -1:
            case 50:
            case 4865:
                menuIndex = 0;
                break;

            case -2:
            case 56:
            case 4866:
                menuIndex = 1;
                break;

            case 4867:
                // Pre-increments [2] and copies it into [0], so both opponents always show the
                // same frame; a value of 3 wraps both back to 0.
                selectionIndex[0] = ++selectionIndex[2];
                if (selectionIndex[0] > 2) {
                    selectionIndex[2] = 0;
                    selectionIndex[0] = 0;
                }
                break;

            case 4868:
                // Decrement mirror: from 0 both become -1, which the check below turns into 2.
                selectionIndex[0] = --selectionIndex[2];
                if (selectionIndex[0] < 0) {
                    selectionIndex[2] = 2;
                    selectionIndex[0] = 2;
                }
                break;

            case 4869:
                selectionIndex[1]++;
                if (selectionIndex[1] > 2) selectionIndex[1] = 0;
                break;

            case 4870:
                selectionIndex[1]--;
                if (selectionIndex[1] < 0) selectionIndex[1] = 2;
                break;

            case -7:
                requestScreen(1);
                break;

            case -4:
            case 54:
                switch (menuIndex) {
                    default:
                        break;

                    case 0:
                        selectionIndex[0] = ++selectionIndex[2];
                        if (selectionIndex[0] > 2) {
                            selectionIndex[2] = 0;
                            selectionIndex[0] = 0;
                        }
                        break;

                    case 1:
                        selectionIndex[1]++;
                        if (selectionIndex[1] > 2) selectionIndex[1] = 0;
                        break;
                }
                break;

            case -3:
            case 52:
                switch (menuIndex) {
                    default:
                        break;

                    case 0:
                        selectionIndex[0] = --selectionIndex[2];
                        if (selectionIndex[0] < 0) {
                            selectionIndex[2] = 2;
                            selectionIndex[0] = 2;
                        }
                        break;

                    case 1:
                        selectionIndex[1]--;
                        if (selectionIndex[1] < 0) selectionIndex[1] = 2;
                        break;
                }
                break;

            case -6:
            case 53:
                menuIndex = 0;
                // The table is reset before resetRound deals and requests the dealing screen.
                table.reset();
                resetRound();
                break;
        }
    }

    /**
     * Main menu with four rows clamped to 0..3. A row is chosen with the cursor and confirm, or
     * directly through hotspot ids 0x1200..0x1203 registered in applyPendingScreen. Row 0 opens
     * setup with menuIndex cleared, row 1 help, row 2 the intro screen, and row 3 hands control
     * back through canvas.goBack.
     */
    private void handleMainMenuKey(int key) {
        switch (key) {
            default:
                break;

            case -1:
            case 50:
                menuIndex--;
                if (menuIndex < 0) menuIndex = 0;
                break;

            case -2:
            case 56:
                menuIndex++;
                if (menuIndex > 3) menuIndex = 3;
                break;

            case 4608:
                requestScreen(2);
                menuIndex = 0;
                break;

            case 4609:
                requestScreen(4);
                break;

            case 4610:
                requestScreen(3);
                break;

            case 4611:
                canvas.goBack();
                break;

            case -6:
            case 53:
                switch (menuIndex) {
                    case 0:
                        requestScreen(2);
                        menuIndex = 0;
                        break;
                    case 1:
                        requestScreen(4);
                        break;

                    case 2:
                        requestScreen(3);
                        break;

                    case 3:
                        canvas.goBack();
                        break;
                }
                break;
        }
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onKeyRepeated(int key) {
    }

    /**
     * Routes each key or hotspot id to the handler for screenState. Several round screens ignore
     * the key value and treat the call only as a step. The result screen scores on its first call,
     * bury-done and round preparation advance on any call, and the dealing and play handlers
     * advance their own timers.
     */
    public void handleKeyEvent(int key) {
        switch (screenState) {
            default:
                break;

            case 1:
                handleMainMenuKey(key);
                break;

            case 0:
                // Any key except 0xfffffff leaves the cover screen for the main menu.
                if (key != 0xfffffff) requestScreen(1);
                break;

            case 3:
                switch (key) {
                    default:
                        break;

                    case -7:
                        requestScreen(1);
                        break;
                }
                break;

            case 2:
                handlePartnerSelectKey(key);
                break;

            case 4:
                handleHelpKey(key);
                break;

            case stateBury:
                handleBuryKey(key);
                break;

            case stateRoundResult:
                // advanceTrick zeroes dealCount before requesting this screen, so scoring runs on
                // the first call only; the increment then leaves just the confirm keys active.
                if (dealCount == 0) {
                    // turnSeat holds the seat chosen by chooseClaimSeat for the final trick. When
                    // its parity differs from the dealer's, it sits on the other team, and
                    // addWinPoints credits that seat before scoring.
                    if ((table.dealer & 1) != (turnSeat & 1)) {
                        table.addWinPoints(turnSeat);
                    }
                    scoreRound();
                    dealCount++;
                } else if (key == -6 || key == 53) {
                    table.reset();
                    resetRound();
                    requestScreen(stateRoundStart);
                }
                break;

            case stateBuryDone:
                // After burying, the row is compacted and the play count set to 25, the 33 cards
                // held while burying minus the 8 buried; the dealer moves first.
                table.compact();
                table.tileCount = 25;
                cursorIndex = 0;
                requestScreen(stateTablePlay);
                turnSeat = table.dealer;
                roundStep = 0;
                break;

            case stateGameOver:
                switch (key) {
                    default:
                        break;

                    case -6:
                    case 53:
                        // Restarts a game: level 2, no dealer yet, and both team levels back at 2.
                        table.variant = 2;
                        table.dealer = -1;
                        teamLevels[0] = teamLevels[1] = 2;
                        requestScreen(1);
                        break;
                }
                break;

            case stateRoundStart:
                handleDealKey(key);
                break;

            case stateTablePlay:
                handlePlayKey(key);
                break;

            case stateNoCall:
                messageText = "流局!任意键开始";
                if (key != 0xfffffff) {
                    table.reset();
                    resetRound();
                    requestScreen(stateRoundStart);
                }
                break;

            case stateRoundPrep:
                // In the first round there is no dealer yet, so whoever called trump becomes the
                // dealer.
                if (table.dealer == -1) table.dealer = table.callerSeat;
                table.startTurn(table.calledSuit, table.dealer);
                // When the player deals, the player buries by hand on the bury screen. Otherwise
                // table.formMelds and restoreMelds run, and the bury screen is skipped.
                if (table.dealer == 0) {
                    requestScreen(stateBury);
                } else {
                    table.formMelds();
                    table.restoreMelds();
                    requestScreen(stateBuryDone);
                }
                break;

            case stateGameMenu:
                handleGameMenuKey(key);
                break;

            case stateCallOver:
                handleCallOverKey(key);
                break;
        }
    }

    /**
     * Same as tickBlink; both only advance the popup timer.
     */
    private void tickPrompt() {
        tickPopupTimer();
    }

    private void tickBlink() {
        tickPopupTimer();
    }

    /**
     * Per-tick work. The cover blink cycles through 0..7, and popup timers advance on the round
     * screens. While popup 3 is up on the dealing screen, the inserted seat and suit names are
     * rebuilt on every tick from table.callerSeat and table.calledSuit.
     */
    public void update() {
        switch (screenState) {
            default:
                break;

            case 0:
                blinkTimer++;
                blinkTimer &= 7;
                break;

            case stateBury:
                tickBlink();
                break;

            case stateRoundStart:
                tickPopupTimer();
                if (popupType == 3) {
                    // Cleared before appending; otherwise the names would be appended again on
                    // every tick and the packed lengths would grow past their slots.
                    clearPopupText();
                    switch (table.callerSeat) {
                        default:
                            break;

                        case 0:
                            appendPopupText("本家");
                            break;

                        case 1:
                            appendPopupText("下家");
                            break;

                        case 2:
                            appendPopupText("对家");
                            break;

                        case 3:
                            appendPopupText("上家");
                            break;
                    }
                    switch (table.calledSuit) {
                        default:
                            break;

                        case -1:
                            appendPopupText("无主");
                            break;

                        case 0:
                            appendPopupText("方片");
                            break;

                        case 1:
                            appendPopupText("梅花");
                            break;

                        case 2:
                            appendPopupText("红桃");
                            break;

                        case 3:
                            appendPopupText("黑桃");
                            break;
                    }
                }
                break;

            case stateTablePlay:
                tickPrompt();
                break;

            case stateCallOver:
                tickPopupTimer();
                break;
        }
    }

    /**
     * Commits a requested screen. It returns at once when nothing is pending; otherwise it clears
     * all hotspots, switches screenState and resets the blink and animation counters. It then runs
     * the entry work for the new screen, mostly loading images and registering the hotspot ids the
     * key handlers test for.
     */
    public void applyPendingScreen() {
        if (pendingState < 0) return;
        canvas.clearHotspots();
        screenState = pendingState;
        pendingState = -1;
        blinkTimer = 0;
        animCounter = 0;
        switch (screenState) {
            default:
                break;

            case 0:
                deskImage = null;
                // Loads the cover lazily and drops the desk image; the setup screen does the
                // reverse, so the two large images are not held at the same time across these
                // transitions.
                if (coverImage == null) coverImage = loadImage("/img/cover.png");
                canvas.addHotspot(4369, 0, 0, 240, 320);
                coverTune.start();
                GameEngine.sleep(50L);
                break;

            case 1:
                menuIndex = 0;
                deskImage = null;
                if (coverImage == null) coverImage = loadImage("/img/cover.png");
                // Four full-width rows 26 pixels tall, starting at y 158 and placed 29 pixels
                // apart, with ids 0x1200..0x1203.
                int y = 160;
                for (int i = 0; i < 4; i++) {
                    canvas.addHotspot(0x1200 | i, 0, y - 2, 240, 22 + 4);
                    y += 7 + 22;
                }
                Animator.stopAll();
                GameEngine.resetSound();
                break;

            case 2:
                coverImage = null;
                menuIndex = 0;
                if (deskImage == null) deskImage = loadImage("/img/desk.png");
                // Hotspots 4865 and 4866 focus the opponent and partner rows; 4867..4870 cycle the
                // portraits directly.
                canvas.addHotspot(4865, 69, 48, 102, 66);
                canvas.addHotspot(4866, 97, 204, 40, 45);
                canvas.addHotspot(4867, 179, 69, 29, 28);
                canvas.addHotspot(4868, 31, 66, 34, 33);
                canvas.addHotspot(4869, 144, 214, 45, 36);
                canvas.addHotspot(4870, 46, 206, 50, 42);
                break;

            case 4:
                canvas.pageIndex = 0;
                break;

            case stateBury:
                // All 33 card slots get hand hotspots while burying, since the extra cards are
                // still in the row.
                layoutHandButtons(33);
                showPopup(4);
                break;

            case stateRoundStart:
                for (int i = 0; i < 5; i++)
                    canvas.addHotspot(0x1400 | i, 54 + i * 28, 115, 20, 30);
                showPopup(1);
                break;

            case stateNoCall:
                canvas.addHotspot(5200, 0, 0, 240, 320);
                break;

            case stateTablePlay:
                // Shows popup 10 when the player is to move, and popup 15 otherwise.
                if (turnSeat == 0) showPopup(10);
                else showPopup(15);
                layoutHandButtons(table.tileCount);
                break;

            case stateGameMenu:
                canvas.addHotspot(5633, 69, 112, 105, 29);
                canvas.addHotspot(5634, 69, 140, 105, 29);
                canvas.addHotspot(5635, 69, 167, 105, 40);
                break;

            case stateCallOver:
                // Cleared so that drawCallButtons picks a fresh default under the pair-based
                // overcall rules.
                selectedSlot = -1;
                for (int i = 0; i < 5; i++)
                    canvas.addHotspot(0x1400 | i, 54 + i * 28, 115, 20, 30);
                showPopup(8);
                canvas.pageIndex = 0;
                break;
        }
    }

    public void requestScreen(int state) {
        // Only records the target; nothing changes until applyPendingScreen runs, and a later
        // request before then replaces an earlier one.
        pendingState = state;
    }

    public void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the current screen back to front: table, hand row, buttons or played cards, then the
     * prompt bar and the soft-key labels drawn last.
     */
    public void paint(Graphics g) {
        g.setFont(GameEngine.font);
        switch (screenState) {
            default:
                break;

            case 3:
                canvas.drawIntro(g);
                break;

            case stateBury:
                drawTable(g);
                drawHandRow(g);
                drawEmptyOverlay(g);
                drawPrompt(g);
                drawLeftKey(g, " ", 0xffffff);
                drawRightKey(g, " ", 0xffffff);
                break;

            case stateRoundResult:
                drawTable(g);
                drawRoundResult(g);
                drawPlayerCards(4, g);
                break;

            case stateRoundStart:
                drawTable(g);
                drawHandRow(g);
                drawCallButtons(g);
                drawNothing(g);
                drawPrompt(g);
                break;

            case stateNoCall:
                drawTable(g);
                drawHandRow(g);
                drawMessage(g);
                drawLeftKey(g, " ", 0xffffff);
                drawRightKey(g, " ", 0xffffff);
                break;

            case stateTablePlay:
                drawTable(g);
                drawHandRow(g);
                drawAllSeats(g);
                drawEmptyOverlay(g);
                drawPrompt(g);
                drawLeftKey(g, "游戏菜单", 255);
                break;

            case 0:
                g.drawImage(coverImage, 0, 0, 20);
                int textY = 160 + 60;
                // Outline effect: the text is drawn in black one pixel off in four directions,
                // then in white on top; anchor 17 is TOP|HCENTER.
                if (blinkTimer < 4) {
                    g.setColor(0);
                    g.drawString("按任意键开始", (240 >> 1) - 1, textY, 17);
                    g.drawString("按任意键开始", (240 >> 1) + 1, textY, 17);
                    g.drawString("按任意键开始", 240 >> 1, textY + 1, 17);
                    g.drawString("按任意键开始", 240 >> 1, textY - 1, 17);
                    g.setColor(0xffffff);
                    g.drawString("按任意键开始", 240 >> 1, textY, 17);
                }
                // Anchor 33 is BOTTOM|HCENTER; the black copy, one pixel right and down, acts as a
                // shadow under the white one.
                g.setColor(0);
                g.drawString("示例工作室", (240 >> 1) + 1, (320 - 22) + 1, 33);
                g.drawString("www.studio.example", (240 >> 1) + 1, 320, 33);
                g.setColor(0xffffff);
                g.drawString("示例工作室", 240 >> 1, 320 - 22, 33);
                g.drawString("www.studio.example", 240 >> 1, 320 - 1, 33);
                break;

            case stateGameMenu:
                drawBottomBar(g);
                drawGameMenu(g);
                break;

            case stateCallOver:
                drawTable(g);
                drawHandRow(g);
                drawCallButtons(g);
                drawNothing(g);
                drawPrompt(g);
                drawLeftKey(g, " ", 0xffffff);
                drawRightKey(g, "不反牌", 255);
                break;

            case 1:
                g.drawImage(coverImage, 0, 0, 20);
                drawMainMenu(g);
                break;

            case 4:
                canvas.drawHelp(g);
                break;

            case stateGameOver:
                drawBottomBar(g);
                drawGameOver(g);
                break;

            case 2:
                drawPartnerSelect(g);
                break;
        }
    }

    /**
     * Registers a 13x35 hotspot per card with id 5376 + index (0x1500 + index). The first 18 cards
     * fill the bottom row from x 0; the rest form an upper row at y 194 that ends 6 pixels from
     * the right edge. With 25 cards, the 7 upper ones start at 234 - 7 * 13 = 143, the offset
     * drawHandRow uses.
     */
    private void layoutHandButtons(int count) {
        for (int i = 0; i < (count > 18 ? 18 : count); i++)
            canvas.addHotspot(5376 + i, 0 + 13 * i, 234, 13, 35);

        for (int i = 18; i < count; i++)
            canvas.addHotspot(5376 + i, ((240 - 6) - (count - 18) * 13) + (i - 18) * 13, 194, 13, 35);

        // Table-centre area that confirms a bury or a play.
        canvas.addHotspot(5456, 57, 97, 134, 85);
    }

    private void drawLeftKey(Graphics g, String text, int colour) {
        canvas.drawLeftLabel(g, text, colour);
    }

    private void drawBottomBar(Graphics g) {
        g.setColor(0xF8BB24);
        g.fillRect(0, 320 - 25, 240, 25);
    }

    private void drawRightKey(Graphics g, String text, int colour) {
        canvas.drawRightLabel(g, text, colour);
    }

    /**
     * Centres a 105x97 panel. Because - binds tighter than >>, y = (320 - 97) >> 1 = 111 and x =
     * (240 - 105) >> 1 = 67. Rows are 25 pixels apart and show the four-character slice at j * 4;
     * row 1 switches to the slice at 12 when sound is off.
     */
    private void drawGameMenu(Graphics g) {
        int cols = 5;
        int h = 97;
        int y = 320 - h >> 1;
        int w = cols * 21;
        int x = 240 - w >> 1;
        g.setColor(0x4F6CF6);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 2, 2);
        y += 7;
        for (int j = 0; j < 3; j++) {
            g.setColor(0xF0F0FA);
            int stringOffset = j << 2;
            switch (j) {
                default:
                    break;

                case 5:
                    if (!GameEngine.effectsOn) stringOffset = 24;
                    break;

                case 1:
                    if (Animator.soundLevel == 0) stringOffset = 12;
                    break;
            }
            g.drawSubstring(gameMenuText, stringOffset, 4, 240 >> 1, y + 25 * j, 17);
        }

        drawLeftKey(g, " ", 0xffffff);
        drawRightKey(g, "返回", 255);
    }

    /**
     * Four 26-pixel bands, 29 pixels apart, starting at y 164, each labelled with the next
     * four-character slice of mainMenuText.
     */
    private void drawMainMenu(Graphics g) {
        int y = 160;
        y += 6;
        for (int j = 0; j < 4; j++) {
            g.setColor(0x041247);
            g.fillRect(0, y - 2, 240, 26);
            g.setColor(0xffffff);
            g.drawSubstring(mainMenuText, j << 2, 4, 240 >> 1, y + 1, 17);
            y += 26 + 3;
        }
    }

    /**
     * Left and right page through help, clamped at the first and last page because wrapping is
     * off.
     */
    private void handleHelpKey(int key) {
        switch (key) {
            default:
                break;

            case -3:
            case 52:
                canvas.pageIndex = wrapDecrement(canvas.pageIndex, canvas.pages, false);
                break;

            case -4:
            case 54:
                canvas.pageIndex = wrapIncrement(canvas.pageIndex, canvas.pages, false);
                break;

            case -7:
                requestScreen(1);
                break;
        }
    }

    /**
     * Steps x forward. At or past pages, it wraps to 0 when flag is set and otherwise stays on
     * pages - 1. With pages 5 and x 4, the result is 0 with flag and 4 without.
     */
    public static int wrapIncrement(int x, int pages, boolean flag) {
        x++;
        if (x >= pages) x = flag ? 0 : pages - 1;
        return x;
    }

    /**
     * Mirror of wrapIncrement: below 0, it wraps to pages - 1 when flag is set and otherwise
     * clamps at 0.
     */
    public static int wrapDecrement(int x, int pages, boolean flag) {
        x--;
        if (x < 0) x = flag ? pages - 1 : 0;
        return x;
    }

    /**
     * Settles a round from table.score. At 80 or more, the deal passes to the next seat, on the
     * other team, which gains (score - 80) / 40 levels: 150 gives 1 and 80 gives 0. Below 80, the
     * deal moves two seats and stays with the same team, which gains 1 level for 40..79, 2 for
     * 1..39 and 3 for 0. The new dealer team's level becomes table.variant, and a level above 14
     * ends the game.
     */
    private void scoreRound() {
        // Trump is cleared so the next deal starts without a called suit.
        table.calledSuit = -1;
        if (table.score >= 80) {
            table.dealer++;
            table.dealer %= 4;
            // Team index is seat parity: seats 0 and 2 form team 0, seats 1 and 3 form team 1.
            teamLevels[table.dealer & 1] += (table.score - 80) / 40;
        } else {
            table.dealer += 2;
            table.dealer %= 4;
            if (table.score >= 40) teamLevels[table.dealer & 1]++;
            else if (table.score > 0) teamLevels[table.dealer & 1] += 2;
            else teamLevels[table.dealer & 1] += 3;
        }
        table.variant = teamLevels[table.dealer & 1];
        if (table.variant > 14) requestScreen(stateGameOver);
    }

    /**
     * Bury screen. Cards are toggled with cursor keys or their hotspots, and a negative code marks
     * a selected card. Confirm succeeds only with exactly eight selected. The selection is then
     * decoded into melds, the selected codes are zeroed, the melds are subtracted from the
     * player's hand masks, and the screen moves to bury-done. Any other count shows popup 7.
     */
    private void handleBuryKey(int key) {
        // The whole 33-card row can be navigated while burying, so the cursor wraps within 0..32.
        table.tileCount = 33;
        switch (key) {
            case -4:
            case 54:
                cursorIndex++;
                if (cursorIndex >= table.tileCount) cursorIndex = 0;
                break;

            case -3:
            case 52:
                cursorIndex--;
                if (cursorIndex < 0) cursorIndex = table.tileCount - 1;
                break;

            case -6:
            case 53:
            // 5456 is the table-centre hotspot registered by layoutHandButtons.
            case 5456:
                int count = 0;
                for (int i = 0; i < 33; i++)
                    if (table.codes[i] < 0) count++;

                // 必须正好选中8张底牌
                if (count == 8) {
                    // Decoding must happen before the selection flags are wiped below, since it
                    // reads the negative codes.
                    table.decodeCodes();
                    for (int i = 0; i < 33; i++)
                        if (table.codes[i] < 0) table.codes[i] = 0;

                    // Each of the five masks in melds[0], the trump mask included, is subtracted
                    // from the matching mask of hand[0].
                    for (int i = 0; i < 5; i++)
                        table.hand[0][i] -= table.melds[0][i];
                    table.restoreMelds();
                    requestScreen(stateBuryDone);
                    blinkTimer = 0;
                    animCounter = 0;
                } else {
                    showPopup(7);
                    lastPlayInvalid = true;
                    blinkTimer = 0;
                }
                break;

            default:
                // Hand hotspot ids are 0x1500 plus the card index; the low byte moves the cursor
                // there and flips that card's selection.
                if ((key & 0xff00) != 5376) return;
                cursorIndex = key & 0xff;
                if (table.codes[cursorIndex] >= 0)
                    table.codes[cursorIndex] = table.setFlag(table.codes[cursorIndex]);
                else
                if (table.codes[cursorIndex] < 0)
                    table.codes[cursorIndex] = table.clearFlag(table.codes[cursorIndex]);
                break;

            // Codes -2 and 56 only deselect and codes -1 and 50 only select, so repeated presses
            // leave the card as chosen.
            case -2:
            case 56:
                if (table.codes[cursorIndex] < 0)
                    table.codes[cursorIndex] = table.clearFlag(table.codes[cursorIndex]);
                break;

            case -1:
            case 50:
                if (table.codes[cursorIndex] >= 0)
                    table.codes[cursorIndex] = table.setFlag(table.codes[cursorIndex]);
                break;
        }
    }

    /**
     * Trick play, called once per key event. On a computer seat's turn the key is ignored: the
     * first call plays for that seat and starts a five-call delay, and when the delay runs out the
     * turn passes on. On the player's turn, keys move the cursor and toggle cards, and confirm
     * plays the selection only if table.canDeclare accepts it. advanceTrick runs after every call
     * either way.
     */
    private void handlePlayKey(int key) {
        if (turnSeat != 0) {
            if (dealCount == 0) {
                table.play(turnSeat, roundStep);
                playSound.play();
                // Five more calls pass before the next seat moves, so each play stays on screen
                // for a moment.
                dealCount = 5;
            } else {
                dealCount--;
                if (dealCount == 0) {
                    turnSeat++;
                    // turnSeat may reach 4 here before advanceTrick wraps it, so both 0 and 4 mean
                    // the player is next.
                    if (turnSeat == 4 || turnSeat == 0) showPopup(10);
                    else showPopup(15);
                    roundStep++;
                }
            }
        } else {
            switch (key) {
                // Keys 49 and 51 jump straight to the result and game-over screens.
                case 49:
                    requestScreen(stateRoundResult);
                    break;

                case 51:
                    requestScreen(stateGameOver);
                    break;

                // On this screen, -6 opens the game menu; only 53 and the centre hotspot play
                // cards.
                case -6:
                    requestScreen(stateGameMenu);
                    break;

                case -4:
                case 54:
                    cursorIndex++;
                    if (cursorIndex >= table.tileCount) cursorIndex = 0;
                    break;

                case -3:
                case 52:
                    cursorIndex--;
                    if (cursorIndex < 0) cursorIndex = table.tileCount - 1;
                    break;

                case -2:
                case 56:
                    if (table.codes[cursorIndex] < 0)
                        table.codes[cursorIndex] = table.clearFlag(table.codes[cursorIndex]);
                    break;

                case -1:
                case 50:
                    if (table.codes[cursorIndex] >= 0)
                        table.codes[cursorIndex] = table.setFlag(table.codes[cursorIndex]);
                    break;

                case 53:
                case 5456:
                    table.decodeCodes();
                    // The selection is decoded into melds before canDeclare checks it against the
                    // current trick position in roundStep.
                    if (table.canDeclare(roundStep)) {
                        // On success, the chosen codes are zeroed and compacted out of the row,
                        // the melds leave the hand, and the hand hotspots are rebuilt for the
                        // smaller hand.
                        for (int i = 0; i < 33; i++)
                            if (table.codes[i] < 0) table.codes[i] = 0;

                        table.compact();
                        table.subtractMelds();
                        turnSeat++;
                        roundStep++;
                        playSound.play();
                        canvas.clearHotspots();
                        layoutHandButtons(table.countTiles(0));
                        showPopup(15);
                    } else {
                        // On refusal, popup 14, a sound and a tone signal it, clearMelds(0) drops
                        // the decoded melds, and the cards keep their selection flags.
                        showPopup(14);
                        refusedSound.play();
                        GameEngine.playTone(50, 120);
                        blinkTimer = 0;
                        table.clearMelds(0);
                    }
                    break;

                default:
                    if ((key & 0xff00) != 5376) return;
                    cursorIndex = key & 0xff;
                    if (table.codes[cursorIndex] >= 0)
                        table.codes[cursorIndex] = table.setFlag(table.codes[cursorIndex]);
                    else
                    if (table.codes[cursorIndex] < 0)
                        table.codes[cursorIndex] = table.clearFlag(table.codes[cursorIndex]);
                    break;
            }
        }
        advanceTrick();
    }

    /**
     * Trick bookkeeping after each play step. At roundStep 1 the leader is turnSeat - 1, with 0
     * read as 4 so a lead from seat 3 is found, and table.needed takes the size of that lead.
     * After four plays, chooseClaimSeat picks the next leader, the trick size comes off tileCount,
     * bonus points go to that seat, and melds are cleared unless the hand is over. At tileCount 0
     * the result screen is requested.
     */
    private void advanceTrick() {
        if (roundStep == 1) {
            // Example: seat 3 leads and its turnSeat has already wrapped to 0, so it becomes 4 and
            // countMelds(3) is read.
            if (turnSeat == 0) turnSeat = 4;
            table.needed = table.countMelds(turnSeat - 1);
        }
        turnSeat %= 4;
        if (roundStep == 4) {
            roundStep = 0;
            turnSeat = table.chooseClaimSeat(turnSeat);
            if (turnSeat == 0) showPopup(10);
            // Each seat played needed cards, so the per-seat count drops by needed once per trick.
            table.tileCount -= table.needed;
            table.addBonusPoints(turnSeat);

            if (table.tileCount > 0)
                for (int i = 0; i < 4; i++)
                    table.clearMelds(i);
        }
        if (table.tileCount <= 0) {
            // Zeroed so that the result screen's first key event runs scoreRound.
            dealCount = 0;
            requestScreen(stateRoundResult);
        }
    }

    /**
     * Deals one card every third call. The next card of table.order is revealed in codes from
     * prevCodes, computer seats may call trump if nobody has, and the player's calling counts are
     * updated. After 25 cards (dealCount 0..24) it picks the next screen. No caller means the
     * redeal screen. A computer caller with the player holding a pair and a joker means the
     * overcall screen; any other case goes to round preparation.
     */
    private void dealNextTile() {
        if (tickCounter == 2) {
            tickCounter = 0;
            if (dealCount <= 24) {
                short code = table.codes[table.order[dealCount]] = table.prevCodes[table.order[dealCount]];
                table.moveAll();

                // Seats are tried in the order 1, 2, 3, and the first successful caller stops the
                // loop; clearing selectedSlot lets drawCallButtons pick a default under the
                // overcall rules.
                if (table.callerSeat == -1)
                    for (int i = 1; i < 4; i++)
                        if (tryCallTrump(i)) {
                            showPopup(3);
                            selectedSlot = -1;
                            break;
                        }

                dealCount++;

                switch (table.suitOf(code)) {
                    default:
                        break;

                    case 5:
                        smallJokerCount++;
                        handCounts[4] = 1;
                        break;

                    case 4:
                        bigJokerCount++;
                        handCounts[4] = 1;
                        break;
                }
                // Two of one joker kind raise handCounts[4] to 2, which enables the no-trump
                // button.
                if (bigJokerCount == 2 || smallJokerCount == 2) handCounts[4] = 2;

                // A level card has rank variant - 1, which maps to the same sprite column, variant
                // - 2, that drawTable uses for the level; each suit's count stops at 2.
                if (table.rankOf(code) == table.variant - 1 && handCounts[table.suitOf(code)] < 2)
                    handCounts[table.suitOf(code)]++;
            } else {
                // Both counters restart so the next deal begins cleanly.
                dealCount = 0;
                tickCounter = 0;
                if (table.callerSeat != -1)
                {
                    // levelPair also counts handCounts[4] >= 2, a joker pair.
                    int levelPair = 0;
                    for (int i = 0; i < 5; i++)
                        if (handCounts[i] >= 2) levelPair = 1;

                    if (levelPair != 0 && handCounts[4] >= 1 && table.callerSeat != 0)
                        requestScreen(stateCallOver);
                    else
                        requestScreen(stateRoundPrep);
                }
                else
                    requestScreen(stateNoCall);
            }
        } else {
            tickCounter++;
        }
    }

    /**
     * Paints the shared table: background, desk, curtain strip of twelve 20-pixel tiles, three
     * portraits, the dealer marker beside the dealer's seat, the score and the level card. The
     * score uses three digit frames, so 135 draws 1, 3 and 5. With no trump, the level card is
     * drawn from row 4 instead of a suit row.
     */
    public void drawTable(Graphics g) {
        fillBackground(g, 0xF8BB24);
        g.drawImage(deskImage, 120, 93, 17);
        for (int i = 0; i < 12; i++)
            g.drawImage(curtainImage, i * 20, 0, 20);

        leftPlayerSprite.draw(g, 0, 82, 0, selectionIndex[0]);
        rightPlayerSprite.draw(g, 188, 80, 0, selectionIndex[2]);
        topPlayerSprite.draw(g, 97, 41, 0, selectionIndex[1]);
        switch (table.dealer) {
            default:
                break;

            case 0:
                iconSprite.draw(g, 93, 179, 0, 0);
                break;

            case 1:
                iconSprite.draw(g, 3, 136, 0, 0);
                break;

            case 2:
                iconSprite.draw(g, 135, 78, 0, 0);
                break;

            case 3:
                iconSprite.draw(g, 231, 138, 0, 0);
                break;
        }
        digitSprite.draw(g, 190, 12, 0, table.score / 100);
        digitSprite.draw(g, 200, 12, 0, (table.score % 100) / 10);
        digitSprite.draw(g, 210, 12, 0, table.score % 10);

        if(table.calledSuit == -1)
        {
            pukeSprite.draw(g,0, 0, 4, table.variant - 2);
        } else
        {
            pukeSprite.draw(g, 0, 0, table.calledSuit, table.variant - 2);
        }
    }

    /**
     * Counts the nonzero codes and records splitIndex, the last slot scanned while the count was
     * 18. The bottom row gets the first 18 cards, and the upper row, 37 pixels higher, gets the
     * rest, right-aligned as in layoutHandButtons.
     */
    public void drawHandRow(Graphics g) {
        int startX = 0;
        int bottomY = 239;
        int totalCards = 0;
        int splitIndex = 0;
        for (int i = 0; i < 33; i++) {
            if (table.codes[i] != 0) totalCards++;
            if (totalCards == 18) splitIndex = i;
        }
        // 超过18张时分两行显示
        if (totalCards > 18) {
            drawCardRow(g, splitIndex + 1, 33, (240 - (totalCards - 18) * 13) - 6, bottomY - 37);
            drawCardRow(g, 0, splitIndex + 1, startX, bottomY);
        } else {
            drawCardRow(g, 0, 33, startX, bottomY);
        }
    }

    /**
     * Draws the nonzero codes from start to end - 1, overlapping the 20-pixel frames by stepping
     * 13 pixels. Ordinary suits use column rank - 1, and suits 5 and 4 use column 13 in rows 0 and
     * 1. A negative code is a selected card and is drawn 5 pixels higher.
     */
    private void drawCardRow(Graphics g, int start, int end, int cardX, int cardY) {
        int x = cardX;
        for (int i = start; i < end; i++) {
            if (table.codes[i] != 0) {
                if (table.suitOf(table.codes[i]) < 4) {
                    if (table.codes[i] < 0) {
                        pukeSprite.draw(g, x, cardY - 5, table.suitOf(table.codes[i]), table.rankOf(table.codes[i]) - 1);
                    } else {
                        pukeSprite.draw(g, x, cardY, table.suitOf(table.codes[i]), table.rankOf(table.codes[i]) - 1);
                    }
                    x += 13;
                } else {
                    switch (table.suitOf(table.codes[i])) {
                        default:
                            break;

                        case 5:
                            if (table.codes[i] < 0) {
                                pukeSprite.draw(g, x, cardY - 5, 0, 13);
                            } else {
                                pukeSprite.draw(g, x, cardY, 0, 13);
                            }
                            x += 13;
                            break;

                        case 4:
                            if (table.codes[i] < 0) {
                                pukeSprite.draw(g, x, cardY - 5, 1, 13);
                            } else {
                                pukeSprite.draw(g, x, cardY, 1, 13);
                            }
                            x += 13;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Paints the five call buttons as enabled or greyed and also gives selectedSlot the default
     * the key handlers need before they accept input. With no caller yet, a suit needs one level
     * card and a joker; after a computer call it needs a pair and a joker. No-trump needs a joker
     * pair in both cases, and nothing is drawn when the player is the caller.
     */
    private void drawCallButtons(Graphics g) {
        int y = 115;
        int x = 54;
        int spacing = 28;
        if (table.callerSeat == -1) {
            // 无主按钮
            if (handCounts[4] == 2) {
                handSprite.draw(g, x, y, 0, 0);
                if( selectedSlot == -1 ) selectedSlot = 0;
            }
            else {
                handSprite.draw(g, x, y, 0, 1);
            }
            // 花色按钮
            for (int button = 1; button < 5; button++)
                if (handCounts[4 - button] > 0 && handCounts[4] > 0)
                    handSprite.draw(g, x + button * spacing, y, button, 0);
                else
                    handSprite.draw(g, x + button * spacing, y, button, 1);

            if( selectedSlot == -1 )
            {
                // The loop overwrites on each hit, so the highest qualifying slot wins: with slots
                // 1 and 3 open, slot 3 is chosen.
                for (int button = 1; button < 5; button++)
                    if( (handCounts[4 - button] > 0) && (handCounts[4] > 0) ) selectedSlot = button;
            }
        }else if (table.callerSeat != 0) {
            // 无主按钮
            if (handCounts[4] == 2) {
                handSprite.draw(g, x, y, 0, 0);
                if (selectedSlot == -1) selectedSlot = 0;
            }
            else {
                handSprite.draw(g, x, y, 0, 1);
            }
            // 花色按钮，反牌需要成对
            for (int button = 1; button < 5; button++)
                if (handCounts[4 - button] >= 2 && handCounts[4] > 0)
                    handSprite.draw(g, x + button * spacing, y, button, 0);
                else
                    handSprite.draw(g, x + button * spacing, y, button, 1);

            if( selectedSlot == -1 ) {
                for (int button = 1; button < 5; button++)
                    if( (handCounts[4 - button] >= 2) && (handCounts[4] > 0) ) selectedSlot = button;
            }
        }
    }

    private void drawNothing( Graphics g )
    {
    }

    /**
     * Draws one hand from its five bitmasks, the trump mask first, stepping 13 pixels from x 68.
     * Going down from bit 13 of hand[player][4]: bits 0..7 are two per suit of level cards (bit 5
     * gives row 2), bits 8..9 are level cards in the trump suit's row, and bits 10..13 are the
     * joker column. Each suit mask holds two bits per rank, column bit >> 1.
     */
    private void drawPlayerCards(int player, Graphics g) {
        int x = 240 / 2 - 52;
        int y = 94;
        int row = 0;
        int column = 0;
        for (int bit = 13; bit >= 0; bit--)
            if ((table.hand[player][4] >> bit & 1) > 0) {
                switch (bit) {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        row = bit >> 1;
                        column = table.variant - 2;
                        break;

                    case 8:
                    case 9:
                        row = table.calledSuit;
                        column = table.variant - 2;
                        break;

                    case 10:
                    case 11:
                        row = 1;
                        column = 13;
                        break;

                    case 12:
                    case 13:
                        row = 0;
                        column = 13;
                        break;
                }
                pukeSprite.draw(g, x, y, row, column);
                x += 13;
            }

        for (int suit = 0; suit < 4; suit++)
            if (table.hand[player][suit] != 0) {
                for (int bit = 25; bit >= 0; bit--)
                    if ((table.hand[player][suit] >> bit & 1) > 0) {
                        pukeSprite.draw(g, x, y, suit, bit >> 1);
                        x += 13;
                    }

            }

    }

    /**
     * Draws the melds a seat played in the current trick, using the same mask layout as
     * drawPlayerCards. Drawing starts left of each seat's anchor by half of table.needed cards:
     * with needed 4, the player's cards start at 120 - 26 = 94, y 167.
     */
    private void drawSeatCards(int player, Graphics g) {
        int x = 0;
        int y = 0;
        int row = 0;
        int column = 0;
        switch (player) {
            case 0:
                x = 240 / 2 - 13 * (table.needed >> 1);
                y = 167;
                break;

            case 1:
                x = 40 - 13 * (table.needed >> 1);
                y = 115;
                break;

            case 2:
                x = 240 / 2 - 13 * (table.needed >> 1);
                y = 71;
                break;

            case 3:
                x = (240 - 50) - 13 * (table.needed >> 1);
                y = 115;
                break;
        }
        for (int bit = 13; bit >= 0; bit--)
            if ((table.melds[player][4] >> bit & 1) > 0) {
                switch (bit) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        row = bit >> 1;
                        column = table.variant - 2;
                        break;

                    case 8:
                    case 9:
                        row = table.calledSuit;
                        column = table.variant - 2;
                        break;

                    case 10:
                    case 11:
                        row = 1;
                        column = 13;
                        break;

                    case 12:
                    case 13:
                        row = 0;
                        column = 13;
                        break;
                }
                pukeSprite.draw(g, x, y, row, column);
                x += 13;
            }

        for (int suit = 0; suit < 4; suit++)
            if (table.melds[player][suit] != 0) {
                for (int bit = 25; bit >= 0; bit--)
                    if ((table.melds[player][suit] >> bit & 1) > 0) {
                        pukeSprite.draw(g, x, y, suit, bit >> 1);
                        x += 13;
                    }

            }

    }

    private void drawAllSeats(Graphics g) {
        for (int i = 0; i < 4; i++) drawSeatCards(i, g);

    }

    /**
     * Result panel 126x141 at (57, 89). Win or loss is read from dealer parity after scoreRound
     * has moved the deal, so team 0 holding the deal shows a win. Score, level and dealer name
     * follow, 23 pixels apart.
     */
    private void drawRoundResult(Graphics g) {
        int cols = 6;
        int h = 141;
        int y = 320 - h >> 1;
        int w = cols * 21;
        int x = 240 - w >> 1;
        g.setColor(0x4F6CF6);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 2, 2);
        y += 6;
        String result;
        if ((table.dealer & 1) == 0) result = "本轮你赢了";
        else
            result = "本轮你输了";
        y += 34;
        g.drawLine(x + 6, y, (x + 6) - 12 + w, y);
        y += 6;
        g.drawString(result, 240 >> 1, y, 17);
        y += 23;
        g.drawString("分:" + table.score, 240 >> 1, y, 17);
        y += 23;
        g.drawString("打:" + table.variant, 240 >> 1, y, 17);
        y += 23;
        String dealerName = "";
        switch (table.dealer) {
            default:
                break;

            case 0:
                dealerName = "本家";
                break;

            case 1:
                dealerName = "下家";
                break;

            case 2:
                dealerName = "对家";
                break;

            case 3:
                dealerName = "上家";
                break;
        }
        g.drawString("庄:" + dealerName, 240 >> 1, y, 17);
        drawLeftKey(g, "继续", 255);
    }

    /**
     * Panel 168x66 at (36, 127); the message is chosen by dealer parity as on the result screen,
     * and the bottom bar is refilled at messageY.
     */
    private void drawGameOver(Graphics g) {
        int cols = 8;
        int h = 66;
        int y = 320 - h >> 1;
        int w = cols * 21;
        int x = 240 - w >> 1;
        g.setColor(0x4F6CF6);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 2, 2);
        y += 10;
        String result;
        if ((table.dealer & 1) == 0) result = "恭喜你,大获全胜";
        else
            result = "很可惜，你输了";
        g.drawString(result, 240 >> 1, y, 17);
        g.drawLine(x + 6, y + 21, (x + 6) - 12 + w, y + 21);
        g.setColor(0xffff00);
        y += 21 + 5;
        g.drawString("返回主菜单", 240 >> 1, y, 17);
        g.setColor(0x1372ED);
        g.fillRect(0, messageY, 240, messageHeight);
        drawLeftKey(g, "确定", 255);
    }

    private void drawEmptyOverlay(Graphics g) {
    }

    private void drawMessage(Graphics g) {
        g.setColor(0x1372ED);
        g.fillRect(0, messageY, 240, messageHeight);
        g.setColor(0xffffff);
        g.drawString(messageText, 240 / 2, messageY, 17);
    }

    /**
     * Setup screen: the opponent portraits at the top, the partner below, the level label picked
     * by selectionIndex[2], and frame markers around the focused row. The focused row's title is
     * drawn in colour 255, the other in black.
     */
    private void drawPartnerSelect(Graphics g) {
        fillBackground(g, 0x89FF1B);
        g.setColor(0x89FF1B);
        g.fillRect(8, 8, 240 - 16, 320 - 16);
        leftPlayerSprite.draw(g, 126, 54, 0, selectionIndex[0]);
        rightPlayerSprite.draw(g, 70, 51, 0, selectionIndex[2]);
        g.setColor(0x89FF1B);
        g.fillRect(67, 131, 103, 25);
        g.setColor(0xFFFF88);
        g.fillRect(67, 131, 103, 25);

        g.setColor(0);

        topPlayerSprite.draw(g, 99, 204, 0, selectionIndex[1]);
        switch (selectionIndex[2]) {
            default:
                break;

            case 0:
                g.drawString("初级水平", 121, 134, 17);
                break;

            case 1:
                g.drawString("中级水平", 121, 134, 17);
                break;

            case 2:
                g.drawString("高级水平", 121, 134, 17);
                break;
        }
        if (menuIndex == 0) {
            menuFrameSprite.draw(g, 47, 78, 8, 0);
            menuFrameSprite.draw(g, 187, 78, 9, 0);
        }
        if (menuIndex == 1) {
            menuFrameSprite.draw(g, 70, 225, 8, 0);
            menuFrameSprite.draw(g, 158, 225, 9, 0);
        }
        g.setColor(menuIndex != 0 ? 0 : 255);
        g.drawString("选择对手", 29, 26, 20);
        g.setColor(menuIndex != 1 ? 0 : 255);
        g.drawString("选择对家", 29, 180, 20);
        drawLeftKey(g, "确定", 255);
        drawRightKey(g, "返回", 255);
    }

    /**
     * Decides whether computer seat seat calls trump during the deal. It requires some joker bit
     * (0x3c00, bits 10..13) in hand[seat][4], then picks, among suits holding a level card, the
     * one with the most cards by countTilesAt. Any count is enough with no dealer yet or on the
     * dealer's team, otherwise at least 5. Failing that, a pair of one joker kind plus more than 6
     * cards in group 4 calls no-trump; otherwise caller and suit reset to -1.
     */
    private boolean tryCallTrump(int seat) {
        int num = 0;
        int suit = -1;
        if ((table.hand[seat][4] & 0x3c00) > 0) {
            for (int i = 0; i < 4; i++) {
                // 3 << (i << 1) selects suit i's two level-card bits; for i = 2 that is 0x30.
                if ((table.hand[seat][4] & 3 << (i << 1)) > 0 && table.countTilesAt(seat, i) > num) {
                    num = table.countTilesAt(seat, i);
                    suit = i;
                }
            }
            int target = 5;
            if (table.dealer == -1) {
                target = 0;
            } else if ((table.dealer & 1) == (seat & 1)) {
                target = 0;
            }
            if (num >= target && suit > -1) {
                table.calledSuit = suit;
                table.callerSeat = seat;
                return true;
            }
            if (((table.hand[seat][4] & 0xc00) == 0xc00 || (table.hand[seat][4] & 0x3000) == 0x3000) && table.countTilesAt(seat, 4) > 6) {
                table.calledSuit = -1;
                table.callerSeat = seat;
                return true;
            }
        }

        table.callerSeat = -1;
        table.calledSuit = -1;
        return false;
    }

    /**
     * A negative popupType stops the timer. Otherwise a popup lasts 11 ticks: once popupTimer
     * passes 10, showPopup swaps in popupTimeouts[popupType], clearing the inserted text and
     * restarting the count.
     */
    private void tickPopupTimer() {
        if (popupType < 0) return;
        popupTimer++;
        if (popupTimer > 10) showPopup(popupTimeouts[popupType]);
    }

    public void showPopup(int id) {
        // Every new popup discards inserted text, so callers append pieces after showing it.
        clearPopupText();
        popupType = id;
        popupTimer = 0;
    }

    public void clearPopupText() {
        popupText.delete(0, popupText.length());
        appendCount = 0;
        packedInsertLengths = 0;
    }

    /**
     * Stores the added length in the next four-bit slot: two pieces of length 2 give 2 + (2 << 4)
     * = 34. Each piece must be at most 15 characters, and at most eight pieces fit in the int.
     */
    public void appendPopupText(String s) {
        int length = popupText.length();
        popupText.append(s);
        int newLen = popupText.length();
        packedInsertLengths += (newLen - length) << (appendCount << 2);
        appendCount++;
    }

    /**
     * Draws prompt popupType, which starts at textOffsets and spans textLengths characters of the
     * shared prompt string. When segmentLengths equals the total, the prompt is one piece and is
     * drawn centred directly. Otherwise each four-bit field is one prompt piece, followed by the
     * next popupText piece sized from packedInsertLengths, starting at an x that centres the
     * combined width.
     */
    private void drawPrompt(Graphics g) {
        g.setColor(0x1372ED);
        g.fillRect(0, messageY, 240, messageHeight);
        g.setColor(0xffffff);
        if (segmentLengths[popupType] == textLengths[popupType]) {
            g.drawSubstring("正在发牌点击花色亮牌 亮  请扣8张底牌点牌面选择/取消牌点屏幕中央扣牌只能扣 8 张点花色反牌左下角按钮不反牌轮到你出牌了点牌面选择/取消牌点屏幕中央发牌右下角按钮菜单不能出此牌请稍候...", textOffsets[popupType], textLengths[popupType], 240 >> 1, 320 - 48, 17);
            return;
        }
        // 提示文字分段显示，段间插入追加的文字
        int y = 320 - 48;
        int offset = textOffsets[popupType];
        byte length = textLengths[popupType];
        int x = (240 - (GameEngine.font.substringWidth("正在发牌点击花色亮牌 亮  请扣8张底牌点牌面选择/取消牌点屏幕中央扣牌只能扣 8 张点花色反牌左下角按钮不反牌轮到你出牌了点牌面选择/取消牌点屏幕中央发牌右下角按钮菜单不能出此牌请稍候...", offset, length) + GameEngine.font.stringWidth(popupText.toString()))) >> 1;
        int segments = segmentLengths[popupType];
        int inserts = packedInsertLengths;
        int insertOffset = 0;
        // Stops when the segment fields run out, so inserts beyond the last segment are not drawn.
        while (segments > 0) {
            g.drawSubstring("正在发牌点击花色亮牌 亮  请扣8张底牌点牌面选择/取消牌点屏幕中央扣牌只能扣 8 张点花色反牌左下角按钮不反牌轮到你出牌了点牌面选择/取消牌点屏幕中央发牌右下角按钮菜单不能出此牌请稍候...", offset, segments & 0xf, x, y, 20);

            x += GameEngine.font.substringWidth("正在发牌点击花色亮牌 亮  请扣8张底牌点牌面选择/取消牌点屏幕中央扣牌只能扣 8 张点花色反牌左下角按钮不反牌轮到你出牌了点牌面选择/取消牌点屏幕中央发牌右下角按钮菜单不能出此牌请稍候...", offset, segments & 0xf);
            offset += segments & 0xf;
            segments >>= 4;
            if (inserts > 0) {
                g.drawSubstring(popupText.toString(), insertOffset, inserts & 0xf, x, y, 20);

                x += GameEngine.font.substringWidth(popupText.toString(), insertOffset, inserts & 0xf);
                insertOffset += inserts & 0xf;
                inserts >>= 4;
            }
        }
    }

    /**
     * Reads 16 six-byte records from the resource /dlg, each holding total length, timeout target,
     * segment lengths and offset. The arrays are allocated before reading and errors are
     * swallowed, so a missing or short resource leaves the remaining entries at zero. Closing has
     * its own try, so a failure there is ignored as well.
     */
    private void loadPrompts() {
        DataInputStream in = null;
        try {
            in = new DataInputStream("".getClass().getResourceAsStream("/dlg"));
            segmentLengths = new short[16];
            textOffsets = new short[16];
            textLengths = new byte[16];
            popupTimeouts = new byte[16];
            for (int i = 0; i < 16; i++) {
                textLengths[i] = in.readByte();
                popupTimeouts[i] = in.readByte();
                segmentLengths[i] = in.readShort();
                textOffsets[i] = in.readShort();
            }

        } catch (Exception ex) {
        }
        try {
            in.close();
        } catch (Exception ex) {
        }
        in = null;
    }

    /**
     * Level of each team, indexed by seat parity; scoreRound copies the dealer team's entry into
     * table.variant.
     */
    private byte[] teamLevels;
    private int pendingAction;
}
