/*
 * Builds and runs the pool game's menu scene as seven pages, each a Layer that is shown or hidden,
 * with one shared back button. onTouch turns a pointer into coordinates relative to the screen
 * center, finds the hit button on the current page and hands the pointer to it. Each button has
 * this scene as its listener and an actionId that onClick dispatches on; the settings page instead
 * tests a fixed table of rectangles. Page requests go through showPage, and update then hides the
 * old page and shows the new one over two calls. recordWin, recordLoss and submitScore update the
 * 18-slot highScores array, redraw its labels and write it to the "Highscore" preferences, where
 * the chosen table and stick are also kept.
 */
package com.ralnotia.pool.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnotia.pool.Assets;
import com.ralnotia.pool.Main;
import com.ralnotia.pool.ScreenNav;
import com.ralnotia.pool.rules.GameOptions;
import com.ralnotia.pool.rules.GameRules;
import com.ralnotia.pool.rules.Settings;
import com.ralnotia.pool.rules.SingleGameScreen;
import com.ralnotia.pool.widget.BitmapFont;
import com.ralnotia.pool.widget.Button;
import com.ralnotia.pool.widget.ClickListener;
import com.ralnotia.pool.widget.NumberText;
import com.privalor.basket.Input;
import com.privalor.basket.Layer;
import com.privalor.basket.Pointer;
import com.privalor.basket.a.TextureAtlas;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.sprite.Sprite;

/**
 * Pages are numbered 0 main, 1 the page opened by button_xsingle, 2 the page opened by
 * button_vs_mode, 3 settings, 4 high scores, 5 table choice and 6 stick choice; currentPage,
 * pageToHide and pageToShow all use these numbers, with -1 for none.
 */
public final class MainMenuScreen extends Scene implements ClickListener
{

