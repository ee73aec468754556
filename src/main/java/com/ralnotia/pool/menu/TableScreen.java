package com.ralnotia.pool.menu;

import com.ralnotia.pool.Assets;
import com.ralnotia.pool.Main;
import com.ralnotia.pool.ResIds;
import com.ralnotia.pool.ScreenNav;
import com.ralnotia.pool.game.ClassicMode;
import com.ralnotia.pool.game.GameListener;
import com.ralnotia.pool.game.GameMode;
import com.ralnotia.pool.physics.Ball;
import com.ralnotia.pool.physics.Pocket;
import com.ralnotia.pool.physics.PocketedBall;
import com.ralnotia.pool.physics.Table;
import com.ralnotia.pool.rules.Collision;
import com.ralnotia.pool.rules.GameOptions;
import com.ralnotia.pool.rules.Physics;
import com.ralnotia.pool.rules.Settings;
import com.ralnotia.pool.rules.SingleGameScreen;
import com.ralnotia.pool.widget.AimLine;
import com.ralnotia.pool.widget.AngleDial;
import com.ralnotia.pool.widget.BitmapFont;
import com.ralnotia.pool.widget.Button;
import com.ralnotia.pool.widget.ClickListener;
import com.ralnotia.pool.widget.NumberText;
import com.ralnotia.pool.widget.PulseSprite;
import com.ralnotia.pool.widget.SlideBar;
import com.ralnotia.pool.widget.TextLabel;
import com.privalor.basket.Input;
import com.privalor.basket.Layer;
import com.privalor.basket.Pointer;
import com.privalor.basket.Renderer;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureAtlas;
import com.privalor.basket.a.TextureRegion;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.particle.Particle;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.sprite.Sprite;

import java.util.Random;

// Main gameplay screen
public final class TableScreen extends Scene implements GameListener, ClickListener
{
	public GameMode currentScreen;
	int pendingScreenCode;
	public Ball lastTouchedBall;
	public float aimAngle;
	public float aimPower;
    Layer effectsGroup;
    public boolean showAimLine;
	public float offsetX;
	public float offsetY;
	private long elapsedMs;
	private int shotIndex;
	private long queueTimerMs;
	private boolean aiming;
	private boolean shotReady;
	private float aimStep;
	public float pullback;
	private float cueDx;
	private float cueDy;
	public int touchedBall;
	public float spinDelta;
	public boolean hitPowerFlag;
	private int pendingCount;
	private int[] pendingQueue;
	Main main;
	private int screenType;
	private boolean paused;
	private int stage;
	private int tableTheme;
	private float wobblePhase;
	private float wobbleAmplitude;
	private float blinkLevel;
	private float blinkDirection;
	private float[] shotMarkerX;
	private float[] shotMarkerY;
	private GameMode savedScreen;
	private Sprite tableBackground;
	private Texture[] popupTextures;
	private BitmapFont bigDigitFont;
	private BitmapFont smallDigitFont;
	private Layer scorePanel;
	private NumberText minutesCounter;
	private NumberText secondsCounter;
	private NumberText scoreCounter;
	private Layer bonusPanel;
	private NumberText levelCounter;
	private NumberText bonusCounter;
	private Layer hudPanel;
	private Texture[] hudIcons;
	private Sprite hudLeft;
	private Sprite hudRight;
	private Sprite modeIconA;
	private Sprite modeIconB;
	private Layer leftScoreStack;
	private Layer rightScoreStack;
	private Button pauseButton;
	private Layer tableGroup;
	public Table cue;
	private SlideBar powerHandle;
	private AngleDial stickShadow;
	private AngleDial stickSprite;
	private AimLine cueLine;
	private AimLine ghostLine;
	private Sprite cueTip;
	private Sprite contactMarker;
	private Sprite ghostMarker;
	private Sprite aimMarker;
	public Sprite spinMarker;
	public Sprite spinDot;
	private boolean ballsPositioned;
	private Texture[] ballTextures;
	private PulseSprite[] ballParticles;
	private float[] ballOffsetX;
	private float[] ballOffsetY;
	private Texture[] flashFrames;
	private Sprite flashSprite;
	private Layer endGroup;
	private Button[] endButtons;
	private Sprite[] shotMarkers;
	private Layer resultGroup;
	private Sprite resultHeader;
	private Sprite winTitle;
	private Sprite loseTitle;
	private Sprite resultIconA;
	private Sprite resultIconB;
	private Sprite failIcon;
	private Sprite passIcon;
	private Sprite scoreIcon;
	private NumberText totalCounter;
	private Sprite bonusStar;
	private Button[] resultButtons;
	private StaticImageParticle sparkEmitter;
	private Sprite[] guideDots;
	private Sprite guideFirst;
	private Sprite guideFinger;
	private TextureRegion guideText1;
	private TextureRegion guideText2;
	private TextureRegion guideText3;
	private Sprite guideText;
	private Sprite guideBack;
	private Button guideButton;
	private TouchListener scoreListener;
	private TouchListener spinListener;
	private TouchListener cueListener;
	private Renderer menuListener;
	private Renderer pauseListener;
	private Random random;

