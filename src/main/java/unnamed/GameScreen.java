package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public abstract class GameScreen extends ab {
    /**
     * Record ids passed to g.a_9 for reading and to b(...) for writing: F_GAME_SETTINGS holds the
     * unlock masks, progress, 28 stat values and 24 achievement flags, while F_GAME_DATA holds
     * levelData and the best recordings.
     */
    private static final int F_GAME_SETTINGS = 1;
    private static final int F_GAME_DATA = 2;

    private long lastTickTime;
    /**
     * Seven ints per level for 50 levels (350 in all): slot 1 holds the level's best rating 0 to
     * 3, slot 3 its best score or time, and slots 2, 4 and 5 are counters raised by
     * incrementCounter. It stays null until readProgressData runs, and both write methods do
     * nothing while it is null.
     */
    private int[] levelData;
    /**
     * One byte block per level, replaced only when a run sets a new record, and saved with the
     * progress data; lastRecordings below keeps the latest run of each level in memory only and is
     * never written.
     */
    private byte[][] bestRecordings;
    private byte[][] lastRecordings;
    /**
     * Both flags are set from the mode given to startLevel; together with demoLevel they decide
     * isIdle, which gates input, rating, saving and HUD drawing.
     */
    private boolean replayMode;
    private boolean demoMode;
    /**
     * The state last accepted by setState; b_2, h, Z, a(boolean) and many events branch on it, and
     * a value above 7 means the startup sequence is over.
     */
    public int screenState;
    /**
     * Copied from screenState by event 40 when condition 5 holds; b_2 treats a match as leave to
     * quit states 1, 3, 6 or 7 without waiting for e(0) or e(1).
     */
    private int skipState;
    public int spareValue;
    public int spareCount;
    public p[] sprites;
    public p player;
    public p ghost;
    public s sceneContext;
    public int spareIndex = -1;
    public int goalStart;
    public int goalEnd;
    /**
     * resultApplied makes sure a run is rated once whichever path finishes it; levelFinished
     * guards the end-of-run block in b_2 that stores the recordings.
     */
    private boolean resultApplied;
    private boolean levelFinished;
    /**
     * Counted down by checkAchievements; while it is positive no achievement is checked and
     * condition 12 in a_3 reports true.
     */
    private int achievementCooldown;
    /**
     * Index 0 to 23 of the next achievement checkAchievements examines; it wraps to 0 and
     * recordLevelStats sweeps it through every index.
     */
    private int achievementCursor;
    /**
     * True for a level whose g.b(192, level, 2) is 0; such a level sends no rating gain and no
     * progress and forces the first option to 0 in startLevel.
     */
    private boolean trainingLevel;
    /**
     * Unit bits granted only for the current training level; setupLevel clears and refills it, and
     * isUnlocked ORs it with unlockedUnits.
     */
    private int trainingUnlocks;
    private int frameStep;
    /**
     * Fraction of a tick in 1/1024 units carried between frames; only whole multiples of 1024
     * become ticks.
     */
    private int timeAccumulator;
    private int tickCount;
    public int spareTime;
    public int spareTotal;
    /**
     * Whole ticks still to run this frame; the loop in b_2 ends with it at -1, so a later frame
     * that adds no whole tick runs no tick.
     */
    private int pendingTicks;
    private int currentLevel;
    /**
     * Text id shown in menu 29; a negative value makes event 49 skip that menu and start the level
     * at once.
     */
    private int infoTextId;
    /**
     * Rating 0 to 3 of the last rated run; conditions 23, 24 and 27 in a_3 read it, and menu 15
     * shows success when it is not 0.
     */
    public int lastRating;
    private boolean newRecord;
    private boolean hasRecord;
    /**
     * Points by which the last run raised the level's value from g.b(149, rating, 2); used as the
     * number of star spacers in menu 15 and as the argument of event 56.
     */
    private int ratingGain;
    /**
     * Bit masks where bit n set means unit n (or setup n) is available; readSettings seeds
     * defaults and ORs in the saved masks, and advanceProgress adds bits for each reward row
     * crossed.
     */
    private int unlockedUnits;
    private int unlockedSetups;
    /**
     * Running total compared against each reward row's time from getRowTime; advanceProgress never
     * lets it drop below 0, and isLevelUnlocked tests it against a level's required row.
     */
    private int progress;
    /**
     * Row views built by advanceProgress for the rewards just crossed; menu 15 attaches them once
     * and then drops the list, and condition 25 tests whether any are waiting.
     */
    private Vector rowViews;
    private boolean hasNextReward;
    /**
     * Set by loadLevel for the menus; currentLevel, by contrast, changes only in startLevel and
     * only when isIdle.
     */
    private int selectedLevel;
    private int selectedLevelType;
    /**
     * Group used to limit demo selection; -1 means any level, and b_2 returns it to -1 whenever
     * menu 6 or 18 is shown.
     */
    private int currentGroup = -1;
    private int groupMenuIndex;
    public int levelType;
    /**
     * Level of the running demo, or -1; startLevel resets it, and any value from 0 up makes isIdle
     * false.
     */
    public int demoLevel = -1;
    private int chosenSetup;
    private int highlightedSetup;
    private int viewWidth;
    private int viewHeight;
    public int viewCenterX;
    public int viewCenterY;
    /**
     * Twelve slots are allocated but layoutHud fills only 0 to 6: slots 0 to 2 are action icons
     * whose codes in hudKeyCodes are the ones b_2 polls, and slots 3 to 6 are the pad positions
     * that drawUnitIcon reuses.
     */
    private h[] hudSlots;
    private int[] hudSlotFlags;
    private int[] hudKeyCodes;
    /**
     * Set when a playback starts while menu 33 is shown, so that state 12 returns to menu 33
     * instead of restarting the level.
     */
    private boolean fromStatsScreen;
    public h viewRect;
    /**
     * State to restore after event 34, stored by event 33; -1 means no restore is pending.
     */
    private int returnState = -1;
    /**
     * menuStyle is the last style passed to b_6, or the one event 34 picks while it is -1;
     * pendingStyle is set by beginPlayback and applied by g() when menu 5 is active.
     */
    private int menuStyle = -1;
    private int pendingStyle = -1;
    /**
     * pausedDuringGame marks a pause taken during a run and lets event 37 restart playback;
     * ignoreNextResume makes the next trigger in g() do nothing after event 35.
     */
    private boolean pausedDuringGame = false;
    private boolean ignoreNextResume = false;
    private int saveSlotCount = 4;
    /**
     * Text ids for the reward rows built in one advanceProgress call, indexed by each row's order
     * within that call.
     */
    private int[] rewardTextIds = {30, 31, 32, 33};
    /**
     * Units 0 to 11 split as tier unit >> 2 and kind unit & 3; for example unit 6 uses
     * tierKeyTextIds[1] and unitKeyTextIds[2].
     */
    private static final int[] tierTitleIds = {34, 35, 36};
    private static final int[] tierKeyTextIds = {308, 304, 305};
    private static final int[] unitKeyTextIds = {310, 311, 312, 313};
    private StringBuffer statusText = new StringBuffer();
    /**
     * Pixel offsets of a 3 by 3 point grid, index row * 3 + column; drawText fills them for the
     * current size and drawGlyph reads them.
     */
    private int[] glyphX = new int[9];
    private int[] glyphY = new int[9];
    /**
     * Starts at 255 when the player reports g(16) and drops by 8 each drawn frame while the player
     * is in state 2.
     */
    private int shakeAmount;
    private static int[] setupImageIds = {119, 120, 121, 122};
    /**
     * Scratch arrays reused by fillTriangle so it allocates nothing per call.
     */
    private int[] triangleOrder = new int[3];
    private f[] triangleVertices = new f[3];
    /**
     * Sizes in 1/1024 pixels, so 6144 is a 6-pixel glyph; a_6 rescales both with the screen.
     */
    private int textSize = 6144;
    private int comboTextSize = 4096;
    private int shownScore = 0;
    private int shownCombo = 0;
    /**
     * Roll animation position from 0 to 1024, raised by 128 per drawn frame, so a roll takes eight
     * frames; at 1024 the score is drawn plainly.
     */
    private int scrollProgress = 1024;
    private char[] previousDigits = new char[9];
    private char[] currentDigits = {'0', '0', '0', 0, 0, 0, '0', '0', '0'};
    private int previousDigitCount = 0;
    private int currentDigitCount = 3;
    private char[] comboDigits = new char[9];
    private int comboDigitCount = 0;
    /**
     * Colours chosen by message level, with the level bounded to 0 to 3 before indexing.
     */
    private int[] comboColors = {-1, -5570646, -22016, -65281};
    /**
     * Point index pairs read by drawGlyph; startSession loads them, so no text may be drawn before
     * it runs.
     */
    private byte[] glyphData;
    private int chargeBarTop;
    /**
     * Progress still missing to the next reward row for the level loaded by loadLevel, shown as
     * that many spacers in the results menu.
     */
    private int stepsToReward;

    /**
     * b_2 calls this with 1024 on frames outside play, and during play once with 1024 before the
     * tick loop and once with the leftover timeAccumulator after it.
     */
    protected abstract void advanceTime(int amount);

    /**
     * Only the recordings of the latest runs and the view rectangle are created here; levelData
     * and bestRecordings wait for readProgressData.
     */
    public GameScreen() {
        ac(209);
        dD = 178;
        dy = 202;
        super.m = 151;
        dE = 0;
        sprites = new p[2];
        lastRecordings = new byte[50][];
        viewRect = new h();
    }

    public void a_6(int width, int height) {
        // The superclass handles the new size first because viewRect is copied from n_3 and all
        // HUD positions below derive from viewRect.
        super.a_6(width, height);
        viewRect.a_3(n_3);
        viewWidth = viewRect.getWidth();
        viewHeight = viewRect.getHeight();
        viewCenterX = viewRect.getCenterX();
        viewCenterY = viewRect.getCenterY();
        g.n(12);
        layoutHud();
        // Scale is min(width, height) relative to 240 in 1/1024 units; at 176x208 it is 176 * 1024
        // / 240 = 750, giving textSize 4500 and comboTextSize 3000, which the floor of 4096 then
        // raises to 4096.
        int scale = (Math.min(width, height) << 10) / 240;
        textSize = scale * 6144 >> 10;
        comboTextSize = scale * 4096 >> 10;
        textSize = Math.max(4096, textSize);
        comboTextSize = Math.max(4096, comboTextSize);
        updateLayout();
    }

    private void layoutHud() {
        // Runs only once g.f_3(148) reports true; startSession calls this again after g.s(148), so
        // the HUD is laid out even if the first resize came earlier.
        if (g.f_3(148)) {
            // Slots are created once and then only repositioned on later resizes.
            if (hudSlots == null) {
                hudSlots = new h[12];
                hudSlotFlags = new int[12];
                hudKeyCodes = new int[12];
                for (int i = 0; i < 12; i++) {
                    hudSlots[i] = new h();
                }
            }
            int iconWidth = g.n_3(2);
            int iconHeight = g.o_2(2);
            int barHeight = g.o_2(5);
            h area = this.viewRect;
            // The action row sits with its bottom at 988/1024 of the view height; with Q 0, height
            // 320 and icon height 20 that is 308 - 20 = 288, and the charge bars are centred on
            // the same row.
            int rowY = area.Q + (area.getHeight() * 988 >> 10) - iconHeight;
            chargeBarTop = rowY + (iconHeight - barHeight >> 1);
            // The left icon starts at 200/1024 of the width; the middle icon is centred; the right
            // icon lies past the middle by the same gap that separates left and middle, so for
            // width 240 and icon width 20 the x values are 46, 109 and 172.
            int leftX = area.P + (area.getWidth() * 200 >> 10);
            int middleX = area.getCenterX() - iconWidth / 2 - 1;
            int rightX = middleX + iconWidth + 1 + (middleX - leftX - iconWidth - 3) + 2;
            hudSlots[0].set(leftX, rowY, iconWidth, iconHeight);
            hudSlots[1].set(middleX, rowY, iconWidth, iconHeight);
            hudSlots[2].set(rightX, rowY, iconWidth, iconHeight);
            // These codes are the ones b_2 polls: 1040 for slot 0, 129 for slot 1 and 8196 for
            // slot 2.
            hudKeyCodes[0] = 1040;
            hudKeyCodes[1] = 129;
            hudKeyCodes[2] = 8196;
            hudSlotFlags[0] = 1;
            hudSlotFlags[1] = 1;
            hudSlotFlags[2] = 1;
            int centerX = area.getCenterX();
            int padY = area.Q + (area.getHeight() - iconHeight) / 2;
            // The pad is centred in the view with left and right one quarter of the shorter side
            // away; the vertical spacing is the room left below, capped at that same quarter.
            int padSpacing = Math.min(area.getWidth(), area.getHeight()) / 4;
            int verticalSpacing;
            if ((verticalSpacing = area.S - iconHeight * 2 - padY) > padSpacing) {
                verticalSpacing = padSpacing;
            }
            int padWidth = g.n_3(6);
            int padHeight = g.o_2(6);
            // direction pad: left, right, up, down
            h left = hudSlots[3];
            left.set(0, 0, padWidth, padHeight);
            left.setCenter(centerX - padSpacing, padY);
            h right = hudSlots[4];
            right.set(0, 0, padWidth, padHeight);
            right.setCenter(centerX + padSpacing, padY);
            h up = hudSlots[5];
            up.set(0, 0, padWidth, padHeight);
            up.setCenter(centerX, padY - verticalSpacing);
            h down = hudSlots[6];
            down.set(0, 0, padWidth, padHeight);
            down.setCenter(centerX, padY + verticalSpacing);
        }
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    protected final void i_3() {
        super.i_3();
    }

    protected final void O() {
        // Save names are installed only while g.a() returns null, so later calls keep the first
        // set.
        if (g.a() == null) {
            String[] saveNames = new String[saveSlotCount];
            String appName = e_3[0];
            // A missing first entry of e_3, or the text "NULL", gives an empty prefix, so the
            // names become "_opt", "", "_his" and "".
            if ("NULL".equals(appName) || appName == null) {
                appName = "";
            }
            saveNames[0] = appName + "_opt";
            saveNames[1] = appName + "";
            saveNames[2] = appName + "_his";
            saveNames[3] = appName + "";
            g.a(saveNames);
        }
    }

    protected final void a_5() {
        super.a_5();
        // State 1 is entered only after q.a has been set from a_3.
        q.a = q.a(a_3);
        setState(1);
    }

    public final void a(boolean hidden) {
        super.a(hidden);
        // Only after the startup sequence (state above 7) and only when hidden; style 1 is picked
        // when f_3[dA] is 6, otherwise style 0.
        if (screenState > 7 && hidden) {
            if (f_3[dA] == 6) {
                b_6(1);
                return;
            }
            b_6(0);
        }
    }

    private void setState(int nextState) {
        // The loop exists for state 12, which saves and then continues with state 8 instead of
        // returning; every other branch returns.
        while (true) {
            // Requests for a startup state are ignored while the current menu dA passes a_11(dA,
            // 4).
            if (nextState <= 7 && dA >= 0 && a_11(dA, 4)) {
                return;
            }
            // Re-entering the current state does nothing, so each case runs once per change.
            if (nextState == screenState) {
                return;
            }
            screenState = nextState;
            switch (nextState) {
                case 1:
                    // State 1 moves straight on to 2, so it is never seen by b_2 unless the
                    // recursive call is refused.
                    setState(2);
                    return;
                case 2:
                    w(0, 1);
                    d(0, 2500);
                    return;
                case 4:
                    u(3, -1 - dF);
                    w(3, 1);
                    return;
                case 5:
                    w(4, 1);
                    return;
                case 6:
                    w(1, 1);
                    d(0, 2500);
                    return;
                case 7:
                    w(2, 1);
                    // Time is recorded when state 7 starts; b_2 leaves the state once e(1) holds
                    // or the user skips.
                    lastTickTime = System.currentTimeMillis();
                    d(1, 6000);
                    return;
                case 9:
                    d_2(1);
                    b_6(2);
                    return;
                case 10:
                    d_2(2);
                    b_6(1);
                    return;
                case 11:
                    // a_12 may be null; the pause call is made only when it exists.
                    if (a_12 != null) {
                        a_12.pause();
                    }
                    return;
                case 12:
                    // A run played through isIdle saves both records and switches the menu to 33,
                    // storing the previous menu id in f_3[33] first.
                    if (isIdle()) {
                        writeSettings();
                        writeProgressData();
                        if (33 != dA) {
                            f_3[33] = (byte) dA;
                            super.al();
                            dA = 33;
                            a_14 = null;
                        }
                        ad(15);
                    } else {
                        writeSettings();
                        // Playback saves only settings, since it produced no new best recording,
                        // then goes back to menu 33 when it was started from there or restarts the
                        // current level in mode 0.
                        if (fromStatsScreen) {
                            ad(33);
                        } else {
                            loadLevel(currentLevel);
                            startLevel(0, currentLevel);
                            w(13, -1);
                        }
                    }
                    // a finished level falls through to the results state
                    nextState = 8;
                    continue;
                default:
                    break;
            }
            return;
        }
    }

    public final void a(int evtId) {
        // arg is the argument part and a.a_4(evtId) the selector that picks the case.
        int arg = a.b(evtId);
        switch (a.a_4(evtId)) {
            case 15:
                super.a(evtId);
                if (screenState == 5) {
                    setState(6);
                    return;
                }
                break;
            case 16:
                super.a(evtId);
                u(3, K());
                // Event 16 moves from state 4 to 5; in any other state it sends event 19 through
                // this handler.
                if (screenState == 4) {
                    setState(5);
                    return;
                }
                a(19);
                return;
            case 26:
                {
                    int menu = I();
                    // When option 4 is 1 and menu 13 is shown, playback starts through
                    // beginPlayback instead of entering state 9 at once.
                    if (J(4) == 1 && menu == 13) {
                        beginPlayback(2);
                        return;
                    }
                    ad(25);
                    if (menu == 13) {
                        setState(9);
                        break;
                    }
                    ad(13);
                    return;
                }
            case 27:
                ad(13);
                return;
            case 28:
                // The argument is the level id; it comes from event 32 or from a level list item
                // whose command has 28 in its low bits.
                loadLevel(arg);
                startLevel(0, selectedLevel);
                if (trainingLevel) {
                    ad(29);
                    return;
                }
                ad(13);
                return;
            case 29:
            case 30:
            case 31:
                {
                    fromStatsScreen = false;
                    // Starting a playback while menu 33 is shown sets fromStatsScreen, so state 12
                    // later returns there.
                    if (I() == 33) {
                        fromStatsScreen = true;
                        am();
                    }
                    int mode = 0;
                    // These tests compare the whole evtId, so they match only when no argument
                    // bits are set: 29 gives mode 1, 31 mode 2 and 30 mode 3, and modes 1 to 3
                    // make isIdle false.
                    if (evtId == 29) {
                        mode = 1;
                    }
                    if (evtId == 31) {
                        mode = 2;
                    }
                    if (evtId == 30) {
                        mode = 3;
                    }
                    startLevel(mode, selectedLevel);
                    ad(25);
                    setState(10);
                    updateStat(14, 1);
                    return;
                }
            case 32:
                {
                    // nextUnlockedLevel looks only at the level right after currentLevel and
                    // returns -1 when it is locked or past 49.
                    int nextLevel = nextUnlockedLevel(currentLevel);
                    int group;
                    // When the next level belongs to another group, the menu list is searched for
                    // the entry whose g.b(list, index, 3) equals a.a(44, group), and that entry is
                    // selected before the level is sent on as event 28.
                    if ((group = g.b(192, nextLevel, 2)) != currentGroup) {
                        currentGroup = group;
                        int list = g.b(dx, 0);
                        int count = g.h(list);
                        int target = a.a(44, group);
                        int found = -1;
                        for (int index = 0; index < count; index++) {
                            if (target == g.b(list, index, 3)) {
                                found = index;
                                break;
                            }
                        }
                        groupMenuIndex = found;
                        v(groupMenuIndex, 18);
                    }
                    a(a.a(28, nextLevel));
                    return;
                }
            case 33:
                ad(16);
                // The current state is saved so that event 34 can restore it after menu 16.
                returnState = screenState;
                setState(13);
                return;
            case 34:
                {
                    int menu = J();
                    // A style picked here stays until b_6 changes menuStyle; menus 15 and 33 use
                    // style 2, every other menu style 1.
                    if (menuStyle == -1) {
                        if (menu != 15 && menu != 33) {
                            menuStyle = 1;
                        } else {
                            menuStyle = 2;
                        }
                    }
                    b(menuStyle, 204);
                    b_6(menuStyle);
                    am();
                    if (returnState != -1) {
                        setState(returnState);
                        returnState = -1;
                        return;
                    }
                    break;
                }
            case 35:
                e();
                // The pause marks the run as paused and makes the next trigger handled in g() do
                // nothing, so it does not resume at once.
                ignoreNextResume = true;
                pausedDuringGame = true;
                ad(17);
                v(17, 25);
                setState(11);
                a(23);
                return;
            case 36:
                // Once a run has been rated, a pause request becomes event 35; before that it only
                // enters state 11 and shows menu 17.
                if (isIdle() && resultApplied) {
                    a(35);
                    return;
                }
                setState(11);
                ad(17);
                return;
            case 37:
                {
                    // Resume returns to state 9 for a run played through isIdle and to 10 for
                    // playback; with option 4 set, c_3 gets 2 or 1 to match before the state
                    // changes.
                    int resumeState = isIdle() ? 9 : 10;
                    if (J(4) == 1 && pausedDuringGame && resumeState == 9) {
                        beginPlayback(2);
                        return;
                    }
                    super.a(19);
                    if (J(4) != 0) {
                        if (resumeState == 9) {
                            c_3(2);
                        } else {
                            c_3(1);
                        }
                    }
                    setState(resumeState);
                    return;
                }
            case 38:
                // Leaving from menu 17 counts stat 8 and level counter 4, and stops a_12 when it
                // exists; the level is then reloaded and restarted in mode 0.
                if (I() == 17) {
                    updateStat(8, 1);
                    incrementCounter(4, 1);
                    if (a_12 != null) {
                        a_12.stop();
                    }
                }
                am();
                loadLevel(currentLevel);
                startLevel(0, currentLevel);
                setState(8);
                ad(25);
                ad(13);
                return;
            case 39:
                setState(8);
                w(6, -1);
                return;
            case 40:
                if (a_3(5)) {
                    skipState = screenState;
                    return;
                }
                break;
            case 41:
                ad(26);
                return;
            case 42:
                // A demo level is picked only when none is running yet.
                if (demoLevel < 0) {
                    selectDemoLevel();
                }
                d_2(2);
                b_6(1);
                return;
            case 44:
                // The argument is the group id; the current menu index is kept so event 45 can
                // return to it.
                currentGroup = arg;
                groupMenuIndex = I();
                aa.b(44, aa.b(g.b(109, currentGroup, 0)));
                selectDemoLevel();
                d_2(2);
                b_6(1);
                return;
            case 45:
                setState(8);
                w(groupMenuIndex, -1);
                selectDemoLevel();
                d_2(2);
                b_6(1);
                return;
            case 46:
                {
                    int setup = J(0);
                    // A locked setup falls back to setup 0 before being shown in menu 12.
                    if (!isSetupUnlocked(setup)) {
                        setup = 0;
                    }
                    u(12, setup);
                    return;
                }
            case 47:
                {
                    highlightedSetup = arg;
                    if (I() == 12) {
                        // Each of the three rows compares the highlighted setup with all four on
                        // one field (4, 3, 5); field 3 uses n.sqrt of field 3 times field 4 for
                        // every setup.
                        y rows = b_3().f(58);
                        int[] fields = {4, 3, 5};
                        for (int row = 0; row < 3; row++) {
                            y rowView = rows.g(row);
                            int field = fields[row];
                            int maxValue = Integer.MIN_VALUE;
                            int minValue = Integer.MAX_VALUE;
                            int selectedValue = 0;
                            for (int setup = 0; setup < 4; setup++) {
                                int value = g.b(189, setup, field);
                                if (field == 3) {
                                    value = n.sqrt(value * g.b(189, setup, 4));
                                }
                                if (value > maxValue) {
                                    maxValue = value;
                                }
                                if (value < minValue) {
                                    minValue = value;
                                }
                                if (setup == highlightedSetup) {
                                    selectedValue = value;
                                }
                            }
                            // Lit bars run from 1 to 5 by position between the lowest and highest
                            // value; for values 10, 20, 30 and 40 with 30 highlighted, 1 + 4 * 20
                            // / 30 = 3 bars use frame 0 and two use frame 1.
                            int level = 1 + 4 * (selectedValue - minValue) / (maxValue - minValue);
                            y bars = rowView.f(61);
                            int bar;
                            for (bar = 0; bar < level; bar++) {
                                bars.g(bar).R(g.d(1, 0));
                            }
                            for (; bar < 5; bar++) {
                                bars.g(bar).R(g.d(1, 1));
                            }
                        }
                        a(23);
                    }
                    return;
                }
            case 48:
                a(a.a(49, arg));
                return;
            case 49:
                {
                    // The highlighted setup becomes the choice, is stored through x(0, ...) and
                    // the level restarts; menu 29 shows only when the level has an info text.
                    chosenSetup = highlightedSetup;
                    x(0, chosenSetup);
                    startLevel(0, selectedLevel);
                    if (infoTextId >= 0) {
                        ad(29);
                        break;
                    }
                    a(a.a(26, selectedLevel));
                    return;
                }
            case 50:
                // Clears records 1 and 2 through g.r and option 0, then reads both records back,
                // which restores the defaults readSettings seeds.
                g.r(1);
                g.r(2);
                x(0, 0);
                readSettings();
                readProgressData();
                am();
                return;
            case 51:
                am();
                setState(12);
                return;
            case 52:
                am();
                return;
            case 53:
                return;
            case 54:
                {
                    int index = a.b(evtId);
                    // Event 54 adds a details block to an achievement row and event 55 removes it;
                    // table 195 rows are built with exactly these two events, so the argument is
                    // the row index.
                    y item = b_3().f(35).b(index);
                    if (item.f(20) == null) {
                        // The description shows when entry 6 is 1 or the achievement is completed
                        // (entry 5 not 0); otherwise text 263 is shown.
                        boolean revealed = g.b(195, index, 6) == 1 | g.b(195, index, 5) != 0;
                        int textId = g.b(195, index, 1);
                        if (!revealed) {
                            textId = 263;
                        }
                        y details = new y();
                        details.n(152, 20);
                        details.setLayout(0);
                        details.O(20);
                        y indent = new y();
                        indent.n(152, 26);
                        indent.O(4);
                        indent.o(aa.H(4), 1);
                        indent.M(24);
                        indent.setColor(-7117306);
                        indent.d(true);
                        y description = new y();
                        description.n(152, 16);
                        description.O(4);
                        description.M(4);
                        description.setColor(-11911904);
                        description.d(true);
                        description.P(textId);
                        details.d(indent);
                        details.d(description);
                        item.d(details);
                        a(23);
                    }
                    return;
                }
            case 55:
                {
                    int index = a.b(evtId);
                    y item = b_3().f(35).b(index);
                    y details;
                    if ((details = item.f(20)) != null) {
                        item.e(details);
                    }
                    return;
                }
            case 56:
                if (!trainingLevel) {
                    // Event 56 is sent by applyResult with the rating gain as argument; training
                    // levels never add progress.
                    advanceProgress(arg);
                    return;
                }
                break;
            case 57:
                {
                    String[] texts = new String[6];
                    texts[0] = aa.b(-1);
                    texts[1] = aa.b(-1);
                    texts[2] = aa.b(-1);
                    texts[3] = aa.b(-1);
                    texts[4] = aa.b(-1);
                    texts[5] = aa.b(-1);
                    aa.b(-1).toLowerCase();
                    return;
                }
            case 58:
                if (q.C()) {
                    ad(7);
                    return;
                }
                ad(8);
                return;
            case 59:
                {
                    String link = q.a;
                    // Any failure from l.a ends the event quietly; only a successful call reaches
                    // stop().
                    try {
                        l.a(a(), link);
                        stop();
                        break;
                    } catch (Exception ex) {
                        return;
                    }
                }
            case 60:
                ad(-1);
                return;
            default:
                super.a(evtId);
                break;
        }
    }

    public final void b_6(int style) {
        // Every style change is recorded so event 34 and g() know the current style.
        this.menuStyle = style;
        super.b_6(style);
    }

    protected final void g(int triggerId, int elementId) {
        // Triggers matter only while option 4 is 1: trigger 5 resumes play in state 9, and
        // triggers 12, 13 and 17 apply pendingStyle when menu 5 is active.
        if (E[4] == 1) {
            if (ignoreNextResume) {
                ignoreNextResume = false;
            } else if (triggerId == 5) {
                setState(9);
            } else if (triggerId == 12 || triggerId == 13 || triggerId == 17) {
                if (dA == 5) {
                    b(pendingStyle, 204);
                    pendingStyle = -1;
                    ad(25);
                }
            }
        }
        super.g(triggerId, elementId);
    }

    private synchronized void beginPlayback(int command) {
        // Playback begun here clears the pause mark and queues style 2 for g() to apply when menu
        // 5 is active.
        pausedDuringGame = false;
        pendingStyle = 2;
        e();
        ad(5);
    }

    private void advanceProgress(int amount) {
        // Rows are built only for rewards crossed by this call; any list from an earlier call is
        // dropped first.
        rowViews = null;
        int target;
        if ((target = this.progress + amount) < 0) {
            target = 0;
        }
        int row;
        // Only a gain with a reward row still ahead builds rows; a loss or zero gain only stores
        // the new total.
        if (target > this.progress && (row = findNextRewardRow()) >= 0) {
            int slot = 0;
            int rowTime = getRowTime(row);
            int shownProgress = this.progress;
            // Each row whose time is reached adds a view; with progress 3, amount 5 and row times
            // 4, 7 and 10, rows 0 and 1 get 1 and 3 step items and row 2 waits.
            for (; rowTime <= target && row < 49; rowTime = getRowTime(row)) {
                if (rowViews == null) {
                    rowViews = new Vector();
                }
                int rewardKind = -1;
                String rewardLabel = "";
                int levelId;
                // A row may name a level, a setup and a unit; each later kind overwrites the
                // earlier kind and label, so a unit wins over a setup and a setup over a level,
                // while the unlock bits are set for every kind present.
                if ((levelId = g.b(193, row, 0)) > 0) {
                    int group = g.b(192, levelId, 2);
                    int number = g.b(192, levelId, 3);
                    rewardKind = 5;
                    rewardLabel = aa.b(g.b(109, group, 0)) + "-" + number;
                }
                int setupId;
                if ((setupId = g.b(193, row, 1)) > 0) {
                    unlockedSetups |= 1 << setupId;
                    int nameId = g.b(189, setupId, 0);
                    rewardKind = 6;
                    rewardLabel = aa.b(nameId);
                }
                int unitId;
                if ((unitId = g.b(193, row, 2)) > 0) {
                    unlockedUnits |= 1 << unitId;
                    int nameId = g.b(173, unitId, 0);
                    rewardKind = 7;
                    rewardLabel = aa.b(nameId);
                }
                y rowView = new y();
                rowView.e(152, 153, 10);
                y title = rowView.f(52);
                title.P(rewardTextIds[slot]);
                aa.a(rewardKind, rewardLabel);
                aa.t(rewardTextIds[slot], rewardKind);
                // Steps are counted from the previous row's time, so the step items of all rows
                // add up to the progress crossed.
                int delta = rowTime - shownProgress;
                shownProgress += delta;
                y steps = rowView.f(73);
                for (int i = 0; i < delta; i++) {
                    y step = new y();
                    step.n(152, 54);
                    steps.d(step);
                }
                rowViews.addElement(rowView);
                slot++;
                // Row 48 is the last row; the loop never reads beyond it.
                if (++row >= 49) {
                    break;
                }
            }
        }
        // The total is stored and sent to stat 1 even when no row was crossed.
        this.progress = target;
        updateStat(1, this.progress);
    }

    private int findNextRewardRow() {
        int found = -1;
        // Returns the first of rows 0 to 48 whose time is beyond progress, or -1 when all are
        // reached.
        for (int index = 0; index < 49; index++) {
            if (getRowTime(index) > progress) {
                found = index;
                break;
            }
        }
        return found;
    }

    private static int getRowTime(int index) {
        // Entry 3 of table 193 row index is the progress needed for that reward row.
        return g.b(193, index, 3);
    }

    protected final void a(y container, int id) {
        super.a(container, id);
        if (id == 6) {
            y title = container.f(8);
            // Menu 8 shows the level preview: spacers for the steps still needed, a marker, goal
            // icons for type 3, and a filler that splits leftover height.
            title.o(0, aa.H(0));
        } else if (container.u() == 8) {
            y header = container.f(6);
            y rewards = container.d(44);
            // Without a stored best score, X(2) is applied to the reward area.
            if (!hasRecord) {
                rewards.X(2);
            }
            for (int i = 0; i < stepsToReward; i++) {
                y spacer = new y();
                spacer.n(152, 54);
                rewards.d(spacer);
            }
            y marker = new y();
            marker.n(152, 52);
            rewards.d(marker);
            // Type 3 levels get one row of required unit icons for each of the three tiers.
            if (selectedLevelType == 3) {
                y goals = container.b(48, -1);
                for (int i = 0; i < 3; i++) {
                    y goalRow = goals.g(i);
                    y icon = goalRow.f(52);
                    y icons = buildBitmaskIcons(i, -1);
                    goalRow.b(icon.E(), icons);
                }
            }
            y footer;
            if ((footer = container.f(22)) != null) {
                container.a(super.o, this);
                y results = container.f(48);
                int space;
                // The filler gets half of the space between the header's bottom and the footer's
                // top that the results do not use, less 2.
                if ((space = footer.c().Q - header.c().S - results.c().getHeight()) > 0) {
                    y filler = container.f(57);
                    filler.o(viewWidth, (space >> 1) - 2);
                }
            }
        } else if (id == 15) {
            y title = container.f(67);
            // Condition 23 means the last rating was not 0: stars and any reward rows are shown,
            // then rowViews is dropped so they are attached only once.
            if (a_3(23)) {
                if (ratingGain > 0) {
                    y stars = container.f(63);
                    for (int i = 0; i < ratingGain; i++) {
                        y spacer = new y();
                        spacer.n(152, 54);
                        stars.d(spacer);
                    }
                    if (rowViews != null) {
                        y list = container.f(65);
                        for (int i = 0; i < rowViews.size(); i++) {
                            list.d((y) rowViews.elementAt(i));
                        }
                        y scrollHost;
                        if ((scrollHost = container.f(66)) != null) {
                            y scroller = new y();
                            scroller.n(152, 44);
                            scrollHost.d(scroller);
                        }
                    }
                    rowViews = null;
                }
                title.P(159);
                y panel = container.f(68);
                panel.setColor(-1072947132);
                panel.d(true);
            } else {
                y panel = container.f(68);
                title.P(160);
                panel.setColor(-1057030144);
                y hint = new y();
                hint.n(152, 70);
                hint.P(91);
                y hintRow = panel.f(71);
                // After a failed type 3 run the hint also shows the units the goal needed but the
                // player never used.
                if (levelType == 3) {
                    y missingIcons = buildBitmaskIcons(0, missingUnitsMask(player));
                    missingIcons.O(3);
                    hintRow.d(missingIcons);
                    hintRow.setLayout(2);
                    hintRow.O(3);
                    hintRow.M(0);
                    hint.O(6);
                    hint.N(6);
                    hint.M(0);
                    hint.p(10, 0);
                }
                hintRow.d(hint);
                panel.d(true);
            }
        } else if (id == 12) {
            y list = container.f(58);
            int[] optionTitleIds = {331, 332, 333};
            for (int i = 0; i < 3; i++) {
                y optionRow = new y();
                optionRow.e(152, 153, 6);
                list.d(optionRow);
                optionRow.Q(optionTitleIds[i]);
            }
        } else if (id == 31) {
            int shownTiers = 0;
            int slot = 0;
            // A tier header goes before the first unlocked unit at or above tier * 4 for every
            // tier not yet shown; if the first unlocked unit is 9, headers for tiers 0, 1 and 2
            // all come before it.
            for (int unit = 0; unit < 12; unit++) {
                if (isUnlocked(unit)) {
                    for (int tier = 0; tier < 3; tier++) {
                        if (unit >= tier << 2 && (shownTiers & 1 << tier) == 0) {
                            y tierHeader = new y();
                            tierHeader.n(152, 36);
                            tierHeader.O(3);
                            tierHeader.setLayout(2);
                            y tierTitle = new y();
                            tierTitle.n(152, 30);
                            tierTitle.P(tierTitleIds[tier]);
                            tierTitle.O(3);
                            tierTitle.N(3);
                            tierHeader.d(tierTitle);
                            slot = a(container, tierHeader, slot);
                            shownTiers |= 1 << tier;
                        }
                    }
                    y unitRow = new y();
                    unitRow.n(152, 36);
                    unitRow.setLayout(2);
                    unitRow.e(true);
                    y indent = new y();
                    indent.n(152, 26);
                    unitRow.d(indent);
                    y tierText = new y();
                    tierText.n(152, 30);
                    tierText.P(tierKeyTextIds[unit >> 2]);
                    unitRow.d(tierText);
                    y typeText = new y();
                    typeText.n(152, 30);
                    typeText.O(6);
                    typeText.P(unitKeyTextIds[unit & 3]);
                    unitRow.d(typeText);
                    y unitIcon = new y();
                    unitIcon.n(152, 27);
                    unitIcon.R(g.d(10, unit));
                    unitRow.d(unitIcon);
                    y textStack = new y();
                    textStack.n(152, 20);
                    textStack.setLayout(4);
                    textStack.O(20);
                    y nameText = new y();
                    nameText.n(152, 30);
                    nameText.t(4);
                    nameText.P(g.b(173, unit, 0));
                    textStack.d(nameText);
                    y descriptionText = new y();
                    descriptionText.n(152, 30);
                    descriptionText.t(4);
                    descriptionText.P(g.b(173, unit, 1));
                    textStack.d(descriptionText);
                    unitRow.d(textStack);
                    slot = a(container, unitRow, slot);
                }
            }
        } else if (id == 29) {
            y title = container.f(6);
            title.P(309);
            y body = container.f(15);
            body.P(infoTextId);
        }
        // wide screens: stretch the buttons of menu 13
        if ((viewWidth << 10) / viewHeight > 1540 && container.u() == 13) {
            int buttonWidth = viewWidth * 3 / 4;
            y[] buttons = new y[10];
            int count = container.a(15, buttons, 0);
            for (int i = 0; i < count; i++) {
                buttons[i].o(buttonWidth, 0);
            }
        }
    }

    protected final void b(y container, int table) {
        // Table 174 rows with flag bit 1 set are hidden; format 6 scales the value by 1380/1024
        // before aa.f, formats 7 and 8 use aa.d and aa.e, and all others use plain digits.
        if (table == 174) {
            int rowLayout = g.b(dx, 3);
            int rowStyle = g.b(dx, 4);
            int count = g.h(table);
            int slot = 0;
            for (int index = 0; index < count; index++) {
                int nameId = g.b(table, index, 0);
                int value = g.b(table, index, 4);
                int valueTextId = g.b(table, index, 3);
                int format = g.b(table, index, 2);
                int flags;
                if (((flags = g.b(table, index, 5)) & 1) == 0) {
                    switch (format) {
                        case 6:
                            aa.b(valueTextId, aa.f(value * 1380 >> 10));
                            break;
                        case 7:
                            aa.b(valueTextId, aa.d(value));
                            break;
                        case 8:
                            aa.b(valueTextId, aa.e(value));
                            break;
                        default:
                            aa.b(valueTextId, String.valueOf(value));
                            break;
                    }
                    y row = new y();
                    row.e(rowLayout, rowStyle, 34);
                    y nameCell = row.g(0);
                    y valueCell = row.g(1);
                    nameCell.p(8, 0);
                    valueCell.p(8, 0);
                    nameCell.P(nameId);
                    valueCell.P(valueTextId);
                    slot = a(container, row, slot);
                }
            }
            return;
        }
        // Each achievement row fires event 54 when focused and 55 when left, with the row index in
        // the argument bits.
        if (table == 195) {
            int rowLayout = g.b(dx, 3);
            int rowStyle = g.b(dx, 4);
            int count = g.h(table);
            int slot = 0;
            for (int index = 0; index < count; index++) {
                int nameId = g.b(table, index, 0);
                int statusTextId = g.b(table, index, 2);
                int visible = g.b(table, index, 3);
                int completed = g.b(table, index, 5);
                y row = new y();
                row.e(rowLayout, rowStyle, 34);
                row.e(true);
                row.U(0x36 | index << 10);
                row.V(0x37 | index << 10);
                y nameCell = row.g(0);
                y statusCell = row.g(1);
                // A completed achievement shows text 154, a hidden one text 161, and one whose
                // condition has selector 16 shows the stat it counts and its target.
                if (completed != 0) {
                    aa.b(statusTextId, aa.b(154));
                } else if (visible == 0) {
                    aa.b(statusTextId, aa.b(161));
                } else {
                    int condition = g.b(table, index, 4);
                    if ((condition & 0x3ff) == 16) {
                        aa.b(statusTextId, aa.b(g.b(174, a.c(condition), 4), a.d(condition)));
                    }
                }
                nameCell.p(8, 0);
                statusCell.p(8, 0);
                nameCell.P(nameId);
                statusCell.P(statusTextId);
                slot = a(container, row, slot);
            }
            return;
        }
        if (table == 192) {
            y list = container.f(22);
            int count = list.A();
            for (int index = 0; index < count; index++) {
                y item = list.g(index);
                int command = item.D();
                // Level items carry event 28 with the level in the upper bits; a locked level
                // keeps frame g.d(0, 4), an unlocked one gets the frame for its rating.
                if ((command & 0x3ff) == 28) {
                    int level = command >> 10;
                    int frame = g.d(0, 4);
                    if (isLevelUnlocked(level)) {
                        frame = g.b(149, getRating(level), 1);
                    }
                    y icon;
                    if ((icon = item.e(0)) != null) {
                        item.a(icon.B()).setLayout(2);
                        icon.R(frame);
                    }
                    y label;
                    // A label that has no text yet gets the level type's name.
                    if ((label = item.e(1)).y() < 0) {
                        label.P(typeNameId(level));
                    }
                }
            }
        }
    }

    protected final void I(int menuId) {
        if (menuId == 31) {
            // Menu 31 is left-aligned; rows with more than three children get a tenth of the spare
            // width as margin and half of the rest as padding before child 3.
            y menu = this.a_14;
            y list = menu.f(35);
            list.ah();
            list.O(3);
            int listWidth = list.c().getWidth();
            int freeWidth = super.o.getWidth() - listWidth;
            int margin = freeWidth / 10;
            int extraWidth = freeWidth - margin;
            int count = list.A();
            for (int i = 0; i < count; i++) {
                y row = list.g(i);
                row.M(4);
                if (row.A() > 3) {
                    row.g(0).o(margin, 1);
                    row.g(3).p(extraWidth >> 1, 0);
                }
            }
            menu.a(menu.c(), this);
            return;
        }
        if (menuId != 13 && menuId != 14) {
            if (menuId == 15) {
                y menu = this.a_14;
                menu.a(menu.c(), this);
                y bar;
                if ((bar = menu.f(79)) != null) {
                    bar.o(super.c, bar.c().getHeight());
                    y row;
                    if ((row = menu.f(76)) != null) {
                        y first = row.f(77);
                        first.a(first.c(), this);
                        int contentWidth = first.c().getWidth();
                        y second = row.f(80);
                        second.a(second.c(), this);
                        contentWidth += second.c().getWidth();
                        y text = menu.f(78);
                        text.a(text.c(), this);
                        contentWidth += aa.h(158, text.e());
                        // The header row is centred by a spacer: with a screen width of 240 and
                        // content 180 wide, (240 - 180) >> 1 = 30.
                        int offset = super.c - contentWidth >> 1;
                        y spacer = row.f(26);
                        spacer.o(offset, spacer.c().getHeight());
                        spacer.a(spacer.c(), this);
                    }
                    menu.a(menu.c(), this);
                }
            }
            return;
        }
        // Menus 13 and 14 give their label columns the width of the widest plus 4, so labels line
        // up.
        y menu = this.a_14;
        y[] labels = new y[3];
        int count = menu.a(50, labels, 0);
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            int width;
            if ((width = labels[i].c().getWidth()) > maxWidth) {
                maxWidth = width;
            }
        }
        maxWidth += 4;
        for (int i = 0; i < count; i++) {
            labels[i].o(maxWidth, 0);
        }
        a(23);
    }

    private void updateHighlight(y item, boolean focused) {
        // Item types 24, 28 and 29 switch the icon frame and indent: frame 3 when disabled, 1 when
        // enabled, 2 when focused and enabled.
        switch (item.x()) {
            case 24:
            case 28:
            case 29:
                {
                    y icon = item.g(0);
                    y indent = item.f(26);
                    if (!item.isEnabled()) {
                        icon.t(3);
                    } else {
                        icon.t(1);
                    }
                    if (focused) {
                        // A disabled item keeps frame 3 while focused, because only frame 1
                        // becomes 2.
                        if (icon.e() == 1) {
                            icon.t(2);
                        }
                        item.d(true);
                        // The focus indent is a 24th of the view width, 10 pixels at width 240.
                        indent.o(viewWidth / 24, 0);
                    } else {
                        if (icon.e() == 2) {
                            icon.t(1);
                        }
                        item.d(false);
                        indent.o(0, 0);
                    }
                    a(23);
                    return;
                }
            case 36:
                // Type 36 rows are recoloured only when their own type is neither 36 nor 35.
                if (item.u() != 36 && item.u() != 35) {
                    item.setColor(-1334006);
                    item.d(focused);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both of these callbacks remove focus styling; c below adds it.
     */
    protected final void a_10(y item) {
        super.a_10(item);
        updateHighlight(item, false);
    }

    protected final void b(y item) {
        super.b(item);
        updateHighlight(item, false);
    }

    protected final void c(y item) {
        super.c(item);
        updateHighlight(item, true);
    }

    protected final void v() {
        super.v();
        aa.a(0, a_3.getAppProperty("MIDlet-Version"));
        // Texts 301 to 303 get fixed numbers after the superclass work.
        aa.b(301, String.valueOf(7000));
        aa.b(302, String.valueOf(15000));
        aa.b(303, String.valueOf(25000));
        // While paused, the level's type name and texts are rebuilt, the type name only for a run
        // played through isIdle.
        if (screenState == 11) {
            if (isIdle()) {
                aa.t(156, typeNameId(currentLevel));
            }
            loadLevel(currentLevel);
        }
        p.v();
    }

    private void applyResult(int rating, p sprite) {
        boolean scoreGoal = false;
        boolean timeGoal = false;
        this.lastRating = 0;
        // A rating given from 0 up is used as it is; a negative rating asks for one to be computed
        // from the run, which is also the only path that updates the best score.
        if (rating >= 0) {
            this.lastRating = rating;
        } else {
            // Entries 6, 5 and 4 of the level row are the bronze, silver and gold limits; the
            // comparison direction depends on the level type.
            int bronze = g.b(192, currentLevel, 6);
            int silver = g.b(192, currentLevel, 5);
            int gold = g.b(192, currentLevel, 4);
            switch (levelType) {
                case 0:
                case 1:
                    {
                        timeGoal = true;
                        int time;
                        // Timed types rate lower as better: with gold 30, silver 45 and bronze 60,
                        // a time of 50 gives rating 1.
                        this.lastRating = (time = sprite.n_3()) <= gold ? 3 : time <= silver ? 2 : time <= bronze ? 1 : 0;
                        break;
                    }
                case 2:
                    scoreGoal = true;
                    this.lastRating = rateByScore(sprite, bronze, silver, gold);
                    break;
                case 3:
                    {
                        scoreGoal = true;
                        int bronzeUnits = g.b(192, currentLevel, 10);
                        int silverUnits = g.b(192, currentLevel, 9);
                        // Type 3 needs both a score and the units of the tier mask (entries 8, 9
                        // and 10 for gold, silver and bronze), each tier tested from gold down.
                        this.lastRating = meetsGoal(sprite, gold, g.b(192, currentLevel, 8)) ? 3 : meetsGoal(sprite, silver, silverUnits) ? 2 : meetsGoal(sprite, bronze, bronzeUnits) ? 1 : 0;
                        break;
                    }
                case 4:
                    scoreGoal = true;
                    this.lastRating = rateByScore(sprite, bronze, silver, gold);
                    break;
                case 5:
                    scoreGoal = true;
                    this.lastRating = rateByScore(sprite, bronze, silver, gold);
                    break;
                default:
                    break;
            }
            newRecord = false;
            StringBuffer buffer = new StringBuffer();
            if (scoreGoal) {
                int score = sprite.k();
                updateBestScore(score, 1, buffer);
                buffer.append(score);
            } else if (timeGoal) {
                int time = sprite.n_3();
                updateBestScore(time, -1, buffer);
                buffer.append(formatScore(0, time));
            }
            aa.b(158, buffer.toString());
        }
        // The level's stored rating only rises; a lower or equal rating leaves it and ratingGain
        // at 0.
        int base = currentLevel * 7;
        int previousRating = levelData[base + 1];
        int newRating = this.lastRating;
        this.ratingGain = 0;
        if (newRating > previousRating) {
            if (!trainingLevel) {
                // The gain is the difference of the table 149 points for the new and old ratings,
                // sent as event 56 so advanceProgress adds it; training levels skip it.
                int previousPoints = g.b(149, previousRating, 2);
                this.ratingGain = g.b(149, newRating, 2) - previousPoints;
                a(0x38 | this.ratingGain << 10);
            }
            levelData[base + 1] = this.lastRating;
        }
        recordLevelStats(this.lastRating);
    }

    private void recordLevelStats(int rating) {
        // One run counter per level type, plus stat 7 for every run and one of stats 15 to 18 for
        // the rating.
        switch (levelType) {
            case 0:
            case 1:
                updateStat(10, 1);
                break;
            case 4:
                updateStat(11, 1);
                break;
            case 5:
                updateStat(12, 1);
                break;
            default:
                updateStat(9, 1);
                break;
        }
        updateStat(7, 1);
        if (rating == 0) {
            updateStat(15, 1);
        } else if (rating == 1) {
            updateStat(16, 1);
        } else if (rating == 2) {
            updateStat(17, 1);
        } else if (rating == 3) {
            updateStat(18, 1);
        }
        if (newRecord) {
            updateStat(13, 1);
        }
        int totalStars = 0;
        int offset = 0;
        // Stars are summed over all 50 levels; stat 2 reaches 100 when every level holds rating 3
        // (150 stars).
        for (int i = 0; i < 50; i++) {
            totalStars += levelData[offset + 1];
            offset += 7;
        }
        updateStat(2, totalStars * 100 / 150);
        // Each sweep gives every achievement one check; once one completes, the cooldown of 90
        // makes the remaining calls count down instead of checking.
        for (int i = 0; i < 24; i++) {
            achievementCursor = i;
            checkAchievements();
        }
        int completedAchievements = 0;
        for (int i = 0; i < 24; i++) {
            if (g.b(195, i, 5) != 0) {
                completedAchievements++;
            }
        }
        // Completed achievements over 23 give stat 3, capped at 100; for example 12 completed
        // gives 52.
        updateStat(3, Math.min(100, completedAchievements * 100 / 23));
        int reachedRow = -1;
        for (int i = 0; i < 49; i++) {
            if (getRowTime(i) > progress) {
                reachedRow = i;
                break;
            }
        }
        int rewardsReached = reachedRow;
        // No unreached row means all 49 rewards are reached.
        if (reachedRow < 0) {
            rewardsReached = 49;
        }
        updateStat(4, rewardsReached * 100 / 49);
        // 222 is 49 + 23 + 150, the divisors of the other three percentages, so stat 0 combines
        // rewards, achievements and stars.
        updateStat(0, (rewardsReached + completedAchievements + totalStars) * 100 / 222);
        for (int i = 0; i < 24; i++) {
            achievementCursor = i;
            checkAchievements();
        }
        // The cursor restarts at 0 so the per-tick checks in b_2 begin with the first achievement.
        achievementCursor = 0;
    }

    // direction is 1 when higher values are better and -1 when lower values are better
    private void updateBestScore(int value, int direction, StringBuffer buffer) {
        int best;
        // A stored best of 0 counts as none; a time of 50 against a best of 55 with direction -1
        // compares -55 < -50 and becomes the new record.
        if ((best = getLevelScore(currentLevel)) == 0 || best * direction < value * direction) {
            levelData[3 + currentLevel * 7] = value;
            newRecord = true;
        }
        // newRecord stays true only if set by this call, since applyResult clears it before
        // calling.
        if (newRecord) {
            buffer.append(aa.b(90));
            buffer.append(" ");
        }
    }

    private static int rateByScore(p sprite, int bronze, int silver, int gold) {
        int score;
        if ((score = sprite.k()) >= gold) {
            return 3;
        }
        if (score >= silver) {
            return 2;
        }
        if (score >= bronze) {
            return 1;
        }
        return 0;
    }

    private static int missingUnitsMask(p sprite) {
        int used = 0;
        // A unit counts as used when its entry in sprite.b() is above 0; units 0 to 11 are
        // checked.
        int[] counts = sprite.b();
        for (int i = 0; i < 12; i++) {
            if (counts[i] > 0) {
                used |= 1 << i;
            }
        }
        // The complement also sets bits 12 to 31, so callers must AND it with a unit mask.
        return ~used;
    }

    private boolean meetsGoal(p sprite, int minScore, int requiredUnits) {
        // Fails when any required unit is missing, then when the score is below the minimum.
        if ((missingUnitsMask(sprite) & requiredUnits) != 0) {
            return false;
        }
        if (sprite.k() < minScore) {
            return false;
        }
        return true;
    }

    public final boolean isUnlocked(int unit) {
        int bit = 1 << unit;
        // A unit is available from the saved mask, from the current training level or whenever
        // flag 1 is set in d_4.
        return ((unlockedUnits | trainingUnlocks) & bit) == bit || d_4(1);
    }

    private void clearHudKeys() {
        // Called after one action key fires, so c_5 is called for every code b_2 polls within the
        // same frame.
        c_5(129);
        c_5(520);
        c_5(8196);
        c_5(2050);
        c_5(1040);
    }

    protected final void b_2() {
        switch (screenState) {
            case 1:
                // Each startup state leaves when its wait ends or the user skipped from it.
                if (skipState == screenState) {
                    setState(2);
                }
                break;
            case 2:
                // Without condition 5, event 9 is sent each frame and state 3 is not entered yet.
                if (!a_3(5)) {
                    a(9);
                    break;
                }
                setState(3);
                break;
            case 3:
                {
                    if (!e(0) && skipState != screenState) {
                        break;
                    }
                    // startSession loads the records here, before any menu that uses levelData.
                    startSession();
                    // Condition 6 chooses between state 4, which sets option 3 from dF when
                    // entered, and going straight to state 5 with option 3 set from dF here.
                    if (a_3(6)) {
                        setState(4);
                        break;
                    }
                    u(3, dF);
                    setState(5);
                    break;
                }
            case 6:
                if (!e(0) && skipState != screenState) {
                    break;
                }
                setState(7);
                break;
            case 7:
                {
                    if (!e(1) && skipState != screenState) {
                        break;
                    }
                    showMainMenu();
                    break;
                }
            default:
                break;
        }
        int menu;
        if ((menu = this.dA) == 6) {
            if (dv >= 1024) {
                g.n(126);
                g.n(53);
                g.n(12);
            }
        }
        // Showing menu 6 or 18 drops the group filter and picks a new demo from all levels.
        if ((menu == 6 || menu == 18) && currentGroup >= 0) {
            currentGroup = -1;
            selectDemoLevel();
        }
        // While a full-screen menu is shown no time passes and nothing steps.
        if (!isFullScreenMenu(a_14)) {
            // Menus without a demo only advance time by a full tick's worth.
            if (screenState != 9 && screenState != 10 && demoLevel < 0) {
                advanceTime(1024);
            } else {
                p rivalSprite;
                if ((rivalSprite = sprites[1]) != null) {
                    boolean visible;
                    // The second sprite is shown or hidden to match option 2.
                    if ((visible = E[2] != 0) != rivalSprite.isVisible()) {
                        rivalSprite.setVisible(visible);
                    }
                }
                if (screenState == 9) {
                    p controlled = player;
                    int action = 0;
                    // Action keys count only when the player allows v_2(): 1040, 129 and 8196 map
                    // to actions 1024, 64 and 128 in that priority, and 520 or 2050 map to 256 or
                    // 512 only when m() holds.
                    if (controlled.v_2()) {
                        if (c_5(1040)) {
                            action = 1024;
                            clearHudKeys();
                        } else if (c_5(129)) {
                            action = 64;
                            clearHudKeys();
                        } else if (c_5(8196)) {
                            action = 128;
                            clearHudKeys();
                        } else if (controlled.m()) {
                            if (c_5(520)) {
                                action = 256;
                            } else if (c_5(2050)) {
                                action = 512;
                            }
                        }
                    }
                    // An action is sent every frame, 0 when no key fired.
                    controlled.B(action);
                }
                // Each frame adds the player's step to the accumulator; a total of 1300 gives one
                // tick and keeps 276 for the next frame.
                frameStep = player.o_2();
                timeAccumulator += frameStep;
                if (timeAccumulator >= 1024) {
                    pendingTicks = timeAccumulator >> 10;
                    timeAccumulator &= 0x3ff;
                    frameStep = n.e(frameStep, 2252, 2252);
                }
                advanceTime(1024);
                while (--pendingTicks >= 0) {
                    tickCount++;
                    p controlled = player;
                    if (screenState == 9) {
                        // When updatePlayer handles the goal, no input flags are sent that tick;
                        // otherwise flags 2, 4, 16 and 32 follow c_4, a_9, b_5 and d_3.
                        if (!updatePlayer(controlled)) {
                            if (c_4()) {
                                controlled.A(2);
                            }
                            if (a_9()) {
                                controlled.A(4);
                            }
                            if (b_5()) {
                                controlled.A(16);
                            }
                            if (d_3()) {
                                controlled.A(32);
                            }
                        }
                        p rival;
                        if ((rival = ghost) != null) {
                            updatePlayer(rival);
                        }
                    } else if (screenState == 10) {
                        updatePlayer(controlled);
                    } else if (demoLevel >= 0) {
                        p demo;
                        if ((demo = player).u_2()) {
                            selectDemoLevel();
                        } else if (demo.o()) {
                            selectDemoLevel();
                        } else {
                            if (demo.x_3(goalEnd) < 0) {
                                selectDemoLevel();
                            }
                        }
                    }
                    int length = sprites.length;
                    for (int i = 0; i < length; i++) {
                        p sprite;
                        if ((sprite = sprites[i]) != null) {
                            sprite.a(sceneContext);
                        }
                    }
                    p current = player;
                    // The end of a run played through isIdle is handled once: it is rated if
                    // updatePlayer did not already do so, and the recording is stored.
                    if (!levelFinished && current.getState() == 3 && isIdle()) {
                        p finished;
                        if ((finished = player).getState() != 3) {
                            finished.x();
                        }
                        if (!resultApplied) {
                            applyResult(-1, finished);
                        }
                        // The latest recording is always kept; it becomes the best only when this
                        // run set a record.
                        if (finished.w_2()) {
                            finished.b_2(false);
                            byte[] recording = finished.a();
                            lastRecordings[currentLevel] = recording;
                            if (newRecord) {
                                bestRecordings[currentLevel] = recording;
                            }
                        }
                        levelFinished = true;
                    }
                    if (screenState == 9) {
                        // Flag 16 shakes the HUD and counts stat 6 and level counter 5; flag 8
                        // copies the player's totals into stats 21, 19 and 20.
                        if (current.g(16)) {
                            shakeAmount = 255;
                            updateStat(6, 1);
                            incrementCounter(5, 1);
                        }
                        if (current.g(8)) {
                            updateStat(21, current.b(true));
                            updateStat(19, current.a(true));
                            updateStat(20, current.i());
                        }
                        if (current.getState() == 2) {
                            updateStat(22, current.r_3());
                        }
                        if (current.p()) {
                            current.z();
                        }
                        int combo;
                        if ((combo = current.p_3()) >= 0) {
                            updateStat(5, 1);
                            // A combo result from 0 up counts stat 5 and one of stats 25 to 27 by
                            // size: below 4, below 8, or larger.
                            if (combo < 4) {
                                updateStat(25, 1);
                            } else if (combo < 8) {
                                updateStat(26, 1);
                            } else {
                                updateStat(27, 1);
                            }
                        }
                    }
                    if (screenState == 9 || screenState == 10) {
                        if (screenState == 9) {
                            // Play checks the next achievement every tick; playback only checks
                            // index 19, because the cursor is set to 19 each time.
                            checkAchievements();
                        }
                        if (screenState == 10) {
                            achievementCursor = 19;
                            checkAchievements();
                        }
                        // Player state 3 or 4 ends the run through state 12, which then returns to
                        // the menus in state 8.
                        if (current.getState() == 3 || current.getState() == 4) {
                            setState(12);
                        }
                    }
                }
                // The leftover fraction is passed on after the ticks, so advanceTime receives both
                // the whole-tick step and the remainder each frame.
                advanceTime(timeAccumulator);
            }
        }
        // With flag 0 set in d_4 text 323 shows t and u as "t(u)"; flag 5 shows free memory.
        if (d_4(0)) {
            int frameCount = super.t;
            int frameRate = super.u;
            statusText.setLength(0);
            statusText.append(frameCount);
            statusText.append('(');
            statusText.append(frameRate);
            statusText.append(')');
            aa.b(323, statusText.toString());
        }
        if (d_4(5)) {
            aa.b(-1, String.valueOf(Runtime.getRuntime().freeMemory()));
        }
        super.b_2();
    }

    public final synchronized void h() {
        // Menu state with menu 5 becomes event 35, a run becomes a pause through event 36, and any
        // other menu except 16 opens the stats through event 33.
        if (screenState == 8 && (dA == 5 || dz == 5)) {
            a(35);
        } else if (screenState == 9 || screenState == 10) {
            e();
            a(36);
        } else if (screenState == 8 && dA != 16) {
            e();
            a(33);
        }
        // Play and pause both mark the pause as taken during a run.
        if (screenState == 9 || screenState == 11) {
            pausedDuringGame = true;
        }
    }

    // checks one achievement per call; a newly completed one blocks further checks for 90 calls
    private void checkAchievements() {
        if (achievementCooldown <= 0) {
            // Table 195 rows are seven ints wide: entry 4 is the condition given to a_3 and entry
            // 5 the completed flag.
            int[] table = g.a_4(195);
            int base = achievementCursor * 7;
            // Only an uncompleted achievement whose condition now holds is completed, and it
            // starts a cooldown of 90 calls.
            if (table[base + 5] == 0 && a_3(table[base + 4])) {
                achievementCooldown = 90;
                g.a(195, achievementCursor, 5, 1);
                int nameId = g.b(195, achievementCursor, 0);
                y popup;
                // The popup is updated only when the current menu has one.
                if ((popup = a_14.f(74)) != null) {
                    popup.Q(nameId);
                    popup.setLayout(4);
                }
            }
            achievementCursor++;
            if (achievementCursor >= 24) {
                achievementCursor = 0;
            }
            return;
        }
        achievementCooldown--;
    }

    public void c_2() {
        // Both records are written before the superclass handles the call.
        d();
        writeSettings();
        writeProgressData();
        super.c_2();
    }

    private void selectDemoLevel() {
        replayMode = false;
        demoMode = false;
        int first = Integer.MAX_VALUE;
        int last = Integer.MIN_VALUE;
        // With a group chosen, the range is from its lowest to its highest level that has demo
        // data; an empty group falls back to levels 0 to 49.
        if (currentGroup >= 0) {
            for (int level = 0; level < 50; level++) {
                int group = g.b(192, level, 2);
                if (g.b(192, level, 11) >= 0 && group == currentGroup) {
                    if (level < first) {
                        first = level;
                    }
                    if (level > last) {
                        last = level;
                    }
                }
            }
        }
        if (first <= last) {
            selectDemoLevelIn(first, last);
            return;
        }
        selectDemoLevelIn(0, 49);
    }

    // starts at a random index and wraps around once looking for a level with demo data
    private int findDemoLevel(int first, int last) {
        int found = -1;
        // From start 13 in range 10 to 14, it checks 13 and 14, then restarts at 10 and checks 10
        // to 14 once more before returning -1.
        int index = n.f(first, last + 1);
        int restarts = 0;
        while (found < 0) {
            if (getDemoData(index) != null) {
                found = index;
                continue;
            }
            if (++index <= last) {
                continue;
            }
            if (restarts != 0) {
                break;
            }
            index = first;
            restarts++;
        }
        return found;
    }

    private void selectDemoLevelIn(int rangeStart, int rangeEnd) {
        demoLevel = findDemoLevel(rangeStart, rangeEnd);
        // No demo in the range falls back to every level before the demo is set up in mode 3.
        if (demoLevel < 0) {
            demoLevel = findDemoLevel(0, 49);
        }
        setupLevel(demoLevel, 3, -1, -1);
        configurePlayers(demoLevel);
    }

    public final boolean a_3(int conditionId) {
        // Selectors 9, 10 and 13 to 15 ignore the argument; the others read it from the bits above
        // the low 10.
        switch (conditionId & 0x3ff) {
            case 9:
                return replayMode;
            case 10:
                return demoMode;
            case 13:
                return lastRecordings[currentLevel] != null;
            case 14:
                return bestRecordings[currentLevel] != null;
            case 15:
                return getDemoData(currentLevel) != null;
            default:
                {
                    int arg = conditionId >> 10;
                    switch (conditionId & 0x3ff) {
                        case 8:
                            return screenState > 3;
                        case 11:
                            // For menu 3, condition 11 also requires that the screen is not
                            // paused.
                            if (dz == 3 && dz == arg) {
                                return screenState != 11;
                            }
                            return dz == arg;
                        case 12:
                            return achievementCooldown > 0;
                        case 16:
                            // Selector 16 is true when stat a.c(conditionId) has reached
                            // a.d(conditionId).
                            return g.b(174, a.c(conditionId), 4) >= a.d(conditionId);
                        case 17:
                            return hasRecord;
                        case 18:
                            return isGroupAvailable(arg);
                        case 19:
                            return isLevelUnlocked(arg);
                        case 20:
                            {
                                int unlocked = 0;
                                for (int i = 0; i < 4; i++) {
                                    if (isSetupUnlocked(i)) {
                                        unlocked++;
                                    }
                                }
                                // Choosing a setup is offered only outside training and when at
                                // least two setups are unlocked.
                                return !trainingLevel && unlocked > 1;
                            }
                        case 21:
                            return isSetupUnlocked(arg);
                        case 22:
                            return nextUnlockedLevel(currentLevel) >= 0;
                        case 23:
                            return lastRating != 0;
                        case 24:
                            return lastRating == 0;
                        case 25:
                            return rowViews != null;
                        case 26:
                            return hasNextReward;
                        case 27:
                            return lastRating == arg;
                        case 28:
                            return getRating(arg) > 0;
                        case 29:
                            return newRecord;
                        case 30:
                            // Condition 30 needs q.a set and not equal to "none".
                            return q.a != null && !q.a.equals("none");
                        default:
                            return super.a_3(conditionId);
                    }
                }
        }
    }

    public final byte[] getBestRecording(int level) {
        return bestRecordings[level];
    }

    public final byte[] getLastRecording(int level) {
        return lastRecordings[level];
    }

    public static byte[] getDemoData(int level) {
        int resource;
        // A negative entry 11 means the level has no demo data.
        if ((resource = g.b(192, level, 11)) >= 0) {
            return g.a(resource);
        }
        return null;
    }

    private int getRating(int level) {
        return levelData[1 + level * 7];
    }

    private int nextUnlockedLevel(int level) {
        // Only the level right after the given one is tested; it returns -1 for 49 or a locked
        // next level.
        if (++level < 50 && isLevelUnlocked(level)) {
            return level;
        }
        return -1;
    }

    private boolean isLevelUnlocked(int level) {
        int requiredRow;
        // A negative entry 14 means the level is always open; otherwise progress must reach that
        // row's time unless flag 1 is set in d_4.
        if ((requiredRow = g.b(192, level, 14)) < 0) {
            return true;
        }
        int requiredProgress = g.b(193, requiredRow, 3);
        if (progress < requiredProgress && !d_4(1)) {
            return false;
        }
        return true;
    }

    private static void updateStat(int stat, int value) {
        // Entry 1 chooses how the value is combined: mode 3 keeps the larger, mode 4 overwrites,
        // others add.
        int mode = g.b(174, stat, 1);
        // The sum is kept in a long and capped at Integer.MAX_VALUE, so adding 1000 to 2147483000
        // stores 2147483647 instead of wrapping.
        long total = g.b(174, stat, 4);
        switch (mode) {
            case 3:
                if (value > total) {
                    total = value;
                }
                break;
            case 4:
                total = value;
                break;
            default:
                total += value;
                break;
        }
        if (total > Integer.MAX_VALUE) {
            total = Integer.MAX_VALUE;
        }
        g.a(174, stat, 4, (int) total);
    }

    private void startLevel(int mode, int level) {
        // The demo is cleared first so isIdle depends only on the new mode; mode 0 plays, 1 and 2
        // replay, 3 is a demo.
        demoLevel = -1;
        replayMode = mode == 2 || mode == 1;
        demoMode = mode == 3;
        // Only a run played through isIdle changes currentLevel and level type, so playback keeps
        // the level's texts.
        if (isIdle()) {
            this.currentLevel = level;
            levelType = g.b(192, level, 0);
            aa.t(156, typeNameId(this.currentLevel));
            incrementCounter(2, 1);
        }
        if (!isIdle()) {
            setupLevel(level, mode, -1, -1);
        } else {
            int firstOption = E[0];
            int secondOption = E[1];
            // Levels of group 0 always use first option 0.
            if (g.b(192, level, 2) == 0) {
                firstOption = 0;
            }
            setupLevel(level, mode, firstOption, secondOption);
            player.y(this.currentLevel);
        }
        configurePlayers(level);
    }

    private void configurePlayers(int level) {
        int type = g.b(192, level, 0);
        int mode = -1;
        // Type 4 passes mode 2 and type 5 mode 4 to both players; all other types pass -1.
        if (type == 4) {
            mode = 2;
        } else if (type == 5) {
            mode = 4;
        }
        player.C(mode);
        if (ghost != null) {
            ghost.C(mode);
        }
        // Level 6 also passes 2048 to w on both players.
        if (level == 6) {
            player.w(2048);
            if (ghost != null) {
                ghost.w(2048);
            }
        }
    }

    public void setupLevel(int level, int mode, int firstOption, int secondOption) {
        // Resets the per-run flags before the route is read, so a new run is rated and finished
        // again.
        achievementCooldown = 0;
        trainingUnlocks = 0;
        resultApplied = false;
        levelFinished = false;
        demoMode = mode == 3;
        if (isIdle()) {
            int availableGroups = 0;
            for (int group = 0; group < 6; group++) {
                if (isGroupAvailable(group)) {
                    availableGroups |= 1 << group;
                }
            }
            // A training level grants the units of its three tier masks for this run only.
            trainingLevel = g.b(192, level, 2) == 0;
            if (trainingLevel) {
                trainingUnlocks |= g.b(192, level, 10);
                trainingUnlocks |= g.b(192, level, 9);
                trainingUnlocks |= g.b(192, level, 8);
                aa.t(142, g.b(192, level, 12));
                aa.t(143, g.b(192, level, 13));
            }
        }
        int world = g.b(192, level, 1);
        int route = g.b(192, level, 7);
        // The level's world gives the route table through g.b(180, world, 7), and the route row
        // gives goalStart and goalEnd; a negative route leaves both at -1.
        int routeTable = g.b(180, world, 7);
        if (route >= 0) {
            goalStart = g.b(routeTable, route, 0);
            goalEnd = g.b(routeTable, route, 1);
            return;
        }
        goalStart = -1;
        goalEnd = -1;
    }

    private boolean isGroupAvailable(int group) {
        for (int level = 0; level < 50; level++) {
            if (group == g.b(192, level, 2)) {
                // Condition 0x13 with the level in the upper bits is selector 19, isLevelUnlocked,
                // so a group is available when any of its levels is open.
                if (a_3(0x13 | level << 10)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void incrementCounter(int stat, int amount) {
        // Adds one to the given slot of the current level's seven ints.
        int index = currentLevel * 7 + stat;
        levelData[index]++;
    }

    private void loadLevel(int level) {
        // Prepares every text the level preview shows without starting the level.
        this.selectedLevel = level;
        selectedLevelType = g.b(192, level, 0);
        trainingLevel = g.b(192, level, 2) == 0;
        if (trainingLevel) {
            aa.t(334, g.b(192, level, 15));
        }
        infoTextId = g.b(192, level, 12);
        aa.b(28, aa.b(typeNameId(level)));
        int bronze = g.b(192, level, 6);
        int silver = g.b(192, level, 5);
        int gold = g.b(192, level, 4);
        // Limit texts 91 to 93 show bronze, silver and gold; a limit of 0 shows an empty text.
        setThresholdText(91, selectedLevelType, bronze);
        setThresholdText(92, selectedLevelType, silver);
        setThresholdText(93, selectedLevelType, gold);
        int best = getLevelScore(level);
        hasRecord = best > 0;
        if (hasRecord) {
            aa.a(9, formatScore(selectedLevelType, best));
        }
        stepsToReward = 0;
        hasNextReward = false;
        int row;
        // Outside training the next reward is previewed: kinds 2, 3 and 4 for level, setup and
        // unit, matching kinds 5 to 7 that advanceProgress uses after a gain.
        if (!trainingLevel && (row = findNextRewardRow()) >= 0) {
            stepsToReward = getRowTime(row) - progress;
            int rewardKind = -1;
            String rewardLabel = "";
            hasNextReward = true;
            int levelId;
            if ((levelId = g.b(193, row, 0)) > 0) {
                int group = g.b(192, levelId, 2);
                int number = g.b(192, levelId, 3);
                rewardKind = 2;
                rewardLabel = aa.b(g.b(109, group, 0)) + "-" + number;
            }
            int setupId;
            if ((setupId = g.b(193, row, 1)) > 0) {
                int nameId = g.b(189, setupId, 0);
                rewardKind = 3;
                rewardLabel = aa.b(nameId);
            }
            int unitId;
            if ((unitId = g.b(193, row, 2)) > 0) {
                int nameId = g.b(173, unitId, 0);
                rewardKind = 4;
                rewardLabel = aa.b(nameId);
            }
            aa.a(rewardKind, rewardLabel);
            aa.t(29, rewardKind);
        }
    }

    private y buildBitmaskIcons(int tier, int mask) {
        // Tier 0 reads entry 10, tier 1 entry 9 and tier 2 entry 8; mask -1 keeps all bits, so
        // units 0b101 give icons for units 0 and 2.
        int units = g.b(192, currentLevel, 10 - tier) & mask;
        y row = new y();
        row.n(152, 50);
        for (int unit = 0; unit < 12; unit++) {
            if ((units >> unit & 1) != 0) {
                y icon = new y();
                icon.n(152, 55);
                icon.R(g.d(10, unit));
                row.d(icon);
            }
        }
        return row;
    }

    private static int typeNameId(int level) {
        // Level types 0 to 5 map to text ids 39, 38, 40, 41, 42 and 43; any other type gives -1.
        switch (g.b(192, level, 0)) {
            case 0:
                return 39;
            case 1:
                return 38;
            case 2:
                return 40;
            case 3:
                return 41;
            case 4:
                return 42;
            case 5:
                return 43;
            default:
                return -1;
        }
    }

    private boolean updatePlayer(p sprite) {
        // A sprite handles its goal when o() is false and x_3(goalEnd) is negative; the player of
        // a run through isIdle is rated here once.
        if (!sprite.o() && sprite.x_3(goalEnd) < 0) {
            sprite.w();
            if (isIdle() && !resultApplied && sprite == player) {
                applyResult(-1, sprite);
                resultApplied = true;
            }
            sprite.b(sceneContext);
            return true;
        }
        return false;
    }

    private int getLevelScore(int level) {
        return levelData[level * 7 + 3];
    }

    private String formatScore(int type, int value) {
        if (isTimed(type)) {
            // Timed values are multiplied by 60 (61440 >> 10) before aa.d, so 100 becomes 6000.
            return aa.d(value * 61440 >> 10);
        }
        return String.valueOf(value);
    }

    private void setThresholdText(int textId, int type, int value) {
        if (value == 0) {
            aa.b(textId, "");
            return;
        }
        String text = formatScore(type, value);
        // Timed limits have their last character replaced with "0".
        if (isTimed(type)) {
            text = text.substring(0, text.length() - 1) + "0";
        }
        aa.b(textId, text);
    }

    private boolean isSetupUnlocked(int setup) {
        // A setup is usable when its bit is set or flag 1 is set in d_4.
        if ((unlockedSetups & 1 << setup) == 0 && !d_4(1)) {
            return false;
        }
        return true;
    }

    public void startSession() {
        // Settings must be read before the progress data, and g.s(148) must precede layoutHud,
        // which checks 148.
        readSettings();
        readProgressData();
        a_12.af(204);
        an();
        n.a_3((int) System.currentTimeMillis());
        g.s(148);
        glyphData = g.a(9);
        layoutHud();
    }

    protected final void c(boolean initialLoad) {
        super.c(initialLoad);
        // A first load sets options 0 and 1 to 0 and options 2 and 4 to 1.
        if (initialLoad) {
            x(0, 0);
            x(1, 0);
            x(2, 1);
            x(4, 1);
        }
    }

    private void readProgressData() {
        // Fresh arrays are made before reading, so a missing record leaves all ratings, scores and
        // recordings empty.
        levelData = new int[350];
        bestRecordings = new byte[50][];
        DataInputStream stream;
        if ((stream = g.a_9(F_GAME_DATA)) != null) {
            try {
                // The leading short is written as 50 and not checked; blocks follow as a marker
                // int, a level byte, a length int and the bytes.
                stream.readUnsignedShort();
                g.a(stream, levelData);
                byte[][] blocks = bestRecordings;
                int blockCount = stream.readUnsignedShort();
                if (blocks == null) {
                    blocks = new byte[50][];
                }
                for (int i = 0; i < blockCount; i++) {
                    stream.readInt();
                    int blockIndex = stream.readUnsignedByte();
                    byte[] bytes = new byte[stream.readInt()];
                    g.a(stream, bytes);
                    blocks[blockIndex] = bytes;
                }
            } catch (Exception ex) {
                return;
            } finally {
                g.a(stream);
            }
        }
    }

    private void readSettings() {
        // Defaults are setup 0 and units 0, 1, 4 and 8; saved masks are ORed in, so defaults stay
        // unlocked.
        unlockedSetups = 1;
        unlockedUnits = 0;
        unlockedUnits |= 1;
        unlockedUnits |= 2;
        unlockedUnits |= 0x10;
        unlockedUnits |= 0x100;
        progress = 0;
        DataInputStream stream;
        if ((stream = g.a_9(F_GAME_SETTINGS)) != null) {
            try {
                unlockedUnits |= stream.readInt();
                unlockedSetups |= stream.readInt();
                progress |= stream.readInt();
                int statCount;
                // The stat block is applied only when it holds exactly 28 values and the
                // achievement block when it holds exactly 24; otherwise the byte count is passed
                // to g.b instead.
                if ((statCount = stream.readUnsignedShort()) != 28) {
                    g.b(stream, statCount << 2);
                } else {
                    for (int i = 0; i < statCount; i++) {
                        g.a(174, i, 4, stream.readInt());
                    }
                }
                int achievementCount;
                if ((achievementCount = stream.readUnsignedShort()) != 24) {
                    g.b(stream, achievementCount);
                } else {
                    for (int i = 0; i < achievementCount; i++) {
                        g.a(195, i, 5, stream.readByte());
                    }
                }
            } catch (Exception ex) {
                return;
            } finally {
                g.a(stream);
            }
        } else {
            for (int i = 0; i < 28; i++) {
                g.a(174, i, 4, 0);
            }
            for (int i = 0; i < 24; i++) {
                g.a(195, i, 5, 0);
            }
        }
    }

    public void showMainMenu() {
        // Enters the menus with menu 6 and refreshes the text size that depends on the view width.
        setState(8);
        w(6, 1);
        updateLayout();
    }

    private void updateLayout() {
        if (g.f_3(152)) {
            // The value set is viewWidth * 20 / 480, 10 at width 240, and only when g.f_3(152)
            // reports true.
            g.a(152, 26, 18, viewWidth * 20 / 480);
        }
    }

    private void writeSettings() {
        // Nothing is written before the records were read, since levelData is null until then.
        if (g.j() && levelData != null) {
            // The record is 152 bytes: three ints, a short and 28 ints, a short and 24 bytes; 140
            // is only the starting buffer size.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(140);
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeInt(unlockedUnits);
                out.writeInt(unlockedSetups);
                out.writeInt(progress);
                out.writeShort(28);
                for (int i = 0; i < 28; i++) {
                    out.writeInt(g.b(174, i, 4));
                }
                out.writeShort(24);
                for (int i = 0; i < 24; i++) {
                    out.writeByte(g.b(195, i, 5));
                }
            } catch (Exception ex) {} finally {
                g.a(out);
            }
            b(F_GAME_SETTINGS, bytes.toByteArray());
        }
    }

    private void writeProgressData() {
        if (g.j() && levelData != null) {
            // The size is an estimate for the buffer; each block takes its length plus 9 bytes.
            int size = 1 + (levelData.length << 2);
            size++;
            for (int i = 0; i < 50; i++) {
                if (bestRecordings[i] != null) {
                    size += bestRecordings[i].length + 5 + 4;
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeShort(50);
                int length = levelData.length;
                for (int i = 0; i < length; i++) {
                    out.writeInt(levelData[i]);
                }
                int blockCount = 0;
                for (int i = 0; i < 50; i++) {
                    if (bestRecordings[i] != null) {
                        blockCount++;
                    }
                }
                out.writeShort(blockCount);
                for (int i = 0; i < 50; i++) {
                    if (bestRecordings[i] != null) {
                        // block marker, skipped when reading
                        out.writeInt(1313822035);
                        out.writeByte(i);
                        out.writeInt(bestRecordings[i].length);
                        out.write(bestRecordings[i]);
                    }
                }
            } catch (Exception ex) {} finally {
                g.a(out);
            }
            b(F_GAME_DATA, bytes.toByteArray());
        }
    }

    public final boolean isIdle() {
        // True only for a run played through isIdle, with no replay, no demo mode and no demo
        // level.
        if (!replayMode && !demoMode && demoLevel < 0) {
            return true;
        }
        return false;
    }

    // draws vector text; width and height are in 1/1024 pixels
    private void drawText(k graphics, char[] chars, int count, int width, int height, int x, int top, int anchor) {
        // Grid columns sit at 0, half and full width in pixels: width 6144 gives 0, 3 and 6.
        for (int column = 0; column < 3; column++) {
            int offset = column * width >> 11;
            glyphX[column] = offset;
            glyphX[column + 3] = offset;
            glyphX[column + 6] = offset;
        }
        for (int row = 0; row < 3; row++) {
            int offset = row * height >> 11;
            glyphY[row * 3] = offset;
            glyphY[row * 3 + 1] = offset;
            glyphY[row * 3 + 2] = offset;
        }
        // Characters advance 1.5 widths; anchor bit 1 centres, bit 8 right-aligns, bit 2 centres
        // vertically and 0x20 aligns the bottom, while the anchor 17 used by callers centres
        // horizontally.
        int advance = width * 1536 >> 10;
        int penX = x << 10;
        int penY = top << 10;
        if ((anchor & 1) != 0) {
            // Three characters of width 6144 span 3 * 9216 - 3072 = 24576, so centring shifts the
            // pen left by 12 pixels.
            penX -= (count * width * 1536 >> 10) - (advance - width) >> 1;
        } else if ((anchor & 8) != 0) {
            penX -= (count * width * 1536 >> 10) - (advance - width);
        }
        if ((anchor & 2) != 0) {
            penY -= height >> 1;
        } else if ((anchor & 0x20) != 0) {
            penY -= height + 1;
        }
        for (int i = 0; i < count; i++) {
            drawGlyph(graphics, chars[i], penX >> 10, penY >> 10);
            penX += advance;
        }
    }

    private void drawGlyph(k graphics, char ch, int x, int top) {
        int start = 0;
        int end = 0;
        // A character outside the cases keeps start and end at 0 and draws nothing; some
        // characters share the same range, such as '0' and 'O'.
        switch (ch) {
            case '+':
                start = 242;
                end = 245;
                break;
            case ',':
            case '-':
                start = 246;
                end = 247;
                break;
            case '.':
                start = 240;
                end = 241;
                break;
            case '0':
                start = 102;
                end = 109;
                break;
            case '1':
                start = 64;
                end = 69;
                break;
            case '2':
                start = 190;
                end = 199;
                break;
            case '3':
                start = 200;
                end = 207;
                break;
            case '4':
                start = 208;
                end = 213;
                break;
            case '5':
                start = 138;
                end = 147;
                break;
            case '6':
                start = 214;
                end = 223;
                break;
            case '7':
                start = 224;
                end = 227;
                break;
            case '8':
                start = 8;
                end = 17;
                break;
            case '9':
                start = 228;
                end = 235;
                break;
            case ':':
                start = 236;
                end = 239;
                break;
            case 'A':
            case 'a':
                start = 0;
                end = 7;
                break;
            case 'B':
            case 'b':
                start = 8;
                end = 17;
                break;
            case 'C':
            case 'c':
                start = 18;
                end = 23;
                break;
            case 'D':
            case 'd':
                start = 24;
                end = 33;
                break;
            case 'E':
            case 'e':
                start = 34;
                end = 41;
                break;
            case 'F':
            case 'f':
                start = 42;
                end = 47;
                break;
            case 'G':
            case 'g':
                start = 48;
                end = 57;
                break;
            case 'H':
            case 'h':
                start = 58;
                end = 63;
                break;
            case 'I':
            case 'i':
                start = 64;
                end = 69;
                break;
            case 'J':
            case 'j':
                start = 70;
                end = 75;
                break;
            case 'K':
            case 'k':
                start = 76;
                end = 83;
                break;
            case 'L':
            case 'l':
                start = 84;
                end = 87;
                break;
            case 'M':
            case 'm':
                start = 88;
                end = 95;
                break;
            case 'N':
            case 'n':
                start = 96;
                end = 101;
                break;
            case 'O':
            case 'o':
                start = 102;
                end = 109;
                break;
            case 'P':
            case 'p':
                start = 110;
                end = 117;
                break;
            case 'Q':
            case 'q':
                start = 118;
                end = 127;
                break;
            case 'R':
            case 'r':
                start = 128;
                end = 137;
                break;
            case 'S':
            case 's':
                start = 138;
                end = 147;
                break;
            case 'T':
            case 't':
                start = 148;
                end = 151;
                break;
            case 'U':
            case 'u':
                start = 152;
                end = 157;
                break;
            case 'V':
            case 'v':
                start = 158;
                end = 165;
                break;
            case 'W':
            case 'w':
                start = 166;
                end = 173;
                break;
            case 'X':
            case 'x':
                start = 174;
                end = 177;
                break;
            case 'Y':
            case 'y':
                start = 178;
                end = 183;
                break;
            case 'Z':
            case 'z':
                start = 184;
                end = 189;
                break;
            default:
                break;
        }
        // glyph data holds pairs of grid points to connect
        while (start < end) {
            byte from = glyphData[start++];
            byte to = glyphData[start++];
            graphics.drawLine(glyphX[from] + x, glyphY[from] + top, glyphX[to] + x, glyphY[to] + top);
        }
    }

    public final void b(k graphics) {
        // Only a run played through isIdle draws the HUD, between graphics.o() and graphics.p().
        if (isIdle()) {
            graphics.o();
            if (screenState == 9) {
                p controlled;
                if ((controlled = this.player).getState() == 2) {
                    // The shake offset is up to 5 * shakeAmount / 256 pixels, 4 at 255, and fades
                    // as shakeAmount drops by 8 per frame.
                    if (shakeAmount > 0) {
                        int amount = 5 * shakeAmount >> 8;
                        graphics.translate(n.f(-amount, amount), n.f(-amount, amount));
                        shakeAmount -= 8;
                    }
                } else {
                    shakeAmount = 0;
                }
                p current = player;
                if (isTimed(levelType)) {
                    char[] timeChars = aa.d(current.n_3() * 61440 >> 10).toCharArray();
                    int length = timeChars.length;
                    graphics.setColor(-1);
                    drawText(graphics, timeChars, length, textSize, textSize, viewCenterX, 5, 17);
                } else {
                    int score;
                    // A changed score swaps the digit buffers, so the shown digits become the
                    // previous ones and the roll restarts at 0.
                    if ((score = current.k()) != shownScore) {
                        shownScore = score;
                        scrollProgress = 0;
                        char[] oldDigits = previousDigits;
                        previousDigits = currentDigits;
                        previousDigitCount = currentDigitCount;
                        currentDigits = oldDigits;
                        currentDigitCount = toDigits(score, currentDigits);
                        // Digits are moved to the start of the buffer; when the count grows, the
                        // old digits shift right by the growth and the gap is blanked so both rows
                        // stay right-aligned, so 95 to 103 rolls from blank, 9, 5.
                        System.arraycopy(currentDigits, 9 - currentDigitCount, currentDigits, 0, currentDigitCount);
                        if (previousDigitCount != currentDigitCount) {
                            int growth;
                            if ((growth = currentDigitCount - previousDigitCount) > 0) {
                                System.arraycopy(previousDigits, 9 - previousDigitCount, previousDigits, growth, previousDigitCount);
                                for (int i = 0; i < growth; i++) {
                                    previousDigits[i] = '\u00ff';
                                }
                            } else {
                                // When the count shrinks, the first currentDigitCount old entries
                                // are blanked.
                                for (int i = 0; i < currentDigitCount; i++) {
                                    previousDigits[i] = '\u00ff';
                                }
                            }
                        }
                    }
                    graphics.setColor(-1);
                    if (scrollProgress >= 1024) {
                        drawText(graphics, currentDigits, currentDigitCount, textSize, textSize, viewCenterX, 5, 17);
                    } else {
                        // prepares the glyph grid without drawing
                        drawText(graphics, currentDigits, 0, textSize, textSize, 0, 0, 0);
                        int startX = (viewCenterX << 10) - ((currentDigitCount * textSize * 1536 >> 10) - (textSize >> 1) >> 1);
                        int advance = textSize * 1536 >> 10;
                        int digitHeight = advance >> 10;
                        graphics.q();
                        graphics.setClip(startX >> 10, 5, currentDigitCount * advance >> 10, textSize >> 10);
                        // Each digit starts its roll one stagger later than the digit to its
                        // right, so the rightmost digit finishes first and the leftmost last at
                        // 1024.
                        int stagger = 1024 / currentDigitCount;
                        // old digits roll up while new digits follow from below
                        for (int digit = 0; digit < currentDigitCount; digit++) {
                            int digitX = startX + digit * advance >> 10;
                            int rollOffset = n.e(digitHeight * (1024 - scrollProgress - digit * stagger) / 341, 0, digitHeight);
                            int digitY = rollOffset + (5 - digitHeight);
                            drawGlyph(graphics, previousDigits[digit], digitX, digitY);
                            drawGlyph(graphics, currentDigits[digit], digitX, digitY + digitHeight);
                        }
                        graphics.r();
                        scrollProgress += 128;
                    }
                    graphics.setColor(-1);
                    int combo;
                    // Combo and messages show only while combo is above 0, below the score.
                    if ((combo = current.j()) > 0) {
                        if (combo != shownCombo) {
                            shownCombo = combo;
                            comboDigitCount = toDigits(combo, comboDigits);
                            System.arraycopy(comboDigits, 9 - comboDigitCount, comboDigits, 0, comboDigitCount);
                        }
                        int comboY = 5 + ((textSize >> 10) + 4);
                        graphics.setColor(-16724746);
                        drawText(graphics, comboDigits, comboDigitCount, comboTextSize, comboTextSize, viewCenterX, comboY, 17);
                        int messageY = comboY + ((comboTextSize >> 10) + 4);
                        int messageCount = current.m_2();
                        int firstMessage = current.l_3();
                        char[][] messages = current.a_3();
                        int[] messageLevels = current.a_4();
                        for (int i = 0; i < messageCount; i++) {
                            // Messages come from a ring of three starting at l_3().
                            int index = (firstMessage + i) % 3;
                            char[] message = messages[index];
                            int level;
                            int size;
                            // Level -1 uses the score size, level 0 one pixel less, and level L
                            // above 0 scales by (3 + 2L) / 3, so level 1 turns 6144 into 10240.
                            if ((level = messageLevels[index]) == -1) {
                                size = textSize;
                            } else if (level == 0) {
                                size = textSize - 1024;
                            } else {
                                size = textSize * (3 + level * 2) / 3;
                            }
                            graphics.setColor(comboColors[level < 0 ? 0 : level > 3 ? 3 : level]);
                            drawText(graphics, message, message.length, size, size, viewCenterX, messageY, 17);
                        }
                        current.B();
                    }
                }
                // Charge bars and icons show until the run is rated, and only while bit 1 of q_3()
                // is set.
                if (!this.resultApplied) {
                    graphics.setColor(-1);
                    if ((controlled.q_3() & 1) != 0) {
                        h area = this.viewRect;
                        graphics.q();
                        graphics.setColor(-1);
                        int charge = player.f();
                        int pending = player.g();
                        int iconWidth = g.n_3(2);
                        int leftX = area.P + (area.getWidth() * 200 >> 10);
                        int firstBarX = leftX + iconWidth + 1;
                        int middleX = area.getCenterX() - iconWidth / 2 - 1;
                        int secondBarX = middleX + iconWidth + 1;
                        // Two bars of barWidth each lie between the left and middle icons and
                        // after the middle icon; each bar stands for 1024 of charge, drawn as
                        // frame 2 for charge, 1 for pending and 0 for the rest.
                        int barWidth = middleX - leftX - iconWidth - 2;
                        int firstBarEnd = firstBarX + barWidth;
                        int secondBarEnd = secondBarX + barWidth;
                        int firstCharge = n.e(charge, 0, 1024);
                        int secondCharge = n.e(charge, 1024, 2048) - 1024;
                        int firstPending = n.e(charge + pending, firstCharge, 1024) - firstCharge;
                        int filledWidth = firstCharge * barWidth >> 10;
                        drawBar(graphics, 5, 2, firstBarX, chargeBarTop, filledWidth);
                        int cursor = firstBarX + filledWidth;
                        if (firstPending > 0) {
                            int pendingWidth = firstPending * barWidth >> 10;
                            drawBar(graphics, 5, 1, cursor, chargeBarTop, pendingWidth);
                            cursor += pendingWidth;
                        }
                        drawBar(graphics, 5, 0, cursor, chargeBarTop, firstBarEnd - cursor);
                        int secondPending = n.e(charge + pending, secondCharge, 2048) - secondCharge - 1024;
                        int secondFilledWidth = secondCharge * barWidth >> 10;
                        drawBar(graphics, 5, 2, secondBarX, chargeBarTop, secondFilledWidth);
                        int secondCursor = secondBarX + secondFilledWidth;
                        if (secondPending > 0) {
                            int pendingWidth = secondPending * barWidth >> 10;
                            drawBar(graphics, 5, 1, secondCursor, chargeBarTop, pendingWidth);
                            secondCursor += pendingWidth;
                        }
                        drawBar(graphics, 5, 0, secondCursor, chargeBarTop, secondBarEnd - secondCursor);
                        h firstSlot = hudSlots[0];
                        graphics.a(2, firstSlot.getCenterX(), firstSlot.getCenterY(), getChargeLevel(0), 3);
                        h secondSlot = hudSlots[1];
                        graphics.a(3, secondSlot.getCenterX(), secondSlot.getCenterY(), getChargeLevel(1), 3);
                        h thirdSlot = hudSlots[2];
                        graphics.a(4, thirdSlot.getCenterX(), thirdSlot.getCenterY(), getChargeLevel(2), 3);
                        graphics.setClip(0, 0, super.c, super.d);
                        graphics.r();
                        p queued;
                        // Up to ag queued icons are centred above the bars, 4 pixels apart, read
                        // from the ring k starting at af.
                        if ((queued = this.player).ag > 0) {
                            int iconSize = g.n_3(9);
                            int iconY = chargeBarTop - 5 - iconSize;
                            int totalWidth = queued.ag * iconSize + (queued.ag - 1 << 2);
                            int iconX = viewCenterX - (totalWidth - iconSize >> 1);
                            for (int i = 0; i < queued.ag; i++) {
                                graphics.e(9, iconX + i * (iconSize + 4) - 1, iconY, queued.k[(queued.af + i) % 3]);
                            }
                        }
                        // With h() equal to 1, the four units of tier av are drawn in the pad
                        // slots 3 to 6.
                        if (this.player.h() == 1) {
                            graphics.q();
                            drawUnitIcon(graphics, player.av << 2, 3);
                            drawUnitIcon(graphics, (player.av << 2) + 1, 4);
                            drawUnitIcon(graphics, (player.av << 2) + 2, 5);
                            drawUnitIcon(graphics, (player.av << 2) + 3, 6);
                            graphics.r();
                        }
                    }
                }
            }
            graphics.p();
        }
    }

    protected final void a(k graphics, y menu, int menuId) {
        // Before the menus, the whole screen is filled first, with one colour for menu 0 and
        // another for all others.
        if (screenState <= 7) {
            int previousColor = graphics.setColor(menuId == 0 ? -1 : -9408411);
            graphics.fillRect(n_3.P, n_3.Q, n_3.getWidth(), n_3.getHeight());
            graphics.setColor(previousColor);
        }
        // Full-screen menus get a black background, then a translucent panel from the header's
        // bottom to the footer's top.
        if (isFullScreenMenu(menu)) {
            h bounds = menu.c();
            int left = bounds.P;
            int top = bounds.Q;
            int width = bounds.getWidth();
            int height = bounds.getHeight();
            graphics.setColor(-16777216);
            graphics.fillRect(left, top, width, height);
            graphics.setColor(-1);
            graphics.f(36, super.o.getCenterX(), super.o.getCenterY(), 3);
            y header = menu.b(6, 1);
            y footer = menu.f(10);
            int panelLeft = left;
            int panelTop = top;
            int panelRight = left + width;
            int panelBottom = top + height;
            if (header != null) {
                panelTop = header.c().S;
            }
            if (footer != null) {
                panelBottom = footer.c().Q;
            }
            graphics.setColor(-1620021147);
            graphics.fillRect(panelLeft, panelTop, panelRight - panelLeft, panelBottom - panelTop);
        } else {
            y header;
            if ((header = menu.b(6, 1)) != null) {
                h bounds = header.c();
                int left = bounds.P;
                int top = bounds.Q;
                int width = bounds.getWidth();
                int height = bounds.getHeight();
                graphics.setColor(-1);
                graphics.q();
                // Other menus draw image 36 only inside their header and footer, when
                // graphics.a(...) returns true.
                if (graphics.a(left, top, width, height)) {
                    graphics.f(36, super.o.getCenterX(), super.o.getCenterY(), 3);
                }
                graphics.r();
            }
            y footer;
            if ((footer = menu.f(10)) != null) {
                h bounds = footer.c();
                int left = bounds.P;
                int top = bounds.Q;
                int width = bounds.getWidth();
                int height = bounds.getHeight();
                graphics.setColor(-1);
                graphics.q();
                if (graphics.a(left, top, width, height)) {
                    graphics.f(36, super.o.getCenterX(), super.o.getCenterY(), 3);
                }
                graphics.r();
            }
        }
        graphics.setColor(-1);
        if (menuId == 12) {
            // The setup image is centred at three eighths of the screen width, with image 123
            // drawn at one sixth of its height above its bottom.
            int image = setupImageIds[highlightedSetup];
            int imageHeight = g.h(image);
            int imageX = super.o.getCenterX() * 3 / 4 - g.g(image) / 2;
            int imageY = super.o.Q + ((super.o.getHeight() << 1) / 5 - imageHeight / 2);
            graphics.b(123, imageX, imageY + imageHeight - imageHeight / 6);
            graphics.b(image, imageX, imageY);
        }
        if (menuId == 6) {
            graphics.b(124, super.o.P, super.o.Q);
        }
    }

    private static boolean isFullScreenMenu(y menu) {
        // Only menu types 5, 7, 11, 13 and 15 are full-screen; null is not.
        if (menu == null) {
            return false;
        }
        int type = menu.u();
        return type == 5 || type == 7 || type == 11 || type == 13 || type == 15;
    }

    // vertex coordinates are in 1/1024 pixels
    public final void fillTriangle(k graphics, f first, f second, f third) {
        f[] vertices = this.triangleVertices;
        vertices[0] = first;
        vertices[1] = second;
        vertices[2] = third;
        int[] order = triangleOrder;
        // Finds the index with the lowest y and the one with the highest; if all three y are equal
        // both picks are 2, so the middle index becomes -1 and nothing is drawn.
        if (first.y < second.y) {
            if (first.y < third.y) {
                order[0] = 0;
            } else {
                order[0] = 2;
            }
        } else if (second.y < third.y) {
            order[0] = 1;
        } else {
            order[0] = 2;
        }
        if (first.y > second.y) {
            if (first.y > third.y) {
                order[2] = 0;
            } else {
                order[2] = 2;
            }
        } else if (second.y > third.y) {
            order[2] = 1;
        } else {
            order[2] = 2;
        }
        order[1] = 3 - (order[0] + order[2]);
        if (order[1] < 0) {
            return;
        }
        f top = vertices[order[0]];
        f middle = vertices[order[1]];
        f bottom = vertices[order[2]];
        int topX = top.x;
        int topY = top.y;
        int middleX = middle.x;
        int middleY = middle.y;
        int bottomX = bottom.x;
        int bottomY = bottom.y;
        // Rows are rounded up from 1/1024 units, so a y of 2049 begins at row 3.
        int topRow = topY + 1023 >> 10;
        int middleRow = middleY + 1023 >> 10;
        int bottomRow = bottomY + 1023 >> 10;
        if (topRow >= middleRow && topRow >= bottomRow) {
            return;
        }
        // Edge steps are x change per row in 1/1024 pixels from integer division; a row difference
        // of 0 gives a step of 0.
        int middleStep = middleRow != topRow ? (middleX - topX) / (middleRow - topRow) : 0;
        int bottomStep = bottomRow != topRow ? (bottomX - topX) / (bottomRow - topRow) : 0;
        if (middleStep == 0 && bottomStep == 0 && (middleRow != topRow || middleX == topX)) {
            return;
        }
        int leftX = topX;
        int rightX = topX;
        // A flat top starts the spans between middle and top x; otherwise rows are filled from the
        // top to the middle row.
        if (middleRow == topRow) {
            leftX = middleX;
            rightX = topX;
        } else {
            for (int row = topRow; row < middleRow; row++) {
                graphics.drawLine(leftX >> 10, row, rightX >> 10, row);
                leftX += middleStep;
                rightX += bottomStep;
            }
        }
        if (bottomRow != middleRow) {
            // The lower part swaps the top-to-middle edge for the middle-to-bottom edge while the
            // long edge keeps its step.
            int lowerStep = (bottomX - middleX) / (bottomRow - middleRow);
            for (int row = middleRow; row < bottomRow; row++) {
                graphics.drawLine(leftX >> 10, row, rightX >> 10, row);
                leftX += lowerStep;
                rightX += bottomStep;
            }
        }
    }

    public static void drawTriangle(k graphics, f first, f second, f third) {
        // The outline joins the three points after dropping the 10 fraction bits.
        int firstX = first.x >> 10;
        int firstY = first.y >> 10;
        int secondX = second.x >> 10;
        int secondY = second.y >> 10;
        int thirdX = third.x >> 10;
        int thirdY = third.y >> 10;
        graphics.drawLine(firstX, firstY, secondX, secondY);
        graphics.drawLine(secondX, secondY, thirdX, thirdY);
        graphics.drawLine(thirdX, thirdY, firstX, firstY);
    }

    protected final void a(k graphics, y menu) {}

    private void drawUnitIcon(k graphics, int unit, int slot) {
        int frame;
        int index;
        // An unlocked unit uses frame 6 when player.m[unit] is 0 or less and frame 7 otherwise; a
        // locked unit uses frame 8 with index 0.
        if (isUnlocked(unit)) {
            frame = player.m[unit] <= 0 ? 6 : 7;
            index = unit;
        } else {
            frame = 8;
            index = 0;
        }
        h bounds = hudSlots[slot];
        graphics.e(frame, bounds.P, bounds.Q, index);
    }

    private int getChargeLevel(int slot) {
        // Slot n needs n * 1024 charge: slot 0 always has it, and with charge 1100 slots 0 and 1
        // return 2 while slot 2 returns 1 only if g() reaches 2048.
        if (player.s() && !player.m()) {
            int needed = slot << 10;
            if (player.f() >= needed) {
                return 2;
            }
            if (player.g() >= needed) {
                return 1;
            }
        }
        return 0;
    }

    private static void drawBar(k graphics, int image, int frame, int x, int top, int width) {
        int tileWidth = g.n_3(5);
        int tileHeight = g.o_2(5);
        graphics.q();
        // Tiles repeat from x until the width is covered, drawn only when graphics.a(...) returns
        // true for the bar rectangle.
        if (graphics.a(x, top, width, tileHeight)) {
            int end = x + width;
            for (; x < end; x += tileWidth) {
                graphics.e(5, x, top, frame);
            }
        }
        graphics.r();
    }

    public static boolean isTimed(int type) {
        switch (type) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    // writes the decimal digits right-aligned into the 9-char buffer and returns their count
    private static int toDigits(int value, char[] buffer) {
        // Writes digits from position 8 leftwards; 407 fills positions 6 to 8 and returns 3, and 0
        // returns 1 with a single '0'.
        int count = 1;
        for (int position = 8; position >= 0; position--) {
            buffer[position] = (char) (48 + value % 10);
            if ((value /= 10) <= 0) {
                break;
            }
            count++;
        }
        return count;
    }

    protected final void Z() {
        // During play or playback, b_4(1310720) sends the pause event 36 before the superclass
        // handles the call.
        if ((screenState == 9 || screenState == 10) && b_4(1310720)) {
            a(36);
        }
        super.Z();
    }

    protected final void aa() {
        super.aa();
    }

    public static e getInstance() {
        return e.a("");
    }

    protected final y a(y container, y item) {
        y parent = container;
        // Each item type is placed in a fixed parent found through container.b; when that parent
        // is missing the item goes into the container itself.
        switch (item.x()) {
            case 6:
            case 9:
                parent = container.b(5, -1);
                break;
            case 15:
            case 42:
                parent = container.b(12, -1);
                break;
            case 24:
            case 29:
                parent = container.b(22, -1);
                break;
            case 27:
            case 28:
                parent = container.b(22, -1);
                break;
            case 36:
                parent = container.b(35, -1);
                break;
            case 49:
            case 51:
            case 56:
                parent = container.b(48, -1);
                break;
            case 67:
            case 68:
            case 79:
                parent = container.b(66, -1);
                break;
            case 69:
            case 70:
            case 71:
                parent = container.b(68, -1);
                break;
            case 76:
                parent = container.b(79, -1);
                break;
            case 77:
            case 78:
                parent = container.b(76, -1);
                break;
            default:
                break;
        }
        if (parent == null) {
            return container;
        }
        return parent;
    }

    protected final y a(y menu) {
        // Menu 12 uses element 11, all others element 10.
        if (menu.u() == 12) {
            return menu.b(11, -1);
        }
        return menu.b(10, -1);
    }

    protected final int E(int size) {
        // Size 1 maps to 14; every other size maps to 13.
        switch (size) {
            case 1:
                return 14;
            default:
                return 13;
        }
    }
}