    public MainMenuScreen(Main main)
    {
        super(100);
        // -1 means no hide or show is pending; a currentPage of -1 also makes onTouch drop every
        // touch.
        pageToHide = -1;
        pageToShow = -1;
        currentPage = -1;
        lastPage = -1;
        skipBreak = false;
        gameMode = 0;
        touchListener = new MenuButtonListener(this);
        difficulty = 0;
        showAimLine = false;
        // Holds 18 slots: best scores, wins and losses for six ball game and difficulty pairs,
        // laid out as described in recordWin.
        highScores = new int[18];
        app = main;
        Sprite background = new Sprite(Assets.getTexture(0x7f020015));
        background.setScale(1.0F);
        add(background);
        TextureAtlas buttonPack = Assets.getAtlas("menu_button.pack");
        mainMenuGroup = new Layer(7);
        add(mainMenuGroup);
        titleSprite = new Sprite(Assets.getAtlas("title.pack").findRegion("title"));
        titleSprite.setPosition(0.0F, -150F);
        mainMenuGroup.add(titleSprite);
        mainButtons = new Button[6];
        // names, actionIds and positions are read in parallel. Button i gets names[i],
        // actionIds[i] and the x, y pair positions[2i], positions[2i+1]. Example: i = 2 is
        // button_xarcade with action 5 at (0, 64).
        String names[] = {
            "button_xsingle", "button_vs_mode", "button_xarcade", "button_xsetting", "button_xhighscore", "button_xrate"
        };
        int actionIds[] = {
            1, 2, 5, 3, 4, 6
        };
        float positions[] = {
            -326F, 57F, -142F, 80F, 0.0F, 64F, 142F, 30F, 286F, 78F, 
            -348F, -150F
        };
        for(int i = 0; i < 6; i++)
        {
            mainButtons[i] = new Button(buttonPack.findRegion(names[i]));
            mainMenuGroup.add(mainButtons[i]);
            mainButtons[i].actionId = actionIds[i];
            mainButtons[i].setPosition(positions[2 * i], positions[2 * i + 1]);
            mainButtons[i].pressedScale = 1.2F;
            mainButtons[i].listener = this;
        }

        // Starts hidden and is made visible by the first update after showPage(0).
        mainMenuGroup.setVisible(false);
        modeGroup = new Layer(10);
        add(modeGroup);
        Sprite modeBackground = new Sprite(Assets.getTexture(0x7f020003));
        modeBackground.setPosition(0.0F, -8F);
        modeBackground.setScale(1.0F);
        modeGroup.add(modeBackground);
        modeButtons = new Button[4];
        // Two images serve four choices, and actionId tells them apart. The top row at y -30 has
        // 103 and 104, which set Settings.untimed true. The bottom row at y 110 has 101 and 102,
        // which set it false.
        modeButtons[0] = new Button(buttonPack.findRegion("button_xmode8ball"));
        modeButtons[1] = new Button(buttonPack.findRegion("button_xmode9ball"));
        modeButtons[2] = new Button(buttonPack.findRegion("button_xmode8ball"));
        modeButtons[3] = new Button(buttonPack.findRegion("button_xmode9ball"));
        modeButtons[0].actionId = 103;
        modeButtons[1].actionId = 104;
        modeButtons[2].actionId = 101;
        modeButtons[3].actionId = 102;
        for(int k = 0; k < 4; k++)
        {
            modeButtons[k].pressedShade = 0.66F;
            modeButtons[k].listener = this;
            modeGroup.add(modeButtons[k]);
        }

        modeButtons[0].setPosition(-126F, -30F);
        modeButtons[1].setPosition(113F, -30F);
        modeButtons[2].setPosition(-126F, 110F);
        modeButtons[3].setPosition(113F, 110F);
        modeGroup.setVisible(false);
        vsGroup = new Layer(10);
        add(vsGroup);
        Sprite vsBackground = new Sprite(Assets.getTexture(0x7f020004));
        vsBackground.setPosition(0.0F, -8F);
        vsBackground.setScale(1.0F);
        vsGroup.add(vsBackground);
        vsButtons = new Button[4];
        // Actions 105 and 106 derive opponentMode from skipBreak, while 107 and 108 fix it at 2.
        vsButtons[0] = new Button(buttonPack.findRegion("button_xmode8ball"));
        vsButtons[1] = new Button(buttonPack.findRegion("button_xmode9ball"));
        vsButtons[2] = new Button(buttonPack.findRegion("button_xmode8ball"));
        vsButtons[3] = new Button(buttonPack.findRegion("button_xmode9ball"));
        vsButtons[0].actionId = 105;
        vsButtons[1].actionId = 106;
        vsButtons[2].actionId = 107;
        vsButtons[3].actionId = 108;
        for(int l = 0; l < 4; l++)
        {
            vsButtons[l].pressedShade = 0.66F;
            vsButtons[l].listener = this;
            vsGroup.add(vsButtons[l]);
        }

        vsButtons[0].setPosition(-126F, -25F);
        vsButtons[1].setPosition(113F, -25F);
        vsButtons[2].setPosition(-126F, 115F);
        vsButtons[3].setPosition(113F, 115F);
        vsGroup.setVisible(false);
        settingsGroup = new Layer(5);
        add(settingsGroup);
        Sprite settingsBackground = new Sprite(Assets.getTexture(0x7f020002));
        settingsBackground.setPosition(0.0F, -8F);
        settingsGroup.add(settingsBackground);
        settingsGroup.setVisible(false);
        // Holds four check marks, for sound, music, difficulty and aim line in that order, each
        // placed by updateIndicators from indicatorPositions.
        indicators = new Sprite[4];
        TextureRegion pitchOn = buttonPack.findRegion("pitchon");
        for(int n = 0; n < 4; n++)
        {
            indicators[n] = new Sprite(pitchOn);
            settingsGroup.add(indicators[n]);
        }

        // Needs indicators, difficulty and showAimLine, which are all set by this point.
        updateIndicators();
        // Only ever updated while visible, from update, and placed or hidden by showPage.
        guideArrow = new SlidingSprite(this, Assets.getAtlas("guide.pack").findRegion("arrow"));
        guideArrow.setPosition(-100F, -60F);
        add(guideArrow);
        tableGroup = new Layer(6);
        add(tableGroup);
        tableGroup.setVisible(false);
        tableButtons = new Button[4];
        TextureAtlas tablePack = Assets.getAtlas("small_table_pack");
        // The table buttons sit 130 apart starting at x -195, so table 3 lands at x 195. Action
        // 120 + index maps back to selectTable in onClick.
        for(int table = 0; table < 4; table++)
        {
            tableButtons[table] = new Button(tablePack.findRegion("table_small_" + table));
            tableButtons[table].listener = this;
            tableButtons[table].actionId = table + 120;
            tableButtons[table].setPosition(-195F + table * 130, 20F);
            tableButtons[table].pressedScale = 1.2F;
            tableGroup.add(tableButtons[table]);
        }

        tableSelector = new Sprite(buttonPack.findRegion("pitchon"));
        // The saved TABLE index is used as read.
        tableSelector.setPosition(app.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("TABLE", 0) * 130F - 195F, 20F);
        tableGroup.add(tableSelector);
        stickGroup = new Layer(11);
        add(stickGroup);
        stickGroup.setVisible(false);
        TextureRegion pitchBackground = buttonPack.findRegion("pitch_background");
        stickButtons = new Button[10];
        TextureAtlas stickPack = Assets.getAtlas("stick_pack");
        // Each stick gets two buttons with the same action, the stick image at x -85 and a
        // pitch_background box at x 220. Both sit at y stick * 52 - 100, so touching either calls
        // selectStick. The images fill slots 0-4 and the boxes slots 5-9.
        for(int stick = 0; stick < 5; stick++)
        {
            stickButtons[stick] = new Button(stickPack.findRegion("stick_" + stick));
            stickButtons[stick].listener = this;
            stickButtons[stick].actionId = stick + 130;
            stickButtons[stick].setPosition(-85F, stick * 52 - 100F);
            stickButtons[stick].pressedScale = 1.2F;
            stickGroup.add(stickButtons[stick]);
            stickButtons[stick + 5] = new Button(pitchBackground);
            stickButtons[stick + 5].listener = this;
            stickButtons[stick + 5].actionId = stick + 130;
            stickButtons[stick + 5].setPosition(220F, stick * 52 - 100F);
            stickGroup.add(stickButtons[stick + 5]);
        }

        stickSelector = new Sprite(buttonPack.findRegion("pitchon"));
        // The selector sits 6 above its row. For stick 2 it is at y -2, against the row's 4.
        stickSelector.setPosition(220F, app.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("STICK", 0) * 52 - 106F);
        stickGroup.add(stickSelector);
        highScoreGroup = new Layer(16);
        add(highScoreGroup);
        highScoreGroup.setVisible(false);
        Sprite highScoreBackground = new Sprite(Assets.getTexture(0x7f020000));
        highScoreBackground.setPosition(0.0F, -9F);
        highScoreGroup.add(highScoreBackground);
        resetAllButton = new Button(buttonPack.findRegion("button_resetall"));
        resetAllButton.setPosition(120F, -113F);
        resetAllButton.listener = this;
        resetAllButton.actionId = 11;
        highScoreGroup.add(resetAllButton);
        highScoreButton = new Button(buttonPack.findRegion("button_highscore"));
        highScoreButton.setPosition(225F, -113F);
        highScoreButton.listener = this;
        highScoreButton.actionId = 12;
        highScoreGroup.add(highScoreButton);
        // Twelve labels fill a 4 by 3 grid, with index row * 3 + column, x -25 + 98 * column and y
        // -9 + 51 * row. Labels 0-5 show best scores and labels 6-11 show wins/losses. Example:
        // label 7 is row 2, column 1, at (73, 93).
        digitLabels = new NumberText[12];
        // The glyph string includes '/' because labels 6-11 show text such as "3/5".
        BitmapFont font = new BitmapFont(Assets.getTexture(0x7f020066), 25, 45, 11, "0123456789/");
        int labelIndex = 0;
        for(int row = 0; row < 4; row++)
        {
            float rowY = -9F + row * 51;
            for(int column = 0; column < 3; column++)
            {
                NumberText label = new NumberText("", font, 20);
                digitLabels[labelIndex] = label;
                label.x = -25F + column * 98;
                label.y = rowY;
                label.alignment = 5;
                label.letterSpacing = -8F;
                label.disableZeroPadding();
                highScoreGroup.add(label);
                labelIndex++;
            }

        }

        backButton = new Button(buttonPack.findRegion("button_back"));
        add(backButton);
        backButton.actionId = 10;
        backButton.listener = this;
        backButton.setPosition(-325F, 206F);
        backButton.setVisible(false);
        backButton.hitScale = 2.0F;
        // Must come after guideArrow exists, because showPage shows or moves it. currentPage is
        // still -1, so nothing is hidden and the first update shows the main page.
        showPage(0);
        // Must run after digitLabels is filled, because loadHighScores writes text into every
        // label.
        loadHighScores();
    }