	public TableScreen(final Main main)
	{
		super(30);
		this.screenType = 0;
		this.paused = false;
		this.shotMarkers = new Sprite[3];
		this.guideDots = new Sprite[7];
		this.showAimLine = false;
		this.tableTheme = 0;
		this.stage = -1;
		this.wobblePhase = 0.0f;
		this.wobbleAmplitude = 5.0f;
		this.blinkLevel = 0.0f;
		this.blinkDirection = 1.0f;
		// These must match the marker positions set after construction, because the star animation
		// snaps each marker back to these coordinates.
		this.shotMarkerX = new float[] { 77.5f, 106.5f, 135.0f };
		this.shotMarkerY = new float[] { -51.0f, -51.0f, -51.0f };
		this.queueTimerMs = 0L;
		this.aiming = false;
		this.shotReady = false;
		this.aimStep = -0.2f;
		this.offsetX = 0.0f;
		this.offsetY = 0.0f;
		this.pullback = 0.0f;
		this.cueDx = 0.0f;
		this.cueDy = 0.0f;
		this.touchedBall = -1;
		this.scoreListener = new AimPadTouchListener(this);
		this.spinDelta = 0.0f;
		this.spinListener = new OscillatingTouchListener(this);
		this.hitPowerFlag = false;
		this.cueListener = new CueAimTouchListener(this);
		this.pendingScreenCode = -1;
		this.menuListener = new LightingEnabler(this);
		this.pauseListener = new LightingDisabler(this);
		this.random = new Random();
		this.ballParticles = new PulseSprite[6];
		this.ballTextures = new Texture[3];
		this.ballOffsetX = new float[] { -1.0f, -1.0f, 0.0f, 2.0f, 0.0f, 0.0f };
		this.ballOffsetY = new float[] { 4.0f, 1.0f, 1.0f, -1.0f, 0.0f, 0.0f };
		this.ballsPositioned = false;
		this.pendingCount = 0;
		this.pendingQueue = new int[10];
		this.main = main;
		this.tableTheme = this.loadSavedTheme();
		// The theme builds a resource name, so a saved value outside 0..3 falls back to 0.
		if (this.tableTheme < 0 || this.tableTheme > 3) {
			this.tableTheme = 0;
		}

		// generate table BG
		final int bgId = ResIds.lookup("drawable", "bg_table_" + this.tableTheme);
		this.add(this.tableBackground = new Sprite(Assets.getTexture(bgId)));

		this.popupTextures = new Texture[7];
		this.popupTextures[0] = Assets.getTexture(2130837633);
		this.popupTextures[1] = Assets.getTexture(2130837631);
		this.popupTextures[2] = Assets.getTexture(2130837635);
		this.popupTextures[3] = Assets.getTexture(2130837634);
		this.popupTextures[4] = Assets.getTexture(2130837632);
		this.popupTextures[5] = Assets.getTexture(2130837630);
		this.popupTextures[6] = Assets.getTexture(2130837629);
		this.bigDigitFont = new BitmapFont(Assets.getTexture(2130837604), 24, 40, 40, 30, 12, "1234567890+-");
		this.smallDigitFont = new BitmapFont(Assets.getTexture(2130837603), 16, 34, 34, 18, 11, "0123456789-");
		this.add((this.scorePanel = new Layer(5)));
		final Sprite scoreIcon = new Sprite(Assets.getTexture(2130837533));
		scoreIcon.setPosition(184.0f, -208.0f);
		this.scorePanel.add(scoreIcon);
		final Sprite scoreIcon2 = new Sprite(Assets.getTexture(2130837534));
		scoreIcon2.setPosition(-222.0f, -204.0f);
		this.scorePanel.add(scoreIcon2);
		this.scorePanel.add(this.minutesCounter = new NumberText("", this.smallDigitFont, 2));
		this.minutesCounter.x = -190.0f;
		this.minutesCounter.y = -224.0f;
		this.minutesCounter.scaleY = 0.9f;
		this.minutesCounter.scaleX = 0.9f;
		this.scorePanel.add(this.secondsCounter = new NumberText("", this.smallDigitFont, 2));
		this.secondsCounter.x = -138.0f;
		this.secondsCounter.y = -224.0f;
		this.secondsCounter.scaleY = 0.9f;
		this.secondsCounter.scaleX = 0.9f;
		this.scorePanel.add(this.scoreCounter = new NumberText("", this.smallDigitFont, 6));
		this.scoreCounter.decrement();
		this.scoreCounter.alignment = 2;
		this.scoreCounter.x = 174.0f;
		this.scoreCounter.y = -224.0f;
		this.scoreCounter.scaleY = 0.9f;
		this.scoreCounter.scaleX = 0.9f;
		this.add(this.bonusPanel = new Layer(5));
		final Sprite bonusIcon = new Sprite(Assets.getTexture(2130837533));
		bonusIcon.setPosition(184.0f, -208.0f);
		this.bonusPanel.add(bonusIcon);
		final Sprite bonusIcon2 = new Sprite(Assets.getTexture(2130837530));
		bonusIcon2.setPosition(-222.0f, -204.0f);
		this.bonusPanel.add(bonusIcon2);
		this.bonusPanel.add(this.levelCounter = new ScalingTextLabel(this, "", this.smallDigitFont));
		this.levelCounter.decrement();
		this.levelCounter.alignment = 5;
		this.levelCounter.x = -154.0f;
		this.levelCounter.y = -205.0f;
		this.levelCounter.alpha = 1.3f;
		this.bonusPanel.add(this.bonusCounter = new NumberText("", this.smallDigitFont, 6));
		this.bonusCounter.decrement();
		this.bonusCounter.alignment = 2;
		this.bonusCounter.x = 174.0f;
		this.bonusCounter.y = -226.0f;
		this.add(this.hudPanel = new Layer(12));
		final Sprite shotIcon2 = new Sprite(Assets.getTexture(2130837532));
		shotIcon2.setPosition(169.0f, -208.0f);
		this.hudPanel.add(shotIcon2);
		final Sprite shotIcon = new Sprite(Assets.getTexture(2130837531));
		shotIcon.setPosition(-222.0f, -208.0f);
		this.hudPanel.add(shotIcon);
		this.hudIcons = new Texture[] { Assets.getTexture(2130837616), Assets.getTexture(2130837617), Assets.getTexture(2130837618) };
		this.hudLeft = new Sprite(this.hudIcons[0]);
		this.hudLeft.setPosition(-333.0f, -207.0f);
		this.hudRight = new Sprite(this.hudIcons[1]);
		this.hudRight.setPosition(280.0f, -207.0f);
		this.modeIconA = new Sprite(Assets.getTexture(2130837535));
		this.modeIconA.setPosition(-222.5f, -208.0f);
		this.modeIconB = new Sprite(Assets.getTexture(2130837536));
		this.modeIconB.setPosition(170.5f, -208.0f);
		this.hudPanel.add(this.hudLeft);
		this.hudPanel.add(this.hudRight);
		this.hudPanel.add(this.modeIconA);
		this.hudPanel.add(this.modeIconB);
		this.hudPanel.add(this.menuListener);
		this.hudPanel.add((this.leftScoreStack = new Layer(20)));
		this.leftScoreStack.x = -300.0f;
		this.leftScoreStack.y = -208.0f;
		this.hudPanel.add(this.rightScoreStack = new Layer(20));
		this.rightScoreStack.x = 246.0f;
		this.rightScoreStack.y = -208.0f;
		this.hudPanel.add(this.pauseListener);
		this.add(this.pauseButton = new Button(Assets.getTexture(2130837615)));
		this.pauseButton.setPosition(-27.0f, -212.0f);
		this.pauseButton.actionId = 1;
		this.pauseButton.listener = this;
		this.add(this.tableGroup = new Layer(40));
		this.ballTextures[0] = Assets.getTexture(2130837600);
		this.ballTextures[1] = Assets.getTexture(2130837601);
		this.ballTextures[2] = Assets.getTexture(2130837599);
		for (int i = 0; i < 6; ++i) {
			this.tableGroup.add((this.ballParticles[i] = new PulseSprite(this.ballTextures[0])));
		}
		this.tableGroup.add((this.cue = new Table(this)));
		this.cue.originX = -27.0f;
		this.cue.originY = 1.0f;
		this.cue.width = 669.0f;
		this.cue.height = 369.0f;
		this.tableGroup.add((this.powerHandle = new SlideBar(Assets.getTexture(2130837619), this)));
		this.powerHandle.setPosition(335.5f, 10.5f);
		final TextureAtlas stickAtlas = Assets.getAtlas("stick_pack");
		this.tableGroup.add((this.stickShadow = new AngleDial(stickAtlas.findRegion("stick_shadow"), this)));
		this.tableGroup.add((this.stickSprite = new AngleDial(stickAtlas.findRegion("stick_1"), this)));
		this.tableGroup.add((this.cueLine = new AimLine(Assets.getTexture(2130837537))));
		this.cueLine.setVisible(false);
		this.tableGroup.add((this.ghostLine = new AimLine(Assets.getTexture(2130837537))));
		this.ghostLine.setVisible(false);
		this.tableGroup.add((this.cueTip = new Sprite(Assets.getTexture(2130837538))));
		this.cueTip.setVisible(false);
		this.tableGroup.add((this.contactMarker = new Sprite(Assets.getTexture(2130837607))));
		this.contactMarker.setVisible(false);
		this.tableGroup.add((this.ghostMarker = new Sprite(Assets.getTexture(2130837602))));
		this.ghostMarker.setVisible(false);
		this.tableGroup.add((this.aimMarker = new Sprite(Assets.getTexture(2130837541))));
		this.aimMarker.setVisible(true);
		this.tableGroup.add((this.spinMarker = new Sprite(Assets.getTexture(2130837645))));
		this.spinMarker.setVisible(false);
		this.tableGroup.add((this.spinDot = new Sprite(Assets.getTexture(2130837540))));
		this.spinDot.setVisible(false);
		this.flashFrames = new Texture[] { Assets.getTexture(2130837611), Assets.getTexture(2130837612), Assets.getTexture(2130837610) };
		(this.flashSprite = new Sprite(this.flashFrames[0])).setVisible(false);
		this.add(this.flashSprite);
		this.add((this.effectsGroup = new Layer(30)));
		final TextureAtlas endAtlas = Assets.getAtlas("game_end_button_pack");
		this.add((this.endGroup = new Layer(10)));
		this.endGroup.setVisible(false);
		final Sprite pauseIcon = new Sprite(endAtlas.findRegion("pause"));
		pauseIcon.setPosition(-26.0f, -82.0f);
		this.endGroup.add(pauseIcon);
		(this.endButtons = new Button[3])[0] = new Button(endAtlas.findRegion("button_end_continue"));
		this.endButtons[0].actionId = 2;
		this.endButtons[1] = new Button(endAtlas.findRegion("button_end_backtomenu"));
		this.endButtons[1].actionId = 3;
		this.endButtons[2] = new Button(endAtlas.findRegion("button_end_playagain"));
		this.endButtons[2].actionId = 4;
		for (int k = 0; k < 3; ++k) {
			// The buttons stack 60 apart from y -14: -14, 46, 106.
			this.endButtons[k].setPosition(-32.0f, k * 60 - 14);
			this.endButtons[k].listener = this;
			this.endButtons[k].pressedShade = 1.2f;
			this.endButtons[k].hitScale = 1.5f;
			this.endGroup.add(this.endButtons[k]);
		}
		this.add((this.resultGroup = new Layer(20)));
		this.resultGroup.setVisible(false);
		this.resultGroup.add((this.resultHeader = new Sprite(Assets.getTexture(2130837626))));
		this.resultHeader.setPosition(-32.0f, -95.0f);
		this.resultGroup.add((this.winTitle = new Sprite(Assets.getTexture(2130837628))));
		this.winTitle.setPosition(-32.0f, -100.0f);
		this.winTitle.setVisible(false);
		this.resultGroup.add((this.loseTitle = new Sprite(Assets.getTexture(2130837627))));
		this.loseTitle.setPosition(-32.0f, -100.0f);
		this.loseTitle.setVisible(false);
		this.resultGroup.add((this.resultIconA = new Sprite(Assets.getTexture(2130837624))));
		this.resultIconA.setPosition(-32.0f, -100.0f);
		this.resultIconA.setVisible(false);
		this.resultGroup.add((this.resultIconB = new Sprite(Assets.getTexture(2130837625))));
		this.resultIconB.setPosition(-32.0f, -100.0f);
		this.resultIconB.setVisible(false);
		this.resultGroup.add((this.failIcon = new Sprite(Assets.getTexture(2130837621))));
		this.failIcon.setPosition(-32.0f, -110.0f);
		this.failIcon.setVisible(false);
		this.resultGroup.add((this.passIcon = new Sprite(Assets.getTexture(2130837622))));
		this.passIcon.setPosition(-32.0f, -100.0f);
		this.resultGroup.add((this.scoreIcon = new Sprite(Assets.getTexture(2130837620))));
		this.scoreIcon.setPosition(-32.0f, -51.0f);
		this.scoreIcon.setVisible(false);
		this.resultGroup.add((this.totalCounter = new NumberText("", this.smallDigitFont, 6)));
		this.totalCounter.decrement();
		this.totalCounter.alignment = 0;
		this.totalCounter.x = -38.0f;
		this.totalCounter.y = -68.0f;
		for (int l = 0; l < 3; ++l) {
			this.shotMarkers[l] = new Sprite(Assets.getTexture(2130837638));
			this.resultGroup.add(this.shotMarkers[l]);
			this.shotMarkers[l].setVisible(true);
		}
		this.shotMarkers[0].setPosition(77.5f, -51.0f);
		this.shotMarkers[1].setPosition(106.5f, -51.0f);
		this.shotMarkers[2].setPosition(135.0f, -51.0f);
		this.resultGroup.add((this.bonusStar = new Sprite(Assets.getTexture(2130837623))));
		this.bonusStar.setPosition(198.0f, -110.0f);
		(this.resultButtons = new Button[4])[0] = new Button(endAtlas.findRegion("button_end_replay"));
		this.resultButtons[0].actionId = 4;
		this.resultButtons[1] = new Button(endAtlas.findRegion("button_end_backtomenu"));
		this.resultButtons[1].actionId = 5;
		this.resultButtons[2] = new Button(endAtlas.findRegion("button_end_continue"));
		this.resultButtons[2].actionId = 8;
		this.resultButtons[3] = new Button(endAtlas.findRegion("button_end_playagain"));
		this.resultButtons[3].actionId = 4;
		for (int numButtons = 0; numButtons < 4; ++numButtons) {
			this.resultButtons[numButtons].listener = this;
			this.resultButtons[numButtons].pressedShade = 1.2f;
			this.resultButtons[numButtons].hitScale = 1.5f;
			this.resultGroup.add(this.resultButtons[numButtons]);
		}
		(this.sparkEmitter = new StaticImageParticle(50, Assets.getTexture(2130837637))).active = true;
		this.add(this.sparkEmitter);
		final TextureAtlas guideAtlas = Assets.getAtlas("guide.pack");
		for (int m = 0; m < 7; ++m) {
			this.guideDots[m] = new Sprite(guideAtlas.findRegion("pouler2"));
			// The dots stack 30 apart from y -70 up to 110.
			this.guideDots[m].setPosition(335.5f, m * 30 - 70);
			this.guideDots[m].setVisible(false);
			this.add(this.guideDots[m]);
		}
		(this.guideFirst = new Sprite(guideAtlas.findRegion("pouler1"))).setPosition(335.5f, 10.5f);
		this.guideFirst.setVisible(false);
		this.add(this.guideFirst);
		(this.guideFinger = new Sprite(guideAtlas.findRegion("finger"))).setVisible(false);
		this.add(this.guideFinger);
		this.guideText1 = guideAtlas.findRegion("text1");
		this.guideText2 = guideAtlas.findRegion("text2");
		this.guideText3 = guideAtlas.findRegion("text3");
		(this.guideText = new Sprite(this.guideText1)).setPosition(0.0f, -130.0f);
		this.guideText.setVisible(false);
		this.add(this.guideText);
		(this.guideBack = new Sprite(guideAtlas.findRegion("guideback"))).setPosition(-39.0f, 58.0f);
		this.guideBack.setVisible(false);
		this.add(this.guideBack);
		(this.guideButton = new Button(Assets.getTexture(2130837608))).actionId = 6;
		this.guideButton.listener = this;
		this.guideButton.pressedShade = 0.6f;
		this.guideButton.hitScale = 1.3f;
		this.guideButton.setPosition(332.0f, -212.0f);
		this.add(this.guideButton);
	}

