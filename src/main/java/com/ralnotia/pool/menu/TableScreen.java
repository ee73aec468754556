/*
 * Builds the pool-table screen and its heads-up display once in the constructor, then runs it
 * frame by frame from update(). update drains a timed queue of popups and animates the clear
 * flash, the star markers and the new-record badge. When the table state reaches 4 it shows the
 * result panel; otherwise it drives the cue-ball placement or aiming visuals from the table state
 * and the mode's kind. setMode picks screenType 0 to 3, which decides which panels, popups and
 * controls appear. onTouchDown routes touches to buttons or to listener objects that share public
 * fields such as aimAngle, pullback and spinX/spinY, which shoot() then passes to the table.
 */
package com.ralnotia.pool.menu;

import android.content.Context;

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
	/**
	 * Current rules object, replaced only by setMode. Its kind and its per-seat player types
	 * decide which branches update and onTouchDown take.
	 */
	public GameMode mode;
	/**
	 * An action id that update passes to onClick near the end of the frame before resetting it to
	 * -1. The value -1 means no action is waiting.
	 */
	int pendingAction;
	/**
	 * Set to the cue ball whenever a human touch starts cue-ball placement.
	 */
	public Ball draggedBall;
	/**
	 * Aim direction passed to MathUtil.cos/sin, to the stick rotation and to table.shoot.
	 * updateCueAim must run after any change so the stick and ghost ball follow.
	 */
	public float aimAngle;
	/**
	 * Set to 5 each time a placement drag begins.
	 */
	public float dragStep;
    /**
     * Holds the floating popups. The callers that add to it add nothing once it has 30 or more
     * children, and result handling waits until it is empty.
     */
    Layer effectsGroup;
    /**
     * Copied from the menu scene in setMode. It turns on the spark burst in spawnScorePopup and
     * the ghost line in updateCueAim.
     */
    public boolean showAimLine;
	/**
	 * Horizontal spin. The spin indicator moves 16 units per unit of spin and the spin dot 100
	 * units. shoot and each new rack or mode reset it to 0.
	 */
	public float spinX;
	public float spinY;
	/**
	 * One timer shared by three uses that never run in the same frame: the flash animation, each
	 * star marker's animation, and the 2000 ms hold at the end of the guide's aim sweep.
	 */
	private long elapsedMs;
	/**
	 * Has two meanings. After a clear it holds the rateClear rating until the flash ends. In the
	 * star animation it is the marker now animating. -1 means the clear bonus has already been
	 * applied.
	 */
	private int starIndex;
	/**
	 * Counts milliseconds since the last queued popup was shown. It keeps growing while the queue
	 * is empty, so a new event can appear on the very next frame.
	 */
	private long queueTimerMs;
	/**
	 * Cleared by setMode for screenType 3 and set by touches on the power bar or the table. While
	 * false, the kind-4 guide sweeps the aim by itself.
	 */
	private boolean aiming;
	/**
	 * During the kind-4 sweep it marks that the aim is holding at its lower limit. A power-bar
	 * touch sets it so the pull-back demo stops.
	 */
	private boolean shotReady;
	/**
	 * Added to aimAngle each frame of the guide sweep. It flips between -0.2 and 0.2 at the limits
	 * -15.5 and 10.
	 */
	private float aimStep;
	/**
	 * Shot power handed to table.shoot. It also pushes the stick back by 0.1 table units per unit,
	 * and the guide demo cycles it from 0 to 4000.
	 */
	public float pullback;
	/**
	 * Ghost-ball offset from the cue ball in table units, worked out by updateCueAim.
	 */
	private float cueDx;
	private float cueDy;
	/**
	 * Pointer that currently owns the spin pad. -1 means a new touch may bind to the pad listener.
	 */
	public int spinPadPointer;
	/**
	 * Set to +0.01 or -0.01 depending on which side of the fine-aim slider was touched.
	 */
	public float fineAimStep;
	/**
	 * True when a placement touch began within 2.5 cue-ball radii of the cue ball.
	 */
	public boolean placeOnRelease;
	/**
	 * Number of valid entries at the front of pendingQueue, from 0 to 10.
	 */
	private int pendingCount;
	/**
	 * First-in, first-out list of popup type ids that update turns into sprites, one every 500 ms
	 * or more.
	 */
	private int[] pendingQueue;
	Main main;
	/**
	 * Set by setMode: 0 for ClassicMode, 1 for GameOptions, 3 for Collision, and 2 for any other
	 * mode. It gates the timer, the popups, the star animation and pausing.
	 */
	private int screenType;
	private boolean paused;
	/**
	 * Number of star markers to animate. It starts at -1, so the star branch in update stays off
	 * until setStarCount gives it a positive value.
	 */
	private int starCount;
	/**
	 * Index of the background now shown. It is kept in 0..3 so it names one of the bg_table_N
	 * drawables.
	 */
	private int tableTheme;
	/**
	 * Phase and amplitude of the screen shake played after the new-record badge lands. The
	 * amplitude falls from 20 by 0.02 per ms, about 1000 ms in all.
	 */
	private float wobblePhase;
	private float wobbleAmplitude;
	/**
	 * Alpha shared by both turn icons. It moves between 0 and 1 in the direction blinkDirection.
	 */
	private float blinkLevel;
	private float blinkDirection;
	/**
	 * Final positions of the three star markers. They match the positions the constructor gives
	 * starSprites.
	 */
	private float[] starX;
	private float[] starY;
	/**
	 * Mode restored when the kind-4 guide finishes. When it is null, a new SingleGameScreen is
	 * started instead.
	 */
	private GameMode savedMode;
	private Sprite tableBackground;
	/**
	 * Seven textures for the popups. update and spawnScorePopup pick them by fixed index.
	 */
	private Texture[] popupTextures;
	private BitmapFont bigDigitFont;
	private BitmapFont smallDigitFont;
	private Layer scorePanel;
	private NumberText minutesCounter;
	private NumberText secondsCounter;
	private NumberText scoreCounter;
	private Layer challengePanel;
	private NumberText shotsLeftCounter;
	private NumberText challengeScoreCounter;
	private Layer versusPanel;
	private Texture[] avatars;
	private Sprite leftAvatar;
	private Sprite rightAvatar;
	private Sprite turnIconP1;
	private Sprite turnIconP2;
	private Layer leftBallRow;
	private Layer rightBallRow;
	private Button pauseButton;
	private Layer tableGroup;
	public Table table;
	private SlideBar powerBar;
	private AngleDial stickShadow;
	private AngleDial stickSprite;
	private AimLine cueLine;
	private AimLine ghostLine;
	private Sprite ghostBall;
	private Sprite placeRing;
	private Sprite invalidPlaceMarker;
	private Sprite spinIndicator;
	public Sprite spinPad;
	public Sprite spinDot;
	private boolean pocketGlowsPlaced;
	private Texture[] pocketGlowTextures;
	/**
	 * One glow per pocket. updatePockets positions them once from the pockets, adding the
	 * per-index nudges in pocketGlowOffsetX/Y.
	 */
	private PulseSprite[] pocketGlows;
	private float[] pocketGlowOffsetX;
	private float[] pocketGlowOffsetY;
	/**
	 * Three flash textures, indexed by the rating from ClassicMode.rateClear.
	 */
	private Texture[] flashFrames;
	private Sprite flashSprite;
	private Layer pauseMenu;
	private Button[] pauseMenuButtons;
	private Sprite[] starSprites;
	private Layer resultGroup;
	private Sprite resultHeader;
	private Sprite winTitle;
	private Sprite loseTitle;
	private Sprite p1WinsTitle;
	private Sprite p2WinsTitle;
	private Sprite stageClearIcon;
	private Sprite stageFailedIcon;
	private Sprite scoreIcon;
	private NumberText totalCounter;
	private Sprite newRecordBadge;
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
	private Button helpButton;
	/**
	 * Listener objects built with this screen. onTouchDown binds or captures pointers to them, and
	 * they change the public aim and spin fields.
	 */
	private TouchListener spinPadListener;
	private TouchListener fineAimListener;
	private TouchListener placementListener;
	/**
	 * Added to the versus panel just before and just after the two pocketed-ball rows, so they
	 * bracket those rows among the panel's children.
	 */
	private Renderer lightingOn;
	private Renderer lightingOff;
	private Random random;

	/**
	 * Creates every sprite, panel and button once. Later methods only toggle visibility, move
	 * sprites or swap textures, and they rely on the arrays filled here: 3 stars, 7 guide dots, 6
	 * pocket glows and 7 popup textures.
	 */
	public TableScreen(final Main main)
	{
		super(30);
		this.screenType = 0;
		this.paused = false;
		this.starSprites = new Sprite[3];
		this.guideDots = new Sprite[7];
		this.showAimLine = false;
		this.tableTheme = 0;
		this.starCount = -1;
		this.wobblePhase = 0.0f;
		this.wobbleAmplitude = 5.0f;
		this.blinkLevel = 0.0f;
		this.blinkDirection = 1.0f;
		this.starX = new float[] { 77.5f, 106.5f, 135.0f };
		this.starY = new float[] { -51.0f, -51.0f, -51.0f };
		this.queueTimerMs = 0L;
		this.aiming = false;
		this.shotReady = false;
		this.aimStep = -0.2f;
		this.spinX = 0.0f;
		this.spinY = 0.0f;
		this.pullback = 0.0f;
		this.cueDx = 0.0f;
		this.cueDy = 0.0f;
		this.spinPadPointer = -1;
		this.spinPadListener = new AimPadTouchListener(this);
		this.fineAimStep = 0.0f;
		this.fineAimListener = new OscillatingTouchListener(this);
		this.placeOnRelease = false;
		this.placementListener = new CueAimTouchListener(this);
		this.pendingAction = -1;
		this.lightingOn = new LightingEnabler(this);
		this.lightingOff = new LightingDisabler(this);
		this.random = new Random();
		this.pocketGlows = new PulseSprite[6];
		this.pocketGlowTextures = new Texture[3];
		this.pocketGlowOffsetX = new float[] { -1.0f, -1.0f, 0.0f, 2.0f, 0.0f, 0.0f };
		this.pocketGlowOffsetY = new float[] { 4.0f, 1.0f, 1.0f, -1.0f, 0.0f, 0.0f };
		this.pocketGlowsPlaced = false;
		this.pendingCount = 0;
		this.pendingQueue = new int[10];
		this.main = main;
		// A saved theme outside 0..3 falls back to 0 before it is used to build the bg_table_N
		// name.
		this.tableTheme = this.loadSavedTheme();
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
		// The big font's glyph string includes '+' and '-', which the popups need for text such as
		// "+3000" and "-1". The small font has '-', which setRawText("--") uses when there is no
		// timer.
		this.bigDigitFont = new BitmapFont(Assets.getTexture(2130837604), 24, 40, 40, 30, 12, "1234567890+-");
		this.smallDigitFont = new BitmapFont(Assets.getTexture(2130837603), 16, 34, 34, 18, 11, "0123456789-");
		this.add((this.scorePanel = new Layer(5)));
		final Sprite scoreLabel = new Sprite(Assets.getTexture(2130837533));
		scoreLabel.setPosition(184.0f, -208.0f);
		this.scorePanel.add(scoreLabel);
		final Sprite timeLabel = new Sprite(Assets.getTexture(2130837534));
		timeLabel.setPosition(-222.0f, -204.0f);
		this.scorePanel.add(timeLabel);
		// Two-digit counters for the remaining minutes and seconds. update refreshes them only
		// while screenType is 0.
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
		// Six-digit score counter without zero padding. update counts it up toward state.scores[0]
		// instead of jumping.
		this.scorePanel.add(this.scoreCounter = new NumberText("", this.smallDigitFont, 6));
		this.scoreCounter.disableZeroPadding();
		this.scoreCounter.alignment = 2;
		this.scoreCounter.x = 174.0f;
		this.scoreCounter.y = -224.0f;
		this.scoreCounter.scaleY = 0.9f;
		this.scoreCounter.scaleX = 0.9f;
		this.add(this.challengePanel = new Layer(5));
		final Sprite challengeScoreLabel = new Sprite(Assets.getTexture(2130837533));
		challengeScoreLabel.setPosition(184.0f, -208.0f);
		this.challengePanel.add(challengeScoreLabel);
		final Sprite shotsLeftLabel = new Sprite(Assets.getTexture(2130837530));
		shotsLeftLabel.setPosition(-222.0f, -204.0f);
		this.challengePanel.add(shotsLeftLabel);
		// shotsLeftCounter is a ScalingTextLabel, and it is updated only while the challenge panel
		// is visible. setMode starts it at 6.
		this.challengePanel.add(this.shotsLeftCounter = new ScalingTextLabel(this, "", this.smallDigitFont));
		this.shotsLeftCounter.disableZeroPadding();
		this.shotsLeftCounter.alignment = 5;
		this.shotsLeftCounter.x = -154.0f;
		this.shotsLeftCounter.y = -205.0f;
		this.shotsLeftCounter.alpha = 1.3f;
		this.challengePanel.add(this.challengeScoreCounter = new NumberText("", this.smallDigitFont, 6));
		this.challengeScoreCounter.disableZeroPadding();
		this.challengeScoreCounter.alignment = 2;
		this.challengeScoreCounter.x = 174.0f;
		this.challengeScoreCounter.y = -226.0f;
		this.add(this.versusPanel = new Layer(12));
		final Sprite rightPlayerLabel = new Sprite(Assets.getTexture(2130837532));
		rightPlayerLabel.setPosition(169.0f, -208.0f);
		this.versusPanel.add(rightPlayerLabel);
		final Sprite leftPlayerLabel = new Sprite(Assets.getTexture(2130837531));
		leftPlayerLabel.setPosition(-222.0f, -208.0f);
		this.versusPanel.add(leftPlayerLabel);
		// Index 0 and 1 are the left and right human-seat pictures. setMode uses index 2 for any
		// seat whose player type is not 0.
		this.avatars = new Texture[] { Assets.getTexture(2130837616), Assets.getTexture(2130837617), Assets.getTexture(2130837618) };
		this.leftAvatar = new Sprite(this.avatars[0]);
		this.leftAvatar.setPosition(-333.0f, -207.0f);
		this.rightAvatar = new Sprite(this.avatars[1]);
		this.rightAvatar.setPosition(280.0f, -207.0f);
		this.turnIconP1 = new Sprite(Assets.getTexture(2130837535));
		this.turnIconP1.setPosition(-222.5f, -208.0f);
		this.turnIconP2 = new Sprite(Assets.getTexture(2130837536));
		this.turnIconP2.setPosition(170.5f, -208.0f);
		this.versusPanel.add(this.leftAvatar);
		this.versusPanel.add(this.rightAvatar);
		this.versusPanel.add(this.turnIconP1);
		this.versusPanel.add(this.turnIconP2);
		// lightingOn is added before the ball rows and lightingOff after them.
		this.versusPanel.add(this.lightingOn);
		this.versusPanel.add((this.leftBallRow = new Layer(20)));
		this.leftBallRow.x = -300.0f;
		this.leftBallRow.y = -208.0f;
		this.versusPanel.add(this.rightBallRow = new Layer(20));
		this.rightBallRow.x = 246.0f;
		this.rightBallRow.y = -208.0f;
		this.versusPanel.add(this.lightingOff);
		this.add(this.pauseButton = new Button(Assets.getTexture(2130837615)));
		this.pauseButton.setPosition(-27.0f, -212.0f);
		// Pressing this button reaches onClick with action 1, which pauses.
		this.pauseButton.actionId = 1;
		this.pauseButton.listener = this;
		this.add(this.tableGroup = new Layer(40));
		this.pocketGlowTextures[0] = Assets.getTexture(2130837600);
		this.pocketGlowTextures[1] = Assets.getTexture(2130837601);
		this.pocketGlowTextures[2] = Assets.getTexture(2130837599);
		// The six glows go into tableGroup before the table itself, and all start with the first
		// glow texture.
		for (int i = 0; i < 6; ++i) {
			this.tableGroup.add((this.pocketGlows[i] = new PulseSprite(this.pocketGlowTextures[0])));
		}
		// The table receives this screen as its listener. Its origin and size here are the values
		// the screen-space conversions below read.
		this.tableGroup.add((this.table = new Table(this)));
		this.table.originX = -27.0f;
		this.table.originY = 1.0f;
		this.table.width = 669.0f;
		this.table.height = 369.0f;
		// The power bar sits at the same spot as the first guide marker. Its knob offset is used
		// when a touch on it is captured.
		this.tableGroup.add((this.powerBar = new SlideBar(Assets.getTexture(2130837619), this)));
		this.powerBar.setPosition(335.5f, 10.5f);
		final TextureAtlas stickAtlas = Assets.getAtlas("stick_pack");
		// The shadow and the stick are both AngleDials rotated to aimAngle. setTableTheme later
		// replaces the stick region with the saved STICK choice.
		this.tableGroup.add((this.stickShadow = new AngleDial(stickAtlas.findRegion("stick_shadow"), this)));
		this.tableGroup.add((this.stickSprite = new AngleDial(stickAtlas.findRegion("stick_1"), this)));
		// The aim line, ghost line, ghost ball, placement ring and invalid-place marker all start
		// hidden. The table state shows them later.
		this.tableGroup.add((this.cueLine = new AimLine(Assets.getTexture(2130837537))));
		this.cueLine.setVisible(false);
		this.tableGroup.add((this.ghostLine = new AimLine(Assets.getTexture(2130837537))));
		this.ghostLine.setVisible(false);
		this.tableGroup.add((this.ghostBall = new Sprite(Assets.getTexture(2130837538))));
		this.ghostBall.setVisible(false);
		this.tableGroup.add((this.placeRing = new Sprite(Assets.getTexture(2130837607))));
		this.placeRing.setVisible(false);
		this.tableGroup.add((this.invalidPlaceMarker = new Sprite(Assets.getTexture(2130837602))));
		this.invalidPlaceMarker.setVisible(false);
		this.tableGroup.add((this.spinIndicator = new Sprite(Assets.getTexture(2130837541))));
		this.spinIndicator.setVisible(true);
		this.tableGroup.add((this.spinPad = new Sprite(Assets.getTexture(2130837645))));
		this.spinPad.setVisible(false);
		this.tableGroup.add((this.spinDot = new Sprite(Assets.getTexture(2130837540))));
		this.spinDot.setVisible(false);
		// The flash sprite is added to the scene, not to tableGroup. It therefore stays visible
		// when tableGroup is hidden for results or pause.
		this.flashFrames = new Texture[] { Assets.getTexture(2130837611), Assets.getTexture(2130837612), Assets.getTexture(2130837610) };
		(this.flashSprite = new Sprite(this.flashFrames[0])).setVisible(false);
		this.add(this.flashSprite);
		this.add((this.effectsGroup = new Layer(30)));
		final TextureAtlas endAtlas = Assets.getAtlas("game_end_button_pack");
		this.add((this.pauseMenu = new Layer(10)));
		this.pauseMenu.setVisible(false);
		final Sprite pauseIcon = new Sprite(endAtlas.findRegion("pause"));
		pauseIcon.setPosition(-26.0f, -82.0f);
		this.pauseMenu.add(pauseIcon);
		(this.pauseMenuButtons = new Button[3])[0] = new Button(endAtlas.findRegion("button_end_continue"));
		this.pauseMenuButtons[0].actionId = 2;
		this.pauseMenuButtons[1] = new Button(endAtlas.findRegion("button_end_backtomenu"));
		this.pauseMenuButtons[1].actionId = 3;
		this.pauseMenuButtons[2] = new Button(endAtlas.findRegion("button_end_playagain"));
		this.pauseMenuButtons[2].actionId = 4;
		for (int k = 0; k < 3; ++k) {
			this.pauseMenuButtons[k].setPosition(-32.0f, k * 60 - 14);
			this.pauseMenuButtons[k].listener = this;
			this.pauseMenuButtons[k].pressedShade = 1.2f;
			this.pauseMenuButtons[k].hitScale = 1.5f;
			this.pauseMenu.add(this.pauseMenuButtons[k]);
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
		this.resultGroup.add((this.p1WinsTitle = new Sprite(Assets.getTexture(2130837624))));
		this.p1WinsTitle.setPosition(-32.0f, -100.0f);
		this.p1WinsTitle.setVisible(false);
		this.resultGroup.add((this.p2WinsTitle = new Sprite(Assets.getTexture(2130837625))));
		this.p2WinsTitle.setPosition(-32.0f, -100.0f);
		this.p2WinsTitle.setVisible(false);
		this.resultGroup.add((this.stageClearIcon = new Sprite(Assets.getTexture(2130837621))));
		this.stageClearIcon.setPosition(-32.0f, -110.0f);
		this.stageClearIcon.setVisible(false);
		this.resultGroup.add((this.stageFailedIcon = new Sprite(Assets.getTexture(2130837622))));
		this.stageFailedIcon.setPosition(-32.0f, -100.0f);
		this.resultGroup.add((this.scoreIcon = new Sprite(Assets.getTexture(2130837620))));
		this.scoreIcon.setPosition(-32.0f, -51.0f);
		this.scoreIcon.setVisible(false);
		this.resultGroup.add((this.totalCounter = new NumberText("", this.smallDigitFont, 6)));
		this.totalCounter.disableZeroPadding();
		this.totalCounter.alignment = 0;
		this.totalCounter.x = -38.0f;
		this.totalCounter.y = -68.0f;
		// All three stars start visible. setStarCount or hideChallengeResult hides them before a
		// result is shown.
		for (int l = 0; l < 3; ++l) {
			this.starSprites[l] = new Sprite(Assets.getTexture(2130837638));
			this.resultGroup.add(this.starSprites[l]);
			this.starSprites[l].setVisible(true);
		}
		this.starSprites[0].setPosition(77.5f, -51.0f);
		this.starSprites[1].setPosition(106.5f, -51.0f);
		this.starSprites[2].setPosition(135.0f, -51.0f);
		this.resultGroup.add((this.newRecordBadge = new Sprite(Assets.getTexture(2130837623))));
		this.newRecordBadge.setPosition(198.0f, -110.0f);
		(this.resultButtons = new Button[4])[0] = new Button(endAtlas.findRegion("button_end_replay"));
		this.resultButtons[0].actionId = 4;
		this.resultButtons[1] = new Button(endAtlas.findRegion("button_end_backtomenu"));
		this.resultButtons[1].actionId = 5;
		this.resultButtons[2] = new Button(endAtlas.findRegion("button_end_continue"));
		this.resultButtons[2].actionId = 8;
		this.resultButtons[3] = new Button(endAtlas.findRegion("button_end_playagain"));
		this.resultButtons[3].actionId = 4;
		for (int i = 0; i < 4; ++i) {
			this.resultButtons[i].listener = this;
			this.resultButtons[i].pressedShade = 1.2f;
			this.resultButtons[i].hitScale = 1.5f;
			this.resultGroup.add(this.resultButtons[i]);
		}
		(this.sparkEmitter = new StaticImageParticle(50, Assets.getTexture(2130837637))).active = true;
		this.add(this.sparkEmitter);
		final TextureAtlas guideAtlas = Assets.getAtlas("guide.pack");
		// Seven guide dots in a column at the power bar's x, from y = -70 to 110 in steps of 30.
		// The guide lights 0 to 7 of them.
		for (int m = 0; m < 7; ++m) {
			this.guideDots[m] = new Sprite(guideAtlas.findRegion("pouler2"));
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
		(this.helpButton = new Button(Assets.getTexture(2130837608))).actionId = 6;
		this.helpButton.listener = this;
		this.helpButton.pressedShade = 0.6f;
		this.helpButton.hitScale = 1.3f;
		this.helpButton.setPosition(332.0f, -212.0f);
		this.add(this.helpButton);
	}

	// Returns the saved table theme from SharedPreferences
	private int loadSavedTheme()
	{
		// Reads the int "TABLE" from the private "Highscore" preferences, with 0 when it is
		// absent. Callers clamp the value or take it modulo 4.
		return this.main.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("TABLE", 0);
	}

	// Sets how many star markers to animate and hides the result buttons while they play
	private void setStarCount(final int count)
	{
		// A positive count starts the star animation in update, but only when screenType is 2.
		this.starCount = count;
		for (int i = 0; i < 3; ++i) {
			this.starSprites[i].setVisible(false);
		}
		this.starIndex = 0;
		// With count 0 the result buttons are left as they are, and callers show them.
		if (count > 0) {
			this.resultButtons[1].setVisible(false);
			this.resultButtons[2].setVisible(false);
			this.resultButtons[3].setVisible(false);
			this.resultButtons[0].setVisible(false);
		}
	}

	// Shows result screen action buttons (replay, continue, menu)
	private void showResultButtons(final int layout)
	{
		// Only 2 and 3 are passed in. Layout 2 shows replay and menu. Any other value shows
		// continue, menu and play again in a column 60 units apart.
		if (layout == 2) {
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

	// Hides the challenge result sprites and the star sprites
	private void hideChallengeResult()
	{
		// Also hides the total counter, because the versus and score results reuse resultGroup
		// without it.
		this.stageClearIcon.setVisible(false);
		this.stageFailedIcon.setVisible(false);
		this.scoreIcon.setVisible(false);
		this.totalCounter.setVisible(false);
		for (int i = 0; i < 3; ++i) {
			this.starSprites[i].setVisible(false);
		}
	}

	/**
	 * Hides the two-player titles that are used when opponentMode is 2.
	 */
	private void hideVersusTitles()
	{
		this.p1WinsTitle.setVisible(false);
		this.p2WinsTitle.setVisible(false);
	}

	/**
	 * Hides the win and lose titles that are used against an AI.
	 */
	private void hideWinLoseTitles()
	{
		this.winTitle.setVisible(false);
		this.loseTitle.setVisible(false);
	}

	private void resumeGame()
	{
		// The paused check makes a second resume harmless. hideOverlay still runs, so restart and
		// reset remove any overlay even when not paused.
		if (this.paused) {
			this.paused = false;
			this.tableGroup.setVisible(true);
			this.pauseMenu.setVisible(false);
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
			// Android dialogs must be built on the UI thread, so the confirm dialog is posted with
			// runOnUiThread instead of being made on the render thread.
			this.main.runOnUiThread(new ConfirmDialogRunnable(this));
			break;
		}
		case 4: {
			// Restarting switches to the current mode again, which sets the game up afresh, and
			// then hides any overlay.
			this.main.switchScreen(this.mode);
			ScreenNav.hideOverlay();
			break;
		}
		case 5: {
			// Physics modes go back to level select, and every other mode goes back to the main
			// menu.
			if (this.mode instanceof Physics) {
				this.main.showLevelSelect();
				break;
			}
			this.main.showMenu();
			break;
		}
		case 6: {
			// The table is hidden while the guide is shown. onTouchDown and onBackPressed restore
			// it.
			this.tableGroup.setVisible(false);
			this.guideBack.setVisible(true);
			break;
		}
		case 7: {
			// Posts player 0's current score.
			ScreenNav.postScore(this.table.state.scores[0]);
			break;
		}
		case 8: {
			this.main.advanceRound();
			break;
		}
		case 11: {
			// Unlike action 5, this submits player 0's score to the menu before leaving, unless
			// Settings.untimed is set. Physics modes skip the submit.
			if (this.mode instanceof Physics) {
				this.main.showLevelSelect();
				break;
			}
			if (!Settings.untimed) {
				this.main.menuScene.submitScore(this.table.state.scores[0]);
			}
			this.main.showMenu();
			break;
		}
		}
	}

	/**
	 * Converts table coordinates to screen space as scale * value + origin. For example, x 200
	 * with scaleX 0.5 and originX -27 gives 73. The sparks and popups start there.
	 */
	public final void spawnScorePopup(final int comboCount, final float x, final float y)
	{
		final float renderX = this.table.scaleX * x + this.table.originX;
		final float renderY = this.table.scaleY * y + this.table.originY;
		if (this.showAimLine) {
			// Up to 16 sparks with velocities in [-3, 3), sizes 10 to 15, lives of 0.2 to 1.2 and
			// colour channels of 0.4 to 1.2. The loop ends early when the emitter is full.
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
		// Point popups appear only in screenType 2 and only while fewer than 30 effects are alive.
		// Each pocketed ball in a combo is worth 1000, so comboCount 3 shows "+3000".
		if (this.screenType == 2 && this.effectsGroup.size() < 30) {
			final TextLabel pointsLabel = new TextLabel(this.bigDigitFont);
			pointsLabel.alignment = 5;
			pointsLabel.scaleY = 0.6f;
			pointsLabel.scaleX = 0.6f;
			pointsLabel.setText("+" + comboCount * 1000);
			final PocketedBallSprite pointsPopup = new PocketedBallSprite(this, null, pointsLabel, 0.0f, 0.0f, null, 0.0f, 0.0f);
			pointsPopup.setPosition(renderX, renderY);
			pointsPopup.speedUp();
			this.effectsGroup.add(pointsPopup);
			// A combo of 2 or more also shows the count beside a combo texture, offset 15 and 25
			// from the points popup.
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
	public final void queuePopup(final int shotsLeft, final int popup)
	{
		if (this.screenType != 3) {
			// The queue holds at most 10 events, and later ones are dropped. Tutorial (screenType
			// 3) queues nothing and leaves the shots-left counter alone.
			if (this.pendingCount < 10) {
				this.pendingQueue[this.pendingCount++] = popup;
			}
			// The counter changes only for a non-negative shotsLeft that differs from the shown
			// value.
			if (shotsLeft >= 0 && shotsLeft != this.shotsLeftCounter.getValue()) {
				this.shotsLeftCounter.setValue(shotsLeft);
			}
		}
	}

	// Adds a pocketed ball to the player's row
	public final void addPocketBall(final int player, final Ball ball)
	{
		// Each pocketed ball sits 100 * scaleX further out. The left row grows right and the
		// right row grows left. For example, with scaleX 0.5 and 3 balls already stacked, the
		// offset is 150 or -150.
		final float ballSpacing = 100.0f * this.table.scaleX;
		float offset;
		Layer stack;
		if (player == 0) {
			stack = this.leftBallRow;
			offset = ballSpacing;
		}
		else {
			stack = this.rightBallRow;
			offset = -ballSpacing;
		}
		offset *= stack.size();
		// The icon copies the ball's texture and its scaled radius, so it matches the ball's size
		// on the table.
		final PocketedBall pocketedBall = new PocketedBall(ball.getTexture());
		pocketedBall.radius = ball.radius * this.table.scaleX;
		pocketedBall.offsetX = offset;
		stack.add(pocketedBall);
	}

	// Main frame update - processes animations, physics, and state transitions
	@Override
	public final void update(final long dt)
	{
		// A hidden scene does no work, so timers, the queue and the animations all freeze while it
		// is off screen.
		if (!this.isVisible()) {
			return;
		}
		this.sparkEmitter.update(dt);
		this.effectsGroup.update(dt);
		// Only the challenge panel gets its own update, and only while it is visible.
		if (this.challengePanel.isVisible()) {
			this.challengePanel.update(dt);
		}
		this.queueTimerMs += dt;
		// At most one event is taken per frame, and only after more than 500 ms since the last
		// one. For example, three events queued together appear at about 500, 1000 and 1500 ms.
		// The rest move down one slot.
		if (this.pendingCount > 0 && this.queueTimerMs > 500L) {
			this.queueTimerMs = 0L;
			final int nextPop = this.pendingQueue[0];
			--this.pendingCount;
			for (int i = 0; i < this.pendingCount; ++i) {
				this.pendingQueue[i] = this.pendingQueue[i + 1];
			}
			// An event taken while 30 effects are alive is dropped, not put back.
			if (this.effectsGroup.size() < 30) {
				PocketedBallSprite popup = null;
				// Types 0 to 5 each build one fixed popup. Any other id builds nothing.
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
					final TextLabel textLabel = new TextLabel(this.bigDigitFont);
					textLabel.setText("-2");
					textLabel.alignment = 5;
					final Sprite trail = new Sprite(this.popupTextures[1]);
					popup = new PocketedBallSprite(this, this.popupTextures[0], textLabel, 35.0f, 40.0f, trail, -20.0f, 40.0f);
					popup.setPosition(this.table.originX, -20.0f);
					break;
				}
				case 2: {
					popup = new PocketedBallSprite(this, this.popupTextures[2], null, 0.0f, 0.0f, null, 0.0f, 0.0f);
					popup.setPosition(this.table.originX, this.table.originY);
					break;
				}
				case 3: {
					popup = new PocketedBallSprite(this, this.popupTextures[3], null, 0.0f, 0.0f, null, 0.0f, 0.0f);
					popup.setPosition(this.table.originX, this.table.originY);
					break;
				}
				case 4: {
					final TextLabel textLabel = new TextLabel(this.bigDigitFont);
					textLabel.setText("-1");
					textLabel.alignment = 5;
					final Sprite trail = new Sprite(this.popupTextures[6]);
					popup = new PocketedBallSprite(this, this.popupTextures[4], textLabel, 35.0f, 60.0f, trail, -20.0f, 60.0f);
					popup.setPosition(this.table.originX, -30.0f);
					break;
				}
				case 5: {
					final TextLabel textLabel = new TextLabel(this.bigDigitFont);
					textLabel.setText("+1");
					textLabel.alignment = 5;
					final Sprite trail = new Sprite(this.popupTextures[1]);
					popup = new PocketedBallSprite(this, this.popupTextures[3], textLabel, 32.0f, 60.0f, trail, -23.0f, 60.0f);
					popup.setPosition(this.table.originX, -30.0f);
					break;
				}
				}
				if (popup != null) {
					this.effectsGroup.add(popup);
				}
			}
		}
		// The flash holds at the table origin at scale 1.2 for the first 1000 ms. It then flies to
		// the score counter and shrinks. At 1500 ms it is halfway there at scale 0.7. Later it
		// fades out.
		if (this.flashSprite.isVisible()) {
			this.elapsedMs += dt;
			if (this.elapsedMs < 2000L) {
				final float t = this.elapsedMs - 1000L;
				float actualT;
				if (t < 0.0f) {
					actualT = 0.0f;
				}
				else {
					actualT = t;
				}
				final float t2 = 0.001f * actualT;
				this.flashSprite.setX((1.0f - t2) * this.table.originX + t2 * this.scoreCounter.x);
				this.flashSprite.setY((1.0f - t2) * this.table.originY + (this.scoreCounter.y + 17.0f) * t2);
				final float scale = (1200.0f - actualT) * 0.001f;
				this.flashSprite.setWidth(this.flashFrames[0].getWidth() * scale);
				this.flashSprite.setHeight(this.flashFrames[0].getHeight() * scale);
			}
			else {
				// starIndex holds the rating from rateClear until the flash has travelled. Setting
				// it to -1 makes the clear bonus and nextRack run once per flash, not on every
				// later frame.
				if (this.starIndex >= 0) {
					if (this.mode instanceof ClassicMode) {
						((ClassicMode)this.mode).applyClearBonus(this.table.state, this.starIndex);
					}
					this.starIndex = -1;
					this.table.nextRack();
					this.ghostLine.setVisible(false);
					this.aimAngle = this.mode.getInitialAngle();
					this.spinX = (this.spinY = 0.0f);
					this.updateCueAim();
				}
				// Alpha falls linearly from 1 at 2000 ms to 0 at 3000 ms, when the flash is hidden
				// and input is allowed again.
				final float fadeAlpha = (3000L - this.elapsedMs) * 0.001f;
				if (fadeAlpha <= 0.0f) {
					this.flashSprite.setVisible(false);
				}
				else {
					this.flashSprite.setAlpha(fadeAlpha);
				}
			}
			// While the flash plays, the score counts toward player 0's score. It adds dt + 7 per
			// frame when more than 200 behind, and dt / 20 + 1 when closer. With dt 33 that is +40
			// or +2.
			final int targetScore = this.table.state.scores[0];
			final int currentScore = this.scoreCounter.getValue();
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
			// Each marker appears at the origin about 230 units wide and holds there for 200 ms.
			// Over the next 300 ms it flies to its slot while shrinking to about 23. At 500 ms it
			// snaps into place, gives off 10 sparks, and the next marker starts.
			if (this.screenType == 2 && this.starCount > 0) {
				if (this.starIndex < this.starCount) {
					// A marker's visibility marks that its animation has started. This depends on
					// setStarCount having hidden all three markers and zeroed starIndex.
					if (!this.starSprites[this.starIndex].isVisible()) {
						this.starSprites[this.starIndex].setVisible(true);
						this.elapsedMs = 0L;
					}
					this.elapsedMs += dt;
					if (this.elapsedMs >= 500L) {
						this.starSprites[this.starIndex].setPosition(this.starX[this.starIndex], this.starY[this.starIndex]);
						this.starSprites[this.starIndex].setWidth(23.0f);
						this.starSprites[this.starIndex].setHeight(23.0f);
						for (int j = 0; j < 10; ++j) {
							final Particle sparkParticle = this.sparkEmitter.obtain();
							if (sparkParticle == null) {
								break;
							}
							sparkParticle.x = this.starX[this.starIndex] + (this.random.nextFloat() - 0.5f) * 20.0f;
							sparkParticle.y = this.starY[this.starIndex];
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
						++this.starIndex;
					}
					else {
						// progress is 0.00333 per ms of growMs, so it reaches about 1 at 300 ms.
						// The size factor goes from about 10 down to about 1 over the same time.
						float growMs = this.elapsedMs - 200L;
						if (growMs < 0.0f) {
							growMs = 0.0f;
						}
						final float progress = 0.00333f * growMs;
						this.starSprites[this.starIndex].setX(progress * this.starX[this.starIndex]);
						this.starSprites[this.starIndex].setY(progress * this.starY[this.starIndex]);
						final float progressScale = (333.0f - growMs) * 0.03f;
						this.starSprites[this.starIndex].setWidth(23.0f * progressScale);
						this.starSprites[this.starIndex].setHeight(23.0f * progressScale);
					}
				}
				else if (!this.resultButtons[1].isVisible()) {
					this.showResultButtons(3);
					ScreenNav.showOverlay();
				}
			}
			// This screen treats table state 4 as the end of a game and shows the result panel for
			// it.
			if (this.table.state.state == 4) {
				// Results wait until every popup has finished, so the last effects are not
				// covered.
				if (this.effectsGroup.size() == 0) {
					if (!this.resultGroup.isVisible()) {
						// Kind 2 shows versus titles, kind 3 shows the stage clear or failed
						// result with stars, and every other kind except 4 shows the score result.
						final int kind = this.mode.getKind();
						// Kind 4 takes the tutorial path below.
						if (kind != 4) {
							if (kind == 2) {
								ScreenNav.showOverlay();
								this.resultHeader.setVisible(false);
								this.newRecordBadge.setVisible(false);
								this.hideChallengeResult();
								final int winnerType = this.mode.getPlayerType(this.table.state.winner);
								// In opponentMode 2 both seats are shown as players and no win or
								// loss is recorded. In any other mode the result is recorded for
								// the ball game and the mode's difficulty.
								if (GameOptions.opponentMode != 2) {
									int ballGame;
									// A 16-ball mode records under ball game 0, and any other
									// ball count under 1.
									if (this.mode.getBallCount() == 16) {
										ballGame = 0;
									}
									else {
										ballGame = 1;
									}
									final int difficulty = this.mode.difficulty;
									if (winnerType == 0) {
										this.main.menuScene.recordWin(ballGame, difficulty);
									}
									else {
										this.main.menuScene.recordLoss(ballGame, difficulty);
									}
									this.hideVersusTitles();
									this.winTitle.setVisible(winnerType == 0);
									this.loseTitle.setVisible(winnerType == 1);
								}
								else {
									this.hideWinLoseTitles();
									this.p1WinsTitle.setVisible(this.table.state.winner == 0);
									this.p2WinsTitle.setVisible(this.table.state.winner == 1);
								}
								this.showResultButtons(2);
							}
							else if (kind == 3) {
								this.hideWinLoseTitles();
								this.hideVersusTitles();
								this.resultHeader.setVisible(false);
								final boolean success = this.table.state.winner == 0;
								if (success) {
									SoundManager.playWithVolume(4, 1.0f);
									this.stageClearIcon.setVisible(true);
									this.stageFailedIcon.setVisible(false);
									this.scoreIcon.setVisible(true);
									this.totalCounter.setVisible(true);
									this.totalCounter.alpha = 1.5f;
									// Any remaining time is worth 10000 points per unit. For
									// example, remainingTime 3 adds 30000 before the total and the
									// stars are worked out.
									if (this.table.state.remainingTime > 0) {
										this.table.state.scores[0] += this.table.state.remainingTime * 10000;
									}
									this.totalCounter.setValue(this.table.state.scores[0]);
									// awardStars turns the final score into a star count.
									// setStarCount hides the buttons so they appear after the last
									// star lands.
									this.setStarCount(this.main.awardStars(this.table.state.scores[0]));
								}
								else {
									this.stageClearIcon.setVisible(false);
									this.stageFailedIcon.setVisible(true);
									this.totalCounter.setVisible(false);
									this.scoreIcon.setVisible(false);
									this.setStarCount(0);
									this.showResultButtons(2);
									ScreenNav.showOverlay();
								}
							}
							else {
								ScreenNav.showOverlay();
								this.hideWinLoseTitles();
								this.hideVersusTitles();
								this.hideChallengeResult();
								this.resultHeader.setVisible(true);
								// The score is submitted only when Settings.untimed is
								// false. A new record starts the badge at 4x size and alpha 0.25,
								// and the else-if below animates it.
								if (!Settings.untimed) {
									final int targetScore2 = this.table.state.scores[0];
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
									final boolean newRecord = this.main.menuScene.submitScore(targetScore2);
									this.newRecordBadge.setVisible(newRecord);
									if (newRecord) {
										final Texture badgeTexture = this.newRecordBadge.getTexture();
										this.newRecordBadge.setWidth(badgeTexture.getWidth() * 4.0f);
										this.newRecordBadge.setHeight(badgeTexture.getHeight() * 4.0f);
										this.newRecordBadge.setAlpha(0.25f);
									}
								}
								this.showResultButtons(2);
							}
							// The table stays hidden behind the results until resetTable or a
							// restart shows it again.
							this.tableGroup.setVisible(false);
							this.resultGroup.setVisible(true);
						}
						else {
							// Kind 4 never shows results. It marks the guide as done and continues
							// straight into a real game.
							this.main.guided = true;
							if (this.savedMode == null) {
								Settings.untimed = true;
								// The new game is untimed, uses the menu's difficulty and
								// opponentMode 1, and starts with seat 0 to play.
								final SingleGameScreen match = new SingleGameScreen();
								match.difficulty = this.main.menuScene.difficulty;
								GameOptions.opponentMode = 1;
								this.setMode(match);
								this.table.getState().currentPlayer = 0;
							}
							else {
								this.setMode(this.savedMode);
							}
							// This queues popup type 3 after setMode on purpose, because
							// setMode zeroes pendingCount. Moving it above the setMode calls
							// would drop it. The early return skips the result panel entirely.
							if (this.pendingCount < 10) {
								this.pendingQueue[this.pendingCount++] = 3;
							}
							return;
						}
					}
					else if (this.newRecordBadge.isVisible()) {
						// The new-record badge's alpha grows by 0.002 per ms, so going from 0.25 to
						// 0.95 takes about 350 ms. Its size is the texture size divided by alpha,
						// so it shrinks from 4x to 1x. At 0.95 it snaps to 1 and plays sound 5
						// once, because the branch then stops running.
						final float badgeAlpha = this.newRecordBadge.getAlpha();
						// The badge grows by 0.002 alpha per ms, so from 0.25 it reaches the 0.95
						// snap in about 350 ms.
						if (badgeAlpha < 1.0f) {
							float newAlpha = badgeAlpha + dt * 0.002f;
							if (newAlpha >= 0.95f) {
								newAlpha = 1.0f;
								SoundManager.play(5);
							}
							this.newRecordBadge.setAlpha(newAlpha);
							final Texture badgeTexture = this.newRecordBadge.getTexture();
							this.newRecordBadge.setWidth(badgeTexture.getWidth() / newAlpha);
							this.newRecordBadge.setHeight(badgeTexture.getHeight() / newAlpha);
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
				if (this.table.state.currentPlayer == 0) {
					this.turnIconP1.setVisible(true);
					this.turnIconP2.setVisible(false);
				}
				else {
					this.turnIconP1.setVisible(false);
					this.turnIconP2.setVisible(true);
				}
				// The turn icons blink by 0.002 alpha per ms, going from 0 to 1 in 500 ms and
				// back, which is a one-second cycle.
				this.blinkLevel += this.blinkDirection * dt * 0.002f;
				if (this.blinkLevel < 0.0f) {
					this.blinkLevel = 0.0f;
					this.blinkDirection = 1.0f;
				}
				if (this.blinkLevel > 1.0f) {
					this.blinkLevel = 1.0f;
					this.blinkDirection = -1.0f;
				}
				this.turnIconP1.setAlpha(this.blinkLevel);
				this.turnIconP2.setAlpha(this.blinkLevel);
				// Phase 3 is cue-ball placement. The invalid-place marker is shown only while the
				// current spot is an invalid placement.
				if (this.table.state.state == 3) {
					// For an AI seat the table's AI is given the current aim once, unless it
					// already has one, and then stepped.
					if (this.mode.getPlayerType(this.table.state.currentPlayer) == 1) {
						if (!this.table.aiAimSet) {
							this.table.aiAngle = this.aimAngle;
						}
						this.table.updateAi(dt);
					}
					final Ball cueBall = this.table.balls[0];
					final float cueX = this.table.originX + cueBall.x * this.table.scaleX;
					final float cueY = this.table.originY + cueBall.y * this.table.scaleY;
					final float ballR = cueBall.radius * this.table.scaleX;
					this.placeRing.setVisible(true);
					this.placeRing.setPosition(cueX, cueY);
					// The ring is 5 ball radii wide, centred on the cue ball.
					this.placeRing.setSize(5.0f * ballR, 5.0f * ballR);
					this.invalidPlaceMarker.setVisible(!this.mode.isValidPlacement(this.table.balls, 0, cueBall.x, cueBall.y));
					this.invalidPlaceMarker.setPosition(cueX, cueY);
					this.stickSprite.setVisible(false);
					this.stickShadow.setVisible(false);
					this.cueLine.setVisible(false);
					this.ghostBall.setVisible(false);
					this.ghostLine.setVisible(false);
				}
				else if (this.table.state.state == 1) {
					this.placeRing.setVisible(false);
					this.invalidPlaceMarker.setVisible(false);
					final int kind = this.mode.getKind();
					boolean stickShown = true;
					// Kind 4 is the guide. Until the player touches, the aim sweeps by aimStep
					// each frame, not each millisecond. It holds at -15.5 for 2000 ms, then climbs
					// to 10 and comes back.
					if (kind == 4) {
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
							// The finger is placed 300 units along the aim from the cue ball, then
							// scaled by 0.8 and offset by (50, 20).
							this.guideFinger.setPosition((MathUtil.cos(this.aimAngle) * 300.0f + this.table.originX + this.table.balls[0].x * this.table.scaleX) * 0.8f + 50.0f, (MathUtil.sin(this.aimAngle) * 300.0f + this.table.originY + this.table.balls[0].y * this.table.scaleY) * 0.8f + 20.0f);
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
							// Once a target ball is in line, the guide shows the power pull.
							// pullback rises by 20 per frame and wraps at 4000. At 2000 the
							// progress is 0.5, which lights 3 dots.
							if (this.table.findTargetBall() != -1) {
								if (!this.shotReady) {
									this.guideFinger.setVisible(true);
									this.guideFirst.setVisible(true);
									this.pullback += 20.0f;
									if (this.pullback >= 4000.0f) {
										this.pullback = 0.0f;
									}
									final float progress2 = this.pullback / 4000.0f;
									this.guideFinger.setPosition(this.powerBar.getX() + 50.0f, this.powerBar.getY() - 50.0f + this.powerBar.getLength() * progress2);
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
					else if (kind == 1) {
						// Kind 1 looks for the first object ball still on the table. When none is
						// left and no flash is running, the clear flash starts.
						int ball = 1;
						while (ball < this.table.balls.length && !this.table.balls[ball].onTable) {
							++ball;
						}
						if (ball == this.table.balls.length && !this.flashSprite.isVisible()) {
							// rateClear's result indexes flashFrames, which has three entries, so
							// it must be 0..2. It is also kept in starIndex, which the flash
							// branch later hands to applyClearBonus.
							final int rating = this.starIndex = ClassicMode.rateClear(this.table.state);
							this.flashSprite.setTexture(this.flashFrames[rating]);
							this.flashSprite.setX(this.table.originX);
							this.flashSprite.setY(this.table.originY);
							this.flashSprite.setVisible(true);
							this.flashSprite.setAlpha(1.0f);
							this.elapsedMs = 0L;
							SoundManager.play(4);
						}
					}
					else if (kind == 3) {
						// Kind 3 wins only when every object ball is off the table and not sinking.
						// The stick is hidden (stickShown false) as soon as no object ball is on
						// the table, even while some are still sinking.
						int ball2 = 1;
						while (ball2 < this.table.balls.length && !this.table.balls[ball2].onTable && !this.table.balls[ball2].isSinking()) {
							++ball2;
						}
						if (ball2 == this.table.balls.length) {
							this.table.state.winner = 0;
							this.table.state.state = 4;
							stickShown = false;
						}
						int remaining = 1;
						while (remaining < this.table.balls.length) {
							if (this.table.balls[remaining].onTable) {
								stickShown = true;
								break;
							}
							++remaining;
						}
						if (remaining == this.table.balls.length) {
							stickShown = false;
						}
					}
					if (!stickShown) {
						this.stickSprite.setVisible(false);
						this.stickShadow.setVisible(false);
						this.cueLine.setVisible(false);
						this.ghostBall.setVisible(false);
						this.ghostLine.setVisible(false);
					}
					else {
						if (!this.ghostBall.isVisible()) {
							this.updateCueAim();
						}
						this.stickSprite.setVisible(true);
						// The stick and its shadow sit back from the cue ball by the ball radius
						// plus 0.1 per unit of pullback, in table units then scaled. For example,
						// pullback 1000 adds 100 units.
						this.stickShadow.distance = (this.stickSprite.distance = (Ball.RADIUS + this.pullback * 0.1f) * this.table.scaleX);
						// An AI seat drives the shared aim and power from the table's AI values
						// and never uses spin. If the AI has shot and the state is now 2, the
						// power is cleared too.
						if (this.mode.getPlayerType(this.table.state.currentPlayer) == 1) {
							if (!this.table.aiAimSet) {
								this.table.aiAngle = this.aimAngle;
							}
							this.table.updateAi(dt);
							if (this.aimAngle != this.table.aiAngle) {
								this.aimAngle = this.table.aiAngle;
								this.updateCueAim();
							}
							this.pullback = this.table.aiPower;
							this.spinX = (this.spinY = 0.0f);
							if (this.table.state.state == 2) {
								this.pullback = (this.spinX = (this.spinY = 0.0f));
							}
						}
					}
				}
				// While the balls move (state 2) or after the game ends (state 4), the stick and
				// every aim guide stay hidden.
				if (this.table.state.state == 4 || this.table.state.state == 2) {
					this.stickSprite.setVisible(false);
					this.stickShadow.setVisible(false);
					this.cueLine.setVisible(false);
					this.ghostBall.setVisible(false);
					this.ghostLine.setVisible(false);
				}
				// The spin indicator sits near the spin pad's hit area, shifted 16 units per unit
				// of spin.
				this.spinIndicator.setPosition(-26.5f + 16.0f * this.spinX, 214.5f + 16.0f * this.spinY);
				if (this.screenType == 0) {
					// remainingTime is in milliseconds here. For example, 125400 gives 125
					// seconds, shown as 02 and 05.
					final int secondsLeft = this.table.state.remainingTime / 1000;
					if (Settings.untimed) {
						this.minutesCounter.setRawText("--");
						this.secondsCounter.setRawText("--");
					}
					else {
						this.minutesCounter.setValue(secondsLeft / 60);
						this.secondsCounter.setValue(secondsLeft % 60);
					}
					final int targetScore3 = this.table.state.scores[0];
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
				final int targetBonus = this.table.state.scores[0];
				final int currentBonus = this.challengeScoreCounter.getValue();
				// Challenge score counter tiers: more than 10000 behind adds dt + 5001, more than
				// 2000 behind adds dt + 501, otherwise dt / 20 + 31. Any overshoot is clamped on
				// the next frame.
				if (currentBonus + 10000 < targetBonus) {
					this.challengeScoreCounter.setValue(currentBonus + (int)dt + 5001);
				}
				else if (currentBonus + 2000 < targetBonus) {
					this.challengeScoreCounter.setValue(currentBonus + (int)dt + 501);
				}
				else if (currentBonus < targetBonus) {
					this.challengeScoreCounter.setValue(currentBonus + (int)dt / 20 + 31);
				}
				else if (currentBonus > targetBonus) {
					this.challengeScoreCounter.setValue(targetBonus);
				}
			}
			// This runs outside the pause and guide checks, so a waiting action still fires while
			// paused.
			if (this.pendingAction >= 0) {
				this.onClick(this.pendingAction);
				this.pendingAction = -1;
			}
			// The foul player is cleared before posting, so each foul shows one toast. Seats map
			// to toasts 2/3 in opponentMode 2, otherwise the AI side gets 0 and a human gets 1.
			if (this.table.state.fouledPlayer != -1 && this.mode.getKind() == 2) {
				int foulPlayer = this.table.state.fouledPlayer;
				this.table.state.fouledPlayer = -1;
				int toastId;
				if (GameOptions.opponentMode == 2) {
					if (foulPlayer == 0) {
						toastId = 2;
					}
					else {
						toastId = 3;
					}
				}
				else if (this.mode.getPlayerType(foulPlayer) == 1) {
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
	 * <li>HUD panel visibility (score and timer, player icons, challenge)</li>
	 * <li>Player indicators</li>
	 * <li>Available controls</li>
	 * </ul>
	 * 
	 * @param mode the game mode to play
	 */
	public final void setMode(final GameMode mode)
	{
		// table.setMode comes before reset. setStarCount(0) hides the star markers. Zeroing
		// pendingCount at the end drops popups queued by the previous game.
		this.mode = mode;
		// table.setMode must come before reset so the reset uses the new mode's rules.
		this.table.setMode(mode);
		this.table.reset();
		this.ghostLine.setVisible(false);
		this.setStarCount(0);
		this.aimAngle = mode.getInitialAngle();
		this.spinY = (this.spinX = 0.0f);
		this.showAimLine = this.main.menuScene.showAimLine;
		this.guideText.setVisible(false);
		this.helpButton.setVisible(true);
		// Only the challenge branch (screenType 2) leaves the pocket glows visible and resets the
		// shots-left counter to 6.
		if (mode instanceof ClassicMode) {
			this.scorePanel.setVisible(true);
			this.versusPanel.setVisible(false);
			this.challengePanel.setVisible(false);
			this.screenType = 0;
			for (int i = 0; i < 6; ++i) {
				this.pocketGlows[i].setVisible(false);
			}
		}
		else if (mode instanceof GameOptions) {
			// Seats whose player type is 0 get the human pictures, and any other seat gets the
			// shared third picture.
			this.leftAvatar.setTexture((mode.getPlayerType(0) == 0) ? this.avatars[0] : this.avatars[2]);
			this.rightAvatar.setTexture((mode.getPlayerType(1) == 0) ? this.avatars[1] : this.avatars[2]);
			this.scorePanel.setVisible(false);
			this.versusPanel.setVisible(true);
			this.challengePanel.setVisible(false);
			this.screenType = 1;
			for (int i = 0; i < 6; ++i) {
				this.pocketGlows[i].setVisible(false);
			}
		}
		else if (mode instanceof Collision) {
			this.helpButton.setVisible(false);
			this.scorePanel.setVisible(false);
			this.versusPanel.setVisible(false);
			this.challengePanel.setVisible(false);
			this.screenType = 3;
			for (int i = 0; i < 6; ++i) {
				this.pocketGlows[i].setVisible(false);
			}
			this.aiming = false;
		}
		else {
			this.scorePanel.setVisible(false);
			this.versusPanel.setVisible(false);
			this.challengePanel.setVisible(true);
			this.screenType = 2;
			this.shotsLeftCounter.setValue(6);
		}
		this.guideFinger.setVisible(false);
		// screenType 3 has no pause button, and pauseGame also refuses to pause in that mode.
		this.pauseButton.setVisible(this.screenType != 3);
		this.pendingCount = 0;
	}

	// Places the six pocket glows once, then updates each one from its pocket
	@Override
	public final void updatePockets(final Pocket[] pockets)
	{
		// The glows are positioned once with per-sprite nudges, and this class never clears
		// pocketGlowsPlaced. pockets needs at least 6 entries.
		if (!this.pocketGlowsPlaced) {
			for (int i = 0; i < 6; ++i) {
				this.pocketGlows[i].setPosition(this.table.originX + pockets[i].getX() * this.table.scaleX + this.pocketGlowOffsetX[i], this.table.originY + pockets[i].getY() * this.table.scaleX + this.pocketGlowOffsetY[i]);
			}
			this.pocketGlowsPlaced = true;
		}
		for (int i = 0; i < 6; ++i) {
			final Pocket pocket = pockets[i];
			// Pocket status 1, 4 and 5 each restart the glow with its own texture and fade it in.
			// Any other status fades the glow out.
			if (pocket.status == 1) {
				this.pocketGlows[i].start(1, this.pocketGlowTextures[0]);
				this.pocketGlows[i].fadeIn();
			}
			else if (pocket.status == 4) {
				this.pocketGlows[i].start(4, this.pocketGlowTextures[1]);
				this.pocketGlows[i].fadeIn();
			}
			else if (pocket.status == 5) {
				this.pocketGlows[i].start(5, this.pocketGlowTextures[2]);
				this.pocketGlows[i].fadeIn();
			}
			else {
				this.pocketGlows[i].fadeOut();
			}
		}
	}

	/**
	 * Updates cue stick aim calculations and guide line positioning
	 * <p>
	 * Calculates:
	 * <ul>
	 * <li>Cue stick and shadow position and rotation</li>
	 * <li>Ghost ball position based on aim angle</li>
	 * <li>Aim line from the stick to the ghost ball</li>
	 * <li>Guide line from the target ball (when the aim line is shown)</li>
	 * </ul>
	 */
	public final void updateCueAim()
	{
		// cueDx/cueDy put the ghost ball aimDistance from the cue ball along aimAngle in table
		// units. They are scaled to screen units only when positioning the ghost ball.
		final float orbitRadius = this.table.aimDistance(this.aimAngle);
		this.cueDx = MathUtil.cos(this.aimAngle) * orbitRadius;
		this.cueDy = orbitRadius * MathUtil.sin(this.aimAngle);
		final Ball cueBall = this.table.balls[0];
		final float absX = this.table.originX + cueBall.x * this.table.scaleX;
		final float absY = this.table.originY + cueBall.y * this.table.scaleY;
		final float ballRadius = Ball.RADIUS * this.table.scaleX;
		this.stickSprite.setPosition(absX, absY);
		this.stickSprite.setRotation(this.aimAngle);
		// The shadow follows the stick, offset by (5, 7) screen units, at the same rotation.
		this.stickShadow.setVisible(true);
		this.stickShadow.setPosition(absX + 5.0f, absY + 7.0f);
		this.stickShadow.setRotation(this.aimAngle);
		this.ghostBall.setVisible(true);
		// The ghost ball is drawn at the nominal ball size, 2 * Ball.RADIUS * scaleX across.
		this.ghostBall.setSize(2.0f * ballRadius, 2.0f * ballRadius);
		this.ghostBall.setPosition(absX + this.cueDx * this.table.scaleX, absY + this.cueDy * this.table.scaleY);
		final float dirX = MathUtil.cos(this.aimAngle) * ballRadius * 1.2f;
		final float dirY = MathUtil.sin(this.aimAngle) * ballRadius * 1.2f;
		// The aim line is hidden when the ghost ball's x offset from the cue ball is less than twice
		// dirX along the aim direction, because the line would be too short or reversed. Only x is
		// tested: when dirX is 0 the product is 0, not negative, so the line stays shown.
		if ((this.ghostBall.getX() - absX - 2.0f * dirX) * dirX < 0.0f) {
			this.cueLine.setVisible(false);
			this.ghostLine.setVisible(false);
		}
		else {
			this.cueLine.setVisible(true);
			// The line is trimmed by 1.2 * ballRadius at both ends so it does not overlap the ball
			// or the ghost ball sprite.
			this.cueLine.setEndpoints(absX + dirX, absY + dirY, this.ghostBall.getX() - dirX, this.ghostBall.getY() - dirY);
		}
		if (this.showAimLine) {
			// findTargetBall returns -1 when no ball is in line, and the ghost line is then
			// hidden.
			final int targetBallIndex = this.table.findTargetBall();
			if (targetBallIndex != -1) {
				final Ball target = this.table.balls[targetBallIndex];
				final float tx = this.table.originX + target.x * this.table.scaleX;
				final float ty = this.table.originY + target.y * this.table.scaleY;
				final float ghostDx = tx - this.ghostBall.getX();
				final float ghostDy = ty - this.ghostBall.getY();
				// ghostDist is used to normalise the ghost-ball-to-target direction, so the start
				// point moves a fixed 1.3 radii whatever the distance.
				final float ghostDist = MathUtil.sqrt(ghostDx * ghostDx + ghostDy * ghostDy);
				this.ghostLine.setVisible(true);
				// The ghost line starts 1.3 * ballRadius past the target along the
				// ghost-ball-to-target direction and ends at the target plus 2.2 times that offset.
				this.ghostLine.setEndpoints(ghostDx / ghostDist * ballRadius * 1.3f + tx, ghostDy / ghostDist * ballRadius * 1.3f + ty, tx + 2.2f * ghostDx, ty + 2.2f * ghostDy);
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
		// -1 means reload the saved choice. Other values wrap modulo 4, so 5 selects theme 1.
		if (newTheme == -1) {
			newTheme = this.loadSavedTheme();
		}
		newTheme %= 4;
		if (newTheme != this.tableTheme) {
			if (this.tableTheme > 3 && this.tableTheme < 0) {
				this.tableTheme = 0;
			}
			// The old background is released and unloaded from the texture manager before the new
			// one is loaded.
			final int oldResId = ResIds.lookup("drawable", "bg_table_" + this.tableTheme);
			final Texture oldTex = Assets.getTexture(oldResId);
			Assets.release(oldResId);
			this.main.textureManager.unload(oldTex);
			final int newResId = ResIds.lookup("drawable", "bg_table_" + newTheme);
			this.tableBackground.setTexture(Assets.getTexture(newResId));
			this.tableTheme = newTheme;
		}
		final TextureAtlas stickPack = Assets.getAtlas("stick_pack");
		// The stick region is reloaded from the saved "STICK" index every time, even when the
		// theme did not change.
		this.stickSprite.setRegion(stickPack.findRegion("stick_" + this.main.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("STICK", 0)));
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
		// Touch positions are moved so that the screen centre is (0, 0). For example, x 400 on an
		// 800-wide surface gives 0.
		final float tx = pos.x - this.width / 2.0f;
		final float ty = pos.y - this.height / 2.0f;
		// While the clear flash plays, every touch is ignored.
		if (this.flashSprite.isVisible()) {
			return;
		}
		if (this.guideBack.isVisible()) {
			this.guideBack.setVisible(false);
			this.tableGroup.setVisible(true);
			return;
		}
		if (this.resultGroup.isVisible()) {
			// Only visible result buttons take touches. A captured button receives the rest of
			// that pointer's gesture.
			for (int i = 0; i < this.resultButtons.length; ++i) {
				if (this.resultButtons[i].isVisible() && this.resultButtons[i].hitTest(tx, ty)) {
					Input.capture(pointerId, this.resultButtons[i], this.width / 2.0f, this.height / 2.0f);
				}
			}
			return;
		}
		if (this.paused) {
			for (int endButtonCount = this.pauseMenuButtons.length, i = 0; i < endButtonCount; ++i) {
				if (this.pauseMenuButtons[i].hitTest(tx, ty)) {
					Input.capture(pointerId, this.pauseMenuButtons[i], this.width / 2.0f, this.height / 2.0f);
				}
			}
			return;
		}
		if (this.pauseButton.hitTest(tx, ty)) {
			Input.capture(pointerId, this.pauseButton, this.width / 2.0f, this.height / 2.0f);
			return;
		}
		// Placement is open only to a human seat. This branch does not return, but the aiming
		// branch below then fails its state check.
		if (this.table.state.state == 3 && this.mode.getPlayerType(this.table.state.currentPlayer) == 0) {
			final Ball cueBall = this.table.balls[0];
			this.draggedBall = cueBall;
			final float absX = this.table.originX + cueBall.x * this.table.scaleX;
			final float absY = this.table.originY + cueBall.y * this.table.scaleY;
			final float r = cueBall.radius * this.table.scaleX;
			final float dx = tx - absX;
			final float dy = ty - absY;
			// 6.25 is 2.5 squared, so a touch within 2.5 ball radii of the cue ball sets
			// placeOnRelease. The drag is captured either way.
			if (dx * dx + dy * dy < r * r * 6.25f) {
				this.placeOnRelease = true;
			}
			else {
				this.placeOnRelease = false;
			}
			this.dragStep = 5.0f;
			Input.capture(pointerId, this.placementListener, this.width / 2.0f, this.height / 2.0f);
		}
		if (this.table.state.state == 1 && this.mode.getPlayerType(this.table.state.currentPlayer) == 0) {
			// While the spin pad is open, touches are bound to the pad listener only when
			// spinPadPointer is -1. Otherwise they do nothing.
			if (this.spinPad.isVisible()) {
				// While the pad is open, only a touch with no pad pointer assigned reaches it.
				// Every other touch ends in nothing.
				if (this.spinPadPointer == -1) {
					Input.bind(pointerId, this.spinPadListener);
					return;
				}
			}
			else if (this.helpButton.hitTest(tx, ty)) {
				Input.capture(pointerId, this.helpButton, this.width * 0.5f, this.height * 0.5f);
			}
			else if (Math.abs(tx + 28.0f) < 32.0f && Math.abs(ty - 214.0f) < 32.0f) {
				this.spinPad.setVisible(true);
				this.spinDot.setVisible(true);
				this.spinDot.setPosition(this.spinX * 100.0f, this.spinY * 100.0f);
			}
			else {
				final float sliderX = tx + 28.0f;
				final float sliderDistance = Math.abs(sliderX);
				boolean onFineAimSlider;
				// The fine-aim slider covers ty > 190 and 64 < |tx + 28| < 204. The side of the
				// slider picks the sign of fineAimStep.
				if (ty > 190.0f && sliderDistance > 64.0f && sliderDistance < 204.0f) {
					if (sliderX > 0.0f) {
						this.fineAimStep = 0.01f;
					}
					else {
						this.fineAimStep = -0.01f;
					}
					onFineAimSlider = true;
				}
				else {
					onFineAimSlider = false;
				}
				if (onFineAimSlider) {
					Input.bind(pointerId, this.fineAimListener);
				}
				else if (this.powerBar.hitTest(tx, ty)) {
					Input.capture(pointerId, this.powerBar, this.powerBar.getKnobX() + this.width / 2.0f, this.powerBar.getKnobY() + this.height / 2.0f);
					this.aiming = true;
					this.shotReady = true;
				}
				else if (tx < this.table.width + this.table.margin && this.stickSprite.pointerId == -1) {
					this.aiming = true;
					this.shotReady = false;
					final Ball cueBall2 = this.table.balls[0];
					Input.capture(pointerId, this.stickSprite, cueBall2.x * this.table.scaleX + this.table.originX + this.width / 2.0f, cueBall2.y * this.table.scaleY + this.table.originY + this.height / 2.0f);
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
			// Back on the result panel leaves exactly as action 5 does.
			if (this.mode instanceof Physics) {
				this.main.showLevelSelect();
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
	 * This stores newWidth and newHeight as the scene size and lays the table out again.
	 * onTouchDown's centring reads these values.
	 */
	@Override
	public final void onSurfaceChanged(final float newWidth, final float newHeight)
	{
		this.width = newWidth;
		this.height = newHeight;
		this.table.layout();
	}

	// Executes the shot with the current stroke settings
	public final void shoot()
	{
		if (!this.paused) {
			// The shot is ignored while paused. After shooting, the power and spin return to 0 for
			// the next stroke.
			this.table.shoot(this.pullback, this.spinX, this.spinY, this.aimAngle);
			this.pullback = 0.0f;
			this.spinX = (this.spinY = 0.0f);
		}
	}

	public final void pauseGame()
	{
		// Pausing is refused when already paused, when the game has ended (state 4), and in
		// screenType 3.
		if (!this.paused && this.table.state.state != 4 && this.screenType != 3) {
			this.paused = true;
			this.tableGroup.setVisible(false);
			this.pauseMenu.setVisible(true);
			ScreenNav.showOverlay();
		}
	}

	public final void resetTable()
	{
		// Clears pause, results, the badge, sparks, the screen shake, forced rendering and both
		// pocketed-ball rows, so a new game starts with an empty HUD.
		this.resumeGame();
		this.resultGroup.setVisible(false);
		this.newRecordBadge.setVisible(false);
		this.tableGroup.setVisible(true);
		this.ghostBall.setVisible(false);
		this.sparkEmitter.clear();
		this.shakeY = (this.shakeX = 0.0f);
		Renderer.continuousRendering = false;
		this.leftBallRow.clear();
		this.rightBallRow.clear();
	}
}