    /**
     * Changes only mainButtons and vsButtons; modeButtons keep their state. The second loop takes
     * its bound from modeButtons, which has the same length 4 as vsButtons.
     */
    private void setMenuButtonsEnabled(boolean enabled)
    {
        for(int i = 0; i < mainButtons.length; i++)
            if(mainButtons[i] != null)
                mainButtons[i].setEnabled(enabled);

        for(int j = 0; j < modeButtons.length; j++)
            if(vsButtons[j] != null)
                vsButtons[j].setEnabled(enabled);

    }

    /**
     * Writes all 18 slots as keys HS0 to HS17 in the Highscore preferences. commit writes
     * synchronously, so every caller pays for a full write even when one slot changed.
     */
    private void saveHighScores()
    {
        SharedPreferences.Editor editor = app.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit();
        for(int i = 0; i < 18; i++)
            editor.putInt("HS" + i, highScores[i]);

        editor.commit();
    }

    /**
     * Keys that are missing read as 0. Label k in 6-11 shows slot k and slot k + 6 as wins/losses;
     * for example label 9 shows HS9/HS15.
     */
    private void loadHighScores()
    {
        SharedPreferences prefs = app.getSharedPreferences("Highscore", Context.MODE_PRIVATE);
        for(int i = 0; i < 18; i++)
            highScores[i] = prefs.getInt("HS" + i, 0);

        for(int j = 0; j < 6; j++)
            digitLabels[j].setText(String.valueOf(highScores[j]));

        for(int k = 6; k < 12; k++)
            digitLabels[k].setText(String.format("%d/%d", highScores[k], highScores[k + 6]));

    }