	// Returns the saved table theme from SharedPreferences
	private int loadSavedTheme()
	{
		return this.main.getSharedPreferences("Highscore", 0).getInt("TABLE", 0);
	}

	// Sets how many star markers to animate and hides the result buttons while they play
	private void setStage(final int currentStage)
	{
		this.stage = currentStage;
		for (int i = 0; i < 3; ++i) {
			this.shotMarkers[i].setVisible(false);
		}
		this.shotIndex = 0;
		// With stage 0 the result buttons are left as they are, and callers show them.
		if (currentStage > 0) {
			this.resultButtons[1].setVisible(false);
			this.resultButtons[2].setVisible(false);
			this.resultButtons[3].setVisible(false);
			this.resultButtons[0].setVisible(false);
		}
	}

	// Shows result screen action buttons (replay, continue, menu)
	private void showResultButtons(final int mode)
	{
		if (mode == 2) {
			this.resultButtons[2].setVisible(false);
			this.resultButtons[3].setVisible(false);
			this.resultButtons[0].setVisible(true);
			this.resultButtons[1].setVisible(true);
			this.resultButtons[0].setPosition(-32.0f, -10.0f);
			this.resultButtons[1].setPosition(-32.0f, 52.0f);
		}
		else {
			this.resultButtons[0].setVisible(false);
			this.resultButtons[1].setVisible(true);
			this.resultButtons[2].setVisible(true);
			this.resultButtons[3].setVisible(true);
			this.resultButtons[2].setPosition(-32.0f, 5.0f);
			this.resultButtons[1].setPosition(-32.0f, 65.0f);
			this.resultButtons[3].setPosition(-32.0f, 125.0f);
		}
	}

	// Hides the score result sprites and the shot marker sprites
	private void hideShotPanels()
	{
		this.failIcon.setVisible(false);
		this.passIcon.setVisible(false);
		this.scoreIcon.setVisible(false);
		this.totalCounter.setVisible(false);
		for (int i = 0; i < 3; ++i) {
			this.shotMarkers[i].setVisible(false);
		}
	}

	private void hideBonusPanels()
	{
		this.resultIconA.setVisible(false);
		this.resultIconB.setVisible(false);
	}

	private void hideScorePanels()
	{
		this.winTitle.setVisible(false);
		this.loseTitle.setVisible(false);
	}

	private void resumeGame()
	{
		// The overlay is hidden even when not paused, and resetTable relies on this.
		if (this.paused) {
			this.paused = false;
			this.tableGroup.setVisible(true);
			this.endGroup.setVisible(false);
		}
		ScreenNav.hideOverlay();
	}

	/**
	 * Handles all button click events
	 * <p>
	 * Actions:
	 * <ul>
	 * <li>1: Pause game</li>
	 * <li>2: Resume</li>
	 * <li>3: Show quit confirmation dialog</li>
	 * <li>4: Restart current level</li>
	 * <li>5: Return to menu / previous screen</li>
	 * <li>6: Show the guide</li>
	 * <li>7: Post the current score</li>
	 * <li>8: Proceed to next round</li>
	 * <li>11: Save the score unless untimed, then return to menu / previous screen</li>
	 * </ul>
	 * 
	 * @param actionId the button action identifier
	 */
	@Override
	public final void onClick(final int actionId)
	{
		switch (actionId) {
		case 1: {
			this.pauseGame();
			break;
		}
		case 2: {
			this.resumeGame();
			break;
		}
		case 3: {
			this.main.runOnUiThread(new ConfirmDialogRunnable(this));
			break;
		}
		case 4: {
			// A restart switches to the same mode object again.
			this.main.switchScreen(this.currentScreen);
			ScreenNav.hideOverlay();
			break;
		}
		case 5: {
			if (this.currentScreen instanceof Physics) {
				this.main.showResultScreen();
				break;
			}
			this.main.showMenu();
			break;
		}
		case 6: {
			this.tableGroup.setVisible(false);
			this.guideBack.setVisible(true);
			break;
		}
		case 7: {
			ScreenNav.postScore(this.cue.state.scores[0]);
			break;
		}
		case 8: {
			this.main.advanceRound();
			break;
		}
		case 11: {
			if (this.currentScreen instanceof Physics) {
				this.main.showResultScreen();
				break;
			}
			// Untimed classic play is not submitted as a score.
			if (!Settings.untimed) {
				this.main.menuScene.submitScore(this.cue.state.scores[0]);
			}
			this.main.showMenu();
			break;
		}
		}
	}

	public final void spawnScorePopup(final int comboCount, final float x, final float y)
	{
		final float renderX = this.cue.scaleX * x + this.cue.originX;
		final float renderY = this.cue.scaleY * y + this.cue.originY;
		if (this.showAimLine) {
			// Up to 16 sparks are emitted, stopping early when the pool returns null. Velocity is
			// ±3, size 10..15, life 0.2..1.2, and each colour channel 0.4..1.2.
			for (int i = 0; i < 16; ++i) {
				final Particle particle = this.sparkEmitter.obtain();
				if (particle == null) {
					break;
				}
				particle.x = renderX;
				particle.y = renderY;
				particle.velocityX = (this.random.nextFloat() - 0.5f) * 6.0f;
				particle.velocityY = (this.random.nextFloat() - 0.5f) * 6.0f;
				particle.rotation = 360.0f * this.random.nextFloat();
				particle.height = particle.width = 5.0f * this.random.nextFloat() + 10.0f;
				particle.life = this.random.nextFloat() * 1.0f + 0.2f;
				particle.scale = 1.0f;
				particle.red = 0.4f + 0.8f * this.random.nextFloat();
				particle.blue = 0.4f + 0.8f * this.random.nextFloat();
				particle.green = 0.4f + 0.8f * this.random.nextFloat();
			}
		}
		// Score popups appear only for screenType 2 and while effectsGroup has fewer than 30
		// entries. For example, combo 3 shows "+3000" plus a "3" badge offset by (15, 25).
		if (this.screenType == 2 && this.effectsGroup.size() < 30) {
			final TextLabel clickPopup = new TextLabel(this.bigDigitFont);
			clickPopup.alignment = 5;
			clickPopup.scaleY = 0.6f;
			clickPopup.scaleX = 0.6f;
			clickPopup.setText("+" + comboCount * 1000);
			final PocketedBallSprite clickEntity = new PocketedBallSprite(this, null, clickPopup, 0.0f, 0.0f, null, 0.0f, 0.0f);
			clickEntity.setPosition(renderX, renderY);
			clickEntity.speedUp();
			this.effectsGroup.add(clickEntity);
			if (comboCount > 1) {
				final TextLabel comboPopup = new TextLabel(this.bigDigitFont);
				comboPopup.alignment = 5;
				comboPopup.scaleY = 0.6f;
				comboPopup.scaleX = 0.6f;
				comboPopup.setText("" + comboCount);
				final PocketedBallSprite comboEntity = new PocketedBallSprite(this, this.popupTextures[5], comboPopup, -45.0f, 0.0f, null, 0.0f, 0.0f);
				comboEntity.setPosition(15.0f + renderX, 25.0f + renderY);
				comboEntity.speedUp();
				this.effectsGroup.add(comboEntity);
			}
		}
	}

