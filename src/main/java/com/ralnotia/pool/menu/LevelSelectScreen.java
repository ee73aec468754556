/*
 * Builds a level-select scene with two pagers: seven stage panels, and 30 level buttons split over
 * two pages of 15. dispatchTouch routes touches to the arrow, back and pager widgets. These report
 * back through onClick by actionId and through onPageChanged by page index. Best scores live in a
 * 6 by 30 array mirrored to the LEVEL_DATA preferences. refreshStageStats loads them once and
 * fills each stage panel, and showLevels uses them to set stars and locks on the level buttons
 * before that page is shown.
 */
package com.ralnotia.pool.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnotia.pool.Assets;
import com.ralnotia.pool.Main;
import com.ralnotia.pool.R;
import com.ralnotia.pool.ResIds;
import com.ralnotia.pool.widget.BitmapFont;
import com.ralnotia.pool.widget.Button;
import com.ralnotia.pool.widget.ClickListener;
import com.ralnotia.pool.widget.StarButton;
import com.ralnotia.pool.widget.StatusPanel;
import com.privalor.basket.Input;
import com.privalor.basket.Pointer;
import com.privalor.basket.a.TextureAtlas;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.sprite.Sprite;

public final class LevelSelectScreen extends Scene implements
		PageListener, ClickListener {
	/**
	 * Best score per stage and level index, encoded as in saveScore. refreshStageStats fills
	 * unplayed slots with -1; before it runs, every slot is 0.
	 */
	private int[][] scores = new int[6][30];
    /**
     * Set after the first read from preferences, so later refreshes reuse scores instead of
     * reading again.
     */
    private boolean loaded;
	private Button backButton;
	private Button nextButton;
	private SlotPicker stagePager;
	private SlotPicker levelPager;
	private Button previousButton;

	private Main game;

	public LevelSelectScreen(Main game) {
		super(30);
		loaded = false;
		this.game = game;
		Sprite background = new Sprite(Assets.getTexture(R.drawable.menu_background));
		background.setScale(1.0F);
		add(background);
		TextureAtlas buttonPack = Assets.getAtlas("menu_button.pack");
		this.previousButton = new Button(
				buttonPack.findRegion("button_page_pre"));
		this.previousButton.setPosition(-271.5F, 24.0F);
		this.previousButton.hitScale = 3.0F;
		this.previousButton.pressedScale = 1.3F;
		this.previousButton.pressedShade = 1.2F;
		this.previousButton.listener = this;
		// onClick switches on actionId: 0 previous, 1 next, 2 back, 10 plus stage for panels, 100
		// plus level index for level buttons.
		this.previousButton.actionId = 0;
		this.nextButton = new Button(
				buttonPack.findRegion("button_page_next"));
		this.nextButton.setPosition(271.5F, 24.0F);
		this.nextButton.hitScale = 3.0F;
		this.nextButton.pressedScale = 1.3F;
		this.nextButton.pressedShade = 1.2F;
		this.nextButton.listener = this;
		this.nextButton.actionId = 1;
		this.stagePager = new SlotPicker(7);
		this.stagePager.setBounds(5200.0F);
		// Slot i sits at 800 * i, which matches each panel's x of 800 * stage + 3, so page i shows
		// stage i.
		float[] slots = new float[7];
		for (int i = 0; i < 7; i++)
			slots[i] = (800 * i);
		this.stagePager.setValues(slots);
		this.stagePager.setListener(this);
		add(this.stagePager);
		BitmapFont panelFont = new BitmapFont(
				Assets.getTexture(R.drawable.panel_numbers), 15, 22, 12,
				"0123456789-/");
		float[] panelOffsetsX = { -25.3F, 125.0F, -113.0F, 66.0F, -70.0F,
				90.0F };
		float[] panelOffsetsY = { -9.5F, -9.5F, 67.5F, 67.5F, 56.5F, 56.5F };
		TextureRegion levelTitle = buttonPack
				.findRegion("stage_title_level");
		TextureRegion stageTitle = Assets.getAtlas("title.pack")
				.findRegion("stage_title_stage");
		for (int stage = 0; stage < 7; stage++) {
			int tableId;
			// Panel 6 uses table_x. The others cycle through table_0 to table_3 by stage % 4, so
			// panel 5 uses table_1.
			if (stage == 6)
				tableId = ResIds.lookup("drawable", "table_x");
			else
				tableId = ResIds.lookup("drawable", "table_" + stage % 4);
			StatusPanel panel = new StatusPanel(
					Assets.getTexture(tableId),
					stageTitle,
					buttonPack.findRegion("stagetitle" + String.valueOf(stage)),
					levelTitle,
					buttonPack.findRegion("star_b"), stage,
					panelOffsetsX, panelOffsetsY, panelFont);
			panel.setPosition(800 * stage + 3, 23.0F);
			panel.pressedShade = 1.4F;
			panel.actionId = (stage + 10);
			panel.listener = this;
			this.stagePager.add(panel);
		}
		this.levelPager = new SlotPicker(30);
		this.levelPager.setBounds(1200.0F);
		// Two pages at 0 and 800, which is why the second batch of buttons is shifted by 800.
		this.levelPager.setValues(new float[] { 0.0F, 800.0F });
		this.levelPager.setVisible(false);
		this.levelPager.setListener(this);
		add(this.levelPager);
		TextureRegion lock = buttonPack
				.findRegion("select_lock");
		TextureRegion buttonBackground = buttonPack
				.findRegion("select_bg");
		TextureRegion emptyStar = buttonPack
				.findRegion("star_a");
		TextureRegion earnedStar = buttonPack
				.findRegion("star_b");
		BitmapFont buttonFont = new BitmapFont(
				Assets.getTexture(R.drawable.steps),
				16, 34, 34, 18, 11, "0123456789-");
		int n = 0;
		float[] buttonOffsetsX = { -17.0F, -22.0F, 0.0F, 22.0F };
		float[] buttonOffsetsY = { -18.0F, 22.0F, 22.0F, 22.0F };
		StarButton button;
		while (n < 15) {
			button = new StarButton(
					buttonBackground, emptyStar,
					earnedStar, lock, buttonOffsetsX,
					buttonOffsetsY, buttonFont);
			// Five columns by three rows: n % 5 gives x from -200 to 200, and n / 5 gives y of
			// -70, 20 or 110. For example, n = 7 lands at (0, 20).
			button.setPosition(100 * (n % 5) - 200, 90 * (n / 5) - 70);
			button.hitScale = (1.2F);
			button.pressedShade = (1.2F);
			button.actionId = (100 + n);
			button.setNumber(n + 1);
			button.listener = (this);
			this.levelPager.add(button);
			n++;
		}
		n = 0;
		while (n < 15) {
			button = new StarButton(
					buttonBackground, emptyStar,
					earnedStar, lock, buttonOffsetsX,
					buttonOffsetsY, buttonFont);
			button.setPosition((100 * (n % 5) - 200) + 800,
					90 * (n / 5) - 70);
			button.hitScale = (1.2F);
			button.pressedShade = (1.2F);
			// Ids 115 to 129 continue 100 to 114, so id - 100 is the level index 0 to 29, and
			// setNumber shows that index plus one.
			button.actionId = (115 + n);
			button.setNumber(n + 16);
			button.listener = this;
			this.levelPager.add(button);
			n++;
		}
		Sprite boardImage = new Sprite(Assets.getTexture(R.drawable.board));
		boardImage.setPosition(0.5F, -10.0F);
		add(boardImage);
		add(this.previousButton);
		add(this.nextButton);
		this.backButton = new Button(
				buttonPack.findRegion("button_back"));
		this.backButton.actionId = 2;
		this.backButton.listener = this;
		this.backButton.setPosition(-325.0F, 206.0F);
		this.backButton.hitScale = 2.0F;
		add(this.backButton);
	}

	@Override
	public final void onSurfaceChanged(float newWidth, float newHeight) {
		// dispatchTouch halves these sizes to center touch coordinates.
		width = newWidth;
		this.height = newHeight;
	}

	@Override
	public final void onClick(int id) {
		// The arrows page whichever pager is visible, and the stage pager is checked first.
		if(id == 1){
			if (this.stagePager.isVisible())
				  this.stagePager.nextSlot();
		    else
		      this.levelPager.nextSlot();
		} else if (id == 0) {
			if (this.stagePager.isVisible())
				  this.stagePager.previousSlot();
		    else
		      this.levelPager.previousSlot();
		} else if (id == 2) {
			if (this.levelPager.isVisible()) {
				this.levelPager.setVisible(false);
				this.stagePager.setVisible(true);
				this.stagePager.setListener(this);
			} else if (this.stagePager.isVisible()) {
				// Back from the level view returns to the stages; back from the stage view leaves
				// this scene through showMenu.
				game.showMenu();
			}
		} else if ((id > 9) && (id < 16)) {
			this.stagePager.setVisible(false);
			showLevels(id - 10);
			this.levelPager.setVisible(true);
			// showLevels has already set stars and locks by the time the level pager is shown and
			// reset.
			this.levelPager.reset();
			this.levelPager.setListener(this);
		}else if (id >= 100) 
				 game.startLevel(this.stagePager.getIndex(), id - 99);
		
	}

	/** Scores are stored as stars * 100000000 + points, so more stars always rank higher. */
	public final void saveScore(int stage, int level, int points,
			int stars) {
		// level is the level index. For example, 2 stars and 4500 points give 200004500. Stars
		// above 21 overflow int.
		int score = 100000000 * stars + points;
		// Any exception is caught and printed, for example an index outside 6 by 30, so such a
		// call saves nothing.
		try {
			// Only a better score is kept. It goes into scores first, then into preferences under
			// SCORE_ plus 100 * stage + level, so stage 2 level 5 uses SCORE_205.
			if (score > this.scores[stage][level]) {
				this.scores[stage][level] = score;
				SharedPreferences prefs = this.game
						.getSharedPreferences("LEVEL_DATA", Context.MODE_PRIVATE);
				int key = 100 * stage + level;
				// commit writes the value before returning.
				prefs.edit()
						.putInt("SCORE_" + String.valueOf(key), score).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void update(long elapsed) {
		super.update(elapsed);
		// Besides super.update, only the visible pager gets an extra update call, and the stage
		// pager is checked first.
		if (this.stagePager.isVisible())
			this.stagePager.update(elapsed);
		else if (this.levelPager.isVisible())
			this.levelPager.update(elapsed);
	}

	@Override
	public final void onPageChanged(SlotPicker picker, int index) {
		// Stage pages run 0 to 6 and level pages 0 to 1, and an arrow is disabled at the matching
		// end. A level index past 1 leaves both arrows unchanged.
		if (picker == this.stagePager)
			if (index == 0) {
				this.previousButton.setEnabled(false);
				this.nextButton.setEnabled(true);
			} else {
				if (index == 6) {
					this.nextButton.setEnabled(false);
					this.previousButton.setEnabled(true);
				} else {
					this.nextButton.setEnabled(true);
					this.previousButton.setEnabled(true);
				}
			}
		else if (index == 0) {
			this.previousButton.setEnabled(false);
			this.nextButton.setEnabled(true);
		} else if (index == 1) {
			this.previousButton.setEnabled(true);
			this.nextButton.setEnabled(false);
		}
	}

	public final void refreshStageStats() {
		int i;
		int j;
		// Preferences are read only on the first call, and each missing key becomes -1.
		if (!this.loaded) {
			SharedPreferences prefs = this.game
					.getSharedPreferences("LEVEL_DATA", Context.MODE_PRIVATE);
			i = 0;
			while (i < 6) {
				j = 0;
				while (j < 30) {
					this.scores[i][j] = prefs.getInt("SCORE_" + String.valueOf(100 * i + j), -1);
					j++;
				}
				i++;
			}
			this.loaded = true;
		}
		// Per stage, j counts scored levels and stars sums score / 100000000. For example, scores
		// 200004500 and 100000300 give j 2 and stars 3. Only panels 0 to 5 get progress.
		i = 0;
		while (i < 6) {
			j = 0;
			int stars = 0;
			for (int m = 0; m < 30; m++) {
				if (this.scores[i][m] == -1) {
					continue;
				}
				stars += this.scores[i][m] / 100000000;
				j++;
			}
			((StatusPanel) this.stagePager.getItem(i)).setProgress(j, stars);
			i++;
		}
	}

	/**
	 * Stages outside 0 to 5 are ignored. scored counts the scored levels seen so far.
	 */
	public final void showLevels(int stage) {
		if ((stage < 0) || (stage >= 6))
			return;
		int scored = 0;
		// With levels 0 to 3 scored, unscored levels 4, 5 and 6 get setOpen(true), and level 7
		// onward gets false.
		for (int j = 0; j < 30; j++) {
			StarButton button = (StarButton) this.levelPager
					.getItem(j);
			if (this.scores[stage][j] != -1) {
				button.setStars(this.scores[stage][j] / 100000000);
				scored++;
				button.setOpen(true);
			} else {
				button.setStars(0);
				// Up to two unplayed levels beyond the completed ones stay open.
				if (j - scored <= 2)
					button.setOpen(true);
				else
					button.setOpen(false);
			}
		}
	}

	public final void dispatchTouch(int pointerId) {
		Pointer pointer = Input
				.getPointer(pointerId);
		// Pointer coordinates are shifted so the screen center is the origin before hitTest, and
		// the same half sizes go to capture.
		float touchX = pointer.x - width / 2.0F;
		float touchY = pointer.y - this.height / 2.0F;
		// Tests run in a fixed order and the first hit takes the pointer, so enabled arrows and
		// back win over a pager beneath them. Disabled arrows are skipped.
		if ((this.previousButton.isEnabled()) && (this.previousButton.hitTest(touchX, touchY))) {
			Input.capture(pointerId, this.previousButton,
					width / 2.0F, this.height / 2.0F);
			return;
		}
		if ((this.nextButton.isEnabled()) && (this.nextButton.hitTest(touchX, touchY))) {
			Input
					.capture(pointerId, this.nextButton, width / 2.0F, this.height / 2.0F);
			return;
		}
		if ((this.backButton.isEnabled()) && (this.backButton.hitTest(touchX, touchY))) {
			Input
					.capture(pointerId, this.backButton, width / 2.0F, this.height / 2.0F);
			return;
		}
		if ((this.stagePager.isVisible()) && (this.stagePager.hitTest(touchX, touchY))) {
			Input.capture(pointerId, this.stagePager,
					width / 2.0F, this.height / 2.0F);
			return;
		}
		if ((this.levelPager.isVisible()) && (this.levelPager.hitTest(touchX, touchY))) {
			Input.capture(pointerId, this.levelPager,
					width / 2.0F, this.height / 2.0F);
			return;
		}
	}

	/**
	 * The current page of the stage pager, which is also the stage onClick passes to startLevel.
	 */
	public final int getSelectedStage() {
		return this.stagePager.getIndex();
	}
}