    /**
     * Example: table 2 moves the selector to x 65, over the button at -195 + 2 * 130, and saves
     * TABLE = 2 for the constructor to read next time.
     */
    private void selectTable(int table)
    {
        tableSelector.setPosition(130F * table - 195F, 20F);
        SharedPreferences.Editor editor = app.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit();
        editor.putInt("TABLE", table);
        editor.commit();
    }

    /**
     * Uses the same row formula as the constructor. Stick 4 puts the selector at y 102 and saves
     * STICK = 4.
     */
    private void selectStick(int stick)
    {
        stickSelector.setPosition(220F, 52 * stick - 106F);
        SharedPreferences.Editor editor = app.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit();
        editor.putInt("STICK", stick);
        editor.commit();
    }

    @Override
    public final void onSurfaceChanged(float newWidth, float newHeight)
    {
        // onTouch later subtracts half of width and height to get coordinates relative to the
        // screen center.
        width = newWidth;
        height = newHeight;
        // Below 800 wide, the button_xrate button moves from (-348, -150) to (-142, -60) and the
        // title's x goes from 10 to 0.
        if(newWidth < 800F)
        {
            mainButtons[5].setPosition(-142F, -60F);
            titleSprite.setPosition(0.0F, -150F);
        } else
        {
            mainButtons[5].setPosition(-348F, -150F);
            titleSprite.setPosition(10F, -150F);
        }
    }