	// Adds a scoring event to the timed spawn queue
	@Override
	public final void queueScore(final int level, final int points)
	{
		if (this.screenType != 3) {
			// The queue holds at most 10 events, and later ones are dropped. Tutorial (screenType
			// 3) queues nothing and leaves the level counter alone.
			if (this.pendingCount < 10) {
				this.pendingQueue[this.pendingCount++] = points;
			}
			// The level display changes only for a non-negative level that differs from the shown
			// value.
			if (level >= 0 && level != this.levelCounter.getValue()) {
				this.levelCounter.setValue(level);
			}
		}
	}

	// Adds a pocketed ball to the corresponding score stack display
	public final void addPocketBall(final int teamId, final Ball ball)
	{
		// Each pocketed ball sits 100 * scaleX further out. The left stack grows right and the
		// right stack grows left. For example, with scaleX 0.5 and 3 balls already stacked, the
		// offset is 150 or -150.
		final float ox = 100.0f * this.cue.scaleX;
		float spacing;
		Layer stack;
		if (teamId == 0) {
			stack = this.leftScoreStack;
			spacing = ox;
		}
		else {
			stack = this.rightScoreStack;
			spacing = -ox;
		}
		spacing *= stack.size();
		final PocketedBall pocketedBall = new PocketedBall(ball.getTexture());
		pocketedBall.radius = ball.radius * this.cue.scaleX;
		pocketedBall.offsetX = spacing;
		stack.add(pocketedBall);
	}