    @Override
    public final void onClick(int actionId)
    {
        // Action ids come from the buttons made in the constructor; an id with no case is ignored.
        switch(actionId)
        {
        case 2:
            skipBreak = false;
            showPage(2);
            break;

        case 3:
            showPage(3);
            break;

        case 1:
            showPage(1);
            break;

        // Action 4 belongs to button_xhighscore, but it posts a MoreGamesRunnable to the UI
        // thread. Page 4 is opened from the settings page instead.
        case 4:
            app.runOnUiThread(new MoreGamesRunnable(this));
            break;

        case 5:
            // Called directly because this path leaves the menu without a page change, so update
            // never runs its hide branch.
            ScreenNav.onMenuHidden();
            app.showLevelSelect();
            break;

        case 6:
            ScreenNav.openRating();
            break;

        case 10:
            // Back steps pages 4, 5 and 6 to settings and any other page to the main page. On page
            // 0 it does nothing.
            if(currentPage == 5 || currentPage == 6 || currentPage == 4)
                showPage(3);
            else
            if(currentPage != 0)
                showPage(0);
            break;

        // Each game choice shows page 0 first, so the menu is on its main page when it comes back.
        // It also sets Settings.untimed before the switch. gameMode 0 or 1 picks the
        // best-score row that submitScore uses.
        case 103: 
            gameMode = 0;
            showPage(0);
            Settings.untimed = true;
            app.eightBall.difficulty = difficulty;
            app.switchScreen(app.eightBall);
            break;

        // Same screen as 103, but with untimed off.
        case 101: 
            gameMode = 0;
            showPage(0);
            Settings.untimed = false;
            app.eightBall.difficulty = difficulty;
            app.switchScreen(app.eightBall);
            break;

        case 104: 
            gameMode = 1;
            showPage(0);
            Settings.untimed = true;
            app.nineBall.difficulty = difficulty;
            app.switchScreen(app.nineBall);
            break;

        case 102: 
            gameMode = 1;
            showPage(0);
            Settings.untimed = false;
            app.nineBall.difficulty = difficulty;
            app.switchScreen(app.nineBall);
            break;

        case 105: 
            // When app.guided is false, this button switches to app.tutorial instead of a game
            // screen and leaves opponentMode unchanged.
            if(app.guided)
            {
                // gameMode -1 makes submitScore record nothing for these games.
                gameMode = -1;
                Settings.untimed = true;
                showPage(0);
                SingleGameScreen eightBall = new SingleGameScreen();
                eightBall.difficulty = difficulty;
                // skipBreak true gives opponentMode 0 and false gives 1. Case 2 resets skipBreak
                // to false each time page 2 opens.
                GameOptions.opponentMode = !skipBreak ? 1 : 0;
                app.switchScreen(eightBall);
            } else
            {
                gameMode = -1;
                showPage(0);
                Settings.untimed = true;
                app.switchScreen(app.tutorial);
            }
            break;

        case 107: 
            gameMode = -1;
            Settings.untimed = true;
            showPage(0);
            // These choices build a new screen object on every click, while actions 101-104 reuse
            // app.eightBall and app.nineBall.
            SingleGameScreen eightBallForTwo = new SingleGameScreen();
            eightBallForTwo.difficulty = difficulty;
            GameOptions.opponentMode = 2;
            app.switchScreen(eightBallForTwo);
            break;

        case 108: 
            gameMode = -1;
            Settings.untimed = true;
            showPage(0);
            GameRules nineBallForTwo = new GameRules();
            nineBallForTwo.difficulty = difficulty;
            GameOptions.opponentMode = 2;
            app.switchScreen(nineBallForTwo);
            break;

        case 106: 
            gameMode = -1;
            Settings.untimed = true;
            showPage(0);
            GameRules nineBall = new GameRules();
            nineBall.difficulty = difficulty;
            GameOptions.opponentMode = !skipBreak ? 1 : 0;
            app.switchScreen(nineBall);
            break;

        case 12:
            // Submits the largest of the six best scores; win and loss slots play no part.
            int best = highScores[0];
            for(int k = 1; k < 6; k++)
                if(best < highScores[k])
                    best = highScores[k];

            ScreenNav.submitBestScore(best);
            break;

        case 11:
            // Resets the labels, then the array, then persists, so all 18 saved slots become 0.
            for(int i = 0; i < 6; i++)
                digitLabels[i].setText("0");

            for(int i = 6; i < 12; i++)
                digitLabels[i].setText("0/0");

            for(int i = 0; i < 18; i++)
                highScores[i] = 0;

            saveHighScores();
            break;

        case 120: 
            selectTable(0);
            break;

        case 121: 
            selectTable(1);
            break;

        case 122: 
            selectTable(2);
            break;

        case 123: 
            selectTable(3);
            break;

        case 130: 
            selectStick(0);
            break;

        case 131: 
            selectStick(1);
            break;

        case 132: 
            selectStick(2);
            break;

        case 133: 
            selectStick(3);
            break;

        case 134: 
            selectStick(4);
            break;
        }
    }

    public final void recordWin(int ballGame, int difficulty)
    {
        // highScores layout: slots 0-5 hold best scores, 6-11 wins and 12-17 losses, each indexed
        // by ball game * 3 + difficulty. ballGame must be 0 or 1 and difficulty 0-2, or slot + 12
        // runs past the 18 slots. Example: ballGame 1, difficulty 2 gives slot 5, wins in slot 11,
        // losses in slot 17, shown on label 11.
        int slot = ballGame * 3 + difficulty;
        highScores[slot + 6] = 1 + highScores[slot + 6];
        digitLabels[slot + 6].setText(String.format("%d/%d", highScores[slot + 6], highScores[slot + 12]));
        // Saves all 18 slots, not only the one that changed.
        saveHighScores();
    }

    @Override
    public final void update(long elapsed)
    {
        // Each call runs at most one phase. While a hide is pending, update only hides, so the
        // show waits for the next call.
        if(pageToHide != -1)
        {
            switch(pageToHide)
            {
            case 0:
                mainMenuGroup.setVisible(false);
                ScreenNav.onMenuHidden();
                break;

            case 1:
                modeGroup.setVisible(false);
                backButton.setVisible(false);
                break;

            case 2:
                vsGroup.setVisible(false);
                backButton.setVisible(false);
                break;

            case 3:
                settingsGroup.setVisible(false);
                backButton.setVisible(false);
                break;

            case 4:
                backButton.setVisible(false);
                highScoreGroup.setVisible(false);
                break;

            case 5:
                backButton.setVisible(false);
                tableGroup.setVisible(false);
                break;

            case 6:
                backButton.setVisible(false);
                stickGroup.setVisible(false);
                break;

            default:
                break;
            }
            pageToHide = -1;
        } else
        if(pageToShow != -1)
        {
            // currentPage is set only here, so touches reach the new page from this point on.
            currentPage = pageToShow;
            pageToShow = -1;
            switch(currentPage)
            {
            case 0:
                // Page 0 hides every other group and the back button itself, so it does not depend
                // on the hide step.
                mainMenuGroup.setVisible(true);
                settingsGroup.setVisible(false);
                vsGroup.setVisible(false);
                modeGroup.setVisible(false);
                highScoreGroup.setVisible(false);
                tableGroup.setVisible(false);
                stickGroup.setVisible(false);
                backButton.setVisible(false);
                ScreenNav.onMenuShown();
                break;

            case 1:
                modeGroup.setVisible(true);
                backButton.setVisible(true);
                break;

            case 2:
                vsGroup.setVisible(true);
                backButton.setVisible(true);
                break;

            case 3:
                settingsGroup.setVisible(true);
                backButton.setVisible(true);
                break;

            case 4:
                backButton.setVisible(true);
                highScoreGroup.setVisible(true);
                break;

            case 5:
                backButton.setVisible(true);
                tableGroup.setVisible(true);
                break;

            case 6:
                backButton.setVisible(true);
                stickGroup.setVisible(true);
                break;

            default:
                break;
            }
        }
        if(guideArrow.isVisible())
            guideArrow.update(elapsed);
    }

    public final void onResume()
    {
        // When app.guided is false, only button_vs_mode (mainButtons[1]) and the vs button with
        // action 105 stay enabled, and 105 then opens app.tutorial. The arrow is hidden here only
        // when guided; otherwise showPage decides its visibility.
        if(app.guided)
        {
            setMenuButtonsEnabled(true);
            guideArrow.setVisible(false);
        } else
        {
            setMenuButtonsEnabled(false);
            mainButtons[1].setEnabled(true);
            vsButtons[0].setEnabled(true);
        }
    }