	// Main frame update - processes animations, physics, and state transitions
	@Override
	public final void update(final long dt)
	{
		if (!this.isVisible()) {
			return;
		}
		this.sparkEmitter.update(dt);
		this.effectsGroup.update(dt);
		if (this.bonusPanel.isVisible()) {
			this.bonusPanel.update(dt);
		}
		this.queueTimerMs += dt;
		// One queued popup is released every 500 ms. Entries shift down by one to keep FIFO order.
		// Codes outside 0..5 are consumed with no popup.
		if (this.pendingCount > 0 && this.queueTimerMs > 500L) {
			this.queueTimerMs = 0L;
			final int nextPop = this.pendingQueue[0];
			--this.pendingCount;
			for (int i = 0; i < this.pendingCount; ++i) {
				this.pendingQueue[i] = this.pendingQueue[i + 1];
			}
			if (this.effectsGroup.size() < 30) {
				PocketedBallSprite popup = null;
				switch (nextPop) {
				default: {
					break;
				}
				case 0: {
					final TextLabel textLabel = new TextLabel(this.bigDigitFont);
					textLabel.setText("-1");
					textLabel.scaleY = 0.9f;
					textLabel.scaleX = 0.9f;
					textLabel.alignment = 5;
					popup = new PocketedBallSprite(this, this.popupTextures[1], textLabel, 50.0f, 0.0f, null, 0.0f, 0.0f);
					popup.setPosition(-45.0f, 0.0f);
					break;
				}
				case 1: {
					final TextLabel textLabel2 = new TextLabel(this.bigDigitFont);
					textLabel2.setText("-2");
					textLabel2.alignment = 5;
					final Sprite animSprite = new Sprite(this.popupTextures[1]);
					popup = new PocketedBallSprite(this, this.popupTextures[0], textLabel2, 35.0f, 40.0f, animSprite, -20.0f, 40.0f);
					popup.setPosition(this.cue.originX, -20.0f);
					break;
				}
				case 2: {
					popup = new PocketedBallSprite(this, this.popupTextures[2], null, 0.0f, 0.0f, null, 0.0f, 0.0f);
					popup.setPosition(this.cue.originX, this.cue.originY);
					break;
				}
				case 3: {
					popup = new PocketedBallSprite(this, this.popupTextures[3], null, 0.0f, 0.0f, null, 0.0f, 0.0f);
					popup.setPosition(this.cue.originX, this.cue.originY);
					break;
				}
				case 4: {
					final TextLabel textLabel3 = new TextLabel(this.bigDigitFont);
					textLabel3.setText("-1");
					textLabel3.alignment = 5;
					final Sprite animSprite2 = new Sprite(this.popupTextures[6]);
					popup = new PocketedBallSprite(this, this.popupTextures[4], textLabel3, 35.0f, 60.0f, animSprite2, -20.0f, 60.0f);
					popup.setPosition(this.cue.originX, -30.0f);
					break;
				}
				case 5: {
					final TextLabel textLabel4 = new TextLabel(this.bigDigitFont);
					textLabel4.setText("+1");
					textLabel4.alignment = 5;
					final Sprite animSprite3 = new Sprite(this.popupTextures[1]);
					popup = new PocketedBallSprite(this, this.popupTextures[3], textLabel4, 32.0f, 60.0f, animSprite3, -23.0f, 60.0f);
					popup.setPosition(this.cue.originX, -30.0f);
					break;
				}
				}
				if (popup != null) {
					this.effectsGroup.add(popup);
				}
			}
		}
		if (this.flashSprite.isVisible()) {
			this.elapsedMs += dt;
			if (this.elapsedMs < 2000L) {
				// Clear flash timing. For the first 1000 ms t clamps to 0, so the flash sits at
				// the table origin at scale 1.2. From 1000 to 2000 ms it slides toward the score
				// counter. For example, at 1500 ms actualT is 500, so it is halfway (t2 0.5) at
				// scale 0.7; at 2000 ms it reaches the counter at scale 0.2.
				final float t = this.elapsedMs - 1000L;
				float actualT;
				if (t < 0.0f) {
					actualT = 0.0f;
				}
				else {
					actualT = t;
				}
				final float t2 = 0.001f * actualT;
				this.flashSprite.setX((1.0f - t2) * this.cue.originX + t2 * this.scoreCounter.x);
				this.flashSprite.setY((1.0f - t2) * this.cue.originY + (this.scoreCounter.y + 17.0f) * t2);
				final float scale = (1200.0f - actualT) * 0.001f;
				this.flashSprite.setWidth(this.flashFrames[0].getWidth() * scale);
				this.flashSprite.setHeight(this.flashFrames[0].getHeight() * scale);
			}
			else {
				// shotIndex holds the rating from rateClear until the flash has travelled. Setting
				// it to -1 makes the clear bonus and nextRack run once per flash, not on every
				// later frame.
				if (this.shotIndex >= 0) {
					if (this.currentScreen instanceof ClassicMode) {
						((ClassicMode)this.currentScreen).applyClearBonus(this.cue.state, this.shotIndex);
					}
					this.shotIndex = -1;
					this.cue.nextRack();
					this.ghostLine.setVisible(false);
					this.aimAngle = this.currentScreen.getInitialAngle();
					this.offsetX = (this.offsetY = 0.0f);
					this.updateCueAim();
				}
				// From 2000 to 3000 ms the flash fades out. Alpha is (3000 - elapsed) / 1000, so
				// at 2500 ms it is 0.5, and the sprite is hidden once elapsed reaches 3000.
				final float t3 = (3000L - this.elapsedMs) * 0.001f;
				if (t3 <= 0.0f) {
					this.flashSprite.setVisible(false);
				}
				else {
					this.flashSprite.setAlpha(t3);
				}
			}
			final int targetScore = this.cue.state.scores[0];
			final int currentScore = this.scoreCounter.getValue();
			// Score counter catch-up. When more than 200 behind it adds dt + 7, otherwise dt / 20
			// + 1, so it always moves by at least 1. For example, dt 33 adds 40 or 2. Any
			// overshoot is clamped to the target on the next frame.
			if (currentScore + 200 < targetScore) {
				this.scoreCounter.setValue(currentScore + (int)dt + 7);
			}
			else if (currentScore < targetScore) {
				this.scoreCounter.setValue(currentScore + (int)dt / 20 + 1);
			}
			else if (currentScore > targetScore) {
				this.scoreCounter.setValue(targetScore);
			}
		}
		else {
			if (this.screenType == 2 && this.stage > 0) {
				if (this.shotIndex < this.stage) {
					// A marker's visibility marks that its animation has started. This depends on
					// setStage having hidden all three markers and zeroed shotIndex.
					if (!this.shotMarkers[this.shotIndex].isVisible()) {
						this.shotMarkers[this.shotIndex].setVisible(true);
						this.elapsedMs = 0L;
					}
					this.elapsedMs += dt;
					if (this.elapsedMs >= 500L) {
						this.shotMarkers[this.shotIndex].setPosition(this.shotMarkerX[this.shotIndex], this.shotMarkerY[this.shotIndex]);
						this.shotMarkers[this.shotIndex].setWidth(23.0f);
						this.shotMarkers[this.shotIndex].setHeight(23.0f);
						for (int j = 0; j < 10; ++j) {
							final Particle sparkParticle = this.sparkEmitter.obtain();
							if (sparkParticle == null) {
								break;
							}
							sparkParticle.x = this.shotMarkerX[this.shotIndex] + (this.random.nextFloat() - 0.5f) * 20.0f;
							sparkParticle.y = this.shotMarkerY[this.shotIndex];
							sparkParticle.velocityX = (this.random.nextFloat() - 0.5f) * 4.0f;
							sparkParticle.velocityY = (this.random.nextFloat() - 0.5f) * 8.0f;
							sparkParticle.rotation = 360.0f * this.random.nextFloat();
							sparkParticle.height = sparkParticle.width = 5.0f * this.random.nextFloat() + 10.0f;
							sparkParticle.life = this.random.nextFloat() * 1.0f + 0.2f;
							sparkParticle.scale = 0.9f + this.random.nextFloat() * 0.5f;
							sparkParticle.red = 0.4f + 0.8f * this.random.nextFloat();
							sparkParticle.blue = 0.4f + 0.8f * this.random.nextFloat();
							sparkParticle.green = 0.4f + 0.8f * this.random.nextFloat();
						}
						++this.shotIndex;
					}
					else {
						float displayScale = this.elapsedMs - 200L;
						if (displayScale < 0.0f) {
							displayScale = 0.0f;
						}
						final float progress = 0.00333f * displayScale;
						this.shotMarkers[this.shotIndex].setX(progress * this.shotMarkerX[this.shotIndex]);
						this.shotMarkers[this.shotIndex].setY(progress * this.shotMarkerY[this.shotIndex]);
						final float progressScale = (333.0f - displayScale) * 0.03f;
						this.shotMarkers[this.shotIndex].setWidth(23.0f * progressScale);
						this.shotMarkers[this.shotIndex].setHeight(23.0f * progressScale);
					}
				}
				else if (!this.resultButtons[1].isVisible()) {
					this.showResultButtons(3);
					ScreenNav.showOverlay();
				}
			}
			// The result panel waits until effectsGroup is empty so queued popups finish first.
			// resultGroup's visibility then keeps this setup from running again.
			if (this.cue.state.state == 4) {
				if (this.effectsGroup.size() == 0) {
					if (!this.resultGroup.isVisible()) {
						final int currentStage = this.currentScreen.getKind();
						// Kind 4 takes the tutorial path below. Kind 2 casts currentScreen to
						// GameOptions, so only a GameOptions may report kind 2.
						if (currentStage != 4) {
							if (currentStage == 2) {
								ScreenNav.showOverlay();
								this.resultHeader.setVisible(false);
								this.bonusStar.setVisible(false);
								this.hideShotPanels();
								final int winning = this.currentScreen.getPlayerType(this.cue.state.winner);
								if (GameOptions.opponentMode != 2) {
									int ballGame;
									// A 16-ball mode records under ball game 0, and any other
									// ball count under 1.
									if (this.currentScreen.getPlayerCount() == 16) {
										ballGame = 0;
									}
									else {
										ballGame = 1;
									}
									final int difficulty = ((GameOptions)this.currentScreen).difficulty;
									if (winning == 0) {
										this.main.menuScene.recordWin(ballGame, difficulty);
									}
									else {
										this.main.menuScene.recordLoss(ballGame, difficulty);
									}
									this.hideBonusPanels();
									// Player type 0 shows the win title and 1 shows the lose
									// title. Any other value shows neither.
									this.winTitle.setVisible(winning == 0);
									this.loseTitle.setVisible(winning == 1);
								}
								else {
									this.hideScorePanels();
									this.resultIconA.setVisible(this.cue.state.winner == 0);
									this.resultIconB.setVisible(this.cue.state.winner == 1);
								}
								this.showResultButtons(2);
							}
							else if (currentStage == 3) {
								this.hideScorePanels();
								this.hideBonusPanels();
								this.resultHeader.setVisible(false);
								final boolean success = this.cue.state.winner == 0;
								if (success) {
									SoundManager.playWithVolume(4, 1.0f);
									this.failIcon.setVisible(true);
									this.passIcon.setVisible(false);
									this.scoreIcon.setVisible(true);
									this.totalCounter.setVisible(true);
									this.totalCounter.alpha = 1.5f;
									// Each unit of remaining time adds 10000 points; for example,
									// 3 adds 30000. This is applied before the total and the star
									// count read the score.
									if (this.cue.state.remainingTime > 0) {
										this.cue.state.scores[0] += this.cue.state.remainingTime * 10000;
									}
									this.totalCounter.setValue(this.cue.state.scores[0]);
									this.setStage(this.main.awardStars(this.cue.state.scores[0]));
								}
								else {
									this.failIcon.setVisible(false);
									this.passIcon.setVisible(true);
									this.totalCounter.setVisible(false);
									this.scoreIcon.setVisible(false);
									this.setStage(0);
									this.showResultButtons(2);
									ScreenNav.showOverlay();
								}
							}
							else {
								ScreenNav.showOverlay();
								this.hideScorePanels();
								this.hideBonusPanels();
								this.hideShotPanels();
								this.resultHeader.setVisible(true);
								// The score is submitted only when Settings.untimed is
								// false. A bonus starts the star at 4x size and alpha 0.25, and
								// the else-if below animates it.
								if (!Settings.untimed) {
									final int targetScore2 = this.cue.state.scores[0];
									final int currentScore = this.scoreCounter.getValue();
									if (currentScore + 200 < targetScore2) {
										this.scoreCounter.setValue(currentScore + (int)dt + 7);
									}
									else if (currentScore < targetScore2) {
										this.scoreCounter.setValue(currentScore + (int)dt / 20 + 1);
									}
									else if (currentScore > targetScore2) {
										this.scoreCounter.setValue(targetScore2);
									}
									final boolean hasBonus = this.main.menuScene.submitScore(targetScore2);
									this.bonusStar.setVisible(hasBonus);
									if (hasBonus) {
										final Texture starFrame = this.bonusStar.getTexture();
										this.bonusStar.setWidth(starFrame.getWidth() * 4.0f);
										this.bonusStar.setHeight(starFrame.getHeight() * 4.0f);
										this.bonusStar.setAlpha(0.25f);
									}
								}
								this.showResultButtons(2);
							}
							this.tableGroup.setVisible(false);
							this.resultGroup.setVisible(true);
						}
						else {
							this.main.guided = true;
							if (this.savedScreen == null) {
								Settings.untimed = true;
								final SingleGameScreen step1 = new SingleGameScreen();
								step1.difficulty = this.main.menuScene.difficulty;
								GameOptions.opponentMode = 1;
								this.setScreen(step1);
								this.cue.getState().currentPlayer = 0;
							}
							else {
								this.setScreen(this.savedScreen);
							}
							// This queues popup type 3 after setScreen on purpose, because
							// setScreen zeroes pendingCount. Moving it above the setScreen calls
							// would drop it. The early return skips the result panel entirely.
							if (this.pendingCount < 10) {
								this.pendingQueue[this.pendingCount++] = 3;
							}
							return;
						}
					}
					else if (this.bonusStar.isVisible()) {
						// The bonus star alpha grows by 0.002 per ms, so going from 0.25 to 0.95
						// takes about 350 ms. Its size is the texture size divided by alpha, so it
						// shrinks from 4x to 1x. At 0.95 it snaps to 1 and plays sound 5 once,
						// because the branch then stops running.
						final float t4 = this.bonusStar.getAlpha();
						if (t4 < 1.0f) {
							float t5 = t4 + dt * 0.002f;
							if (t5 >= 0.95f) {
								t5 = 1.0f;
								SoundManager.play(5);
							}
							this.bonusStar.setAlpha(t5);
							final Texture starFrame = this.bonusStar.getTexture();
							this.bonusStar.setWidth(starFrame.getWidth() / t5);
							this.bonusStar.setHeight(starFrame.getHeight() / t5);
							this.wobblePhase = 0.0f;
							this.wobbleAmplitude = 20.0f;
						}
						else if (this.wobbleAmplitude > 0.0f) {
							this.wobblePhase += dt * 2.5f;
							this.shakeX = MathUtil.sin(this.wobblePhase * 1.5707964f) * this.wobbleAmplitude;
							this.shakeY = MathUtil.sin(this.wobblePhase) * this.wobbleAmplitude;
							this.wobbleAmplitude -= dt * 0.02f;
							Renderer.continuousRendering = true;
						}
						else {
							this.shakeY = 0.0f;
							this.shakeX = 0.0f;
						}
					}
				}
			}
			else if (!this.guideBack.isVisible() && !this.paused) {
				this.tableGroup.update(dt);
				if (this.cue.state.currentPlayer == 0) {
					this.modeIconA.setVisible(true);
					this.modeIconB.setVisible(false);
				}
				else {
					this.modeIconA.setVisible(false);
					this.modeIconB.setVisible(true);
				}
				// The turn icons blink by ramping alpha 0..1 at 0.002 per ms, about 500 ms each
				// way, bouncing at both ends.
				this.blinkLevel += this.blinkDirection * dt * 0.002f;
				if (this.blinkLevel < 0.0f) {
					this.blinkLevel = 0.0f;
					this.blinkDirection = 1.0f;
				}
				if (this.blinkLevel > 1.0f) {
					this.blinkLevel = 1.0f;
					this.blinkDirection = -1.0f;
				}
				this.modeIconA.setAlpha(this.blinkLevel);
				this.modeIconB.setAlpha(this.blinkLevel);
				// Phase 3 is cue-ball placement. The ghost marker is shown only while the current
				// spot is an invalid placement.
				if (this.cue.state.state == 3) {
					if (this.currentScreen.getPlayerType(this.cue.state.currentPlayer) == 1) {
						if (!this.cue.aiAimSet) {
							this.cue.aiAngle = this.aimAngle;
						}
						this.cue.updateAi(dt);
					}
					final Ball cueBall = this.cue.balls[0];
					final float targetX = this.cue.originX + cueBall.x * this.cue.scaleX;
					final float targetY = this.cue.originY + cueBall.y * this.cue.scaleY;
					final float ballR = cueBall.radius * this.cue.scaleX;
					this.contactMarker.setVisible(true);
					this.contactMarker.setPosition(targetX, targetY);
					this.contactMarker.setSize(5.0f * ballR, 5.0f * ballR);
					this.ghostMarker.setVisible(!this.currentScreen.isValidPlacement(this.cue.balls, 0, cueBall.x, cueBall.y));
					this.ghostMarker.setPosition(targetX, targetY);
					this.stickSprite.setVisible(false);
					this.stickShadow.setVisible(false);
					this.cueLine.setVisible(false);
					this.cueTip.setVisible(false);
					this.ghostLine.setVisible(false);
				}
				else if (this.cue.state.state == 1) {
					this.contactMarker.setVisible(false);
					this.ghostMarker.setVisible(false);
					final int subState = this.currentScreen.getKind();
					boolean flag = true;
					if (subState == 4) {
						// Tutorial auto-sweep. The angle moves 0.2 per frame, not per ms, between
						// -15.5 and 10. At -15.5 shotReady marks a hold, and elapsedMs counts 2000
						// ms down before the sweep reverses.
						if (!this.aiming) {
							this.aimAngle += this.aimStep;
							if (this.aimStep < 0.0f && this.aimAngle < -15.5f) {
								this.aimAngle = -15.5f;
								if (!this.shotReady) {
									this.shotReady = true;
									this.elapsedMs = 2000L;
								}
								else {
									this.elapsedMs -= dt;
									if (this.elapsedMs < 0L) {
										this.shotReady = false;
										this.aimStep = 0.2f;
									}
								}
							}
							else if (this.aimStep > 0.0f && this.aimAngle > 10.0f) {
								this.aimAngle = 10.0f;
								this.aimStep = -0.2f;
							}
							this.updateCueAim();
							this.guideFinger.setVisible(true);
							// The finger is placed 300 units out along the aim from the cue ball,
							// then scaled by 0.8 and offset by (50, 20).
							this.guideFinger.setPosition((MathUtil.cos(this.aimAngle) * 300.0f + this.cue.originX + this.cue.balls[0].x * this.cue.scaleX) * 0.8f + 50.0f, (MathUtil.sin(this.aimAngle) * 300.0f + this.cue.originY + this.cue.balls[0].y * this.cue.scaleY) * 0.8f + 20.0f);
							this.guideFirst.setVisible(false);
							for (int j = 0; j < 7; ++j) {
								this.guideDots[j].setVisible(false);
							}
							this.guideText.setVisible(true);
							this.guideText.setPosition(0.0f, this.guideText1.getHeight() / 2 - 230);
							this.guideText.setRegion(this.guideText1);
						}
						else {
							this.guideFinger.setVisible(false);
							this.guideFirst.setVisible(false);
							for (int j = 0; j < 7; ++j) {
								this.guideDots[j].setVisible(false);
							}
							if (this.cue.findTargetBall() != -1) {
								if (!this.shotReady) {
									this.guideFinger.setVisible(true);
									this.guideFirst.setVisible(true);
									// Pullback demo: +20 per frame, wrapping at 4000, so progress
									// runs 0..1. The guide dots shown are progress / 0.14, clamped
									// to 7. For example, progress 0.5 shows 3 dots, and all 7 show
									// from 0.98.
									this.pullback += 20.0f;
									if (this.pullback >= 4000.0f) {
										this.pullback = 0.0f;
									}
									final float progress2 = this.pullback / 4000.0f;
									this.guideFinger.setPosition(this.powerHandle.getX() + 50.0f, this.powerHandle.getY() - 50.0f + this.powerHandle.getLength() * progress2);
									int visibleDots = (int)(progress2 / 0.14f);
									if (visibleDots < 0) {
										visibleDots = 0;
									}
									if (visibleDots > 7) {
										visibleDots = 7;
									}
									for (int dotIdx = 0; dotIdx < visibleDots; ++dotIdx) {
										this.guideDots[dotIdx].setVisible(true);
									}
								}
								this.guideText.setVisible(true);
								this.guideText.setPosition(0.0f, this.guideText3.getHeight() / 2 - 230);
								this.guideText.setRegion(this.guideText3);
							}
							else {
								this.guideText.setVisible(true);
								this.guideText.setPosition(0.0f, this.guideText2.getHeight() / 2 - 230);
								this.guideText.setRegion(this.guideText2);
								if (!this.shotReady) {
									this.pullback = 0.0f;
								}
							}
						}
					}
					else if (subState == 1) {
						int ball = 1;
						// This scans for an object ball (index 1 and up) still on the table. A
						// clear is rated only when none remains and no flash is already running,
						// so it fires once per rack.
						while (ball < this.cue.balls.length && !this.cue.balls[ball].onTable) {
							++ball;
						}
						if (ball == this.cue.balls.length && !this.flashSprite.isVisible()) {
							// rateClear's result indexes flashFrames, which has three entries, so
							// it must be 0..2. It is also kept in shotIndex, which the flash
							// branch later hands to applyClearBonus.
							final int shootControlIndex = this.shotIndex = ClassicMode.rateClear(this.cue.state);
							this.flashSprite.setTexture(this.flashFrames[shootControlIndex]);
							this.flashSprite.setX(this.cue.originX);
							this.flashSprite.setY(this.cue.originY);
							this.flashSprite.setVisible(true);
							this.flashSprite.setAlpha(1.0f);
							this.elapsedMs = 0L;
							SoundManager.play(4);
						}
					}
					else if (subState == 3) {
						// Kind 3 wins only when every object ball is off the table and not
						// sinking. The stick is hidden (flag false) as soon as no object ball is
						// on the table, even while some are still sinking.
						int ball2 = 1;
						while (ball2 < this.cue.balls.length && !this.cue.balls[ball2].onTable && !this.cue.balls[ball2].isSinking()) {
							++ball2;
						}
						if (ball2 == this.cue.balls.length) {
							this.cue.state.winner = 0;
							this.cue.state.state = 4;
							flag = false;
						}
						int remaining = 1;
						while (remaining < this.cue.balls.length) {
							if (this.cue.balls[remaining].onTable) {
								flag = true;
								break;
							}
							++remaining;
						}
						if (remaining == this.cue.balls.length) {
							flag = false;
						}
					}
					if (!flag) {
						this.stickSprite.setVisible(false);
						this.stickShadow.setVisible(false);
						this.cueLine.setVisible(false);
						this.cueTip.setVisible(false);
						this.ghostLine.setVisible(false);
					}
					else {
						if (!this.cueTip.isVisible()) {
							this.updateCueAim();
						}
						this.stickSprite.setVisible(true);
						// The stick offset grows with pullback. For example, pullback 0 gives
						// 47.15 * scaleX and pullback 200 gives 67.15 * scaleX.
						this.stickShadow.angle = (this.stickSprite.angle = (47.15f + this.pullback * 0.1f) * this.cue.scaleX);
						// For an AI player, aiAngle is seeded from the current aim until the AI
						// sets its own. Aim is recomputed only when the AI angle differs, and
						// pullback is copied from aiPower.
						if (this.currentScreen.getPlayerType(this.cue.state.currentPlayer) == 1) {
							if (!this.cue.aiAimSet) {
								this.cue.aiAngle = this.aimAngle;
							}
							this.cue.updateAi(dt);
							if (this.aimAngle != this.cue.aiAngle) {
								this.aimAngle = this.cue.aiAngle;
								this.updateCueAim();
							}
							this.pullback = this.cue.aiPower;
							this.offsetX = (this.offsetY = 0.0f);
							if (this.cue.state.state == 2) {
								this.pullback = (this.offsetX = (this.offsetY = 0.0f));
							}
						}
					}
				}
				// This runs after the branches above, so it overrides any stick or line they made
				// visible this frame.
				if (this.cue.state.state == 4 || this.cue.state.state == 2) {
					this.stickSprite.setVisible(false);
					this.stickShadow.setVisible(false);
					this.cueLine.setVisible(false);
					this.cueTip.setVisible(false);
					this.ghostLine.setVisible(false);
				}
				this.aimMarker.setPosition(-26.5f + 16.0f * this.offsetX, 214.5f + 16.0f * this.offsetY);
				if (this.screenType == 0) {
					// remainingTime is divided by 1000 into whole seconds, then split. For
					// example, 125000 becomes 2 and 5.
					final int elapsed = this.cue.state.remainingTime / 1000;
					if (Settings.untimed) {
						this.minutesCounter.setRawText("--");
						this.secondsCounter.setRawText("--");
					}
					else {
						this.minutesCounter.setValue(elapsed / 60);
						this.secondsCounter.setValue(elapsed % 60);
					}
					final int targetScore3 = this.cue.state.scores[0];
					final int currentScore2 = this.scoreCounter.getValue();
					if (currentScore2 + 200 < targetScore3) {
						this.scoreCounter.setValue(currentScore2 + (int)dt + 7);
					}
					else if (currentScore2 < targetScore3) {
						this.scoreCounter.setValue(currentScore2 + (int)dt / 20 + 1);
					}
					else if (currentScore2 > targetScore3) {
						this.scoreCounter.setValue(targetScore3);
					}
				}
			}
			if (this.screenType == 2) {
				final int targetBonus = this.cue.state.scores[0];
				final int currentBonus = this.bonusCounter.getValue();
				// Bonus counter tiers: more than 10000 behind adds dt + 5001, more than 2000
				// behind adds dt + 501, otherwise dt / 20 + 31. Any overshoot is clamped on the
				// next frame.
				if (currentBonus + 10000 < targetBonus) {
					this.bonusCounter.setValue(currentBonus + (int)dt + 5001);
				}
				else if (currentBonus + 2000 < targetBonus) {
					this.bonusCounter.setValue(currentBonus + (int)dt + 501);
				}
				else if (currentBonus < targetBonus) {
					this.bonusCounter.setValue(currentBonus + (int)dt / 20 + 31);
				}
				else if (currentBonus > targetBonus) {
					this.bonusCounter.setValue(targetBonus);
				}
			}
			// A deferred action code runs here on the frame loop, and -1 means none.
			if (this.pendingScreenCode >= 0) {
				this.onClick(this.pendingScreenCode);
				this.pendingScreenCode = -1;
			}
			// The foul player is cleared before posting, so each foul shows one toast. Seats map
			// to toasts 2/3 in opponentMode 2, otherwise the AI side gets 0 and a human gets 1.
			if (this.cue.state.fouledPlayer != -1 && this.currentScreen.getKind() == 2) {
				int foulPlayer = this.cue.state.fouledPlayer;
				this.cue.state.fouledPlayer = -1;
				int toastId;
				if (GameOptions.opponentMode == 2) {
					if (foulPlayer == 0) {
						toastId = 2;
					}
					else {
						toastId = 3;
					}
				}
				else if (this.currentScreen.getPlayerType(foulPlayer) == 1) {
					toastId = 0;
				}
				else {
					toastId = 1;
				}
				this.main.runOnUiThread(new FoulToastRunnable(this, toastId));
			}
		}
	}

	/**
	 * Sets the current game mode and configures the HUD for it
	 * <p>
	 * The mode decides:
	 * <ul>
	 * <li>HUD panel visibility (score and timer, player icons, bonus)</li>
	 * <li>Player indicators</li>
	 * <li>Available controls</li>
	 * </ul>
	 * 
	 * @param screen the game mode to play
	 */
	public final void setScreen(final GameMode screen)
	{
		// setMode comes before reset. setStage(0) hides the star markers. Zeroing pendingCount at
		// the end drops popups queued by the previous game.
		this.currentScreen = screen;
		this.cue.setMode(screen);
		this.cue.reset();
		this.ghostLine.setVisible(false);
		this.setStage(0);
		this.aimAngle = screen.getInitialAngle();
		this.offsetY = (this.offsetX = 0.0f);
		this.showAimLine = this.main.menuScene.showAimLine;
		this.guideText.setVisible(false);
		this.guideButton.setVisible(true);
		if (screen instanceof ClassicMode) {
			this.scorePanel.setVisible(true);
			this.hudPanel.setVisible(false);
			this.bonusPanel.setVisible(false);
			this.screenType = 0;
			for (int i = 0; i < 6; ++i) {
				this.ballParticles[i].setVisible(false);
			}
		}
		else if (screen instanceof GameOptions) {
			this.hudLeft.setTexture((screen.getPlayerType(0) == 0) ? this.hudIcons[0] : this.hudIcons[2]);
			this.hudRight.setTexture((screen.getPlayerType(1) == 0) ? this.hudIcons[1] : this.hudIcons[2]);
			this.scorePanel.setVisible(false);
			this.hudPanel.setVisible(true);
			this.bonusPanel.setVisible(false);
			this.screenType = 1;
			for (int i = 0; i < 6; ++i) {
				this.ballParticles[i].setVisible(false);
			}
		}
		else if (screen instanceof Collision) {
			this.guideButton.setVisible(false);
			this.scorePanel.setVisible(false);
			this.hudPanel.setVisible(false);
			this.bonusPanel.setVisible(false);
			this.screenType = 3;
			for (int i = 0; i < 6; ++i) {
				this.ballParticles[i].setVisible(false);
			}
			this.aiming = false;
		}
		else {
			this.scorePanel.setVisible(false);
			this.hudPanel.setVisible(false);
			this.bonusPanel.setVisible(true);
			// Any mode that is not Classic, Versus or Tutorial is treated as screenType 2.
			this.screenType = 2;
			this.levelCounter.setValue(6);
		}
		this.guideFinger.setVisible(false);
		this.pauseButton.setVisible(this.screenType != 3);
		this.pendingCount = 0;
	}