    public final void onTouch(int pointerId)
    {
        Pointer pointer = Input.getPointer(pointerId);
        // Coordinates become relative to the screen center, using the size stored by
        // onSurfaceChanged.
        float x = pointer.x - width / 2.0F;
        float y = pointer.y - height / 2.0F;
        Button target = null;
        switch(currentPage)
        {
        case 0:
            // The first button in array order that contains the point is taken.
            for(int j = 0; j < mainButtons.length; j++)
                if(mainButtons[j].hitTest(x, y))
                {
                    target = mainButtons[j];
                    break;
                }

            // This small area has its own listener and wins over any button under it
            if(Math.abs(x + 229F) < 24F && Math.abs(y + 147F) < 24F)
            {
                Input.capture(pointerId, touchListener, width / 2.0F, height / 2.0F);
                return;
            }
            break;

        case 1:
            if(backButton.hitTest(x, y))
            {
                target = backButton;
                break;
            }
            for(int j = 0; j < modeButtons.length; j++)
                if(modeButtons[j].hitTest(x, y))
                {
                    target = modeButtons[j];
                    break;
                }

            break;

        case 2:
            if(backButton.hitTest(x, y))
            {
                target = backButton;
                break;
            }
            for(int j = 0; j < vsButtons.length; j++)
                if(vsButtons[j].hitTest(x, y))
                {
                    target = vsButtons[j];
                    break;
                }

            break;

        case 3:
            {
                if(backButton.hitTest(x, y))
                {
                    target = backButton;
                    break;
                }
                // Scans hotspotRects.length / 4 = 12 areas in order. The bounds are strict, so a
                // touch exactly on an edge, or in the 8-wide gap between x 135 and 143, matches
                // nothing. Example: (50, -90) lies in area 0, which spans 15 to 135 and -107 to
                // -70.
                int hotspot = 0;
                do
                {
                    if(hotspot >= hotspotRects.length / 4)
                    {
                        hotspot = -1;
                        break;
                    }
                    if(x > hotspotRects[hotspot * 4] && x < hotspotRects[hotspot * 4 + 2] && y > hotspotRects[hotspot * 4 + 1] && y < hotspotRects[hotspot * 4 + 3])
                        break;
                    hotspot++;
                } while(true);
                if(hotspot != -1)
                {
                    // hotspotActions must keep two entries per area, in the same order as
                    // hotspotRects. Types 0, 1 and 5 set a switch from the value. Type 2 picks
                    // difficulty 0-2. Types 3, 4 and 6 open the table, stick and high score pages.
                    switch(hotspotActions[hotspot * 2])
                    {
                    case 0:
                        SoundManager.setSoundEnabled(hotspotActions[hotspot * 2 + 1] != 0);
                        break;

                    case 1:
                        SoundManager.setMusicEnabled(hotspotActions[hotspot * 2 + 1] != 0);
                        break;

                    case 2:
                        difficulty = hotspotActions[hotspot * 2 + 1];
                        break;

                    case 3:
                        showPage(5);
                        break;

                    case 4:
                        showPage(6);
                        break;

                    case 5:
                        showAimLine = hotspotActions[hotspot * 2 + 1] != 0;
                        // Also pushes the flag straight to app.gameScene, so the game scene picks
                        // it up without a restart.
                        app.gameScene.showAimLine = showAimLine;
                        break;

                    case 6:
                        showPage(4);
                        break;

                    default:
                        break;
                    }
                    // Runs after every matched area, page changes included. Example: area 0 is
                    // type 0 with value 1, so it turns sound on and moves check mark 0 to (35,
                    // -84).
                    updateIndicators();
                }
                break;
            }

        case 4:
            // Buttons are tried in order: back first, then reset all, then the high score button.
            if(backButton.hitTest(x, y))
                target = backButton;
            else
            if(resetAllButton.hitTest(x, y))
                target = resetAllButton;
            else
            if(highScoreButton.hitTest(x, y))
                target = highScoreButton;
            break;

        case 5:
            if(backButton.hitTest(x, y))
            {
                target = backButton;
                break;
            }
            for(int j = 0; j < 4; j++)
                if(tableButtons[j].hitTest(x, y))
                {
                    target = tableButtons[j];
                    break;
                }

            break;

        case 6:
            if(backButton.hitTest(x, y))
            {
                target = backButton;
                break;
            }
            // All ten slots are tested, and an image and its box share an actionId, so either one
            // selects the same stick.
            for(int j = 0; j < 10; j++)
                if(stickButtons[j].hitTest(x, y))
                {
                    target = stickButtons[j];
                    break;
                }

            break;

        default:
            break;
        }
        // A touch that hits nothing goes nowhere. The same happens to any touch while currentPage
        // is -1.
        if(target != null)
            Input.capture(pointerId, target, width / 2.0F, height / 2.0F);
    }

    public final void recordLoss(int ballGame, int difficulty)
    {
        // Uses the same indexing as recordWin. Losses sit 12 slots past the best score and share
        // label slot + 6 with the wins. Example: ballGame 0, difficulty 1 raises slot 13 and
        // redraws label 7 as slot 7 / slot 13.
        int slot = ballGame * 3 + difficulty;
        highScores[slot + 12] = 1 + highScores[slot + 12];
        digitLabels[slot + 6].setText(String.format("%d/%d", highScores[slot + 6], highScores[slot + 12]));
        saveHighScores();
    }

    public final void showPage(int page)
    {
        // A page change takes two update calls. The first hides the old page from pageToHide, and
        // the next shows pageToShow. currentPage stays -1 in between, so onTouch drops every touch
        // until the new page is shown.
        lastPage = pageToHide = currentPage;
        pageToShow = page;
        currentPage = -1;
        // Without guided mode the arrow shows only on pages 0 and 2, at (-145, -33) or (-110,
        // -115); every other page hides it.
        if(!app.guided && (pageToShow == 0 || pageToShow == 2))
        {
            guideArrow.setVisible(true);
            if(pageToShow == 0)
                guideArrow.setPosition(-145F, -33F);
            else
                guideArrow.setPosition(-110F, -115F);
        } else
        {
            guideArrow.setVisible(false);
        }
    }

    /**
     * Returns true only for a strictly higher score, so a tie is neither saved nor reported. With
     * gameMode -1, set by the vs choices, nothing is recorded and the result is false.
     */
    public final boolean submitScore(int score)
    {
        boolean newRecord = false;
        if(gameMode >= 0)
        {
            // Example: gameMode 1 at difficulty 2 gives slot 5. An index outside 0-5 falls back to
            // slot 0 instead of throwing.
            int slot = gameMode * 3 + difficulty;
            if(slot < 0 || slot >= 6)
                slot = 0;

            if(score > highScores[slot])
            {
                highScores[slot] = score;
                digitLabels[slot].setText(String.valueOf(score));
                saveHighScores();
                newRecord = true;
            }
        }
        return newRecord;
    }