	// Places the six effect sprites once, then updates each one from its state
	@Override
	public final void updateBalls(final Pocket[] ballStates)
	{
		// Effect sprites are positioned once with per-sprite nudges, and this class never clears
		// ballsPositioned. ballStates needs at least 6 entries.
		if (!this.ballsPositioned) {
			for (int i = 0; i < 6; ++i) {
				this.ballParticles[i].setPosition(this.cue.originX + ballStates[i].getX() * this.cue.scaleX + this.ballOffsetX[i], this.cue.originY + ballStates[i].getY() * this.cue.scaleX + this.ballOffsetY[i]);
			}
			this.ballsPositioned = true;
		}
		for (int i = 0; i < 6; ++i) {
			final Pocket state = ballStates[i];
			// Status 1, 4 and 5 map to textures 0, 1 and 2 with a pulse. Any other status stops
			// the pulse.
			if (state.status == 1) {
				this.ballParticles[i].start(1, this.ballTextures[0]);
				this.ballParticles[i].fadeIn();
			}
			else if (state.status == 4) {
				this.ballParticles[i].start(4, this.ballTextures[1]);
				this.ballParticles[i].fadeIn();
			}
			else if (state.status == 5) {
				this.ballParticles[i].start(5, this.ballTextures[2]);
				this.ballParticles[i].fadeIn();
			}
			else {
				this.ballParticles[i].fadeOut();
			}
		}
	}

	/**
	 * Updates cue stick aim calculations and guide line positioning
	 * <p>
	 * Calculates:
	 * <ul>
	 * <li>Cue stick and shadow position and rotation</li>
	 * <li>Aim tip position based on aim angle</li>
	 * <li>Aim line from the stick to the aim tip</li>
	 * <li>Guide line from the target ball (when the aim line is shown)</li>
	 * </ul>
	 */
	public final void updateCueAim()
	{
		// cueDx/cueDy put the tip aimDistance from the cue ball along aimAngle in table units.
		// They are scaled to screen units only when positioning the tip.
		final float orbitRadius = this.cue.aimDistance(this.aimAngle);
		this.cueDx = MathUtil.cos(this.aimAngle) * orbitRadius;
		this.cueDy = orbitRadius * MathUtil.sin(this.aimAngle);
		final Ball cueBall = this.cue.balls[0];
		final float absX = this.cue.originX + cueBall.x * this.cue.scaleX;
		final float absY = this.cue.originY + cueBall.y * this.cue.scaleY;
		final float tipR = 47.15f * this.cue.scaleX;
		this.stickSprite.setPosition(absX, absY);
		this.stickSprite.setRotation(this.aimAngle);
		this.stickShadow.setVisible(true);
		this.stickShadow.setPosition(absX + 5.0f, absY + 7.0f);
		this.stickShadow.setRotation(this.aimAngle);
		this.cueTip.setVisible(true);
		this.cueTip.setSize(2.0f * tipR, 2.0f * tipR);
		this.cueTip.setPosition(absX + this.cueDx * this.cue.scaleX, absY + this.cueDy * this.cue.scaleY);
		final float dirX = MathUtil.cos(this.aimAngle) * tipR * 1.2f;
		final float dirY = MathUtil.sin(this.aimAngle) * tipR * 1.2f;
		// The aim line is hidden when the tip's x offset from the cue ball is less than twice dirX
		// along the aim direction, because the line would be too short or reversed. Only x is
		// tested: when dirX is 0 the product is 0, not negative, so the line stays shown.
		if ((this.cueTip.getX() - absX - 2.0f * dirX) * dirX < 0.0f) {
			this.cueLine.setVisible(false);
			this.ghostLine.setVisible(false);
		}
		else {
			this.cueLine.setVisible(true);
			// The line is trimmed by 1.2 * tipR at both ends so it does not overlap the ball or
			// the tip sprite.
			this.cueLine.setEndpoints(absX + dirX, absY + dirY, this.cueTip.getX() - dirX, this.cueTip.getY() - dirY);
		}
		if (this.showAimLine) {
			final int targetBallIndex = this.cue.findTargetBall();
			if (targetBallIndex != -1) {
				final Ball target = this.cue.balls[targetBallIndex];
				final float tx = this.cue.originX + target.x * this.cue.scaleX;
				final float ty = this.cue.originY + target.y * this.cue.scaleY;
				final float ghostDx = tx - this.cueTip.getX();
				final float ghostDy = ty - this.cueTip.getY();
				final float ghostDist = MathUtil.sqrt(ghostDx * ghostDx + ghostDy * ghostDy);
				this.ghostLine.setVisible(true);
				// The ghost line starts 1.3 * tipR past the target along the tip-to-target
				// direction and ends at the target plus 2.2 times that offset.
				this.ghostLine.setEndpoints(ghostDx / ghostDist * tipR * 1.3f + tx, ghostDy / ghostDist * tipR * 1.3f + ty, tx + 2.2f * ghostDx, ty + 2.2f * ghostDy);
			}
			else {
				this.ghostLine.setVisible(false);
			}
		}
	}

	// Switches the table background and reloads the selected cue stick
	public final void setTableTheme(final int themeId)
	{
		int newTheme = themeId;
		if (newTheme == -1) {
			newTheme = this.loadSavedTheme();
		}
		// -1 reads the saved theme. Java's % keeps the sign, so only non-negative ids map into
		// 0..3.
		newTheme %= 4;
		if (newTheme != this.tableTheme) {
			if (this.tableTheme > 3 && this.tableTheme < 0) {
				this.tableTheme = 0;
			}
			// The old background is released and unloaded only when the theme changes. The stick
			// texture is reloaded from the STICK preference on every call.
			final int oldResId = ResIds.lookup("drawable", "bg_table_" + this.tableTheme);
			final Texture oldTex = Assets.getTexture(oldResId);
			Assets.release(oldResId);
			this.main.textureManager.unload(oldTex);
			final int newResId = ResIds.lookup("drawable", "bg_table_" + newTheme);
			this.tableBackground.setTexture(Assets.getTexture(newResId));
			this.tableTheme = newTheme;
		}
		final TextureAtlas stickPack = Assets.getAtlas("stick_pack");
		this.stickSprite.setRegion(stickPack.findRegion("stick_" + this.main.getSharedPreferences("Highscore", 0).getInt("STICK", 0)));
	}

	/**
	 * Handles touch down events on the table surface
	 * <p>
	 * Determines action based on current state:
	 * <ul>
	 * <li>Guide shown: dismiss it</li>
	 * <li>Result screen: check button hits</li>
	 * <li>Paused: check pause menu buttons</li>
	 * <li>Pause button</li>
	 * <li>Cue ball placement: starts dragging the cue ball</li>
	 * <li>Spin pad, guide button, spin slider and power bar</li>
	 * <li>Aiming: starts drag for stick rotation</li>
	 * </ul>
	 * 
	 * @param pointerId the touch pointer identifier
	 */
	public final void onTouchDown(final int pointerId)
	{
		final Pointer pos = Input.getPointer(pointerId);
		// Touch coordinates become screen-centred to match sprite positions. For example, x 400 on
		// an 800-wide screen gives 0.
		final float tx = pos.x - this.width / 2.0f;
		final float ty = pos.y - this.height / 2.0f;
		// All touches are ignored while the clear flash plays.
		if (this.flashSprite.isVisible()) {
			return;
		}
		if (this.guideBack.isVisible()) {
			this.guideBack.setVisible(false);
			this.tableGroup.setVisible(true);
			return;
		}
		if (this.resultGroup.isVisible()) {
			for (int i = 0; i < this.resultButtons.length; ++i) {
				if (this.resultButtons[i].isVisible() && this.resultButtons[i].hitTest(tx, ty)) {
					Input.capture(pointerId, this.resultButtons[i], this.width / 2.0f, this.height / 2.0f);
				}
			}
			return;
		}
		if (this.paused) {
			for (int endButtonCount = this.endButtons.length, i = 0; i < endButtonCount; ++i) {
				if (this.endButtons[i].hitTest(tx, ty)) {
					Input.capture(pointerId, this.endButtons[i], this.width / 2.0f, this.height / 2.0f);
				}
			}
			return;
		}
		if (this.pauseButton.hitTest(tx, ty)) {
			Input.capture(pointerId, this.pauseButton, this.width / 2.0f, this.height / 2.0f);
			return;
		}
		if (this.cue.state.state == 3 && this.currentScreen.getPlayerType(this.cue.state.currentPlayer) == 0) {
			final Ball cueBall = this.cue.balls[0];
			this.lastTouchedBall = cueBall;
			final float absX = this.cue.originX + cueBall.x * this.cue.scaleX;
			final float absY = this.cue.originY + cueBall.y * this.cue.scaleY;
			final float r = cueBall.radius * this.cue.scaleX;
			final float dx = tx - absX;
			final float dy = ty - absY;
			// 6.25 is 2.5 squared, so a touch within 2.5 ball radii of the cue ball sets
			// hitPowerFlag. The drag is captured either way.
			if (dx * dx + dy * dy < r * r * 6.25f) {
				this.hitPowerFlag = true;
			}
			else {
				this.hitPowerFlag = false;
			}
			this.aimPower = 5.0f;
			Input.capture(pointerId, this.cueListener, this.width / 2.0f, this.height / 2.0f);
		}
		if (this.cue.state.state == 1 && this.currentScreen.getPlayerType(this.cue.state.currentPlayer) == 0) {
			// While the spin pad is open, touches are bound to the pad listener only when
			// touchedBall is -1. Otherwise they do nothing.
			if (this.spinMarker.isVisible()) {
				if (this.touchedBall == -1) {
					Input.bind(pointerId, this.scoreListener);
					return;
				}
			}
			else if (this.guideButton.hitTest(tx, ty)) {
				Input.capture(pointerId, this.guideButton, this.width * 0.5f, this.height * 0.5f);
			}
			else if (Math.abs(tx + 28.0f) < 32.0f && Math.abs(ty - 214.0f) < 32.0f) {
				this.spinMarker.setVisible(true);
				this.spinDot.setVisible(true);
				this.spinDot.setPosition(this.offsetX * 100.0f, this.offsetY * 100.0f);
			}
			else {
				final float spec = tx + 28.0f;
				final float activation = Math.abs(spec);
				boolean isSpinning;
				// The spin slider covers ty > 190 and 64 < |tx + 28| < 204. The side of the slider
				// picks the sign of spinDelta.
				if (ty > 190.0f && activation > 64.0f && activation < 204.0f) {
					if (spec > 0.0f) {
						this.spinDelta = 0.01f;
					}
					else {
						this.spinDelta = -0.01f;
					}
					isSpinning = true;
				}
				else {
					isSpinning = false;
				}
				if (isSpinning) {
					Input.bind(pointerId, this.spinListener);
				}
				else if (this.powerHandle.hitTest(tx, ty)) {
					Input.capture(pointerId, this.powerHandle, this.powerHandle.getKnobX() + this.width / 2.0f, this.powerHandle.getKnobY() + this.height / 2.0f);
					this.aiming = true;
					this.shotReady = true;
				}
				else if (tx < this.cue.width + this.cue.margin && this.stickSprite.pointerId == -1) {
					this.aiming = true;
					this.shotReady = false;
					final Ball cueBall2 = this.cue.balls[0];
					Input.capture(pointerId, this.stickSprite, cueBall2.x * this.cue.scaleX + this.cue.originX + this.width / 2.0f, cueBall2.y * this.cue.scaleY + this.cue.originY + this.height / 2.0f);
				}
			}
		}
	}

	// Handles back button press - closes the guide, leaves the result screen or toggles pause
	public final void onBackPressed()
	{
		if (this.guideBack.isVisible()) {
			this.guideBack.setVisible(false);
			this.tableGroup.setVisible(true);
		}
		else if (this.resultGroup.isVisible()) {
			if (this.currentScreen instanceof Physics) {
				this.main.showResultScreen();
			}
			else {
				this.main.showMenu();
			}
		}
		else if (!this.paused) {
			this.pauseGame();
		}
		else {
			this.resumeGame();
		}
	}

	/**
	 * This stores x and y as the scene size and lays the table out again. onTouchDown's centring
	 * reads these values.
	 */
	@Override
	public final void onSurfaceChanged(final float x, final float y)
	{
		this.width = x;
		this.height = y;
		this.cue.layout();
	}

	// Handles touch up events - executes the shot with the current stroke settings
	public final void onTouchUp()
	{
		if (!this.paused) {
			// The shot uses the current pullback, spin offsets and angle, then clears them so the
			// next stroke starts from zero. Nothing is shot while paused.
			this.cue.shoot(this.pullback, this.offsetX, this.offsetY, this.aimAngle);
			this.pullback = 0.0f;
			this.offsetX = (this.offsetY = 0.0f);
		}
	}

	public final void pauseGame()
	{
		// Pause is refused once the game has ended (phase 4) and in the tutorial.
		if (!this.paused && this.cue.state.state != 4 && this.screenType != 3) {
			this.paused = true;
			this.tableGroup.setVisible(false);
			this.endGroup.setVisible(true);
			ScreenNav.showOverlay();
		}
	}

	public final void resetTable()
	{
		// resumeGame runs first to clear pause state. The shake values and continuous rendering
		// are reset so a bonus wobble cannot carry into the next game.
		this.resumeGame();
		this.resultGroup.setVisible(false);
		this.bonusStar.setVisible(false);
		this.tableGroup.setVisible(true);
		this.cueTip.setVisible(false);
		this.sparkEmitter.clear();
		this.shakeY = (this.shakeX = 0.0f);
		Renderer.continuousRendering = false;
		this.leftScoreStack.clear();
		this.rightScoreStack.clear();
	}
}