    /**
     * Each check mark has an on spot and an off spot. For sound, music and aim line, on is x 35
     * and off is x 163, the same rows as the left (value 1) and right (value 0) touch areas in
     * hotspotRects.
     */
    public final void updateIndicators()
    {
        if(SoundManager.isSoundEnabled())
            indicators[0].setPosition(indicatorPositions[0], indicatorPositions[1]);
        else
            indicators[0].setPosition(indicatorPositions[2], indicatorPositions[3]);
        if(SoundManager.isMusicEnabled())
            indicators[1].setPosition(indicatorPositions[4], indicatorPositions[5]);
        else
            indicators[1].setPosition(indicatorPositions[6], indicatorPositions[7]);
        // Difficulty check marks are x, y pairs starting at index 8, so difficulty 0 uses (-72, 22)
        // and difficulty 2 uses (163, 22). difficulty must stay within 0-4 to keep inside the 18
        // values.
        indicators[2].setPosition(indicatorPositions[difficulty * 2 + 8], indicatorPositions[difficulty * 2 + 9]);
        if(showAimLine)
            indicators[3].setPosition(indicatorPositions[14], indicatorPositions[15]);
        else
            indicators[3].setPosition(indicatorPositions[16], indicatorPositions[17]);
    }

    // Settings page touch areas, four values each: left, top, right, bottom
    private static float hotspotRects[] = {
        15F, -107F, 135F, -70F, 143F, -107F, 238F, -70F, 15F, -54F, 
        135F, -17F, 143F, -54F, 238F, -17F, -91F, -1F, 6F, 36F, 
        15F, -1F, 135F, 36F, 143F, -1F, 238F, 36F, -279F, 112F, 
        -90F, 200F, -90F, 112F, 99F, 200F, 99F, 112F, 288F, 200F, 
        15F, 52F, 135F, 109F, 143F, 52F, 238F, 109F
    };
    // For each touch area in hotspotRects: action type, then its value
    private static int hotspotActions[] = {
        0, 1, 0, 0, 1, 1, 1, 0, 2, 0, 
        2, 1, 2, 2, 3, 0, 6, 0, 4, 0, 
        5, 1, 5, 0
    };
    // x, y pairs for the settings page check marks
    private static float indicatorPositions[] = {
        35F, -84F, 163F, -84F, 35F, -31F, 163F, -31F, -72F, 22F, 
        35F, 22F, 163F, 22F, 35F, 75F, 163F, 75F
    };
    /**
     * Page that the next update will hide, or -1.
     */
    private int pageToHide;
    private Sprite indicators[];
    /**
     * Page that update will show once no hide is pending, or -1.
     */
    private int pageToShow;
    private Button stickButtons[];
    private NumberText digitLabels[];
    /**
     * The visible page that receives touches; -1 while a change is pending.
     */
    public int currentPage;
    private Button backButton;
    private Button tableButtons[];
    /**
     * Set to 0-2 by the settings areas. It is copied into each game screen at start and helps pick
     * the slot in submitScore.
     */
    public int difficulty;
    /**
     * The page that was current when showPage was last called.
     */
    private int lastPage;
    private Layer tableGroup;
    Main app;
    private Button resetAllButton;
    public boolean showAimLine;
    private Layer mainMenuGroup;
    private Layer highScoreGroup;
    private Layer vsGroup;
    private Sprite stickSelector;
    private Layer stickGroup;
    private Layer modeGroup;
    private Sprite tableSelector;
    private Button modeButtons[];
    private Layer settingsGroup;
    private Button highScoreButton;
    /**
     * Chooses opponentMode 0 when true and 1 when false for actions 105 and 106.
     */
    boolean skipBreak;
    private TouchListener touchListener;
    private Sprite titleSprite;
    private Button mainButtons[];
    /**
     * 0 or 1 picks the best-score row in submitScore; -1 turns recording off.
     */
    private int gameMode;
    private Button vsButtons[];
    /**
     * Holds 18 slots, persisted as HS0 to HS17 and shown through digitLabels.
     */
    private int highScores[];
    /**
     * Set up as a SlidingSprite and driven from update only while visible.
     */
    private Sprite guideArrow;
}
